package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fixed-width bitmap font. The font file is an ImageReader record whose user data (type 1) gives
 * the glyph width and height; its rows hold all glyphs stacked, one byte a pixel, glyph k for
 * char k of the charset. Chars outside the charset take a blank cell.
 */
public class TextMeasurer {
   private final int lineSpacing;
   private final int letterSpacing;
   private final String charset;
   private int glyphWidth;
   private int glyphHeight;
   private Image glyphs;

   public TextMeasurer(String file, int lineSpacing, int letterSpacing, String charset, int color) {
      this.lineSpacing = lineSpacing;
      this.letterSpacing = letterSpacing;
      this.charset = charset;
      try {
         InputStream in = getClass().getResourceAsStream(file);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
         }
         in.close();
         byte[] data = bytes.toByteArray();
         ImageReader reader = new ImageReader();
         reader.read(new DataInputStream(new ByteArrayInputStream(data)), data.length);
         glyphWidth = reader.firstArg;
         glyphHeight = reader.secondArg;
         int[] argb = new int[reader.rowWidth * reader.height];
         for (int r = 0; r < reader.height; r++) {
            for (int c = 0; c < reader.rowWidth; c++) {
               if (reader.rows[r][c] != 0) {
                  argb[r * reader.rowWidth + c] = 0xFF000000 | color;
               }
            }
         }
         glyphs = Image.createRGBImage(argb, reader.rowWidth, reader.height, true);
      } catch (Exception e) {
         Log.error("Error loading font " + file + " - " + e);
      }
   }

   public int lineHeight() {
      return glyphHeight + lineSpacing;
   }

   public int stringWidth(String text) {
      int n = text.length();
      return n == 0 ? 0 : n * (glyphWidth + letterSpacing) - letterSpacing;
   }

   /** Anchor as for Graphics.drawString: LEFT, HCENTER or RIGHT with TOP or BOTTOM. */
   public void drawString(Graphics g, String text, int x, int y, int anchor) {
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= stringWidth(text) / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= stringWidth(text);
      }
      if ((anchor & Graphics.BOTTOM) != 0) {
         y -= glyphHeight;
      }
      for (int i = 0; i < text.length(); i++) {
         int k = charset.indexOf(text.charAt(i));
         if (k >= 0 && glyphs != null) {
            g.drawRegion(glyphs, 0, k * glyphHeight, glyphWidth, glyphHeight, Sprite.TRANS_NONE,
                  x, y, Graphics.TOP | Graphics.LEFT);
         }
         x += glyphWidth + letterSpacing;
      }
   }
}
