package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite thrown up from the bottom of the screen that falls under gravity.
 * Simple physics: gravity, horizontal drift, screen bounds detection.
 */
public class Particle {
   public Image image; // Sprite image
   public int x;
   public int y;
   public int velocityX;
   public int velocityY;
   public boolean offScreen; // If true marked for removal
   private final MusicUtil owner;

   /**
    * Positions and velocities are fixed point with 10 fractional bits, so 1024 is one pixel.
    */
   public Particle(MusicUtil owner, Image image) {
      this.owner = owner;
      this.image = image;
      offScreen = false;
      // The start x is picked within the width left beside the sprite, scaled by 1024.
      x = MusicUtil.random(176 - image.getWidth() << 10);
      // 225280 = 220 << 10.
      y = 225280; // Start at the bottom edge of the screen
      velocityX = 1024 + MusicUtil.random(1024); // Random horizontal velocity
      // 90112 = 88 << 10, the screen centre, so sprites starting on the right half drift left.
      if (x > 90112) { // Left or right side determines direction
         velocityX *= -1;
      }

      // Negated below because negative y velocity moves up; the speed is at least 3584, or 3.5 px
      // per step.
      velocityY = 3584 + MusicUtil.random(3072); // Upward velocity
      velocityY *= -1;
   }

   /**
    * Physics update for particle movement.
    * Applies velocity, gravity, and bounds checking.
    */
   public void step() {
      x += velocityX;
      y += velocityY;
      // Each step adds 172/1024, about 0.17 px, of downward speed. A 3.5 px upward start reverses
      // after about 21 steps.
      velocityY += 172; // Gravity
      // Check if particle is off-screen horizontally
      if (this.x >> 10 > 176 && this.velocityX >= 0) {
         offScreen = true; // Moving right but off right side
      } else if ((this.x >> 10) + image.getWidth() < 0 && this.velocityX <= 0) {
         offScreen = true; // Moving left but off left side
      } else if (this.y >> 10 > 220 && this.velocityY >= 0) {
         offScreen = true; // Falling but below screen
      }
   }

   /**
    * Render particle to screen.
    * Uses fixed-point arithmetic: x>>10 converts to pixel coordinates.
    */
   public void draw(Graphics g) {
      g.drawImage(image, x >> 10, y >> 10, Graphics.TOP | Graphics.LEFT);
   }
}
