package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Number display utility.
 */
public final class NumberDisplay {

    private String prefix;

    public long value;
    public Font font;
    public String text;

    /**
     * Construct a number display
     * 
     * @param face font face
     * @param style font style
     * @param size font size
     */
    public NumberDisplay(int face, int style, int size) {
        // The display starts at zero, so text starts as "0".
        super();
        value = 0;
        prefix = "";
        font = Font.getFont(face, style, size);
        // prefix is always empty, so text is only the decimal value, for example 1500 becomes
        // "1500".
        text = prefix + String.valueOf(value);
    }

    /**
     * Reset value.
     */
    public final void reset() {
        value = 0;
        text = prefix + String.valueOf(value);
    }

    /**
     * Add to value.
     * 
     * @param amount value to add
     */
    public final void add(int amount) {
        // A negative amount lowers the value; the text is rebuilt after every change.
        value += amount;
        text = prefix + String.valueOf(value);
    }

    /**
     * Subtract from value.
     * 
     * @param amount value to subtract
     */
    public final void subtract(int amount) {
        value -= amount;
        text = prefix + String.valueOf(value);
    }

    /**
     * Set value.
     * 
     * @param value value to set
     */
    public final void setValue(long value) {
        this.value = value;
        text = prefix + String.valueOf(this.value);
    }

    /**
     * Checks if value is greater than a number.
     */
    public final boolean isGreaterThan(long i) {
        // This is a strict comparison, so a value equal to i returns false.
        if (value > i) {
            return true;
        } else {
            return false;
        }
    }
}
