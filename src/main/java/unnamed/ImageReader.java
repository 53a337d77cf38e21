/*
 * Parses an image from a stream: a row-width byte, a user-data length byte, that many bytes of
 * tagged user data, then height rows of rowWidth bytes each. Each tag byte selects how many
 * following bytes to read and which fields to fill, and tag 5 ends tag parsing early. If no tag
 * supplies a height, it is derived from rawLen. Any failure is caught and logged, so fields keep
 * whatever was set before it.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Reads the user data and the image rows of an image from a stream.
 */

public class ImageReader {
  // image rows
  public byte [][] rows;

  // raw user data if needed by caller
  public byte [] rawData;

  // internal data
  public int rowWidth;
  public int height;
  public int markerOffset;
  public int firstArg;
  public int secondArg;
  public byte type;
  public int src;
  public int pal;
  public int markerPos;

  /**
   * Every field is reset first, so a read that fails early never leaves values from a previous
   * call.
   */
  public void read(DataInputStream in, int rawLen) {
      rows = null;
      rawData = null;
      rowWidth = 0;
      height = 0;
      markerOffset = -1;
      firstArg = 0;
      secondArg = 0;
      type = 0;
      src = -1;
      pal = -1;
      markerPos = -1;

      try {
          rowWidth = in.readUnsignedByte();
          int userDataLen = in.readUnsignedByte();
          if (userDataLen > 0) {
              rawData = new byte[userDataLen];
              in.readFully(rawData);
              // Each case advances p past its payload; a tag byte with no case just moves on one
              // byte and reads the next byte as a tag.
              for (int p=0; p < userDataLen; ) {
                  byte dataType = rawData[p++];
                  switch (dataType) {
                      case 0:
                          requireData(p, 1, userDataLen);
                          markerOffset = ByteCodec.readValue(rawData, p);
                          p++;
                          break;

                      case 1:
                          requireData(p, 8, userDataLen);
                          firstArg = ByteCodec.readInt(rawData, p);
                          p += 4;
                          secondArg = ByteCodec.readInt(rawData, p);
                          p += 4;
                          type = 1;
                          break;

                      case 2:
                          requireData(p, 8, userDataLen);
                          firstArg = ByteCodec.readInt(rawData, p);
                          p += 4;
                          secondArg = ByteCodec.readInt(rawData, p);
                          p += 4;
                          type = 2;
                          break;

                      case 3:
                          requireData(p, 8, userDataLen);
                          src = ByteCodec.readInt(rawData, p);
                          p += 4;
                          pal = ByteCodec.readInt(rawData, p);
                          p += 4;
                          break;

                      case 4:
                          requireData(p, 1, userDataLen);
                          height = rawData[p++] & 0xFF;
                          break;

                      case 5:
                          // remember where the rest starts and stop parsing
                          markerPos = p;
                          // Jumping p to the end stops the loop; the bytes from markerPos on stay
                          // in rawData for the caller.
                          p = userDataLen;
                          break;
                  }
              }
          }

          if (height == 0) {
              if (rawLen > 0) {               
                  if (rowWidth <= 0) {
                      throw new Exception("row width is zero!");
                  }
                  // Integer division drops leftover bytes, e.g. rawLen 41, userDataLen 0, rowWidth
                  // 8 gives (41-1-0)/8 = 5 rows.
                  height = (rawLen - 1 - userDataLen) / rowWidth; 
              } else {
                  throw new Exception("length not specified and no height in user data!");
              }
          }
          if (height < 0) {
              throw new Exception("invalid image height!");
          }
          rows = new byte[height][rowWidth];
          for (int r=0; r < height; r++) {
              in.readFully(rows[r]);
          }
      } catch (Exception e) {
          Log.error("error reading image - " + e);
      }
  }

  /**
   * Throws when fewer than count bytes remain after p, e.g. p 6, count 8, len 10 gives 14 > 10.
   */
  private static void requireData(int p, int count, int len) throws Exception {
      if (p + count > len) {
          throw new Exception("user data truncated!");
      }
  }
}
