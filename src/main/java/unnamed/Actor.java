/*
 * Holds one figure's four ints and converts them to and from a 16-byte big-endian record. encode
 * writes x, y, dx and hp in that order, and decode reads them back in the same order into an
 * existing Actor.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A figure of the arena: position, horizontal speed (or another per-figure value) and hit points.
 */
public class Actor {
   public int x;
   public int y;
   public int dx;
   public int hp;

   public Actor(int x, int y, int dx, int hp) {
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.hp = hp;
   }

   public byte[] encode() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(x);
      out.writeInt(y);
      out.writeInt(dx);
      out.writeInt(hp);
      return bytes.toByteArray();
   }

   /**
    * The data needs at least 16 bytes; if it is shorter, readInt throws EOFException and any
    * fields already read stay changed.
    */
   public void decode(byte[] data) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      x = in.readInt();
      y = in.readInt();
      dx = in.readInt();
      hp = in.readInt();
   }
}
