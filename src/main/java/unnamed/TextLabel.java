package unnamed;

import javax.microedition.lcdui.Font;

/** TextLabel class. */

public abstract class TextLabel extends MenuItem {

    /** Text font. */

    public Font font = null;

    /** Bitmap font. */

    public TextMeasurer bitmapFont = null;

    /** Text color. */

    public int color;


    /** Creates a new TextLabel. */

    public TextLabel(TextMeasurer bitmapFont, int color) {

        this.bitmapFont = bitmapFont;
        this.color = color;
        // bitmapFont must not be null. The item's height is one line of it, and font stays null.
        height = this.bitmapFont.lineHeight();
    }

    /** Sets the text color. */

    public void setColor(int color) {
        this.color = color;
    }

}
