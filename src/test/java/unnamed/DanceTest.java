/*
 * Tests for the mode-2 round, driven through Play. Each test starts play of mode 2 and reads the
 * awaited step from the arena. It presses the key KEYS gives for that step, or a different key,
 * and then ticks the game. It then checks the page, the round index, user1_totalHits and
 * user1_magazine, or the saved fields after a restart. The fresh hook wipes the record stores
 * first, so no save leaks from an earlier test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class DanceTest {
   private static final String SAVED = "dancer steps stepIndex stepTime "
         + "user1_totalHits user1_magazine";
   // Keys of the steps: LEFT, UP, RIGHT, DOWN.
   private static final int[] KEYS = { Play.LEFT, Play.UP, Play.RIGHT, Play.DOWN };

   @Before
   public void fresh() {
      Play.wipe();
   }

   /**
    * Gives the index, 0 to 3, of the step awaited at stepIndex; (due + 1) % 4 or (due + 2) % 4
    * then names a key that is not the right one.
    */
   private static int due(MusicUtil a) {
      return a.steps[a.stepIndex];
   }

   @Test
   public void danceWonAfterTheLastStepEndsTheGame() throws Exception {
      Play p = new Play().play(2);
      MusicUtil a = p.game.arena;
      // Each right press advances stepIndex by one; after 110 of them, one tick ends the mode on
      // page 20 with round index 3 and record 110.
      for (int i = 0; i < 110; i++) {
         p.press(KEYS[due(a)]);
      }
      p.tick(1);
      assertEquals(20, p.page());
      assertEquals(3, p.game.menu.roundIndex);
      assertEquals(110, p.game.record);
      assertTrue(p.text().replace('\n', ' ').startsWith(StringTable.strings[53]));
      assertEquals("", ((String[]) Play.get(p.game.menu, "softKeyLabels"))[0]);
   }

   @Test
   public void danceLostWithNoMissesLeft() throws Exception {
      Play p = new Play().play(2);
      MusicUtil a = p.game.arena;
      // With user1_magazine at 1, one wrong key ends the round on page 24; retrying through FIRE
      // and SOFT_LEFT restarts round 2 with the count back at 10.
      a.user1_magazine = 1;
      p.press(KEYS[(due(a) + 1) % 4]);
      p.tick(1);
      assertEquals(24, p.page());
      p.press(Play.FIRE);
      assertEquals(StringTable.strings[68], p.text().replace('\n', ' ').trim());
      p.press(Play.SOFT_LEFT);
      assertEquals(2, p.game.menu.roundIndex);
      assertEquals(10, a.user1_magazine);
   }

   @Test
   public void rightStepWrongKeyAndTimeOut() throws Exception {
      Play p = new Play().play(2);
      MusicUtil a = p.game.arena;
      int step = due(a);
      p.press(KEYS[step]);
      assertEquals(1, a.user1_totalHits);
      assertEquals(step, a.dancer.dx);
      assertEquals(1, a.stepIndex);
      assertEquals(10, a.user1_magazine);
      // A wrong key still advances stepIndex, from 1 to 2, but adds no hit and lowers
      // user1_magazine from 10 to 9.
      p.press(KEYS[(due(a) + 2) % 4]);
      assertEquals(1, a.user1_totalHits);
      assertEquals(2, a.stepIndex);
      assertEquals(9, a.user1_magazine);
      // 20 ticks are not enough for the step to time out; 3 more advance stepIndex to 3 and take
      // user1_magazine down to 8.
      p.tick(20);
      assertEquals(2, a.stepIndex);
      p.tick(3);
      assertEquals(3, a.stepIndex);
      assertEquals(8, a.user1_magazine);
   }

   @Test
   public void savedDanceContinuesAfterARestart() throws Exception {
      Play p = new Play().play(2);
      MusicUtil a = p.game.arena;
      p.press(KEYS[due(a)]);
      p.press(KEYS[(due(a) + 1) % 4]);
      // state spells the SAVED fields out as one string, so the continued game must match them all
      // at once.
      String saved = p.state(SAVED);
      Play q = p.restartAndContinue();
      assertEquals(2, q.game.menu.roundIndex);
      assertEquals(saved, q.state(SAVED));
   }
}
