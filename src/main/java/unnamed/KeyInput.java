package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import ru.newedge.untitled.MIDlet;

/**
 * Full-screen game canvas. Its thread updates the game about 25 times a second and repaints it,
 * and it keeps the key state as bits: 1 left soft key, 2 right soft key, 4 FIRE, 8 UP, 16 DOWN,
 * 32 LEFT, 64 RIGHT, 4194304 the clear key.
 */
public class KeyInput extends Canvas implements Runnable {
   public static Display display;
   public final Game game;
   final MIDlet midlet;
   private volatile boolean running;
   private int pressed; // Keys pressed since the last tick
   private int latched; // Keys pressed before the running update
   private int down; // Keys held now

   public KeyInput(MIDlet midlet) {
      this.midlet = midlet;
      display = Display.getDisplay(midlet);
      setFullScreenMode(true);
      game = new Game(this);
   }

   public void start() {
      running = true;
      new Thread(this).start();
   }

   public void run() {
      long last = System.currentTimeMillis();
      while (running) {
         long now = System.currentTimeMillis();
         tick(now - last);
         last = now;
         repaint();
         serviceRepaints();
         try {
            Thread.sleep(40);
         } catch (InterruptedException e) {
         }
      }
   }

   /** One game update; isKeyPressed reports the keys pressed since the last tick. */
   public void tick(long delta) {
      synchronized (this) {
         latched = pressed;
         pressed = 0;
      }
      game.update(delta);
   }

   public void quit() {
      running = false;
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
   }

   public boolean isKeyPressed(int mask) {
      return (latched & mask) != 0;
   }

   public boolean isKeyDown(int mask) {
      return (down & mask) != 0;
   }

   protected synchronized void keyPressed(int keyCode) {
      int bit = keyBit(keyCode);
      pressed |= bit;
      down |= bit;
   }

   protected synchronized void keyReleased(int keyCode) {
      down &= ~keyBit(keyCode);
   }

   private int keyBit(int keyCode) {
      switch (keyCode) {
         case -6:
            return 1;
         case -7:
            return 2;
         case -8:
            return 4194304;
         case KEY_NUM5:
            return 4;
         default:
            break;
      }
      try {
         switch (getGameAction(keyCode)) {
            case FIRE:
               return 4;
            case UP:
               return 8;
            case DOWN:
               return 16;
            case LEFT:
               return 32;
            case RIGHT:
               return 64;
            default:
               break;
         }
      } catch (IllegalArgumentException e) {
      }
      return 0;
   }

   protected void paint(Graphics g) {
      game.paint(g);
   }
}
