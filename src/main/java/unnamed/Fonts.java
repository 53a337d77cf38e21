package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts and the sound setup.
 */
public class Fonts {
   public static final Font softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   // Music tracks 0..2, their content type and the playback volume.
   public static final String[] musicTracks = { "/music0.mid", "/music1.mid", "/music2.mid" };
   public static final String musicType = "audio/midi";
   public static final int musicVolume = 80;
}
