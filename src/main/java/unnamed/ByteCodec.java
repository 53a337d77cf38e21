package unnamed;

/**
 * Reads values from a byte array.
 */
public class ByteCodec {
   /** One unsigned byte at p. */
   public static int readValue(byte[] data, int p) {
      return data[p] & 0xFF;
   }

   /** A big-endian int at p..p+3. */
   public static int readInt(byte[] data, int p) {
      return (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8
            | data[p + 3] & 0xFF;
   }
}
