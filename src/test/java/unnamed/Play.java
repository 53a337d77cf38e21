package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

import ru.newedge.untitled.MIDlet;

/**
 * Starts the program as the MIDlet joins it, without the loop thread, and drives it: keys go
 * through KeyInput, each tick is one Game.update.
 */
class Play {
   static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
         RIGHT = -4;

   final MIDlet midlet = new MIDlet();
   final KeyInput keys = new KeyInput(midlet);
   final Game game = keys.game;

   /** The canvas that startApp would create, without its loop thread. */
   Play() throws Exception {
      Field canvas = MIDlet.class.getDeclaredField("canvas");
      canvas.setAccessible(true);
      canvas.set(midlet, keys);
      MIDletBridge.setCurrentMIDlet(midlet);
   }

   /** A fresh phone: every record store deleted. */
   static void wipe() {
      ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
   }

   /** Through the logos and loading to the sound question (page 21). */
   Play boot() throws Exception {
      for (int i = 0; i < 5; i++) {
         keys.tick(3000);
      }
      while (!game.arena.isLoaded()) {
         Thread.sleep(10);
      }
      tick(3);
      return this;
   }

   /** Boots and opens a menu page behind the download check. */
   Play open(int page) throws Exception {
      boot();
      game.openMenu(page);
      tick(3);
      return this;
   }

   /** From the goal page (20) into play of the mode, as after winning the mode before. */
   Play play(int mode) throws Exception {
      boot();
      game.menu.gameStarted = true;
      game.menu.roundIndex = mode - 1;
      game.arena.newGame = true;
      game.openMenu(20);
      tick(2);
      press(SOFT_LEFT);
      return this;
   }

   /** Pauses to the menu, restarts the program and continues the saved game from page 5. */
   Play restartAndContinue() throws Exception {
      press(SOFT_RIGHT);
      return continueAfterARestart();
   }

   /** Starts the program again and continues from page 5: Play, then Continue. */
   static Play continueAfterARestart() throws Exception {
      Play next = new Play().open(0);
      next.press(FIRE);
      next.press(FIRE);
      return next;
   }

   /** The named public fields of the arena, figures and shots spelled out. */
   String state(String names) throws Exception {
      StringBuffer all = new StringBuffer();
      String[] name = names.split(" ");
      for (int i = 0; i < name.length; i++) {
         all.append(name[i]).append('=');
         describe(MusicUtil.class.getField(name[i]).get(game.arena), all);
         all.append(' ');
      }
      return all.toString();
   }

   private static void describe(Object o, StringBuffer all) throws Exception {
      if (o instanceof Vector) {
         o = ((Vector) o).toArray();
      }
      if (o instanceof Actor || o instanceof Block) {
         Field[] fields = o.getClass().getFields();
         for (int i = 0; i < fields.length; i++) {
            all.append(fields[i].get(o)).append(',');
         }
      } else if (o != null && o.getClass().isArray()) {
         for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) {
            describe(java.lang.reflect.Array.get(o, i), all);
            all.append(';');
         }
      } else {
         all.append(o);
      }
   }

   void tick(int n) {
      for (int i = 0; i < n; i++) {
         keys.tick(40);
      }
   }

   /** Presses and releases a key, then lets the menu act on it. */
   void press(int code) {
      keys.keyPressed(code);
      keys.keyReleased(code);
      tick(3);
   }

   int page() throws Exception {
      return ((Integer) get(game.menu, "menuId")).intValue();
   }

   /** All text lines of the page shown. */
   String text() throws Exception {
      Vector items = (Vector) get(game.menu, "items");
      StringBuffer all = new StringBuffer();
      for (int i = 0; i < items.size(); i++) {
         if (items.elementAt(i) instanceof TextItem) {
            String[] lines = (String[]) get(items.elementAt(i), "lines");
            for (int k = 0; k < lines.length; k++) {
               all.append(lines[k]).append('\n');
            }
         }
      }
      return all.toString();
   }

   static Object get(Object o, String name) throws Exception {
      for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
         } catch (NoSuchFieldException e) {
         }
      }
      throw new NoSuchFieldException(name);
   }
}
