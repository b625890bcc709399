package unnamed;

/**
 * Object to contain the game state boolean.
 */
public final class StateFlag {

    public boolean enabled;

    /**
     * Constructor
     */
    public StateFlag() {
        super();
        // A new flag always starts enabled.
        enabled = true;
    }
}
