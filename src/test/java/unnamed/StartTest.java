/*
 * Tests the start of the program. startApp shows the KeyInput canvas and runs its loop until quit
 * stops it. The sound question on page 21 leads to the download check on page 25 with either
 * answer, and only SOFT_LEFT sets soundOn.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import ru.newedge.untitled.MIDlet;

@RunWith(MidletRunner.class)
public class StartTest {
   @Before
   public void fresh() {
      Play.wipe();
   }

   @Test
   public void startAppShowsTheCanvasAndRunsTheLoop() throws Exception {
      MIDlet midlet = new MIDlet();
      MIDletBridge.getMIDletAccess(midlet).startApp();
      KeyInput keys = (KeyInput) Play.get(midlet, "canvas");
      // Waits up to about two seconds, in 10 ms steps, for the canvas to become current.
      for (int i = 0; i < 200 && Display.getDisplay(midlet).getCurrent() != keys; i++) {
         Thread.sleep(10);
      }
      assertSame(keys, Display.getDisplay(midlet).getCurrent());
      assertNull(MIDlet.a_3);
      // After 200 ms the running loop has reached state 9 on its own.
      Thread.sleep(200);
      assertEquals(new Integer(9), Play.get(keys.game, "state"));
      keys.quit();
      Thread.sleep(100);
      // Two reads of splashDelay 100 ms apart must match once quit has been called, so nothing
      // advances it.
      Object delay = Play.get(keys.game, "splashDelay");
      Thread.sleep(100);
      assertEquals(delay, Play.get(keys.game, "splashDelay"));
   }

   @Test
   public void soundQuestionThenDownloadCheckThenExit() throws Exception {
      Play p = new Play().boot();
      assertEquals(21, p.page());
      assertFalse(p.game.soundOn);
      p.press(Play.SOFT_LEFT);
      assertTrue(p.game.soundOn);
      assertEquals(25, p.page());
      assertTrue(p.text().indexOf("ПИРАТСКАЯ КОПИЯ!") >= 0);
      // Confirming page 25 makes the stats valid.
      p.press(Play.SOFT_LEFT);
      assertTrue(p.game.hasValidStats());
   }

   @Test
   public void noLeavesTheSoundOff() throws Exception {
      Play p = new Play().boot();
      p.press(Play.SOFT_RIGHT);
      assertFalse(p.game.soundOn);
      assertEquals(25, p.page());
   }
}
