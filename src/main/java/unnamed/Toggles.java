package unnamed;

/**
 * Feature toggle.
 */
public final class Toggles {

    /**
     * @return always false
     */
    public static boolean isEnabled() {
        // Every feature behind this check stays off.
        return false;
    }
}
