/*
 * Runs the three arena modes. init sets up the round chosen by game.menu.roundIndex, update
 * advances that mode once per tick, and paint draws it. A background thread loads two images and
 * counts them in loaded. When a round ends, endRound records the win and best score, saves stats,
 * deletes the saved-game stores and opens a result page. Hits spawn particles, which update steps
 * and removes once they leave the screen.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The arena: plays the mode in game.menu.roundIndex. Mode 0 is a shooting gallery, mode 1 a duel
 * in three lanes, mode 2 a dance of 110 steps. Won rounds open menu page 20, lost ones page 24.
 */
public class MusicUtil {
   private static final Random rnd = new Random();
   // Keys of the dance steps 0..3: LEFT, UP, RIGHT, DOWN.
   private static final int[] STEP_KEYS = { 32, 8, 64, 16 };
   // The dancer's arm for each pose: x, y from the dancer, width, height.
   private static final int[] ARM = { -20, 8, 12, 4, -2, -16, 4, 16, 8, 8, 12, 4, -2, 40, 4, 12 };
   // Game's record stores for the saved games of the three modes.
   private static final String[] SAVES = { "GAME1data", "runners", "gunners", "GAME2data",
         "fighter1", "fighter2", "GAME3data", "dancer" };
   private final Game game;
   private final KeyInput keys;
   private Image background;
   private Image star;
   /**
    * volatile because the loader thread increments it while the game thread reads it; only the
    * loader writes it.
    */
   private volatile int loaded; // Images loaded, of 2
   private final Vector particles = new Vector();

   public boolean isNoDataState;
   public boolean newGame;
   public boolean roundOver; // The round has ended, so Continue starts the next one
   public boolean soundOn;
   public boolean vibrationOn;
   public int pauseState; // ms left before play resumes

   // Mode 0: the shooter's x, the shots (blocks) and the shelters (fixedBlocks).
   public long x;
   /**
    * Flying shots: a negative velocityY is a player shot going up, a positive one a gunner shot
    * going down.
    */
   public Vector blocks = new Vector();
   /**
    * Shelters fill slots 0..fixedBlockCount-1; a removal moves the last one into the freed slot,
    * so their order is not kept.
    */
   public Block[] fixedBlocks = new Block[4];
   public int fixedBlockCount;
   public int lives;
   public int score;
   /**
    * Three fliers crossing the top; a hit never kills them, it only sends one back to x -14.
    */
   public Actor[] enemies = new Actor[3];
   /**
    * A 7 by 3 grid; dead gunners stay here with hp 0 and still move with the rest, but are skipped
    * for drawing, hits and turning.
    */
   public Actor[] gunners = new Actor[21];

   // Mode 1: the player user1 and the opponent user2 (x is the lane, user2.dx its fire timer).
   public Actor user1;
   public Actor user2;
   public int user1_laneCount;
   public int user1_laneSwitchTimer;
   /**
    * Shots left before a reload in mode 1; mode 2 uses the same field for the misses still
    * allowed.
    */
   public int user1_magazine;
   public boolean user1_isReloading;
   public int user1_reloadTimer;
   /**
    * Hits this round, also passed to endRound as the score in modes 1 and 2.
    */
   public int user1_totalHits;
   public int user1_hitCounter;
   public boolean user1_comboMode;
   public int user1_shield;
   public boolean user1_isStunned;
   public boolean user1_isInvincible;
   public int user1_stunTimer;
   public int user1_enemiesDefeated;
   public int user1_totalEnemies;
   public int user1_distance;
   public boolean user1_speedMode;

   // Mode 2: the dancer (dx is its pose), the steps, the step due and ms since it showed.
   public Actor dancer;
   /**
    * Step directions 0..3, used as indexes into STEP_KEYS and ARM.
    */
   public int[] steps = new int[110];
   public int stepIndex;
   public int stepTime;

   public MusicUtil(Game game, KeyInput keys) {
      this.game = game;
      this.keys = keys;
      // A failed image still counts as loaded and leaves its field null, which paint and
      // hitEffects check before drawing.
      new Thread() {
         public void run() {
            background = loadImage("/arena.png");
            loaded++;
            star = loadImage("/star.png");
            loaded++;
         }
      }.start();
   }

   private static Image loadImage(String name) {
      try {
         return Image.createImage(name);
      } catch (Exception e) {
         Log.error("Error loading " + name + " - " + e);
         return null;
      }
   }

   public int getProgress() {
      // Percent done: 0, 50 or 100.
      return loaded * 100 / 2;
   }

   public boolean isLoaded() {
      return loaded == 2;
   }

   public boolean isReady() {
      return isLoaded();
   }

   public boolean canStartGame() {
      return isLoaded();
   }

   /** 0..n-1 */
   public static int random(int n) {
      // Masking the sign bit keeps the value non-negative before the modulo; n of 0 throws
      // ArithmeticException.
      return (rnd.nextInt() & 0x7FFFFFFF) % n;
   }

   /** "m:ss", or "h:mm:ss" from an hour on. */
   public static String format(long ms) {
      // For 3725000 ms, s is 3725, so the hour form gives 1, then pad(62 % 60) and pad(5):
      // "1:02:05". For 65000 ms it gives "1:05".
      long s = ms / 1000;
      String seconds = ":" + pad(s % 60);
      return s < 3600 ? s / 60 + seconds : s / 3600 + ":" + pad(s / 60 % 60) + seconds;
   }

   private static String pad(long n) {
      return n < 10 ? "0" + n : "" + n;
   }

   /** Starts a round of the mode in game.menu.roundIndex. */
   public void init() {
      // Settings are copied here, so a round uses the sound and vibration values in force when it
      // started.
      soundOn = game.soundOn;
      vibrationOn = game.vibrationOn;
      isNoDataState = true;
      pauseState = 0;
      roundOver = false;
      particles.removeAllElements();
      // Counts every round start, including each new round that onContinue begins after one has
      // ended.
      game.sessions++;
      switch (game.menu.roundIndex) {
         case 0:
            // Puts the 8-px shooter near the middle of the 176-px arena; the shelters sit at x 12,
            // 56, 100 and 144 on y 176.
            x = 84;
            blocks.removeAllElements();
            fixedBlockCount = 0;
            for (int i = 0; i < 4; i++) {
               addFixedBlock(0, 12 + i * 44, 176);
            }
            for (int i = 0; i < 21; i++) {
               // Gunner i goes in column i % 7 and row i / 7: for i = 9 that is x 8 + 2*20 = 48, y
               // 30 + 14 = 44. All of them start moving right 1 px a step.
               gunners[i] = new Actor(8 + i % 7 * 20, 30 + i / 7 * 14, 1, 1);
            }
            for (int i = 0; i < 3; i++) {
               // Fliers start left of the screen at x -14, -76 and -138, so they enter one after
               // another at 2 px a step.
               enemies[i] = new Actor(-14 - i * 62, 14, 2, 1);
            }
            lives = 3;
            score = 0;
            break;
         case 1:
            // user1.x is the lane 0..2 and starts in the middle; user2 has 5 hp and a 1000 ms fire
            // timer in dx.
            user1 = new Actor(1, 180, 0, 0);
            user2 = new Actor(1, 30, 1000, 5);
            user1_laneCount = 3;
            user1_laneSwitchTimer = 0;
            user1_magazine = 6;
            user1_isReloading = false;
            user1_reloadTimer = 0;
            user1_totalHits = 0;
            user1_hitCounter = 0;
            user1_comboMode = false;
            user1_shield = 5;
            user1_isStunned = false;
            user1_isInvincible = false;
            user1_stunTimer = 0;
            user1_enemiesDefeated = 0;
            user1_totalEnemies = 3;
            break;
         default:
            for (int i = 0; i < 110; i++) {
               steps[i] = random(4);
            }
            stepIndex = 0;
            stepTime = 0;
            // The dance allows 10 misses and counts correct steps as the score.
            user1_magazine = 10;
            user1_totalHits = 0;
            dancer = new Actor(88, 130, 0, 0);
            break;
      }
   }

   public void update(long delta) {
      // Play time also grows while the resume delay runs.
      game.playTime += delta;
      isNoDataState = false;
      // While the delay runs nothing else updates, including the soft key check and the particles.
      if (pauseState > 0) {
         pauseState -= delta;
         return;
      }
      // The right soft key saves and returns to menu page 0 without ending the round.
      if (keys.isKeyPressed(2)) {
         game.saveData();
         game.saveStats();
         game.openMenu(0);
         return;
      }
      switch (game.menu.roundIndex) {
         case 0:
            updateGallery();
            break;
         case 1:
            updateDuel((int) delta);
            break;
         case 2:
            updateDance((int) delta);
            break;
         default:
            break;
      }
      // Walks backwards so that removing an element does not skip the next one.
      for (int i = particles.size() - 1; i >= 0; i--) {
         Particle p = (Particle) particles.elementAt(i);
         p.step();
         if (p.offScreen) {
            particles.removeElementAt(i);
         }
      }
   }

   public void onContinue() {
      if (roundOver) {
         init();
      }
      // Every continue waits 1000 ms; after an ended round, init first starts a fresh one.
      pauseState = 1000;
   }

   public void reset() {
      particles.removeAllElements();
   }

   public void addBlock(int velocityY, int x, int y) {
      blocks.addElement(new Block(velocityY, x, y));
   }

   public void addFixedBlock(int velocityY, int x, int y) {
      // The array holds 4; init resets the count before adding its four shelters.
      fixedBlocks[fixedBlockCount++] = new Block(velocityY, x, y);
   }

   private void endRound(boolean won, int roundScore) {
      if (won) {
         game.wins++;
      }
      // Keeps the best score seen so far.
      game.record = Math.max(game.record, roundScore);
      newGame = won;
      roundOver = true;
      // After the last mode is won nothing is left to continue: Play offers a new game.
      if (won && game.menu.roundIndex == 2) {
         game.menu.gameStarted = false;
      }
      // A restart continues from what is saved here: the mode that page 20 moves on to after a
      // win, and no saved game, so Continue starts a new round as it does without a restart.
      game.menu.roundIndex += won ? 1 : 0;
      game.saveStats();
      game.menu.roundIndex -= won ? 1 : 0;
      // Deletes all eight saved-game stores under the shared prefix; a store that does not exist
      // throws, and that is ignored.
      for (int i = 0; i < SAVES.length; i++) {
         try {
            RecordStore.deleteRecordStore("FAKtopCEKCa" + SAVES[i]);
         } catch (Exception e) {
            // Not saved yet
         }
      }
      game.openMenu(won ? 20 : 24);
   }

   /**
    * Spawns a star particle when the image loaded and, with sound on, plays a short tone: note 72
    * for 60 ms at volume 80.
    */
   private void hitEffects() {
      if (star != null) {
         particles.addElement(new Particle(this, star));
      }
      if (soundOn) {
         try {
            Manager.playTone(72, 60, 80);
         } catch (Exception e) {
            Log.error("playTone " + e);
         }
      }
   }

   private void lifeLost() {
      if (vibrationOn) {
         Display.getDisplay(keys.midlet).vibrate(200);
      }
   }

   /**
    * Rectangles that only touch do not overlap: for example, a at x 0 with width 2 and b at x 2.
    */
   private static boolean overlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
      return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
   }

   private void updateGallery() {
      // Both a held key and one tapped since the last tick move the shooter 4 px, and x stays in
      // 0..168 so the 8-px shooter fits in 176.
      if (keys.isKeyDown(32) || keys.isKeyPressed(32)) {
         x = Math.max(0, x - 4);
      }
      if (keys.isKeyDown(64) || keys.isKeyPressed(64)) {
         x = Math.min(168, x + 4);
      }
      // Only one player shot flies at a time: FIRE is ignored while any block moves upward.
      if (keys.isKeyPressed(4)) {
         boolean flying = false;
         for (int i = 0; i < blocks.size(); i++) {
            flying |= ((Block) blocks.elementAt(i)).velocityY < 0;
         }
         if (!flying) {
            // The shot starts at x+4 on y 200 and moves up 6 px a step.
            addBlock(-6, (int) x + 4, 200);
         }
      }

      // The gunners move together and step down at an edge.
      boolean turn = false;
      // Only living gunners decide the turn: if any one's next step would leave 0..176 at width
      // 12, the whole grid turns.
      int alive = 0;
      for (int i = 0; i < 21; i++) {
         Actor a = gunners[i];
         if (a.hp > 0) {
            alive++;
            turn |= a.x + a.dx < 0 || a.x + 12 + a.dx > 176;
         }
      }
      // On a turn every gunner reverses and drops 4 px instead of moving sideways, dead ones
      // included, so the grid keeps its formation.
      for (int i = 0; i < 21; i++) {
         Actor a = gunners[i];
         if (turn) {
            a.dx = -a.dx;
            a.y += 4;
         } else {
            a.x += a.dx;
         }
      }
      // About one step in 30 picks a random slot; a dead slot fires nothing, so fire thins out as
      // gunners die.
      if (alive > 0 && random(30) == 0) {
         Actor a = gunners[random(21)];
         if (a.hp > 0) {
            addBlock(3, a.x + 6, a.y + 8);
         }
      }
      for (int i = 0; i < 3; i++) {
         enemies[i].x += enemies[i].dx;
         // Wraps a flier back to -14 once it passes the right edge.
         if (enemies[i].x > 176) {
            enemies[i].x = -14;
         }
      }

      // Walks backwards so that removal by index keeps the loop valid.
      for (int i = blocks.size() - 1; i >= 0; i--) {
         Block b = (Block) blocks.elementAt(i);
         b.y += b.velocityY;
         // Shots outside y 0..220 vanish.
         boolean gone = b.y < 0 || b.y > 220;
         // A shot stops at its first target: upward shots test gunners (10 points) and then fliers
         // (50), downward ones test shelters and then the shooter.
         if (!gone && b.velocityY < 0) {
            for (int k = 0; k < 21 && !gone; k++) {
               Actor a = gunners[k];
               if (a.hp > 0 && overlap(b.x, b.y, 2, 4, a.x, a.y, 12, 8)) {
                  a.hp = 0;
                  score += 10;
                  gone = true;
               }
            }
            for (int k = 0; k < 3 && !gone; k++) {
               Actor a = enemies[k];
               if (overlap(b.x, b.y, 2, 4, a.x, a.y, 14, 6)) {
                  a.x = -14;
                  score += 50;
                  gone = true;
               }
            }
            if (gone) {
               hitEffects();
            }
         } else if (!gone) {
            for (int k = 0; k < fixedBlockCount && !gone; k++) {
               Block s = fixedBlocks[k];
               if (overlap(b.x, b.y, 2, 4, s.x, s.y, 24, 6)) {
                  // The last shelter fills the hit one's slot and the count drops.
                  fixedBlocks[k] = fixedBlocks[--fixedBlockCount];
                  fixedBlocks[fixedBlockCount] = null;
                  gone = true;
               }
            }
            // This box matches the shooter that paint draws: 8 by 8 at (x, 200).
            if (!gone && overlap(b.x, b.y, 2, 4, (int) x, 200, 8, 8)) {
               lives--;
               lifeLost();
               gone = true;
            }
         }
         if (gone) {
            blocks.removeElementAt(i);
         }
      }

      // Recounts after the hits; a living gunner whose bottom reaches y 176, the shelter row, ends
      // the round as lost.
      boolean landed = false;
      alive = 0;
      for (int i = 0; i < 21; i++) {
         if (gunners[i].hp > 0) {
            alive++;
            landed |= gunners[i].y + 8 >= 176;
         }
      }
      // Losing is checked first, so a step that both clears the grid and loses the last life
      // counts as lost.
      if (lives <= 0 || landed) {
         endRound(false, score);
      } else if (alive == 0) {
         endRound(true, score);
      }
   }

   private void updateDuel(int delta) {
      // The lane-switch cooldown counts down but never below 0.
      user1_laneSwitchTimer = Math.max(0, user1_laneSwitchTimer - delta);
      // Stun and invincibility share one timer and end together.
      if (user1_isStunned || user1_isInvincible) {
         user1_stunTimer -= delta;
         if (user1_stunTimer <= 0) {
            user1_stunTimer = 0;
            user1_isStunned = false;
            user1_isInvincible = false;
         }
      }
      if (user1_isReloading) {
         user1_reloadTimer -= delta;
         if (user1_reloadTimer <= 0) {
            user1_reloadTimer = 0;
            user1_isReloading = false;
            user1_magazine = 6;
         }
      }

      int lane = user1.x;
      if (keys.isKeyPressed(32)) {
         lane--;
      }
      if (keys.isKeyPressed(64)) {
         lane++;
      }
      // A move needs a changed lane inside 0..laneCount-1, no stun and an expired 200 ms cooldown;
      // LEFT and RIGHT in the same tick cancel out.
      if (lane != user1.x && lane >= 0 && lane < user1_laneCount && !user1_isStunned
            && user1_laneSwitchTimer <= 0) {
         user1.x = lane;
         user1_laneSwitchTimer = 200;
      }

      // Firing does nothing while reloading, but it is allowed while stunned.
      if (keys.isKeyPressed(4) && !user1_isReloading) {
         user1_magazine--;
         if (user2.x == user1.x) {
            user1_totalHits++;
            user1_hitCounter++;
            // The counter grows before the combo check, so hits one to three deal 1 each and every
            // further straight hit deals 2; a miss resets both.
            user2.hp -= user1_comboMode ? 2 : 1;
            if (user1_hitCounter >= 3) {
               user1_comboMode = true;
            }
            hitEffects();
         } else {
            user1_hitCounter = 0;
            user1_comboMode = false;
         }
         // The sixth shot empties the magazine and starts a 1500 ms reload.
         if (user1_magazine <= 0) {
            user1_isReloading = true;
            user1_reloadTimer = 1500;
         }
      }

      // Every 1000 ms the opponent fires down its lane.
      user2.dx -= delta;
      if (user2.dx <= 0) {
         user2.dx = 1000;
         // A hit costs one shield and gives 800 ms of stun and invincibility, which ends before
         // the next timed shot 1000 ms later.
         if (user2.x == user1.x && !user1_isInvincible) {
            user1_shield--;
            user1_isStunned = true;
            user1_isInvincible = true;
            user1_stunTimer = 800;
            lifeLost();
         }
      }
      // About one tick in 40 the opponent jumps to a random lane, which may be its current one.
      if (random(40) == 0) {
         user2.x = random(user1_laneCount);
      }

      // A beaten opponent is replaced at once by a fresh one in a random lane.
      if (user2.hp <= 0) {
         user1_enemiesDefeated++;
         user2 = new Actor(random(user1_laneCount), 30, 1000, 5);
      }
      if (user1_shield <= 0) {
         endRound(false, user1_totalHits);
      } else if (user1_enemiesDefeated >= user1_totalEnemies) {
         endRound(true, user1_totalHits);
      }
   }

   private void updateDance(int delta) {
      // stepTime is the ms since the current step appeared.
      stepTime += delta;
      int key = -1;
      // If several arrow keys came in one tick, the last one in STEP_KEYS order counts.
      for (int i = 0; i < 4; i++) {
         if (keys.isKeyPressed(STEP_KEYS[i])) {
            key = i;
         }
      }
      int step = steps[stepIndex];
      if (key == step) {
         user1_totalHits++;
         dancer.dx = step;
         hitEffects();
      } else if (key >= 0 || stepTime > 900) {
         user1_magazine--;
         lifeLost();
      }
      // Any arrow key or the timeout moves on to the next step and restarts its timer.
      if (key >= 0 || stepTime > 900) {
         stepIndex++;
         stepTime = 0;
      }
      if (user1_magazine <= 0) {
         endRound(false, user1_totalHits);
      } else if (stepIndex >= 110) {
         endRound(true, user1_totalHits);
      }
   }

   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 220);
      if (background != null) {
         g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      String left;
      String right;
      switch (game.menu.roundIndex) {
         case 0:
            g.setColor(0x31D8FF);
            g.fillRect((int) x, 200, 8, 8);
            for (int i = 0; i < fixedBlockCount; i++) {
               g.setColor(0x2DB2FF);
               g.fillRect(fixedBlocks[i].x, fixedBlocks[i].y, 24, 6);
            }
            g.setColor(0xFF4040);
            for (int i = 0; i < 21; i++) {
               if (gunners[i].hp > 0) {
                  g.fillRect(gunners[i].x, gunners[i].y, 12, 8);
               }
            }
            g.setColor(0xFFD040);
            for (int i = 0; i < 3; i++) {
               g.fillRect(enemies[i].x, enemies[i].y, 14, 6);
            }
            g.setColor(0xFFFFFF);
            for (int i = 0; i < blocks.size(); i++) {
               Block b = (Block) blocks.elementAt(i);
               g.fillRect(b.x, b.y, 2, 4);
            }
            left = "" + score;
            right = "" + lives;
            break;
         case 1:
            g.setColor(user1_isStunned ? 0xFF4040 : 0x31D8FF);
            // Lanes are 59 px apart from x 19, so lanes 0..2 draw at x 19, 78 and 137.
            g.fillRect(user1.x * 59 + 19, user1.y, 20, 20);
            g.setColor(0xFFD040);
            g.fillRect(user2.x * 59 + 19, user2.y, 20, 20);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < user1_magazine; i++) {
               g.fillRect(4 + i * 5, 206, 3, 8);
            }
            left = user1_shield + " " + user1_enemiesDefeated + "/" + user1_totalEnemies;
            right = "" + user1_totalHits;
            break;
         default:
            g.setColor(0x31D8FF);
            g.fillRect(dancer.x - 8, dancer.y, 16, 40);
            // The arm shows the last pose taken: left, up, right or down.
            int i = dancer.dx * 4;
            // Pose 2 reads ARM[8..11]: a 12 by 4 arm at dancer.x+8, dancer.y+8.
            g.fillRect(dancer.x + ARM[i], dancer.y + ARM[i + 1], ARM[i + 2], ARM[i + 3]);
            if (stepIndex < 110) {
               drawArrow(g, steps[stepIndex]);
            }
            g.setColor(0xFFFFFF);
            // The bar shrinks as the step's 900 ms run out: at 450 ms it is 176 - 88 = 88 px wide.
            g.fillRect(0, 90, 176 - stepTime * 176 / 900, 2);
            left = stepIndex + "/110";
            right = "" + user1_magazine;
            break;
      }
      for (int i = 0; i < particles.size(); i++) {
         ((Particle) particles.elementAt(i)).draw(g);
      }
      Game.font.drawString(g, left, 2, 2, Graphics.TOP | Graphics.LEFT);
      Game.font.drawString(g, right, 174, 2, Graphics.TOP | Graphics.RIGHT);
   }

   /**
    * Draws the step that is due next.
    */
   private static void drawArrow(Graphics g, int step) {
      // Points of an arrow at (88, 50) facing left, up, right or down.
      int[] dx = { -20, 0, 20, 0 };
      int[] dy = { 0, -20, 0, 20 };
      g.setColor(0xFFD040);
      // For step 1 (up), the tip is at (88, 30) and the base corners at (98, 60) and (78, 60).
      g.fillTriangle(88 + dx[step], 50 + dy[step], 88 - dy[step] / 2 - dx[step] / 2,
            50 + dx[step] / 2 - dy[step] / 2, 88 + dy[step] / 2 - dx[step] / 2,
            50 - dx[step] / 2 - dy[step] / 2);
   }
}
