/*
 * Holds text layout and decoration settings for one piece of text, each behind a getter and
 * setter. Numeric settings are range-checked: a setter returns false and keeps the previous value
 * when its argument is out of range, and returns true after storing it. Boolean flags are stored
 * as given with no check. The numeric style code and the separate bold, italic, shadow, underline
 * and strike flags are independent fields that no method keeps in step.
 */
package app.render;

public class TextStyle {
	/**
	 * Starts at 1; setMode accepts 0 through 3.
	 */
	private int mode = 1;
    private boolean wrap = false;

    // Horizontal align (0, 1 or 2)
    private int horizontalAlign = 0;

    // Vertical align (0, 1 or 2)
    private int verticalAlign = 1;

    // Layout (0, 1 or 2)
    private int layout = 0;

    /**
     * Starts at 100, the largest size setTextSize accepts.
     */
    private int textSize = 100;

    /**
     * Starts at 1, written in hex; setStyle changes only this value and never the bold or italic
     * flags.
     */
    private int style = 0x0001;
    private boolean bold = false;
    private boolean italic = false;
    private boolean shadow = false;
    private boolean underline = false;
    private boolean strike = false;

    private boolean enabled = true;
    private boolean locked = false;
    private boolean pinned = false;

    public TextStyle() {
    }

    public int getMode() {
        return mode;
    }

    public boolean setMode(int value) {
        if (value >= 0 && value <= 3) {
            mode = value;
            return true;
        }
        return false;
    }

    public boolean isWrap() {
        return wrap;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public boolean setVerticalAlign(int value) {
        // Only 0, 1 or 2 pass; for example 3 returns false and the vertical align stays at its
        // previous value.
        if(value == 0 || value == 1 || value == 2) {
            verticalAlign = value;
            return true;
        }
        return false;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public boolean setHorizontalAlign(int value) {
        if(value == 0 || value == 1 || value == 2) {
            horizontalAlign = value;
            return true;
        }
        return false;
    }

    public boolean setLayout(int value) {
        if(value == 0 || value == 1 || value == 2) {
            layout = value;
            return true;
        }
        return false;
    }

    public int getLayout() {
        return layout;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isStrike() {
        return strike;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public int getStyle() {
        return style;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setWrap(boolean value) {
        wrap = value;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    public void setPinned(boolean value) {
        pinned = value;
    }

    /**
     * Valid range is 1 through 100 inclusive, so 0 is rejected even though the other numeric
     * settings accept 0.
     */
    public boolean setTextSize(int value) {
        if (value >= 1 && value <= 100) {
            textSize = value;
            return true;
        }
        return false;
    }

    /**
     * Text shadow
     * 
     * @param value shadow flag
     */
    public void setShadow(boolean value) {
        shadow = value;
    }

    /**
     * Text strike through
     * 
     * @param value strike flag
     */
    public void setStrike(boolean value) {
        strike = value;
    }

    /**
     * Text bold
     * 
     * @param value bold flag
     */
    public void setBold(boolean value) {
        bold = value;
    }

    /**
     * Text italic
     * 
     * @param value italic flag
     */
    public void setItalic(boolean value) {
        italic = value;
    }

    /**
     * Text underline
     * 
     * @param value underline flag
     */
    public void setUnderline(boolean value) {
        underline = value;
    }

    /**
     * Accepts 0 through 3 like setMode; a value such as 4 returns false and leaves the style at
     * its previous value.
     */
    public boolean setStyle(int value) {
        if (value >= 0 && value <= 3) {
            style = value;
            return true;
        }
        return false;
    }
}
