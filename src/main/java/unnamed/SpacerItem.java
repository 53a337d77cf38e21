package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Empty space in a menu page; selection steps over it.
 */
public class SpacerItem extends MenuItem {
   private final int width;

   public SpacerItem(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public int getWidth() {
      return width;
   }

   public void paint(Graphics g, int x, int y, int anchor) {
   }
}
