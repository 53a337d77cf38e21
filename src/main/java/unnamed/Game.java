/*
 * Runs the game as a state machine driven by update and paint. Update walks the logo screens 8, 9
 * and 10, then loading (1), which builds the strings, font, menu and arena. From there, 6 prepares
 * the menu and moves to 3, and 5 starts play and moves to 4. Paint draws whatever the state shows,
 * but only after an update has run since the last paint. The menu's roundIndex picks the
 * saved-game layout used by saveData and loadData. One stats record is shared by saveStats,
 * restoreStats and hasValidStats, and the public start and menu methods only set the state that
 * the next update acts on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game controller.
 * Runs the state machine for the logo screens, the menu and the game,
 * and keeps stats and saved games in record stores.
 */
public class Game {
   private final int stateLoading;
   private final int stateMenu;
   private final int stateGame;
   private final int stateStartGame;
   private final int stateStartMenu;
   private final int stateGameMenu;
   public MusicUtil arena;
   public MenuScreen menu;
   private int state; // Current game state
   private int chosenOpt; // Menu screen to open when entering the menu
   private KeyInput keys;
   public boolean vibrationOn;
   public boolean soundOn;
   public SoundPlayer soundPlayer;
   /**
    * Static and null until the first loading tick builds it from string table entry 36, so nothing
    * may use it before state 1 has run once.
    */
   public static TextMeasurer font;
   public static String uid = "";
   public String name;
   private boolean resourcesCreated; // Resources of the loading state are created
   private boolean updated; // An update happened since the last paint
   /**
    * This and the next four counters make up the stats record; restoreStats clamps them when
    * reading it back.
    */
   public long playTime;
   public int sessions;
   public int record;
   public int rating;
   public int wins;
   private Image title;
   /**
    * Time summed from update's delta during the logo and loading states. Each screen moves on once
    * it reaches 3000, and a failed image load sets it straight to 3000.
    */
   private int splashDelay;

   /**
    * Starts on the first logo screen (state 8) with sound and vibration on; the loading state
    * and restoreStats change these later.
    */
   public Game(KeyInput keys) {
      stateLoading = 1;
      stateMenu = 3;
      stateGame = 4;
      stateStartGame = 5;
      stateStartMenu = 6;
      stateGameMenu = 7;
      vibrationOn = true;
      soundOn = true;
      resourcesCreated = false;
      updated = false;
      playTime = 0L;
      sessions = 0;
      record = 0;
      rating = 0;
      wins = 0;
      this.keys = keys;
      soundPlayer = new SoundPlayer(Fonts.musicTracks, Fonts.musicType, Fonts.musicVolume);
      // Start on the first logo screen; the constructor loads no images, so state 8's first tick
      // does that.
      state = 8;
   }

   /**
    * Game state machine. States 8, 9 and 10 show the logo screens,
    * 1 loads the resources, 6 opens the menu and 5 starts the game.
    */
   public void update(long delta) {
      // An exception in any state is logged and swallowed here, and updated is still set below, so
      // the loop keeps ticking in the same state.
      try {
         switch (state) {
            case 1:
               // Keeps adding to the value left by state 10: 0 after a good splash load, or 3000
               // after a failed one, so the loading state ends on its first tick.
               splashDelay = (int) (splashDelay + delta);
               // Resources are built once, on the first loading tick; resourcesCreated stays true
               // after that.
               if (!resourcesCreated) {
                  try {
                     StringTable.loadStrings("/lang/ru.lng");
                  } catch (Exception e) {
                     Log.error("Error loading lng : " + e);
                  }
                  // Reads entry 36 of the string table, so loadStrings must come first in this
                  // block.
                  font = new TextMeasurer("/courier8.fnt", 3, 1, StringTable.strings[36], 2994943);
                  menu = new MenuScreen(this, keys);
                  arena = new MusicUtil(this, keys);
                  // Needs menu to exist, since it writes menu.roundIndex. With menu null the error
                  // is swallowed and no stats are restored.
                  restoreStats();
                  resourcesCreated = true;
               }

               // Example: after a splash shown from 0, ticks of 50 reach 3000 on the sixtieth
               // tick, and state 6 then runs on the next update.
               if (splashDelay >= 3000) {
                  // The menu screen that state 6 passes to menu.setMenu.
                  chosenOpt = 21;
                  state = 6;
                  // This runs after restoreStats, so the stored soundOn value is replaced here.
                  soundOn = false;
               }
               break;
            case 3:
               menu.update(delta);
               break;
            case 4:
               arena.update(delta);
               break;
            // A one-tick transition: frees the menu image, readies the arena and starts the track
            // for the current mode, then play runs in state 4.
            case 5:
               menu.releaseMenuImage();
               arena.canStartGame();
               menu.playMusic(menu.roundIndex);
               state = 4;
               break;
            // A one-tick transition into the menu: clears the arena, loads the menu images, opens
            // the screen held in chosenOpt and plays a track picked by MusicUtil.random(3).
            case 6:
               arena.reset();
               menu.loadImages();
               menu.setMenu(chosenOpt);
               menu.playMusic(MusicUtil.random(3));
               state = 3;
               break;
            // The menu runs over a live game; paint draws the arena first and then the menu on
            // top.
            case 7:
               menu.update(delta);
               arena.update(delta);
               break;
            case 8:
               // Starts at -1 rather than 0. If the first image fails, 3000 makes state 9's first
               // tick move on at once, since 3000 plus any delta of 0 or more is at least 3000.
               splashDelay = -1;
               try {
                  title = Image.createImage("/cp.png");
               } catch (Exception e) {
                  Log.println("Error loading cp logo - " + e);
                  splashDelay = 3000;
               }
               state = 9;
               break;
            case 9:
               splashDelay = (int) (splashDelay + delta);
               if (splashDelay >= 3000) {
                  // Reset before the next image loads, so a load failure can still set 3000 and
                  // skip that screen's wait.
                  splashDelay = 0;
                  try {
                     title = Image.createImage("/fmc.png");
                  } catch (Exception e) {
                     Log.println("Error loading fmc logo - " + e);
                     splashDelay = 3000;
                  }
                  state = 10;
               }
               break;
            case 10:
               splashDelay = (int) (splashDelay + delta);
               if (splashDelay >= 3000) {
                  splashDelay = 0;
                  // Cleared first, so a failed splash load leaves title null and paint draws
                  // nothing for that screen.
                  title = null;
                  try {
                     title = Image.createImage("/splash.png");
                  } catch (Exception e) {
                     Log.println("Error loading splash - " + e);
                     splashDelay = 3000;
                  }
                  // Loading keeps adding to splashDelay, so the splash stays up for the loading
                  // state's 3000.
                  state = 1;
               }
               break;
            default:
               break;
         }
      } catch (Exception e) {
         Log.println("GAME::update error in state=" + state);
         Log.println("\t" + e);
      }

      // Lets the next paint draw; paint clears the flag again, so repeated paints without an
      // update draw nothing.
      updated = true;
   }

   public void paint(Graphics g) {
      try {
         // With no update since the last paint, the screen is left as it is.
         if (updated) {
            switch (state) {
               case 1:
               case 8:
               case 9:
               case 10:
                  // Each logo image is drawn once and then released
                  if (title != null) {
                     // The image loaded when entering state 10 (the second logo) gets a white
                     // background; the first logo and the splash get black.
                     g.setColor(0);
                     if (state == 10) {
                        g.setColor(0xFFFFFF);
                     }
                     // Fills a fixed 176 by 220 screen; the same size appears in the centring
                     // below.
                     g.fillRect(0, 0, 176, 220);
                     // Subtraction binds tighter than >>, so y = (220 - height) / 2; a 100 px
                     // image gives y = 60. The image is centred on x = 88.
                     g.drawImage(title, 88, 220 - title.getHeight() >> 1,
                           Graphics.HCENTER | Graphics.TOP);
                     title = null;
                  }
                  break;
               case 3:
                  menu.paint(g);
                  break;
               case 4:
                  arena.paint(g);
                  break;
               case 7:
                  arena.paint(g);
                  menu.paint(g);
                  break;
               default:
                  break;
            }
         }
      } catch (Exception e) {
         Log.println("GAME::render error in state=" + state);
         Log.println("\t" + e);
      }

      // Cleared even when painting threw, so a failing state is drawn at most once per update.
      updated = false;
   }

   /**
    * Stops and frees the sound player before handing off to keys.quit.
    */
   public void shutdown() {
      soundPlayer.stop();
      soundPlayer.release();
      keys.quit();
   }

   /**
    * Saves the stats record in this order: soundOn, vibrationOn, menu.roundIndex, playTime (long),
    * sessions, wins, rating, record. restoreStats and hasValidStats read the same order, so change
    * all three together.
    */
   public void saveStats() {
      try {
         // The true argument creates the store on first use. The record is written only while menu
         // exists, since menu.roundIndex is part of it.
         RecordStore store = RecordStore.openRecordStore("FAKtopCEKCastats", true);
         if (store != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrationOn);
            out.writeInt(menu.roundIndex);
            out.writeLong(playTime);
            out.writeInt(sessions);
            out.writeInt(wins);
            out.writeInt(rating);
            out.writeInt(record);
            byte[] data = bytes.toByteArray();
            // The first save adds the only record; later saves overwrite record 1, so the store
            // never holds more than one.
            if (store.getNumRecords() == 0) {
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
         }
      } catch (Exception e) {
         Log.println("Game::saveStats error...");
         Log.println("\t" + e);
      }
   }

   /**
    * Saves the running game to the stores for the mode in menu.roundIndex (0, 1 or 2); any other
    * value saves nothing. Each layout must match the same branch of loadData.
    */
   public void saveData() {
      // Does nothing before the loading state has built the arena. menu must also exist, since its
      // roundIndex picks the layout.
      if (arena != null) {
         try {
            RecordStore store = null;
            switch (menu.roundIndex) {
               // Third mode: nine header values, the steps, stepTime and totalEnemies go in one
               // record, and the dancer's own encoding goes in a second store.
               case 2:
                  store = RecordStore.openRecordStore("FAKtopCEKCaGAME3data", true);
                  if (store != null) {
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new DataOutputStream(bytes);
                     out.writeInt(arena.user1_totalHits);
                     out.writeInt(arena.user1_distance);
                     out.writeInt(arena.user1_enemiesDefeated);
                     out.writeBoolean(arena.user1_isInvincible);
                     out.writeBoolean(arena.user1_isStunned);
                     out.writeInt(arena.user1_stunTimer);
                     out.writeInt(arena.user1_magazine);
                     out.writeInt(arena.user1_laneSwitchTimer);
                     out.writeInt(arena.stepIndex);

                     // Exactly 110 step values; loadData reads the same count.
                     for (int i = 0; i < 110; ++i) {
                        out.writeInt(arena.steps[i]);
                     }

                     out.writeInt(arena.stepTime);
                     out.writeInt(arena.user1_totalEnemies);
                     byte[] data = bytes.toByteArray();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }

                  store = RecordStore.openRecordStore("FAKtopCEKCadancer", true);
                  if (store != null) {
                     byte[] data = arena.dancer.encode();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }
                  break;
               // First mode: the scroll position, both block lists, lives, score, pause state and
               // two flags go in one record, and the 3 runners and 21 gunners get a store each.
               case 0:
                  store = RecordStore.openRecordStore("FAKtopCEKCaGAME1data", true);
                  if (store != null) {
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new DataOutputStream(bytes);
                     out.writeLong(arena.x);
                     // The count comes before the triples so loadData knows how many velocityY, x,
                     // y groups follow.
                     out.writeInt(arena.blocks.size());

                     for (int i = 0; i < arena.blocks.size(); ++i) {
                        Block block = (Block) arena.blocks.elementAt(i);
                        out.writeInt(block.velocityY);
                        out.writeInt(block.x);
                        out.writeInt(block.y);
                     }

                     // Only the first fixedBlockCount fixed blocks are written, after their count.
                     out.writeInt(arena.fixedBlockCount);

                     for (int i = 0; i < arena.fixedBlockCount; ++i) {
                        Block fixed = arena.fixedBlocks[i];
                        out.writeInt(fixed.velocityY);
                        out.writeInt(fixed.x);
                        out.writeInt(fixed.y);
                     }

                     out.writeInt(arena.lives);
                     out.writeInt(arena.score);
                     out.writeInt(arena.pauseState);
                     out.writeBoolean(arena.soundOn);
                     out.writeBoolean(arena.vibrationOn);
                     byte[] data = bytes.toByteArray();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }

                  store = RecordStore.openRecordStore("FAKtopCEKCarunners", true);
                  if (store != null) {
                     for (int i = 0; i < 3; ++i) {
                        byte[] data = arena.enemies[i].encode();
                        // Runner i goes in record i + 1. On a fresh store each add makes the next
                        // record in turn, and later saves overwrite records 1 to 3, which is where
                        // loadData reads them.
                        if (store.getNumRecords() < i + 1) {
                           store.addRecord(data, 0, data.length);
                        } else {
                           store.setRecord(i + 1, data, 0, data.length);
                        }
                     }

                     store.closeRecordStore();
                  }

                  Log.println("saveData: runners...ok");
                  store = RecordStore.openRecordStore("FAKtopCEKCagunners", true);
                  if (store != null) {
                     // Same one-record-per-object scheme for 21 gunners, records 1 to 21.
                     for (int i = 0; i < 21; ++i) {
                        byte[] data = arena.gunners[i].encode();
                        if (store.getNumRecords() < i + 1) {
                           store.addRecord(data, 0, data.length);
                        } else {
                           store.setRecord(i + 1, data, 0, data.length);
                        }
                     }

                     store.closeRecordStore();
                  }

                  Log.println("saveData: gunners...ok");
                  break;
               // Second mode: 16 header values and the steps go in one record, and the two
               // fighters are encoded into stores of their own.
               case 1:
                  store = RecordStore.openRecordStore("FAKtopCEKCaGAME2data", true);
                  if (store != null) {
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out = new DataOutputStream(bytes);
                     out.writeInt(arena.user1_totalHits);
                     out.writeInt(arena.user1_distance);
                     out.writeInt(arena.user1_enemiesDefeated);
                     out.writeBoolean(arena.user1_isInvincible);
                     out.writeBoolean(arena.user1_isStunned);
                     out.writeInt(arena.user1_stunTimer);
                     out.writeInt(arena.user1_magazine);
                     out.writeInt(arena.user1_shield);
                     out.writeBoolean(arena.user1_isReloading);
                     out.writeInt(arena.user1_laneCount);
                     out.writeInt(arena.user1_hitCounter);
                     out.writeInt(arena.user1_laneSwitchTimer);
                     out.writeBoolean(arena.user1_comboMode);
                     out.writeBoolean(arena.user1_speedMode);
                     out.writeInt(arena.user1_reloadTimer);
                     out.writeInt(arena.user1_totalEnemies);

                     for (int i = 0; i < 110; ++i) {
                        out.writeInt(arena.steps[i]);
                     }

                     byte[] data = bytes.toByteArray();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }

                  store = RecordStore.openRecordStore("FAKtopCEKCafighter1", true);
                  if (store != null) {
                     byte[] data = arena.user1.encode();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }

                  store = RecordStore.openRecordStore("FAKtopCEKCafighter2", true);
                  if (store != null) {
                     byte[] data = arena.user2.encode();
                     if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                     } else {
                        store.setRecord(1, data, 0, data.length);
                     }

                     store.closeRecordStore();
                  }
                  break;
               default:
                  break;
            }
         } catch (Exception e) {
            // An error stops the save where it happens; stores already written keep the new data
            // while later ones keep the previous save.
            Log.error("saveGameData() : " + e);
         }
      }
   }

   /**
    * Reads the stats record written by saveStats. Negative counters become 0, and a rating outside
    * 0..1000 becomes 0. Errors are swallowed: fields read before the error keep their new values,
    * the rest keep their old ones.
    */
   public void restoreStats() {
      try {
         // With an empty store the block is skipped, and every field keeps its current value.
         RecordStore store = RecordStore.openRecordStore("FAKtopCEKCastats", true);
         if (store != null && store.getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            soundOn = in.readBoolean();
            vibrationOn = in.readBoolean();
            // Taken with no range check; hasValidStats is the check for values outside 0 to 2.
            menu.roundIndex = in.readInt();
            playTime = in.readLong();
            // A stored playTime of -5 comes back as 0; positive values are kept as read.
            if (playTime <= 0L) {
               playTime = 0L;
            }
            sessions = in.readInt();
            if (sessions <= 0) {
               sessions = 0;
            }
            wins = in.readInt();
            if (wins <= 0) {
               wins = 0;
            }
            rating = in.readInt();
            // The only field with an upper bound: 1000 is kept, and 1001 or -1 become 0.
            if (rating < 0 || rating > 1000) {
               rating = 0;
            }
            record = in.readInt();
            if (record <= 0) {
               record = 0;
            }
         }
         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }

   /**
    * Restores a saved game for the mode in menu.roundIndex, only while arena.isNoDataState is set.
    * An error is logged and stops the load where it happens; fields restored before it stay.
    */
   public void loadData() {
      // menu must exist because its roundIndex picks which stores and layout to read.
      if (arena != null && menu != null) {
         try {
            // Without this flag set on the arena, nothing is read.
            if (arena.isNoDataState) {
               RecordStore store = null;
               switch (menu.roundIndex) {
                  case 0:
                     store = RecordStore.openRecordStore("FAKtopCEKCaGAME1data", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                        arena.x = in.readLong();
                        int blockCount = in.readInt();
                        // The current blocks are removed first, so the saved ones replace them
                        // rather than being added after them.
                        arena.blocks.removeAllElements();

                        for (int i = 0; i < blockCount; ++i) {
                           // Java evaluates arguments left to right, so the reads arrive in saved
                           // order: velocityY, x, y.
                           arena.addBlock(in.readInt(), in.readInt(), in.readInt());
                        }

                        // Cleared before the saved fixed blocks are added back, in the same way
                        // the block list is emptied above.
                        arena.fixedBlockCount = 0;
                        int fixedCount = in.readInt();

                        for (int i = 0; i < fixedCount; ++i) {
                           arena.addFixedBlock(in.readInt(), in.readInt(), in.readInt());
                        }

                        arena.lives = in.readInt();
                        arena.score = in.readInt();
                        arena.pauseState = in.readInt();
                        arena.soundOn = in.readBoolean();
                        arena.vibrationOn = in.readBoolean();
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }

                     store = RecordStore.openRecordStore("FAKtopCEKCarunners", true);
                     if (store != null) {
                        // Any record at all is taken to mean all three exist. If fewer than three
                        // are present, getRecord throws, and the load stops in the catch below.
                        if (store.getNumRecords() > 0) {
                           for (int i = 0; i < 3; ++i) {
                              byte[] data = store.getRecord(i + 1);
                              arena.enemies[i].decode(data);
                           }
                        }

                        store.closeRecordStore();
                     }

                     store = RecordStore.openRecordStore("FAKtopCEKCagunners", true);
                     if (store != null) {
                        // Same rule for the 21 gunner records: a partly filled store stops the
                        // load with an exception.
                        if (store.getNumRecords() > 0) {
                           for (int i = 0; i < 21; ++i) {
                              byte[] data = store.getRecord(i + 1);
                              arena.gunners[i].decode(data);
                           }
                        }

                        store.closeRecordStore();
                     }
                     break;
                  case 1:
                     // Reads the fields in exactly the order saveData's second-mode branch writes
                     // them, 16 header values and then 110 steps.
                     store = RecordStore.openRecordStore("FAKtopCEKCaGAME2data", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                        arena.user1_totalHits = in.readInt();
                        arena.user1_distance = in.readInt();
                        arena.user1_enemiesDefeated = in.readInt();
                        arena.user1_isInvincible = in.readBoolean();
                        arena.user1_isStunned = in.readBoolean();
                        arena.user1_stunTimer = in.readInt();
                        arena.user1_magazine = in.readInt();
                        arena.user1_shield = in.readInt();
                        arena.user1_isReloading = in.readBoolean();
                        arena.user1_laneCount = in.readInt();
                        arena.user1_hitCounter = in.readInt();
                        arena.user1_laneSwitchTimer = in.readInt();
                        arena.user1_comboMode = in.readBoolean();
                        arena.user1_speedMode = in.readBoolean();
                        arena.user1_reloadTimer = in.readInt();
                        arena.user1_totalEnemies = in.readInt();

                        for (int i = 0; i < 110; ++i) {
                           arena.steps[i] = in.readInt();
                        }
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }

                     Log.println("loading fighter1");
                     store = RecordStore.openRecordStore("FAKtopCEKCafighter1", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        arena.user1.decode(data);
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }

                     Log.println("loading fighter2");
                     store = RecordStore.openRecordStore("FAKtopCEKCafighter2", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        arena.user2.decode(data);
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }
                     break;
                  case 2:
                     // Mirrors saveData's third-mode order: nine header values, 110 steps, then
                     // stepTime and totalEnemies.
                     store = RecordStore.openRecordStore("FAKtopCEKCaGAME3data", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                        arena.user1_totalHits = in.readInt();
                        arena.user1_distance = in.readInt();
                        arena.user1_enemiesDefeated = in.readInt();
                        arena.user1_isInvincible = in.readBoolean();
                        arena.user1_isStunned = in.readBoolean();
                        arena.user1_stunTimer = in.readInt();
                        arena.user1_magazine = in.readInt();
                        arena.user1_laneSwitchTimer = in.readInt();
                        arena.stepIndex = in.readInt();

                        for (int i = 0; i < 110; ++i) {
                           arena.steps[i] = in.readInt();
                        }

                        arena.stepTime = in.readInt();
                        arena.user1_totalEnemies = in.readInt();
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }

                     store = RecordStore.openRecordStore("FAKtopCEKCadancer", true);
                     if (store != null && store.getNumRecords() > 0) {
                        byte[] data = store.getRecord(1);
                        arena.dancer.decode(data);
                     }
                     if (store != null) {
                        store.closeRecordStore();
                     }
                     break;
                  default:
                     break;
               }
            }
         } catch (Exception e) {
            // Fields and objects restored before the failing read keep their loaded values.
            Log.error("loadGameData() : " + e);
         }
      }
   }

   /**
    * Takes effect on the next update, which runs state 6 with this screen.
    */
   public void openMenu(int option) {
      state = 6;
      chosenOpt = option;
   }

   /**
    * True when a stats record exists whose saved mode index is 0 to 2. An empty store gives
    * false.
    */
   public boolean hasValidStats() {
      // Reads just the two flags and the mode index of the stats record; the other fields are not
      // checked.
      try {
         RecordStore store = RecordStore.openRecordStore("FAKtopCEKCastats", true);
         if (store == null) {
            return false;
         } else if (store.getNumRecords() == 0) {
            store.closeRecordStore();
            return false;
         } else {
            byte[] data = store.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readBoolean();
            in.readBoolean();
            int index = in.readInt();
            store.closeRecordStore();
            // Example: a saved index of 2 gives true, and 3 or -1 give false.
            if (index >= 0 && index <= 2) {
               return true;
            } else {
               return false;
            }
         }

      } catch (Exception e) {
         return false;
      }
   }

   public void startGame() {
      // Calls canStartGame repeatedly with no pause until it returns true, so the caller is held
      // here until the arena is ready.
      while (!arena.canStartGame()) {
      }

      arena.init();
      // State 5 on the next update calls canStartGame again, starts the mode's music and enters
      // play.
      state = 5;
   }

   /**
    * Does not reinitialise the arena, so the game resumes from its current fields.
    */
   public void continueGame() {
      Log.println("game.continueGame()");
      state = 5;
   }

   public void loadAndContinue() {
      while (!arena.canStartGame()) {
      }

      // The arena is initialised before loadData, so saved values overwrite the fresh state; where
      // loadData reads nothing, the fresh state stays.
      arena.init();
      loadData();
      state = 5;
   }

   /**
    * Advances the mode: 0 becomes 1, 1 becomes 2, 2 stays 2, and any other value becomes 0. It
    * then starts play as startGame does.
    */
   public void cycleMode() {
      switch (menu.roundIndex) {
         case 0:
            menu.roundIndex = 1;
            break;
         case 1:
            // Falls through to case 2's break, so 1 ends as 2.
            menu.roundIndex = 2;
         case 2:
            break;
         default:
            menu.roundIndex = 0;
      }

      // Play starts with the new mode, the same way startGame begins it.
      while (!arena.canStartGame()) {
      }

      arena.init();
      state = 5;
   }

   /**
    * Left empty; pausing changes no state here.
    */
   public void onPause() {
   }
}
