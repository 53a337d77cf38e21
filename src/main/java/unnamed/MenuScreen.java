/*
 * Drives the game's paged menus on a 176×220 screen: setMenu rebuilds the list of items and two
 * soft keys for a numeric page id, layoutItems measures that list, update turns key input into
 * selection or scroll changes or a queued action, and paint draws the list, scroll bar, soft keys
 * and a loading bar. Actions are queued by requestAction and run by performAction only once the
 * arena reports loaded; they switch pages, start or continue a game, toggle sound or vibration, or
 * open an input prompt that holds the menu until resetReady. Selection and scroll position are
 * stored per page id, so they survive switching away and back. loadImages must run before setMenu
 * opens pages 20, 22 or 24, which read messageImage's height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.newedge.untitled.MIDlet;

public class MenuScreen {
	private final boolean flagUnused = false;

	private final boolean enabled = true;

	// ----------- Constants for UI state ----------
	// states
	private static final int STATE_INPUT = 0;
	/**
	 * update's state machine: input is read only in STATE_INPUT, a queued action waits in
	 * STATE_PENDING_ACTION, and an open input prompt parks the menu in STATE_WAITING_FOR_TRANS.
	 */
	private static final int STATE_PENDING_ACTION = 1;
	private static final int STATE_WAITING_FOR_TRANS = 2;

	/**
	 * Size of every per-page array; page ids passed to setMenu index these arrays directly, so any
	 * id must stay below this (the highest shown is 25).
	 */
	private static final int PAGE_MAX_PAGES = 26;

	// menu decoration
	public static Image menuImage;

	/**
	 * Only read in the constructor to size marginY; when they are null the top margin is 0.
	 */
	private Image frameTopImage, frameMidImage, frameBottomImage;

	// menu strings
	public static String playerName, opponentName, infoText;

	/**
	 * Shown on page 6; a statistic line and the shared header appear only for labels that are
	 * non-null and not blank after trimming.
	 */
	public static String stat1Label, stat2Label, stat3Label;

	public static String stat1Value, stat2Value, stat3Value;

	/**
	 * Appended to pages 10 and 11 and passed to the input prompt by action 8.
	 */
	public static String creditsText;

	// input repeater
	private int repeatTimer;

	// state flags
	private boolean menuReady = true;
	/**
	 * One of the STATE_ constants; paint also switches on it to choose between the list and the
	 * loading message.
	 */
	private int state;

	// scroll bar colors
	private static int borderColor = 0x2DB2FF;
	/**
	 * borderColor equals the normal item colour and fillColor the highlight colour used by
	 * unhighlightItem and highlightItem.
	 */
	private static int fillColor = 0x31D8FF;

	// access to other components
	private Game game;
	private KeyInput input;

	// top-level menu states
	public boolean canLoad = false;
	public boolean gameStarted = false;

	// for level message tally
	public int roundIndex = 0;
	// saved values for soft keys
	private String[] softKeyLabels;
	/**
	 * Index 0 is the left soft key and index 1 the right one, matching where paint draws the
	 * labels; an action below 0 makes the key inert.
	 */
	private int[] softKeyActions;
	private int[] softKeyArgs;
	// menu state
	// ------------------------------------
	// menu selection
	private int menuId;
	// menu list
	private int listMode;
	private int marginX; // margin in x direction
	private int marginY; // margin in y direction
	private int contentWidth;// width of scrollable list
	private int visibleHeight;// height of screen available for scrollable area (ie. menu listing)
	private int scrollBarGap;// space between end of scroller and scroll bar
	private int scrollBarWidth;// width of the scrollbar
	private int listWidth;// width of the area available to list
	public int scrollBarX;// position left of scrollbar
	public int scrollBarY;// position above of scrollbar
	public int listHeight;
	/**
	 * Scroll-bar thumb position and length in pixels, recomputed by updateScroll from the current
	 * page's scroll offset.
	 */
	public int thumbOffset, thumbHeight;
	private int itemX;// position of list items
	private int itemAnchor;// anchor where item drawn from
	// arrays to store menu state (as they're different for each menu...)

	private int[] scrollOffsets;
	/**
	 * Per page id, the highlighted item index in selectable lists; it is not reset by resetMenu,
	 * so it must stay below the item count of the page it belongs to.
	 */
	private int[] selectedIndex;
	/**
	 * Sum of all item heights plus 5 pixels of padding, set by layoutItems; compared with
	 * visibleHeight to decide whether the page scrolls.
	 */
	private int totalHeight;
	/**
	 * Widest item, used by paint as the width of the highlight bar.
	 */
	private int maxItemWidth;
	private Vector items;
	/**
	 * In selectable lists, holds one {action, arg} pair per item at the same index as in items;
	 * text pages (listMode 1) leave it empty.
	 */
	private Vector itemActions;
	private int[] menuFlags;

	/**
	 * Action and argument saved by requestAction and run later from update once the arena is
	 * loaded.
	 */
	private int pendingAction;
	private int pendingArg;

	private boolean imagesLoaded = false;

	private Image messageImage;

	/**
	 * Sets up per-page arrays, soft keys and layout geometry for a fixed 176×220 screen; any
	 * exception is only logged, leaving later fields at their defaults.
	 */
	public MenuScreen(Game game, KeyInput input) {
		menuReady = true;
		canLoad = false;
		gameStarted = false;
		roundIndex = 0;
		imagesLoaded = false;
		try {
			menuReady = true;
			state = STATE_INPUT;
			this.game = game;
			this.input = input;
			items = null;
			itemActions = null;
			// Every page starts with selection 0 and scroll offset 0.
			menuFlags = new int[PAGE_MAX_PAGES];
			selectedIndex = new int[PAGE_MAX_PAGES];
			scrollOffsets = new int[PAGE_MAX_PAGES];
			for (int i = 0; i < PAGE_MAX_PAGES; i++) {
				menuFlags[i] = 0;
				selectedIndex[i] = 0;
				scrollOffsets[i] = 0;
			}
			softKeyLabels = new String[2];
			softKeyLabels[0] = "";
			softKeyLabels[1] = "";
			softKeyActions = new int[2];
			softKeyActions[0] = -1;
			softKeyActions[1] = -1;
			softKeyArgs = new int[2];
			softKeyArgs[0] = -1;
			softKeyArgs[1] = -1;
			items = new Vector();
			itemActions = new Vector();
			marginX = 2;

			// marginY becomes the tallest frame image height; with no frame images it is 0.
			if (frameTopImage != null) {
				marginY = Math
						.max(Math.max(frameTopImage.getHeight(), frameMidImage
								.getHeight()), frameBottomImage.getHeight());
			} else {
				marginY = 0;
			}

			// width of a selection scrollbar
			scrollBarWidth = 5;
			scrollBarGap = 2;

			// width of scrollable list area
			contentWidth = 176 - marginX * 2;

			// height of scrollable area

			visibleHeight = 220 - Fonts.softKeyFont.getHeight()
					- marginY * 2;

			// position of scrollbar - to right of menu
			scrollBarX = marginX + contentWidth - scrollBarWidth;
			// position of scrollbar - to top of list
			scrollBarY = marginY;

			// height scrollable area of screen allowed for list

			listHeight = visibleHeight;
			// placement of list text items

			itemAnchor = Graphics.HCENTER | Graphics.TOP;
			// Whether stored stats exist decides, on page 0, which page the first item opens.
			canLoad = this.game.hasValidStats();
			Log.log("canLoad?" + canLoad);
		} catch (Exception ex) {
			Log.log("error in cnstr " + ex);
		}
	}

	/**
	 * menuImage is reloaded on every call, while messageImage is loaded only on the first call,
	 * guarded by imagesLoaded; failures are only logged.
	 */
	public void loadImages() {
		try {
			menuImage = Image.createImage("/menu.png");
			if (!imagesLoaded) {
				frameBottomImage = null;
				frameMidImage = null;
				frameTopImage = null;
				messageImage = Image.createImage("/messageImage.png");
				imagesLoaded = true;
			}

		} catch (Exception ex) {
			Log.log("Error loading GUI images - " + ex);
		}
	}

	/**
	 * Once this is null, paint falls back to a black background.
	 */
	public void releaseMenuImage() {
		menuImage = null;
	}

	/**
	 * 
	 * @param index
	 *            integer - background music type
	 */
	public void playMusic(int index) {
		try {
			// Nothing plays while game.soundOn is false. Each track is stopped, released and reloaded
			// before play, so only one track is active at a time.
			if (game.soundOn) {
				// Each track is stopped, released and reloaded before play; play is given -1 as
				// its second argument for every track.
				switch (index) {
				case 0:
					game.soundPlayer.stop();
					game.soundPlayer.release();
					game.soundPlayer.load(0);
					game.soundPlayer.play(0, -1);
					break;
				case 1:
					game.soundPlayer.stop();
					game.soundPlayer.release();
					game.soundPlayer.load(1);
					game.soundPlayer.play(1, -1);
					break;
				case 2:
					game.soundPlayer.stop();
					game.soundPlayer.release();
					game.soundPlayer.load(2);
					game.soundPlayer.play(2, -1);
					break;

				default:
					// Any other index picks a track through MusicUtil.random(3) and calls this
					// method again with it.
					playMusic(MusicUtil.random(3));
					break;
				}
			}

		} catch (Exception ex) {
			Log.log("GUI::playMusic()  error ...index=" + index);
			Log.log("\t" + ex);
		}
	}

	// ----------- Menu Methods ----------------
	public void setMenu(int newMenu) {

		// The page id is stored first because resetMenu and the case bodies below use it to index
		// the per-page arrays.
		menuId = newMenu;

		// resetMenu must come first: it clears the old items and soft keys and sets listWidth to
		// the narrow width that the text below is wrapped to.
		resetMenu();
		// Message pages 20, 22 and 24 reserve the message image's height at the top and 10 pixels
		// at the bottom; every other page uses the full height above the soft-key font line.
		if (menuId != 20 && menuId != 22 && menuId != 24) {
			marginY = 0;
			visibleHeight = 220 - Fonts.softKeyFont.getHeight()
					- marginY * 2;
		} else {
			marginY = messageImage.getHeight();
			visibleHeight = 220 - marginY - 10;
		}

		switch (menuId) {
		case 0:
			listMode = 0;
			// The first item's action 0 is a page switch: page 22 when no saved stats exist and no
			// game has started, otherwise page 5.
			if (!canLoad && !gameStarted)
				addItemWithAction(new TextItem(TextWrapper.wrap(
						StringTable.strings[12], Game.font, listWidth, false),
						Game.font, 0x2DB2FF), 0, 22);
			else
				addItemWithAction(new TextItem(TextWrapper.wrap(
						StringTable.strings[12], Game.font, listWidth, false),
						Game.font, 0x2DB2FF), 0, 5);

			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[2], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 1);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[22], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 4);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[3], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 13);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[16], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 23);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[5], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 3);

			// Left soft key action 1 runs whatever action is paired with the highlighted item.
			setSoftKey(0, StringTable.strings[7], 1, -1);

			setSoftKey(1, StringTable.strings[5], 0, 3);

			break;

		case 1: {
			listMode = 0;
			// The label is built from game.soundOn at build time, which is why action 6 rebuilds
			// this page after toggling.
			String sound = StringTable.strings[14] + ": "
					+ (game.soundOn ? StringTable.strings[18] : StringTable.strings[19]);
			addItemWithId(new TextItem(TextWrapper.wrap(sound, Game.font,
					listWidth, false), Game.font, 0x2DB2FF), 6);

			setSoftKey(0, StringTable.strings[46], 1, -1);
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;
		}

		case 2:
			listMode = 0;

			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[3], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 13);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[37], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 12);

			setSoftKey(0, StringTable.strings[43], 1, -1);
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 3:
			listMode = 1;

			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[6],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));

			// Left key action 2 shuts the game down; the right key returns to page 0.
			setSoftKey(0, StringTable.strings[8], 2, -1);
			setSoftKey(1, StringTable.strings[9], 0, 0);
			break;

		case 4:
			listMode = 1;
			// A spacer is skipped by the selection loop in update and only adds vertical space.
			addItem(new SpacerItem(8, 8));
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[62] + ": "
					+ game.record, Game.font, listWidth, false), Game.font, 0x2DB2FF));
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[60] + ": "
					+ MusicUtil.format(game.playTime), Game.font, listWidth, false),
					Game.font, 0x2DB2FF));
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[61] + ": "
					+ game.sessions + " " + pluralSuffix(game.sessions), Game.font,
					listWidth, false), Game.font, 0x2DB2FF));

			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 5:
			selectedIndex[5] = 0;
			scrollOffsets[5] = 0;
			listMode = 0;
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[21], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 4, 5);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[0], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 0, 22);

			setSoftKey(0, StringTable.strings[7], 1, -1);
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 6: {
			listMode = 1;
			String text = StringTable.strings[28];
			// With a uid set, the text names both players and only the right key is set; otherwise
			// the left key offers action 7, which opens the input prompt.
			if (Game.uid != "" && Game.uid != null) {
				setSoftKey(1, StringTable.strings[23], 0, 0);

				text += " "
						+ StringTable.strings[30]
						+ " "
						+ MenuScreen.playerName
						+ " "
						+ StringTable.strings[31]
						+ " "
						+ MenuScreen.opponentName;

			} else {
				text += " " + StringTable.strings[29];

				setSoftKey(0, StringTable.strings[34], 7, -1);

				setSoftKey(1, StringTable.strings[23], 0, 0);
			}

			text += "\n";
			text += MenuScreen.infoText;

			// The header line about the opponent appears once if any of the three labels is
			// non-blank.
			if ((MenuScreen.stat1Label != null && !MenuScreen.stat1Label.trim().equals(""))
					|| (MenuScreen.stat2Label != null && !MenuScreen.stat2Label.trim().equals(""))
					|| (MenuScreen.stat3Label != null && !MenuScreen.stat3Label.trim().equals(""))) {
				text += "\n" + StringTable.strings[32]
						+ " " + MenuScreen.opponentName + "\n";
				if (MenuScreen.stat1Label != null
						&& !MenuScreen.stat1Label.trim().equals("")) {
					text += "\n" + MenuScreen.stat1Label
							+ " : " + MenuScreen.stat1Value;
				}

				if (MenuScreen.stat2Label != null
						&& !MenuScreen.stat2Label.trim().equals("")) {
					text += "\n" + MenuScreen.stat2Label
							+ " : " + MenuScreen.stat2Value;
				}

				if (MenuScreen.stat3Label != null
						&& !MenuScreen.stat3Label.trim().equals("")) {
					text += "\n" + MenuScreen.stat3Label
							+ " : " + MenuScreen.stat3Value;
				}
			}
			addItem(new TextItem(TextWrapper.wrap(text, Game.font, listWidth,
					false), Game.font, 0x2DB2FF));

			break;
		}
		case 7: {
			listMode = 1;
			String text = StringTable.strings[33] + " "
					+ StringTable.strings[30] + " "
					+ MenuScreen.playerName + " " + StringTable.strings[31]
					+ " " + MenuScreen.opponentName;
			addItem(new TextItem(TextWrapper.wrap(text, Game.font, listWidth,
					false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[23], 0, 0);

			break;
		}

		case 8:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[35],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[23], 0, 0);

			break;

		case 9:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[40],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));

			setSoftKey(0, StringTable.strings[43], 9, -1);

			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 10:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[42]
					+ "\n" + StringTable.strings[44], Game.font, listWidth, false),
					Game.font, 0x2DB2FF));
			addItem(new TextItem(TextWrapper.wrap(creditsText,
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 11:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[45],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			addItem(new TextItem(TextWrapper.wrap(creditsText,
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 12:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[38],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			// Returns to page 2 rather than page 0.
			setSoftKey(1, StringTable.strings[11], 0, 2);

			break;

		case 13:
			listMode = 1;
			// Added straight to items; on a text page (listMode 1) this has the same effect as
			// addItem.
			items.addElement(new TextItem(TextWrapper.wrap(StringTable.strings[20],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 14:
			listMode = 0;

			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[47], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 3, 0);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[48], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 3, 1);
			addItemWithAction(new TextItem(TextWrapper.wrap(
					StringTable.strings[49], Game.font, listWidth, false),
					Game.font, 0x2DB2FF), 3, 2);

			setSoftKey(0, StringTable.strings[7], 1, -1);

			// The right key returns to page 5, not page 0.
			setSoftKey(1, StringTable.strings[11], 0, 5);

			break;

		case 20: {
			listMode = 1;
			scrollOffsets[20] = 0;
			// A new game advances roundIndex before choosing the text; action 3 set it to arg - 1,
			// so arg 0 gives 0 and strings[50], arg 2 gives 2 and strings[52]. Each rebuild of
			// this page while newGame is still true advances it again.
			if (game.arena.newGame) {

				roundIndex++;

				switch (roundIndex) {
				case 0:
					addItemWithAction(new TextItem(TextWrapper.wrap(
							StringTable.strings[50], Game.font, listWidth, false),
							Game.font, 0x2DB2FF), 4, 5);

					// These branches return early, so each must call layoutItems itself; soft keys
					// for this page are set later by update once the arena is ready.
					layoutItems();
					return;
				case 1:
					addItemWithAction(new TextItem(TextWrapper.wrap(
							StringTable.strings[51]
									+ "\n" + StringTable.strings[63]
									+ ": " + game.wins, Game.font, listWidth, false),
							Game.font, 0x2DB2FF), 4, 5);

					layoutItems();
					return;
				case 2:
					addItemWithAction(new TextItem(TextWrapper.wrap(
							StringTable.strings[52]
									+ "\n" + StringTable.strings[63]
									+ ": " + game.wins, Game.font, listWidth, false),
							Game.font, 0x2DB2FF), 4, 5);

					layoutItems();
					return;
				default:

					addItemWithAction(new TextItem(TextWrapper.wrap(
							StringTable.strings[53]
									+ "\n" + StringTable.strings[63]
									+ ": " + game.wins, Game.font, listWidth, false),
							Game.font, 0x2DB2FF), 4, 5);
					layoutItems();
					return;
				}

			}

			// Without a new game, rounds 0 to 2 choose strings[66] to [68]; any other round keeps
			// strings[66].
			String message = StringTable.strings[66];
			switch (roundIndex) {
			case 0:
				message = StringTable.strings[66];
				break;
			case 1:
				message = StringTable.strings[67];
				break;
			case 2:
				message = StringTable.strings[68];
				break;
			default:
				break;
			}

			addItemWithAction(new TextItem(TextWrapper.wrap(message, Game.font,
					listWidth, false), Game.font, 0x2DB2FF), 4, 5);

			break;
		}
		case 21:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[65],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));

			// Both keys run action 17: arg 1 turns sound on before the next page is chosen, arg 0
			// leaves it off.
			setSoftKey(0, StringTable.strings[8], 17, 1);
			setSoftKey(1, StringTable.strings[9], 17, 0);
			break;

		case 22:
			listMode = 1;
			scrollOffsets[22] = 0;
			addItem(new TextItem(TextWrapper.wrap(StringTable.strings[64],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));

			// Action 3 with arg 0 starts a new game at the first game type.
			setSoftKey(0, StringTable.strings[43], 3, 0);
			break;

		case 23:
			listMode = 1;
			items.addElement(new TextItem(TextWrapper.wrap(StringTable.strings[17],
					Game.font, listWidth, false), Game.font, 0x2DB2FF));
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 24:
			listMode = 1;
			scrollOffsets[24] = 0;
			// Only rounds 0 and 1 add text; for other rounds the page has no items.
			switch (roundIndex) {
			case 0:
				addItemWithAction(new TextItem(TextWrapper.wrap(
						StringTable.strings[69], Game.font, listWidth, false),
						Game.font, 0x2DB2FF), 4, 5);
				break;
			case 1:
				addItemWithAction(new TextItem(TextWrapper.wrap(
						StringTable.strings[70]
								+ "\n" + StringTable.strings[63]
								+ ": " + game.wins, Game.font, listWidth, false),
						Game.font, 0x2DB2FF), 4, 5);
				break;
			default:
				break;
			}

			// The left key reopens page 20 through action 0.
			setSoftKey(0, StringTable.strings[7], 0, 20);
			setSoftKey(1, StringTable.strings[11], 0, 0);
			break;

		case 25:
			listMode = 1;
			addItem(new TextItem(TextWrapper.wrap("ПИРАТСКАЯ КОПИЯ!", Game.font,
					listWidth, false), Game.font, 0x2DB2FF));

			// The only key offered on this page shuts the game down.
			setSoftKey(0, StringTable.strings[43], 2, -1);

			break;
		default:
			break;
		}

		// Measures the new item list, fixes listWidth and scroll offset, and refreshes the scroll
		// bar.
		layoutItems();

	}

	/**
	 * Handle key input for the current menu and run pending actions.
	 */
	public void update(long timeElapsed) {
		try {
			switch (state) {
			case STATE_INPUT:
				// A fresh press presets the repeat timer to the threshold, so the first step
				// happens in this same update; a held key then steps again only after 250 ms (50
				// ms on text pages) has accumulated.
				if (input.isKeyPressed(16)
						|| input.isKeyPressed(8)) {
					repeatTimer = 250;
				}
				// Soft keys for page 20 are set here on each update rather than in setMenu: rounds
				// 0 to 2 get a start key (action 16) once the arena is ready, later rounds only a
				// right key.
				if (menuId == 20) {
					if (roundIndex <= 2) {

						if (game.arena.isReady()) {
							setSoftKey(0, StringTable.strings[12],
									16, roundIndex);
							setSoftKey(1, StringTable.strings[23],
									0, 0);
						}

					} else {
						setSoftKey(1, StringTable.strings[23],
								0, 0);
					}

				}

				switch (listMode) {

				case 0:
					if (items.size() > 0) {
						// Key code 8 moves the selection up, wrapping from the first item to the
						// last.
						if (input.isKeyDown(8)
								|| input.isKeyPressed(8)) {
							repeatTimer += timeElapsed;

							if (repeatTimer >= 250) {
								repeatTimer = 0;
								unhighlightItem(selectedIndex[menuId]);
								boolean foundSelectableItem = false;
								while (!foundSelectableItem) {
									// check if menu is scrollable
									if (totalHeight <= visibleHeight) {
										if (selectedIndex[menuId] > 0) {
											selectedIndex[menuId]--;
										} else {
											selectedIndex[menuId] = items
													.size() - 1;
										}
									} else {
										if (selectedIndex[menuId] > 0) {
											selectedIndex[menuId]--;
											// height is the top of the newly selected item; if the
											// view starts below that minus one menu-font line, the
											// view is moved up to it, never below 0.
											int height = 0;
											for (int i = 0; i < selectedIndex[menuId]; i++) {
												height += ((MenuItem) items
														.elementAt(i)).getHeight();
											}

											if (scrollOffsets[menuId] > height
													- Fonts.menuFont
															.getHeight()) {
												scrollOffsets[menuId] = height
														- Fonts.menuFont
																.getHeight();
												if (scrollOffsets[menuId] < 0) {
													scrollOffsets[menuId] = 0;
												}
											}
										} else {
											// Wrapping to the last item scrolls to the bottom: the
											// offset is clamped to totalHeight - visibleHeight,
											// the largest offset that still fills the view.
											selectedIndex[menuId] = items
													.size() - 1;
											scrollOffsets[menuId] = totalHeight
													+ Fonts.menuFont
															.getHeight()
													- visibleHeight;

											if (scrollOffsets[menuId] > totalHeight
													- visibleHeight) {
												scrollOffsets[menuId] = totalHeight
														- visibleHeight;
											}
										}
									}
									// The loop repeats the step until it lands on an item that is
									// not a SpacerItem.
									foundSelectableItem = !(items
											.elementAt(selectedIndex[menuId]) instanceof SpacerItem);
								}
								highlightItem(selectedIndex[menuId]);

								updateScroll();
							}
						}

						if (input.isKeyDown(16)
								|| input.isKeyPressed(16)) {
							repeatTimer += timeElapsed;

							if (repeatTimer >= 250) {
								repeatTimer = 0;
								unhighlightItem(selectedIndex[menuId]);
								boolean foundSelectableItem = false;
								while (!foundSelectableItem) {
									if (totalHeight <= visibleHeight) {
										if (selectedIndex[menuId] < items
												.size() - 1) {
											selectedIndex[menuId]++;
										} else {
											selectedIndex[menuId] = 0;
										}
									} else {
										if (selectedIndex[menuId] < items
												.size() - 1) {
											selectedIndex[menuId]++;
											int height = 0;
											// Summing through the selected item itself gives its
											// bottom edge; e.g. three items of 20 px with index 2
											// selected give height 60.
											for (int i = 0; i < selectedIndex[menuId] + 1; i++) {
												height += ((MenuItem) items
														.elementAt(i)).getHeight();
											}

											// If that bottom plus one font line lies past the
											// view's lower edge, the view is moved so it just
											// fits, then clamped to the bottom limit.
											if (scrollOffsets[menuId]
													+ visibleHeight < height
													+ Fonts.menuFont
															.getHeight()) {
												scrollOffsets[menuId] = height
														+ Fonts.menuFont
																.getHeight()
														- visibleHeight;

												if (scrollOffsets[menuId] > totalHeight
														- visibleHeight) {
													scrollOffsets[menuId] = totalHeight
															- visibleHeight;
												}
											}
										} else {
											// Wrapping from the last item back to the first also
											// returns the view to the top.
											selectedIndex[menuId] = 0;
											scrollOffsets[menuId] = 0;
										}
									}
									foundSelectableItem = !(items
											.elementAt(selectedIndex[menuId]) instanceof SpacerItem);
								}

								highlightItem(selectedIndex[menuId]);

								updateScroll();
							}
						}
					}
					break;
				case 1:
					// Text pages only scroll when their content is taller than the view; selection
					// is not used there.
					if (items.size() > 0 && totalHeight > visibleHeight) {
						if (input.isKeyDown(8)
								|| input.isKeyPressed(8)) {
							repeatTimer += timeElapsed;

							// Scrolls 6 pixels per 50 ms step, clamped to 0 at the top.
							if (repeatTimer >= 50) {
								repeatTimer = 0;
								if (scrollOffsets[menuId] > 0) {
									scrollOffsets[menuId] -= 6;
									if (scrollOffsets[menuId] < 0) {
										scrollOffsets[menuId] = 0;
									}
								}
								updateScroll();
							}
						}

						if (input.isKeyDown(16)
								|| input.isKeyPressed(16)) {
							repeatTimer += timeElapsed;

							if (repeatTimer >= 50) {
								repeatTimer = 0;
								// The bottom limit here is totalHeight - 1 - visibleHeight, one
								// pixel less than in selectable lists.
								if (scrollOffsets[menuId] < totalHeight - 1
										- visibleHeight) {
									scrollOffsets[menuId] += 6;

									if (scrollOffsets[menuId] > totalHeight - 1
											- visibleHeight) {
										scrollOffsets[menuId] = totalHeight - 1
												- visibleHeight;
									}
								}

								updateScroll();
							}
						}
					}
					break;
				default:
					break;
				}

				// Key codes 1 or 4 trigger the left soft key, and 2 or 4194304 the right one; code
				// 4 is in the left test only.
				if (input.isKeyPressed(1)
						|| input.isKeyPressed(4)) {
					activateSoftKey(0);
				}

				if (input.isKeyPressed(2)
						|| input.isKeyPressed(4194304)) {
					activateSoftKey(1);
				}

				break;

			case STATE_PENDING_ACTION:

				// The pending action runs once, on the first update with the arena loaded. Only a
				// loaded arena lets the state leave STATE_PENDING_ACTION.
				if (!game.arena.isLoaded()) {
					state = STATE_PENDING_ACTION;
				} else {
					performAction(pendingAction, pendingArg);

					// menuReady is cleared by the prompt actions 7 and 8. The menu then stays out
					// of STATE_INPUT until resetReady sets it again.
					if (!menuReady) {
						state = STATE_WAITING_FOR_TRANS;
					} else {
						state = STATE_INPUT;
					}
				}
				break;

			case STATE_WAITING_FOR_TRANS:
				if (menuReady) {
					state = STATE_INPUT;
				}
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			Log.log("GUI::update error...");
			Log.log("\t" + ex);
		}
	}

	public void resetReady() {
		menuReady = true;
	}

	/**
	 * Paint the menu background, the current list, scroll bar and soft keys.
	 */
	public void paint(Graphics g2) {
		try {

			// Without the menu image, the whole screen is cleared to black after the clip is
			// widened to full size.
			if (menuImage != null) {
				g2.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {

				g2.setClip(0, 0, 176, 220);
				g2.setColor(0);
				g2.fillRect(0, 0, 176, 220);
			}

			int y;
			switch (state) {
			case STATE_INPUT:
				if (menuId == 20 || menuId == 22 || menuId == 24) {
					g2.drawImage(messageImage, 5, 5, Graphics.TOP
							| Graphics.LEFT);
				}
				g2.setClip(marginX, marginY, listWidth, visibleHeight);

				y = 0;
				int centerOffset = 0;
				// Lists shorter than the view are centered vertically; e.g. visibleHeight 200 and
				// totalHeight 120 give centerOffset 40.
				if (totalHeight < visibleHeight) {
					centerOffset = (visibleHeight - totalHeight) / 2;
				}
				for (int i = 0; i < items.size(); i++) {
					MenuItem t = ((MenuItem) items.elementAt(i));

					// Each item's screen y is marginY + centerOffset + its running top y minus the
					// page's scroll offset; items outside the view are skipped but still add their
					// height to y.
					if (t.isVisible(marginY + centerOffset + (y - scrollOffsets[menuId]), marginY,
							visibleHeight)) {

						// check if we need to draw selected item
						if (listMode == 0) {
							if (selectedIndex[menuId] == i) {
								// The highlight bar is only drawn on selectable lists:
								// maxItemWidth wide, centered on the list's middle and drawn 2
								// pixels below the item's top.
								g2.setColor(170);
								g2.fillRect(marginX + (listWidth >> 1)
										- (maxItemWidth >> 1), marginY + centerOffset
										+ (y - scrollOffsets[menuId]) + 2, maxItemWidth, t.getHeight());
							}
						}

						t.paint(g2, itemX, marginY + centerOffset
								+ (y - scrollOffsets[menuId]), itemAnchor);
					}

					y += t.getHeight();

				}

				// draw scroll bar
				g2.setClip(0, 0, 176, 220);

				// only render scroll bar on scrolling menus
				if (totalHeight > visibleHeight) {

					// draw border
					g2.setColor(borderColor);

					g2.drawRect(scrollBarX, scrollBarY, scrollBarWidth, listHeight - 1);

					// draw fill
					g2.setColor(fillColor);

					// The thumb is inset 2 pixels inside the border and shifted down by
					// thumbOffset from updateScroll.
					g2.fillRect(scrollBarX + 2,
							scrollBarY + 2 + thumbOffset, scrollBarWidth - 3, thumbHeight);
				}

				// Labels cleared to "" by resetMenu are not drawn; the left label is anchored at
				// the bottom-left and the right one at the right edge of the content area.
				if (softKeyLabels[0] != "") {
					Game.font.drawString(g2,
							softKeyLabels[0],
							0, 219,
							Graphics.BOTTOM | Graphics.LEFT);

				}

				if (softKeyLabels[1] != "") {
					Game.font.drawString(g2,
							softKeyLabels[1],
							marginX + contentWidth, 219,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
			case STATE_PENDING_ACTION:
			case STATE_WAITING_FOR_TRANS:
				g2.setColor(0x2DB2FF);
				// The shift binds after the subtraction, so the message sits at marginY +
				// (visibleHeight - fontHeight) / 2.
				g2.drawString(StringTable.strings[10],
						marginX + (contentWidth >> 1), marginY
								+ (visibleHeight - g2.getFont().getHeight() >> 1),
						Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				break;
			}

			// loading progress bar
			if (!game.arena.isLoaded()) {
				g2.setColor(0xFFFFFF);
				g2.fillRect(0, 219, 176, 1);

				g2.setColor(0xFF);
				// A 1-pixel bar on the bottom row, filled in proportion to the arena's progress;
				// with progress 50 it is 176 * 50 / 100 = 88 pixels; the long arithmetic keeps the
				// product from overflowing.
				g2.fillRect(0, 219, (int) (176L
						* game.arena.getProgress() / 100L), 1);
			}

		} catch (Exception ex) {
			Log.log("GUI::render error...");
			Log.log("\t" + ex);
		}
	}

	// ******************************************************************************
	// **************************** MENU METHODS ****************************
	// ******************************************************************************

	public void requestAction(int action, int arg) {
		// Only queues the action; update runs it in STATE_PENDING_ACTION, and paint shows the
		// loading message until then.
		this.pendingAction = action;
		this.pendingArg = arg;
		this.state = STATE_PENDING_ACTION;
	}

	/**
	 * Perform a menu action with its argument.
	 */
	private void performAction(int action, int arg) {
		switch (action) {
		case 0:
			setMenu(arg);
			break;
		case 1: {
			// Looks up the pair stored for the highlighted item and runs it recursively; a pair of
			// -1 falls through to the default case and does nothing.
			int[] entry = (int[]) itemActions
					.elementAt(selectedIndex[menuId]);
			performAction(entry[0], entry[1]);
		}
			break;
		case 2:
			game.shutdown();
			break;
		case 3:
			switch (arg) {
			case 0:
			case 1:
			case 2:
				game.wins = 0;
				canLoad = false;
				gameStarted = true;
				// The stored round is one below the game type because page 20 increments it when
				// newGame is set, so page 20 shows round arg.
				roundIndex = arg - 1;
				game.arena.newGame = true;
				setMenu(20);
				return;
			default:
				Log.log("GUI::NEWGAME: unknow gametype...." + arg);
				setMenu(14);
				return;
			}
		case 4:
			// Continues a running game, or loads the saved one only when the arena is ready;
			// onContinue on the arena is called in both cases.
			if (gameStarted) {
				game.continueGame();
			} else if (game.arena.isReady()) {
				game.loadAndContinue();
				gameStarted = true;
				canLoad = false;
			}

			game.arena.onContinue();
			break;
		case 5:
			game.vibrationOn = !game.vibrationOn;
			setMenu(1);
			break;
		case 6:
			// Turning sound on starts a track chosen by MusicUtil.random(3); page 1 is then
			// rebuilt so its sound label reflects the new setting.
			game.soundOn = !game.soundOn;
			if (game.soundOn) {
				playMusic(MusicUtil.random(3));
			} else {
				game.soundPlayer.stop();
			}
			setMenu(1);
			break;
		case 7:
			// Clearing menuReady sends update to STATE_WAITING_FOR_TRANS after this action, and it
			// stays there until resetReady is called.
			menuReady = false;
			InputPrompt.show(new Toggle(this, 8, 7), playerName, opponentName);
			break;
		case 8:
			menuReady = false;
			InputPrompt.show(new Toggle(this, 0, 10),
					creditsText, game.name);
			break;
		case 10:
			game.onPause();
			break;
		case 11:
			if (game.arena.isReady()) {
				canLoad = false;
				gameStarted = true;
				game.cycleMode();
			}
			break;
		case 14:
			if (game.soundOn) {
				game.soundPlayer.release();
			}
			setMenu(0);
			break;
		case 15:
			if (game.soundOn) {
				game.soundPlayer.release();
			}
			break;
		case 16:
			game.startGame();
			break;
		case 17: {
			// Arg 1 turns sound on and starts music before the next page is chosen.
			if (arg == 1) {
				game.soundOn = true;
				playMusic(MusicUtil.random(3));
			}

			// only a build downloaded from the expected host opens the main menu
			int nextPage = 25;
			// Page 0 is chosen only when both prefix checks on MIDlet.a_3 pass; any exception,
			// such as a null value, leaves page 25.
			try {
				if (MIDlet.a_3.startsWith("http://")) {
					int firstDot = MIDlet.a_3.indexOf(".");
					if (firstDot >= 0 && MIDlet.a_3
							.startsWith(".content.example/", firstDot)) {
						nextPage = 0;
					}
				}
			} catch (Exception ignored) {
			}

			setMenu(nextPage);

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Set a soft key label and corresponding function.
	 */
	private void setSoftKey(int key, String label, int action, int arg) {
		// key selects the slot: 0 is the left soft key and 1 the right one; a label of "" with
		// action -1 disables the key.
		softKeyLabels[key] = label;
		softKeyActions[key] = action;
		softKeyArgs[key] = arg;
	}

	/**
	 * Activate the menu corresponding to a softkey
	 */
	private void activateSoftKey(int key) {
		// A key runs only when it has a label and a non-negative action, so keys cleared by
		// resetMenu do nothing.
		if (softKeyLabels[key] != "" && softKeyActions[key] >= 0) {
			requestAction(softKeyActions[key], softKeyArgs[key]);
		}
	}

	/**
	 * Update scroll bar
	 */
	private void updateScroll() {

		if (totalHeight > visibleHeight) {
			// Both values are scaled from content pixels to the track length listHeight - 3; e.g.
			// listHeight 200, totalHeight 400, offset 100 and visibleHeight 200 give thumbOffset
			// 49 and thumbHeight 98 with integer division.
			thumbOffset = scrollOffsets[menuId]
					* (listHeight - 3) / (totalHeight);
			thumbHeight = visibleHeight
					* (listHeight - 3) / totalHeight;

		} else {
			// A page that fits shows a thumb filling the whole track, though paint does not draw
			// the bar then.
			thumbOffset = 0;
			thumbHeight = listHeight - 3;
		}
	}

	/**
	 * Highlight a selectable in the list.
	 */
	private void highlightItem(int index) {
		((TextLabel) items.elementAt(index)).setColor(0x31D8FF);
	}

	/**
	 * Remove highlighting on a selectable item in the list
	 */
	private void unhighlightItem(int index) {
		((TextLabel) items.elementAt(index)).setColor(0x2DB2FF);
	}

	private void resetMenu() {
		// Text is wrapped to this narrow width, which leaves room for a scroll bar; layoutItems
		// may widen listWidth afterwards without rewrapping.
		listWidth = contentWidth - scrollBarWidth
				- scrollBarGap;

		// position of scrollbar - to right of menu
		scrollBarX = marginX + contentWidth - scrollBarWidth;

		itemX = marginX + (listWidth >> 1);

		// Items and their actions are cleared together so their indexes stay aligned for the new
		// page.
		items.setSize(0);
		itemActions.setSize(0);
		setSoftKey(0, "", -1, -1);
		setSoftKey(1, "", -1, -1);
		// listMode -1 is neither mode, so the page's case must set it before adding items.
		listMode = -1;
	}

	private void layoutItems() {

		// Heights and widths are summed anew from the current items, so this must run after all
		// items are added.
		totalHeight = 0;
		maxItemWidth = 0;
		for (int i = 0; i < items.size(); i++) {
			MenuItem t = ((MenuItem) items.elementAt(i));
			totalHeight += t.getHeight();

			if (t.getWidth() > maxItemWidth) {
				maxItemWidth = t.getWidth();
			}
		}
		// The 5 extra pixels act as bottom padding in every scroll limit and in the scroll bar.
		totalHeight += 5;
		// check if menu even scrolls

		if (totalHeight <= visibleHeight) {
			// A page that fits uses the full content width and centers items across it; otherwise
			// it gives up space for the scroll bar and its gap.
			listWidth = contentWidth;
		} else {
			listWidth = contentWidth - scrollBarWidth
					- scrollBarGap;
		}

		itemX = marginX + (listWidth >> 1);

		// Selectable lists highlight the stored selection for this page, which must be a valid
		// index into the new items.
		if (listMode == 0) {
			if (items.size() > 0) {
				highlightItem(selectedIndex[menuId]);
			}

			// A negative stored offset is recomputed to show the selected item one menu-font line
			// below the top of the view, clamped to the valid range.
			if (scrollOffsets[menuId] < 0) {
				if (totalHeight > visibleHeight) {
					int height = 0;
					for (int i = 0; i < selectedIndex[menuId]; i++) {
						height += ((MenuItem) items.elementAt(i)).getHeight();
					}

					scrollOffsets[menuId] = height - Fonts.menuFont.getHeight();
					if (scrollOffsets[menuId] < 0) {
						scrollOffsets[menuId] = 0;
					}
					if (scrollOffsets[menuId] > totalHeight - visibleHeight) {
						scrollOffsets[menuId] = totalHeight - visibleHeight;
					}
				} else {
					scrollOffsets[menuId] = 0;
				}
			}
		}

		// Text pages always open scrolled to the top.
		if (listMode == 1) {
			scrollOffsets[menuId] = 0;
		}

		updateScroll();
	}

	/**
	 * Add a non-selectable item
	 */
	private void addItem(MenuItem item) {

		// On selectable lists a plain item still gets a -1, -1 action pair so itemActions stays
		// index-aligned with items.
		if (listMode != 1) {
			addItemWithAction(item, -1, -1);
		} else {
			items.addElement(item);
		}
	}

	/**
	 * Add a seletable item with a numeric value action
	 */
	private void addItemWithId(MenuItem item, int actionId) {
		// The argument is -1, so performAction receives only the action id.
		addItemWithAction(item, actionId, -1);
	}

	/**
	 * Add a selectable menu item with an action that has a numeric value
	 */
	private void addItemWithAction(MenuItem item, int action, int arg) {

		// Text pages (listMode 1) store no actions, only the item.
		if (listMode != 1) {
			if (itemActions == null) {
				itemActions = new Vector();
			}

			int[] entry = new int[2];
			entry[0] = action;
			entry[1] = arg;
			itemActions.addElement(entry);
		}
		items.addElement(item);
	}

	private String pluralSuffix(int n) {
		// Picks one of three noun forms from n: endings 10 to 20 of n mod 100 give strings[57],
		// e.g. 11 or 112.
		int n1 = n % 100;
		if (n1 <= 20 && n1 >= 10) {
			return StringTable.strings[57];
		}
		// By last digit: 0 or 5 to 9 give strings[57] (25), 1 gives strings[58] (21), and 2 to 4
		// give strings[59] (23).
		n1 %= 10;
		if (n1 == 0 || n1 >= 5) {
			return StringTable.strings[57];
		}
		if (n1 == 1) {
			return StringTable.strings[58];
		}
		return StringTable.strings[59];
	}
}
