/*
 * Wraps one MMAPI Player for the track list given at construction. play loads the requested track
 * only when none is loaded or a different one is, then sets the loop count and starts it. load
 * always closes the earlier player through release first, so at most one player is held.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one music track at a time through a single Player. Errors are logged.
 */
public class SoundPlayer {
   private final String[] tracks;
   private final String type;
   private final int volume;
   private Player player;
   private int track = -1;

   public SoundPlayer(String[] tracks, String type, int volume) {
      this.tracks = tracks;
      this.type = type;
      this.volume = volume;
   }

   public void load(int i) {
      try {
         // Releasing first frees the old player; if creating the new one fails, player stays null
         // and track keeps its old value.
         release();
         player = Manager.createPlayer(getClass().getResourceAsStream(tracks[i]), type);
         track = i;
         player.realize();
         player.prefetch();
         VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
         if (control != null) {
            control.setLevel(volume);
         }
      } catch (Exception e) {
         Log.error("SoundPlayer::load(" + i + ") " + e);
      }
   }

   /** loops -1 repeats the track until stop. */
   public void play(int i, int loops) {
      try {
         if (player == null || track != i) {
            load(i);
         }
         // If load failed, player is null here, and the NullPointerException is caught and logged
         // below.
         player.setLoopCount(loops);
         player.start();
      } catch (Exception e) {
         Log.error("SoundPlayer::play(" + i + ") " + e);
      }
   }

   public void stop() {
      try {
         if (player != null) {
            player.stop();
         }
      } catch (Exception e) {
         Log.error("SoundPlayer::stop " + e);
      }
   }

   public void release() {
      if (player != null) {
         player.close();
         player = null;
      }
   }
}
