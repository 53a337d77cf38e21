package ru.newedge.untitled;

import javax.microedition.lcdui.Display;

import unnamed.KeyInput;

/**
 * The start: shows the game canvas and saves the stats on exit.
 */
public class MIDlet extends javax.microedition.midlet.MIDlet {
   // Where the build was downloaded from; the menu checks it.
   public static String a_3;
   private KeyInput canvas;

   protected void startApp() {
      a_3 = getAppProperty("MIDlet-Jar-URL");
      if (canvas == null) {
         canvas = new KeyInput(this);
         canvas.start();
      }
      Display.getDisplay(this).setCurrent(canvas);
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      if (canvas != null) {
         canvas.game.saveStats();
      }
   }
}
