/*
 * Draws a fixed array of strings as one block: its height is the line count times the font's line
 * height, and its width is that of the widest line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lines of text in the bitmap font, one under another.
 */
public class TextItem extends TextLabel {
   private final String[] lines;

   public TextItem(String[] lines, TextMeasurer bitmapFont, int color) {
      super(bitmapFont, color);
      this.lines = lines;
      height = lines.length * bitmapFont.lineHeight();
   }

   public int getWidth() {
      int width = 0;
      for (int i = 0; i < lines.length; i++) {
         width = Math.max(width, bitmapFont.stringWidth(lines[i]));
      }
      return width;
   }

   public void paint(Graphics g, int x, int y, int anchor) {
      for (int i = 0; i < lines.length; i++) {
         // Each line moves down a full lineHeight with the same anchor: at y, y+h, y+2h.
         bitmapFont.drawString(g, lines[i], x, y + i * bitmapFont.lineHeight(), anchor);
      }
   }
}
