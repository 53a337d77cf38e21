package unnamed;

/**
 * A shot or a shelter of the arena. Blocks move only up or down, so velocityX holds the x
 * position, which never changes; velocityY is px per step.
 */
public class Block {
   public int velocityY;
   public int velocityX;
   public int y;

   public Block(int velocityY, int velocityX, int y) {
      this.velocityY = velocityY;
      this.velocityX = velocityX;
      this.y = y;
   }
}
