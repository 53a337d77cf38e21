/*
 * Tests for the mode-1 round. duel() starts it with the opponent's dx at 100000, and fire() puts
 * the opponent in a chosen lane before pressing FIRE, so a hit depends only on that lane. The
 * tests cover lane moves, hits, misses and the combo, reloading, being hit, winning and losing.
 * They also check that the SAVED fields come back unchanged after a restart.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class DuelTest {
   private static final String SAVED = "user1 user2 user1_laneSwitchTimer user1_magazine "
         + "user1_isReloading user1_reloadTimer user1_totalHits user1_hitCounter user1_comboMode "
         + "user1_shield user1_isStunned user1_isInvincible user1_stunTimer user1_enemiesDefeated "
         + "user1_totalEnemies";

   @Before
   public void fresh() {
      Play.wipe();
   }

   /** A duel whose opponent holds its fire. */
   private static Play duel() throws Exception {
      Play p = new Play().play(1);
      p.game.arena.user2.dx = 100000;
      return p;
   }

   /** Fires with the opponent in the given lane. */
   private static void fire(Play p, int lane) {
      p.game.arena.user2.x = lane;
      p.press(Play.FIRE);
   }

   @Test
   public void duelWonWithTheKeysLeadsToTheDance() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      // The player starts in lane 1, and RIGHT moves it to lane 2.
      assertEquals(1, a.user1.x);
      p.press(Play.RIGHT);
      assertEquals(2, a.user1.x);
      // With two opponents already defeated and hp at 1, this one hit ends the mode: page 20,
      // round index 2 and record 1.
      a.user1_enemiesDefeated = 2;
      a.user2.hp = 1;
      fire(p, 2);
      p.tick(1);
      assertEquals(20, p.page());
      assertEquals(2, p.game.menu.roundIndex);
      assertEquals(1, p.game.record);
      assertTrue(p.text().startsWith(StringTable.strings[52].substring(0, 12)));
   }

   @Test
   public void duelLostWhenTheShieldIsGone() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      a.user1_shield = 1;
      a.user2.x = a.user1.x;
      // dx of 1 lets the opponent shoot within two ticks from the player's lane. With the shield
      // at 1 that shot loses the round, and retrying from page 24 restores the shield to 5.
      a.user2.dx = 1;
      p.tick(2);
      assertEquals(24, p.page());
      assertTrue(p.text().startsWith(StringTable.strings[70]));
      p.press(Play.FIRE);
      p.press(Play.SOFT_LEFT);
      assertEquals(1, p.game.menu.roundIndex);
      assertEquals(5, a.user1_shield);
   }

   @Test
   public void hitsMissesAndTheCombo() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      // Lane 0 misses the player in lane 1: hp stays 5 while the magazine drops from 6 to 5. Hits
      // in lane 1 take hp to 4 and then 3. The third hit sets comboMode and leaves hp at 2, and
      // the fourth defeats the opponent, so hp shows 5 again.
      fire(p, 0);
      assertEquals(5, a.user2.hp);
      assertEquals(5, a.user1_magazine);
      fire(p, 1);
      fire(p, 1);
      assertFalse(a.user1_comboMode);
      fire(p, 1);
      assertTrue(a.user1_comboMode);
      assertEquals(2, a.user2.hp);
      fire(p, 1);
      assertEquals(4, a.user1_totalHits);
      assertEquals(1, a.user1_enemiesDefeated);
      assertEquals(5, a.user2.hp);
      // The opponent is told to hold its fire again before a miss, which clears comboMode and
      // resets hitCounter to 0.
      a.user2.dx = 100000;
      fire(p, 0);
      assertFalse(a.user1_comboMode);
      assertEquals(0, a.user1_hitCounter);
   }

   @Test
   public void anEmptyMagazineReloads() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      // Six shots empty the magazine and start reloading. A shot while reloading adds no hit, and
      // after 34 ticks reloading ends with 6 shots.
      for (int i = 0; i < 6; i++) {
         fire(p, 0);
      }
      assertTrue(a.user1_isReloading);
      fire(p, 1);
      assertEquals(0, a.user1_totalHits);
      p.tick(34);
      assertFalse(a.user1_isReloading);
      assertEquals(6, a.user1_magazine);
   }

   @Test
   public void aHitStunsAndShieldsForAWhile() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      // A shot from lane 1 takes the shield from 5 to 4 and leaves the player stunned and
      // invincible. While stunned, LEFT does not move the player and a second shot costs no
      // shield. After 16 more ticks both flags are off, so LEFT reaches lane 0, and an immediate
      // RIGHT leaves it there.
      a.user2.x = 1;
      a.user2.dx = 1;
      p.tick(1);
      assertEquals(4, a.user1_shield);
      assertTrue(a.user1_isStunned && a.user1_isInvincible);
      p.press(Play.LEFT);
      assertEquals(1, a.user1.x);
      a.user2.x = 1;
      a.user2.dx = 1;
      p.tick(1);
      assertEquals(4, a.user1_shield);
      p.tick(16);
      assertFalse(a.user1_isStunned || a.user1_isInvincible);
      p.press(Play.LEFT);
      assertEquals(0, a.user1.x);
      p.press(Play.RIGHT);
      assertEquals(0, a.user1.x);
   }

   @Test
   public void savedDuelContinuesAfterARestart() throws Exception {
      Play p = duel();
      MusicUtil a = p.game.arena;
      // Two hits, a lower shield, one defeat and a lane move put non-default values into the saved
      // fields before the restart.
      fire(p, 1);
      fire(p, 1);
      a.user1_shield = 3;
      a.user1_enemiesDefeated = 1;
      p.press(Play.LEFT);
      String saved = p.state(SAVED);
      Play q = p.restartAndContinue();
      assertEquals(1, q.game.menu.roundIndex);
      assertEquals(saved, q.state(SAVED));
   }
}
