package unnamed;

import javax.microedition.lcdui.Font;

/** TextLabel class. */

public abstract class TextLabel extends MenuItem {

    /** Text font. */

    public Font font = null;

    /** Bitmap font. */

    public TextMeasurer bitmapFont = null;

    /** Text alignment. */

    public int alignment;


    /** Creates a new TextLabel. */

    public TextLabel(TextMeasurer bitmapFont, int alignment) {

        this.bitmapFont = bitmapFont;
        this.alignment = alignment;
        // bitmapFont must not be null. The item's height is one line of it, and font stays null.
        height = this.bitmapFont.lineHeight();
    }

    /** Sets the text alignment. */

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

}
