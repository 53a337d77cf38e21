package unnamed;

import java.util.Vector;

/**
 * A utility class for wrapping text to fit a specific pixel width.
 */
public final class TextWrapper {
  private TextWrapper() { }

  /**
   * Returns the wrapped text lines.
   * @param str the string to wrap - '\n' is a hard wrap
   * @param tm the text measurer used for calculating pixel widths
   * @param w the pixel width for wrapping
   * @param wrapWords true to break lines anywhere at w, false to break at spaces
   * @return the lines of text
   */
  public static String [] wrap(String str, TextMeasurer tm, int w, boolean wrapWords) {
      String [] strs = null;

      // estimate number of chars in w
      int n = measureCharCount(tm, w);

      String [] hardLines = splitLines(str);
      Vector lines = new Vector();
      for (int j=0; j < hardLines.length; j++) {
          String hardLine = hardLines[j];

          // substring characters to estimate pixel width
          boolean done = false;
          int i = 0;
          int m = hardLine.length();
          if (m <= 0) {
              // empty line case
              lines.addElement("");
              done = true;
          }
          while (!done) {
              if (i >= m) {
                  // we're done
                  done = true;

              } else {
                  if (i + n > m) {
                      // keep within our string
                      n = (m - i);
                  }
                  String chunk = hardLine.substring(i, i + n);

                  // measure this part of string and add chars if less than w
                  while (tm.stringWidth(chunk) < w-1 && i + n < m) {
                      n++;
                      chunk = hardLine.substring(i, i + n);
                  }

                  // then cut chars if over w
                  while (tm.stringWidth(chunk) >= w) {
                      n--;
                      chunk = hardLine.substring(i, i + n);
                  }

                  // either back up to last space or just use string as is
                  if (i + n < m) {
                      char c = hardLine.charAt(i + n);
                      if (c == ' ') {
                          // don't include space
                          i += n + 1;
                      } else if (wrapWords) {
                          // just chomp chars up to w, at least one so the line moves on
                          if (n == 0) {
                              n = 1;
                              chunk = hardLine.substring(i, i + 1);
                          }
                          i += n;
                      } else {
                          int space = chunk.lastIndexOf(' ');
                          if (space >= 1) {
                              chunk = hardLine.substring(i, i + space);
                              i += space + 1;
                          } else {
                              int next = hardLine.indexOf(' ', i + n);
                              if (next == -1) {
                                  // hmm, no more spaces!
                                  chunk = hardLine.substring(i, m);
                                  done = true;
                              } else {
                                  chunk = hardLine.substring(i, next);
                                  i = next + 1;
                              }
                          }
                      }
                  } else {
                      // done with this line
                      done = true;
                  }

                  // add chunk
                  lines.addElement(chunk);
              }
          }
      }

      // make lines array
      int len = lines.size();
      if (len > 0) {
          strs = new String[len];
          for (int i=0; i < len; i++) {
              strs[i] = (String)lines.elementAt(i);
          }
      }
      return strs;
  }

  private static int measureCharCount(TextMeasurer tm, int w) {
      int n = 2;
      String text = "aa";
      while (tm.stringWidth(text) < w) {
          n++;
          text = text + 'a';
      }
      n--;
      return n;
  }

  private static String [] splitLines(String str) {
      Vector lines = new Vector();
      int i=0;
      int n = str.indexOf('\n');
      while (n >= 0) {
          String line = str.substring(i, n);
          if (line == null) {
              line = "";
          }
          lines.addElement(line);
          i = n + 1;
          n = str.indexOf('\n', i);
      }

      // add last line
      lines.addElement(str.substring(i, str.length()));

      int len = lines.size();
      String [] linesArray = new String[len];
      for (int j = 0; j < len; j++) {
          linesArray[j] = (String)lines.elementAt(j);
      }
      return linesArray;
  }

}
