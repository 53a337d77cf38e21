/*
 * Tests the text and image loaders. StringTable rejects a missing file or a wrong string count
 * without changing the loaded strings. TextWrapper breaks text into lines by the width Game.font
 * measures. ImageReader is checked on small byte arrays, also through a stream that yields only a
 * few bytes per read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TextTest {
   @Test
   public void stringTableRefusesBadFiles() throws Exception {
      new Play().boot();
      // Kept so the test can show the failed loads left the table as it was.
      String yes = StringTable.strings[8];
      try {
         StringTable.loadStrings("/lang/none.lng");
         fail();
      } catch (IOException e) {
         assertEquals("/lang/none.lng: File not found", e.getMessage());
      }
      try {
         StringTable.loadStrings("/lang/three.lng");
         fail();
      } catch (IOException e) {
         assertEquals("Wrong string count: 3", e.getMessage());
      }
      assertEquals(yes, StringTable.strings[8]);
      // This file fails part-way after strings[0] is already replaced, so finally reloads ru.lng
      // for what follows.
      try {
         StringTable.loadStrings("/lang/short.lng");
         fail();
      } catch (StringIndexOutOfBoundsException e) {
         assertEquals("X", StringTable.strings[0]);
      } finally {
         StringTable.loadStrings("/lang/ru.lng");
      }
      assertEquals("Новая игра", StringTable.strings[0]);
   }

   /**
    * A wrap that never ends fails the test after ten seconds instead of hanging the run.
    */
   @Test(timeout = 10000)
   public void wrapBreaksAtSpacesAndNewLines() throws Exception {
      new Play().boot();
      TextMeasurer font = Game.font;
      // The two words measure 63, so they fit in 64, but adding the third word does not.
      assertEquals(63, font.stringWidth("один два"));
      assertArrayEquals(new String[] { "один два", "три" }, TextWrapper.wrap("один два три", font, 64, false));
      assertArrayEquals(new String[] { "а", "", "б" }, TextWrapper.wrap("а\n\nб", font, 64, false));
      // With false, a word wider than the width stays whole on its own line; with true it is cut
      // at the width, so "од" at width 5 gives one letter a line.
      assertArrayEquals(new String[] { "абвгдежзик", "лм" }, TextWrapper.wrap("абвгдежзик лм", font, 64, false));
      assertArrayEquals(new String[] { "абвгдежз", "ик лм" }, TextWrapper.wrap("абвгдежзик лм", font, 64, true));
      assertArrayEquals(new String[] { "абвгдежзик" }, TextWrapper.wrap("абвгдежзик", font, 64, false));
      assertArrayEquals(new String[] { "о", "д" }, TextWrapper.wrap("од", font, 5, true));
   }

   private static ImageReader read(int rawLen, int[] bytes) {
      return read(rawLen, bytes, bytes.length);
   }

   /** From a stream that gives at most step bytes a read. */
   private static ImageReader read(int rawLen, int[] bytes, final int step) {
      byte[] data = new byte[bytes.length];
      for (int i = 0; i < bytes.length; i++) {
         data[i] = (byte) bytes[i];
      }
      ImageReader reader = new ImageReader();
      reader.read(new DataInputStream(new ByteArrayInputStream(data) {
         public int read(byte[] b, int off, int len) {
            return super.read(b, off, Math.min(len, step));
         }
      }), rawLen);
      return reader;
   }

   @Test
   public void imageReaderUserData() {
      // Each array checks the fields it yields; the last three must leave rows null.
      ImageReader r = read(0, new int[] { 2, 13, 0, 7, 3, 0, 0, 1, 5, 0, 0, 0, 9, 4, 2, 1, 2, 3, 4 });
      assertEquals(7, r.markerOffset);
      assertEquals(261, r.src);
      assertEquals(9, r.pal);
      assertEquals(2, r.height);
      assertEquals(4, r.rows[1][1]);
      r = read(9, new int[] { 2, 3, 5, 8, 8, 1, 2, 3, 4 });
      assertEquals(1, r.markerPos);
      assertEquals(2, r.height);
      r = read(15, new int[] { 2, 9, 2, 0, 0, 0, 6, 0, 0, 0, 11, 1, 1, 0, 1 });
      assertEquals(2, r.type);
      assertEquals(6, r.firstArg);
      assertEquals(11, r.secondArg);
      assertEquals(2, r.rows.length);
      assertNull(read(9, new int[] { 2, 3, 1, 0, 0 }).rows);
      assertNull(read(0, new int[] { 2, 0 }).rows);
      assertNull(read(9, new int[] { 0, 0 }).rows);
   }

   @Test
   public void imageReaderTakesLongUserDataTallImagesAndShortReads() {
      int[] bytes = new int[136];
      bytes[0] = 2;
      bytes[1] = 130;
      bytes[2] = 4;
      bytes[3] = 2;
      for (int i = 5; i < 132; i += 2) {
         bytes[i] = 7;
      }
      bytes[135] = 4;
      // step 1 feeds the 136 bytes one at a time, yet the result must match a whole read.
      ImageReader r = read(0, bytes, 1);
      assertEquals(7, r.markerOffset);
      assertEquals(4, r.rows[1][1]);
      bytes = new int[204];
      bytes[0] = 1;
      bytes[1] = 2;
      bytes[2] = 4;
      bytes[3] = 200;
      bytes[203] = 9;
      // Reading row 199 needs at least 200 rows to be built from the array.
      assertEquals(9, read(0, bytes).rows[199][0]);
   }
}
