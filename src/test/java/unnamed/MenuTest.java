/*
 * Tests for the menu pages and the stats they show or keep. They cover moving and wrapping the
 * selection, opening items, the sound setting, the statistics text with its plural forms and time
 * format, and help scrolling. They also cover starting a new game, the challenge prompt, and how
 * stats survive a restart and are clamped. Most checks read private menu fields through Play.get
 * or reflection; selected() reads the entry of selectedIndex kept for the page shown.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class MenuTest {
   @Before
   public void fresh() {
      Play.wipe();
   }

   private static int selected(Play p) throws Exception {
      return ((int[]) Play.get(p.game.menu, "selectedIndex"))[p.page()];
   }

   @Test
   public void mainMenuWrapsOpensItemsAndExits() throws Exception {
      Play p = new Play().open(0);
      // UP on the first item wraps to the last, index 5, and DOWN wraps back to 0.
      p.press(Play.UP);
      assertEquals(5, selected(p));
      p.press(Play.DOWN);
      assertEquals(0, selected(p));
      p.press(Play.DOWN);
      // SOFT_LEFT opens the selected second item, page 1, as FIRE would.
      p.press(Play.SOFT_LEFT);
      assertEquals(1, p.page());
      p.press(Play.SOFT_RIGHT);
      p.press(Play.UP);
      p.press(Play.UP);
      p.press(Play.FIRE);
      assertEquals(3, p.page());
      assertTrue(p.text().startsWith(StringTable.strings[6]));
      p.press(Play.SOFT_RIGHT);
      assertEquals(0, p.page());
      // Reaching page 3 from the menu and leaving with SOFT_RIGHT leaves stats invalid; opening it
      // with openMenu and confirming with SOFT_LEFT makes them valid.
      assertFalse(p.game.hasValidStats());
      p.game.openMenu(3);
      p.tick(2);
      p.press(Play.SOFT_LEFT);
      assertTrue(p.game.hasValidStats());
   }

   @Test
   public void settingsTurnSoundOnAndOff() throws Exception {
      Play p = new Play().open(1);
      p.press(Play.FIRE);
      assertTrue(p.game.soundOn);
      assertEquals("Звук: вкл\n", p.text());
      p.press(Play.FIRE);
      assertFalse(p.game.soundOn);
      assertEquals("Звук: выкл\n", p.text());
      // loaded is forced by reflection: with it at 1 the toggle is pressed, and once it is 2,
      // three ticks later soundOn is true.
      Field loaded = MusicUtil.class.getDeclaredField("loaded");
      loaded.setAccessible(true);
      loaded.setInt(p.game.arena, 1);
      p.press(Play.FIRE);
      p.tick(1);
      loaded.setInt(p.game.arena, 2);
      p.tick(3);
      assertTrue(p.game.soundOn);
   }

   @Test
   public void statisticsShowRecordTimeAndSessions() throws Exception {
      Play p = new Play().boot();
      p.game.record = 120;
      // 125000 ms shows as 2:05, with seconds padded to two digits, and 21 takes the singular form
      // of the session word.
      p.game.playTime = 125000;
      p.game.sessions = 21;
      p.game.openMenu(4);
      p.tick(2);
      assertEquals("Рекорд: 120\nВремя: 2:05\nСыграно: 21 сеанс\n", p.text());
   }

   @Test
   public void pluralFormsAndTimeFormat() throws Exception {
      Play p = new Play().boot();
      Method plural = MenuScreen.class.getDeclaredMethod("pluralSuffix", new Class[] { int.class });
      plural.setAccessible(true);
      // The suffixes follow Russian plural rules: 1 and 21 take one form, 2, 4 and 22 another, and
      // 0, 5, 11, 14, 111, 112 and 125 the third.
      int[] counts = { 0, 1, 2, 4, 5, 11, 14, 21, 22, 111, 112, 125 };
      String[] forms = { "сеансов", "сеанс", "сеанса", "сеанса", "сеансов", "сеансов", "сеансов",
            "сеанс", "сеанса", "сеансов", "сеансов", "сеансов" };
      for (int i = 0; i < counts.length; i++) {
         assertEquals(forms[i], plural.invoke(p.game.menu, new Object[] { new Integer(counts[i]) }));
      }
      // format takes milliseconds and drops the remainder, so 5999 gives 0:05. An hour or more
      // adds an hours field, so 3723000 gives 1:02:03.
      assertEquals("0:05", MusicUtil.format(5999));
      assertEquals("59:59", MusicUtil.format(3599000));
      assertEquals("1:02:03", MusicUtil.format(3723000));
   }

   @Test
   public void helpScrollsWhileHeldWithinItsLength() throws Exception {
      Play p = new Play().open(13);
      int total = ((Integer) Play.get(p.game.menu, "totalHeight")).intValue();
      int visible = ((Integer) Play.get(p.game.menu, "visibleHeight")).intValue();
      assertTrue(total > visible);
      // Holding DOWN on help page 13 scrolls it by 12 within four ticks and moves the thumb. Held
      // for long, it stops at totalHeight - 1 - visibleHeight, and holding UP brings both back to
      // 0.
      p.keys.keyPressed(Play.DOWN);
      p.tick(4);
      int[] offsets = (int[]) Play.get(p.game.menu, "scrollOffsets");
      assertEquals(12, offsets[13]);
      assertTrue(p.game.menu.thumbOffset > 0);
      p.tick(200);
      assertEquals(total - 1 - visible, offsets[13]);
      p.keys.keyReleased(Play.DOWN);
      p.keys.keyPressed(Play.UP);
      p.tick(200);
      assertEquals(0, offsets[13]);
      assertEquals(0, p.game.menu.thumbOffset);
   }

   @Test
   public void newGameShowsTheGoalThenPlays() throws Exception {
      Play p = new Play().open(0);
      p.press(Play.FIRE);
      assertEquals(22, p.page());
      p.press(Play.SOFT_LEFT);
      assertEquals(20, p.page());
      assertEquals(StringTable.strings[50].substring(0, 10), p.text().substring(0, 10));
      p.press(Play.SOFT_LEFT);
      assertEquals(new Integer(4), Play.get(p.game, "state"));
      assertEquals(1, p.game.sessions);
      // Paints one frame of the started round on a 176 by 220 image and pins the colour of a
      // single pixel.
      Image screen = Image.createImage(176, 220);
      p.game.paint(screen.getGraphics());
      int[] pixel = new int[1];
      screen.getRGB(pixel, 0, 1, 88, 204, 1, 1);
      assertEquals(0x31D8FF, pixel[0] & 0xFFFFFF);
   }

   @Test
   public void challengePromptReturnsToTheMenu() throws Exception {
      // Runs twice: the form's ok command leads to page 8, and any other command to page 7;
      // SOFT_RIGHT then returns to page 0 in both.
      for (int answer = 0; answer < 2; answer++) {
         Play p = new Play().open(6);
         p.press(Play.SOFT_LEFT);
         // The form becomes current only after a delay, so the test polls the display until it
         // does.
         while (KeyInput.display.getCurrent() == null) {
            Thread.sleep(10);
         }
         Form form = (Form) KeyInput.display.getCurrent();
         CommandListener prompt = (CommandListener) Play.get(form, "listener");
         Command ok = (Command) Play.get(prompt, "ok");
         prompt.commandAction(answer == 0 ? ok : new Command("", Command.BACK, 1), form);
         p.tick(1);
         assertEquals(answer == 0 ? 8 : 7, p.page());
         p.press(Play.SOFT_RIGHT);
         assertEquals(0, p.page());
      }
   }

   @Test
   public void statsRoundTripAcrossRestartAndAreClamped() throws Exception {
      Play p = new Play().boot();
      p.game.playTime = 5000;
      p.game.sessions = 3;
      p.game.wins = 2;
      p.game.rating = 1000;
      p.game.record = 40;
      p.game.menu.roundIndex = 1;
      p.game.saveStats();
      Play q = new Play().boot();
      assertEquals(5000, q.game.playTime);
      assertEquals(3, q.game.sessions);
      assertEquals(2, q.game.wins);
      assertEquals(1000, q.game.rating);
      assertEquals(40, q.game.record);
      assertEquals(1, q.game.menu.roundIndex);
      assertTrue(q.game.menu.canLoad);
      // Out-of-range values are saved but read back as 0 on the next boot, so the sum is 0; rating
      // 1000 survives, while 1001 does not.
      q.game.playTime = -1;
      q.game.sessions = -2;
      q.game.wins = -3;
      q.game.rating = 1001;
      q.game.record = -4;
      q.game.saveStats();
      Game r = new Play().boot().game;
      assertEquals(0, r.playTime + r.sessions + r.wins + r.rating + r.record);
   }
}
