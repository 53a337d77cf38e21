package unnamed;

/**
 * A shot or a shelter of the arena. Blocks move only up or down, so x never changes;
 * velocityY is px per step.
 */
public class Block {
   public int velocityY;
   public int x;
   public int y;

   public Block(int velocityY, int x, int y) {
      this.velocityY = velocityY;
      this.x = x;
      this.y = y;
   }
}
