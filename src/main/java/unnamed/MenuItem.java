package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a menu page.
 */
public abstract class MenuItem {
   public int height;

   public int getHeight() {
      return height;
   }

   public abstract int getWidth();

   /** True when an item drawn at y overlaps the area from top down visibleHeight px. */
   public boolean isVisible(int y, int top, int visibleHeight) {
      return y + height > top && y < top + visibleHeight;
   }

   public abstract void paint(Graphics g, int x, int y, int anchor);
}
