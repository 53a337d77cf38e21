/*
 * Tests for the mode-0 round. The player at arena x fires shots that, like falling ones, are Block
 * objects in the blocks Vector, against the gunners and the runners in enemies. only() keeps one
 * gunner alive and still, so the target is known, and shotsAt() counts the shots in one column.
 * The tests cover winning and losing, what each kind of shot hits, pausing and resuming, restoring
 * saved rounds, and moving on through modes 1 and 2 from the result pages. They also check the
 * stats these runs leave behind.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class GalleryTest {
   private static final String SAVED = "x blocks fixedBlocks fixedBlockCount lives score enemies "
         + "gunners";

   @Before
   public void fresh() {
      Play.wipe();
   }

   /** Leaves gunner k alone, standing still at (x, y). */
   private static MusicUtil only(Play p, int k, int x, int y) {
      MusicUtil a = p.game.arena;
      // Walks gunners 0 to 20: hp 0 takes a gunner out, and dx 0 keeps the one left from moving.
      for (int i = 0; i < 21; i++) {
         a.gunners[i].hp = i == k ? 1 : 0;
         a.gunners[i].dx = 0;
      }
      a.gunners[k].x = x;
      a.gunners[k].y = y;
      return a;
   }

   /** Shots at x; a gunner's random shot falls elsewhere. */
   private static int shotsAt(MusicUtil a, int x) {
      // Counts blocks whose x equals the column exactly; in the tests, a player at x 96 puts its
      // shot in column 100.
      int n = 0;
      for (int i = 0; i < a.blocks.size(); i++) {
         n += ((Block) a.blocks.elementAt(i)).x == x ? 1 : 0;
      }
      return n;
   }

   @Test
   public void roundWonWithTheKeysCountsInTheStats() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = only(p, 3, 80, 40);
      p.press(Play.LEFT);
      // LEFT from the start position leaves the player at x 80, the gunner's column.
      assertEquals(80, a.x);
      p.press(Play.FIRE);
      // 40 ticks let the shot reach the only gunner. The win goes to page 20 and leaves wins 1,
      // record 10, sessions 1 and a positive playTime. Page 4 of a fresh program then shows them.
      p.tick(40);
      assertEquals(20, p.page());
      assertTrue(a.newGame);
      assertEquals(1, p.game.menu.roundIndex);
      assertEquals(1, p.game.wins);
      assertEquals(10, p.game.record);
      assertEquals(1, p.game.sessions);
      assertTrue(p.game.playTime > 0);
      Play q = new Play().open(4);
      assertTrue(q.text().startsWith("Рекорд: 10\nВремя: 0:0"));
      assertTrue(q.text().endsWith("Сыграно: 1 сеанс\n"));
   }

   @Test
   public void roundLostThenOfferedAgain() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = p.game.arena;
      // A record of 99 above the score of 30 must survive the loss. The falling block added with 3
      // takes the last life within five ticks and lands on page 24 with wins unchanged.
      p.game.record = 99;
      a.lives = 1;
      a.score = 30;
      a.addBlock(3, 86, 190);
      p.tick(5);
      assertEquals(24, p.page());
      assertFalse(a.newGame);
      assertEquals(0, p.game.wins);
      assertEquals(99, p.game.record);
      assertEquals(StringTable.strings[69] + "\n", p.text());
      p.press(Play.FIRE);
      assertEquals(20, p.page());
      assertEquals(StringTable.strings[66], p.text().replace('\n', ' ').trim());
      // Playing again from page 20 restarts mode 0 with 3 lives and score 0.
      p.press(Play.SOFT_LEFT);
      assertEquals(0, p.game.menu.roundIndex);
      assertEquals(3, a.lives);
      assertEquals(0, a.score);
   }

   @Test
   public void shotsHitGunnersRunnersSheltersAndTheShooter() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = only(p, 0, 100, 150);
      a.gunners[1].hp = 1;
      a.x = 96;
      p.press(Play.FIRE);
      // Two FIRE presses leave only one shot in column 100. Three ticks later the gunner has hp 0,
      // the score is 10 and one particle exists.
      p.press(Play.FIRE);
      assertEquals(1, shotsAt(a, 100));
      p.tick(3);
      assertEquals(0, a.gunners[0].hp);
      assertEquals(10, a.score);
      assertEquals(1, ((Vector) Play.get(a, "particles")).size());
      a.blocks.removeAllElements();
      a.enemies[0].x = 92;
      a.enemies[0].dx = 0;
      // A block added with -6 at x 96 and y 24 strikes the runner at x 92. The score rises from 10
      // to 60, the runner moves to x -14 and the shot is removed.
      a.addBlock(-6, 96, 24);
      p.tick(1);
      assertEquals(60, a.score);
      assertEquals(-14, a.enemies[0].x);
      assertEquals(0, shotsAt(a, 96));
      // A block at x 16 and y 170 hits a shelter, leaving fixedBlockCount at 3 and removing the
      // shot; one at x 98 and y 194 costs a life.
      a.addBlock(3, 16, 170);
      p.tick(1);
      assertEquals(3, a.fixedBlockCount);
      assertEquals(0, shotsAt(a, 16));
      a.addBlock(3, 98, 194);
      p.tick(1);
      assertEquals(2, a.lives);
      assertEquals(0, shotsAt(a, 98));
      // At x 0, LEFT cannot go further. A gunner moved down to y 168 ends the round on page 24
      // within two ticks.
      a.x = 0;
      p.press(Play.LEFT);
      assertEquals(0, a.x);
      a.gunners[1].y = 168;
      p.tick(2);
      assertEquals(24, p.page());
   }

   @Test
   public void pauseSavesAndContinueResumesTheRound() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = p.game.arena;
      a.score = 40;
      // SOFT_RIGHT pauses to page 0. FIRE opens page 5, and a second FIRE resumes in state 4 with
      // the score kept and pauseState set. The gunner then stays put for 20 ticks and moves within
      // 10 more.
      p.press(Play.SOFT_RIGHT);
      assertEquals(0, p.page());
      p.press(Play.FIRE);
      assertEquals(5, p.page());
      p.press(Play.FIRE);
      assertEquals(new Integer(4), Play.get(p.game, "state"));
      assertEquals(40, a.score);
      assertTrue(a.pauseState > 0);
      long x = a.gunners[0].x;
      p.tick(20);
      assertEquals(x, a.gunners[0].x);
      p.tick(10);
      assertTrue(x != a.gunners[0].x);
   }

   @Test
   public void savedRoundContinuesAfterARestart() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = p.game.arena;
      a.x = 20;
      a.lives = 2;
      a.score = 70;
      a.gunners[5].hp = 0;
      a.enemies[1].x = 33;
      a.addBlock(-6, 24, 120);
      a.addBlock(3, 50, 90);
      // Moves the last shelter into slot 1 and shortens the count, so the saved fixedBlocks differ
      // from a fresh round.
      a.fixedBlocks[1] = a.fixedBlocks[--a.fixedBlockCount];
      p.tick(1);
      String saved = p.state(SAVED);
      Play q = p.restartAndContinue();
      assertEquals(0, q.game.menu.roundIndex);
      assertEquals(saved, q.state(SAVED));
      // The session started by continuing after the restart brings the count to 2.
      assertEquals(2, q.game.sessions);
   }

   /** Leaves the result page for the main menu, then Play, Continue and the pause before play. */
   private static void continueFromTheMenu(Play p) {
      p.press(Play.SOFT_RIGHT);
      p.press(Play.FIRE);
      p.press(Play.FIRE);
      p.tick(26);
   }

   @Test
   public void continueAfterTheRoundEndsStartsTheNextRound() throws Exception {
      Play p = new Play().play(0);
      MusicUtil a = p.game.arena;
      for (int i = 0; i < 21; i++) {
         a.gunners[i].hp = 0;
      }
      p.tick(2);
      continueFromTheMenu(p);
      assertEquals(new Integer(4), Play.get(p.game, "state"));
      assertEquals(1, p.game.menu.roundIndex);
      assertEquals(1, p.game.wins);
      assertEquals(2, p.game.sessions);
      // Continuing after mode 0 is won enters mode 1 with the opponent's dx at 960. The paint call
      // draws that round once before play goes on.
      assertEquals(960, a.user2.dx);
      a.paint(Image.createImage(176, 220).getGraphics());
      a.user1_shield = 0;
      p.tick(2);
      assertEquals(24, p.page());
      continueFromTheMenu(p);
      assertEquals(1, p.game.menu.roundIndex);
      assertEquals(5, a.user1_shield);
      // Three defeats win mode 1. Then stepIndex 109 with a large stepTime lets two ticks finish
      // mode 2, reaching round index 3. From the menu, Play then opens page 22 and counts the
      // fourth session.
      a.user1_enemiesDefeated = 3;
      p.tick(2);
      continueFromTheMenu(p);
      assertEquals(2, p.game.menu.roundIndex);
      a.stepIndex = 109;
      a.stepTime = 1000;
      p.tick(2);
      assertEquals(3, p.game.menu.roundIndex);
      p.press(Play.SOFT_RIGHT);
      p.press(Play.FIRE);
      assertEquals(22, p.page());
      assertEquals(4, p.game.sessions);
   }

   @Test
   public void aRoundThatHasEndedIsNotRestoredAfterARestart() throws Exception {
      Play p = new Play().play(0);
      continueFromTheMenu(p);
      for (int i = 0; i < 21; i++) {
         p.game.arena.gunners[i].hp = 0;
      }
      p.tick(2);
      // The round that ended before the restart is not brought back: continuing starts mode 1 with
      // shield 5. After a loss in mode 1, the next restart again gives shield 5 and no defeats.
      Play q = Play.continueAfterARestart();
      q.tick(26);
      MusicUtil a = q.game.arena;
      assertEquals(new Integer(4), Play.get(q.game, "state"));
      assertEquals(1, q.game.menu.roundIndex);
      assertEquals(5, a.user1_shield);
      a.user1_shield = 3;
      a.user1_enemiesDefeated = 2;
      continueFromTheMenu(q);
      a.user1_shield = 0;
      q.tick(2);
      assertEquals(24, q.page());
      Play r = Play.continueAfterARestart();
      r.tick(26);
      a = r.game.arena;
      assertEquals(1, r.game.menu.roundIndex);
      assertEquals(5, a.user1_shield);
      assertEquals(0, a.user1_enemiesDefeated);
      a.user1_enemiesDefeated = 3;
      r.tick(2);
      continueFromTheMenu(r);
      a.stepIndex = 109;
      a.stepTime = 1000;
      r.tick(2);
      // Once mode 2 is finished, FIRE on the main menu of a fresh program opens page 22, and wins
      // counts all three modes.
      Play s = new Play().open(0);
      s.press(Play.FIRE);
      assertEquals(22, s.page());
      assertEquals(3, s.game.wins);
   }
}
