/*
 * Runs a J2ME game canvas as a state machine over splash, loading, menu, game, pause, game over,
 * high-score entry and credits, keeping nearly everything in static fields that every method reads
 * and writes. Key presses arrive through handleKey and soft-key commands through commandAction;
 * both change state, menuIndex and the timers. renderScene then paints according to state, and in
 * the game state it also moves the player, the enemies and the effects and computes the parallax
 * camera. loadResources builds either the menu widgets from mn.bin or a whole level from gm.bin,
 * wp.bin, lev.pak and obj.pak, depending on loadLevel, and unloadResources releases the matching
 * objects. loadConfig reads settings and high scores from a record store, and saveConfig writes
 * them back in the same layout.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Apart from the constants, fadeCounter is the only instance field. The static loaders and the
 * instance input and paint handlers share every other value.
 */
public class GameScreen2 extends GameCanvas implements CommandListener
{
	static short[] speedTable = { 100 };
	static short[] delayTable = { 100 };

	/**
	 * lastInputTime, lastKeyGroup and repeatCount record the previous straight-direction press.
	 * repeatCount stays between 1 and 3, and lastKeyValue holds the direction of the current key,
	 * or -1.
	 */
	static long lastInputTime = 0L;
	static byte lastKeyValue;
	static byte lastKeyGroup;
	static byte repeatCount;
	/**
	 * loopIndex is a short shared as a loop counter by several methods and once as a frame shift,
	 * so any count it walks must stay below 32768. Nested use from two methods at once would
	 * clobber it.
	 */
	static short loopIndex;
	static Enemy mainSprite;
	static AnimatedSprite renderer;
	/**
	 * scrollX, mapRight and mapRightEdge hold scratch values for the camera step in renderScene.
	 */
	static int scrollX;
	static int mapRight;
	static int mapRightEdge;
	/**
	 * The credit screen lasts this many frames; each credit frame takes one off.
	 */
	int fadeCounter = 80;
	static Image logoImage;
	static Graphics screenGraphics;
	static byte highScoreCount;
	/**
	 * highScores is kept sorted highest first, with four entries, parallel to highScoreNames.
	 */
	static String[] highScoreNames;
	static int[] highScores;
	static boolean pausedFlag;

	static int frameSpan;
	static int stepCount;

	static long startTime;

	/**
	 * flagBits is a bit set changed only through setFlags and tested with isFlagSet.
	 */
	static int flagBits;
	/**
	 * state holds one of the STATE_ constants and selects the branch taken in handleKey,
	 * renderScene and commandAction.
	 */
	static int state;
	static final int STATE_SPLASH = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_MENU = 2;
	static final int STATE_GAME = 3;
	static final int STATE_PAUSE = 4;
	static final int STATE_GAMEOVER = 5;
	static final int STATE_HIGH_SCORE = 6;
	static final int STATE_CREDIT = 7;
	/**
	 * page is the difficulty step derived from the score; it decides how many objects of each kind
	 * are updated each frame.
	 */
	static int page;
	/**
	 * gameMode is taken from the mode menu. resetLevel gives mode 0 a deadline of timeLimit from
	 * now and starts mode 1 with full energy.
	 */
	static int gameMode;
	static Image[] images;
	static Image currentImage;
	static byte imageIndex;

	/**
	 * Zero means the current splash image has not started its timer yet.
	 */
	static long imageStartTime;
	/**
	 * There are seven widgets by menuIndex: 0 main, 1 options, 2 help, 3 high scores, 4 about, 5
	 * game mode and 6 level choice.
	 */
	static FormWidget[] menus;
	static boolean inMenu;
	static int menuIndex = 0;

	/**
	 * When true, loadResources builds the level. unloadResources with it set drops only the menu
	 * image, and with it clear it releases the level objects.
	 */
	static boolean loadLevel = true;

	static boolean keyHeld;
	static FormWidget pauseMenu;
	static FormWidget gameOverMenu;
	static FormWidget nameEntryMenu;
	static boolean soundOn;
	static boolean vibrateOn;
	static boolean musicOn;
	static boolean altMenuLayout;
	static int middleX;
	static int frontX;
	static int backdropY;
	static int middleY;
	/**
	 * mapY is rewritten for each of the three maps, so after loading it holds the front map's y,
	 * which renderScene passes to frontMap.setPosition.
	 */
	static int mapY;
	static int maxScrollX;
	static int middleRange;
	static int frontRange;
	/**
	 * scrollOffset is the left edge of the view in map pixels. Camera modes 0 and 1 clamp it to
	 * 0..maxScrollX.
	 */
	static int scrollOffset;
	static int unusedCounter;
	static int middleScale;
	static int frontScale;
	static int landingY;
	static int horizonY;
	static Layer backdropLayer;
	static Layer middleLayer;
	static Layer skyLayer;
	static TileMap backdropMap;
	static TileMap middleMap;
	static TileMap frontMap;
	static GameScreen player;
	static LayerStack renderQueue;
	/**
	 * levelFile is the lev.pak entry read for the level, set from the selected item of the level
	 * menu.
	 */
	static short levelFile;
	static int mapWidthPx;
	static int mapHeightPx;
	static short paratrooperCount;
	/**
	 * Each enemy array is sized by its count, and renderScene updates only a leading part of it
	 * that grows with page.
	 */
	static Enemy[] paratroopers;
	static short carCount;
	static SpriteLayer[] cars;
	static short popUpCount;
	static Enemy[] popUps;
	static short walkerCount;
	static Enemy[] walkers;
	static short objectFile;
	/**
	 * loadProgress is a percentage that the loading screen turns into the width of its progress
	 * bar.
	 */
	static int loadProgress;

	static String emptyText = "";
	static AnimatedSprite spareSprite;
	/**
	 * elapsedStartMs and gameEndTime are both moved forward by the paused span when play resumes.
	 */
	static long elapsedStartMs;
	static long gameEndTime;
	static int timeLimit;
	static int maxEnergy;
	static long statsTime;
	static DataInputStream dataStream;
	static String[] resultTexts;
	static String[] pauseTexts;
	static String[] statsLabels;
	/**
	 * statCounts holds sixteen counters, cleared by resetLevel and shown by buildStatsMenu.
	 */
	static int[] statCounts;
	static Animation paratrooperEffect;
	static Animation carEffect;
	static Animation carShotEffect;
	static Animation popUpEffect;
	static Animation walkerEffect;
	/**
	 * When set, the next game frame recomputes the camera and the layer positions; the end of each
	 * game frame clears it.
	 */
	static boolean needsRedraw;
	static int counter;
	static int carStartX;
	static FrameSet skySet;
	/**
	 * pauseTime is the frame time at which the pause began, used to shift the game clocks on
	 * resume.
	 */
	static long pauseTime;
	static String nameLabel;
	/**
	 * confirmText and backText stay null until the menu branch of loadResources fills them.
	 */
	static String confirmText = null;
	static String backText = null;

	static void setSpeedTable(short[] dirs)
	{
	}

	// Reads the index of a sprite pack and then every sprite set stored in it.
	static void loadPack(String pakName) throws Exception
	{
		String resourceName = "/" + pakName;
		DataInputStream in = new DataInputStream(Game.instance.getClass().getResourceAsStream(resourceName));

		// The pack index is an int count followed by three ints per entry (id, offset, size). Only
		// the ids are kept, and the sprite sets follow the index in the same order.
		int n = in.readInt();

		short[] ids = new short[n];
		int[] sizes = new int[n];
		int[] offsets = new int[n];

		for (int i = 0; i < n; i++) {
			// Each id is stored as an int and narrowed to short, so values outside the short range
			// wrap.
			ids[i] = (short)in.readInt();

			offsets[i] = in.readInt();
			sizes[i] = in.readInt();
		}

		// Both GameCanvas tables are replaced, and idTable[i] stays paired with spriteSets[i].
		GameCanvas.idTable = new short[ids.length];
		GameCanvas.spriteSets = new FrameSet[ids.length];

		for (int i = 0; i < n; i++)
		{
			GameCanvas.idTable[i] = ids[i];
			// readSpriteSet reads from the same stream, so the sets must be stored one after
			// another in index order.
			GameCanvas.spriteSets[i] = GameCanvas.readSpriteSet(ids[i], in);
		}
		in.close();
	}

	/**
	 * Sound 0 is stopped first and restarted only in the listed states with musicOn set, so the
	 * game and credit states run without it.
	 */
	static void syncState()
	{
		GameCanvas.stopSound(0);

		if ((state == STATE_SPLASH || state == STATE_LOADING ||
				state == STATE_HIGH_SCORE || state == STATE_GAMEOVER ||
				state == STATE_MENU || state == STATE_PAUSE) &&
				musicOn)
		{
			GameCanvas.playSound(0);
		}
	}

	GameScreen2() throws Exception
	{
		super(false);

		// The sprite sets must be loaded before anything calls findSpriteSet, which loadResources
		// does throughout.
		loadPack("gr.pak");

		images = new Image[3];
		// sp0.png to sp2.png; index 2 is the image shown behind the menus.
		for (int i = 0; i < 3; i++)
			images[i] = Image.createImage("/sp" + i + ".png");

		currentImage = images[2];

		// This sets bit 4 of flagBits and clears nothing.
		setFlags(4, 0);

		imageIndex = 0;
		state = STATE_SPLASH;
	}

	/**
	 * The stored settings are read first, so the music decision in syncState sees the saved
	 * musicOn.
	 */
	static void loadSettings() throws Exception
	{
		loadConfig();

		syncState();
	}

	/**
	 * This method needs loadResources to have built statCounts and player. gameEndTime ends as
	 * now plus timeLimit. Mode 1 also starts with energy set to maxEnergy. needsRedraw forces a
	 * camera update on the first frame.
	 */
	static void resetLevel()
	{
		// Movement starts at the slowest repeat level.
		repeatCount = 1;

		state = STATE_GAME;

		for (int i = 0; i < 16; i++) {
			statCounts[i] = 0;
		}
		GameScreen.score = 0;
		page = 0;
		// The player starts at the centre of the map. mapHeightPx has been set to the screen
		// height by then, so posY is the middle of the screen.
		player.posX = mapWidthPx >> 1;
		player.posY = mapHeightPx >> 1;

		needsRedraw = true;
		switch (gameMode) {
		case 0:
			gameEndTime = GameCanvas.lastFrameTime + timeLimit;
			break;
		case 1:
			GameScreen.energy = maxEnergy;
			break;
		default:
			break;
		}

		// elapsedStartMs marks the start of play for the time shown in the stats.
		elapsedStartMs = GameCanvas.lastFrameTime;
		gameEndTime = GameCanvas.lastFrameTime + timeLimit;
	}

	/**
	 * Presses and releases go through one handler, told apart by the down flag.
	 */
	protected void keyPressed(int keyCode)
	{
		handleKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		handleKey(keyCode, false);
	}

	/**
	 * Any exception, for example from a widget that is not built yet, is caught and the key is
	 * dropped.
	 */
	void handleKey(int key, boolean down)
	{
		try {
			keyHeld = down;

			// The switches below compare k both with small game codes such as -1 to 7 and with the
			// KEY_NUM constants.
			int k = GameCanvas.mapKeyCode(key);

			switch (state) {
			// Any key, whether pressed or released, skips the rest of the splash and shows the
			// menu over images[2].
			case STATE_SPLASH:
				state = STATE_MENU;
				imageIndex = 2;
				currentImage = images[imageIndex];
				break;
			case STATE_MENU:
				if (down && menus != null && menus[menuIndex] != null)
					menus[menuIndex].handleKey(k);
				break;
			case STATE_GAME:
			{
				// Key 0 cycles the three camera modes used in renderScene.
				if (k == KEY_NUM0 && down) {
					GameScreen.cameraMode = (short)((GameScreen.cameraMode + 1) % 3);
				}

				// -1 means that the key is not a straight direction, which leaves the repeat
				// tracking untouched.
				lastKeyValue = -1;

				int bits = 0;
				// Direction bits are 1 left, 2 right, 4 up and 8 down. Keys 1, 3, 7 and 9 set two
				// bits each, for example 7 = 8|1 for down-left. Only straight directions set
				// lastKeyValue, so diagonals leave repeatCount unchanged.
				switch (k) {
				// Fire, pause and reload act only on a press, so their releases fall through to
				// setKeyBits(0, 0).
				case -1:
				case 7:
				case KEY_NUM5:
					if (down)
						player.fire();
					break;
				case 1:
					if (down) {
						// pauseTime is recorded so that commandAction can push both game clocks
						// forward by the paused span.
						pauseTime = GameCanvas.lastFrameTime;
						resetPauseMenu();
						state = STATE_PAUSE;
						syncState();
					}
					break;
				case 2:
				case KEY_STAR:
					if (down)
						player.reload();
					break;
				case 3:
				case KEY_NUM2:
					bits = 4;
					lastKeyValue = 0;
					break;
				case 4:
				case KEY_NUM8:
					bits = 8;
					lastKeyValue = 2;
					break;
				case 5:
				case KEY_NUM4:
					bits = 1;
					lastKeyValue = 3;
					break;
				case 6:
				case KEY_NUM6:
					bits = 2;
					lastKeyValue = 1;
					break;
				case KEY_NUM1:
					bits = 5;
					break;
				case KEY_NUM3:
					bits = 6;
					break;
				case KEY_NUM7:
					bits = 9;
					break;
				case KEY_NUM9:
					bits = 10;
					break;
				default:
					break;
				}

				// repeated presses of the same direction within 300 ms speed up the movement
				if (down && lastKeyValue != -1) {
					// Example: left pressed at 1000, 1200 and 1400 ms gives repeatCount 1, 2 and
					// 3. A press at 1800 is more than 300 ms after the previous press at 1400, so
					// the count falls back to 1. The window is measured from the previous press,
					// not from the first one.
					if (lastKeyGroup == lastKeyValue && lastInputTime + 300L > GameCanvas.lastFrameTime)
					{
						if (repeatCount < 3)
							repeatCount++;
					}
					else {
						repeatCount = 1;
						lastKeyGroup = lastKeyValue;
					}

					lastInputTime = GameCanvas.lastFrameTime;
				}

				// A press sets the direction bits and a release clears the same bits. Other keys
				// reach setKeyBits(0, 0), which changes nothing.
				if (down && bits != 0) {
					GameScreen.setKeyBits(bits, 0);
					break;
				}

				// Releasing a diagonal key clears both of its bits at once.
				GameScreen.setKeyBits(0, bits);
				break;
			}
			case STATE_PAUSE:
				if (down)
					pauseMenu.handleKey(k);
				break;
			case STATE_GAMEOVER:
				if (down) {
					// Game code 2 leaves the stats screen, and any other key is passed to the
					// stats widget.
					if (k == 2) {
						menuIndex = 0;
						syncState();
						// highScores is sorted highest first, so beating the last entry is enough
						// to enter the table. A tie is not enough.
						if (GameScreen.score > highScores[highScores.length - 1]) {
							state = STATE_HIGH_SCORE;
							break;
						}
						// Otherwise startGame(true) is called, the same call the pause menu's
						// second item makes.
						Game.startGame(true);
						break;
					}
					gameOverMenu.handleKey(k);
				}
				break;
			case STATE_HIGH_SCORE:
				if (down) {
					// In name entry, game code 7 reaches the widget as 1.
					if (k == 7) {
						k = 1;
					}
					nameEntryMenu.handleKey(k);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	void renderScene(Graphics g)
	{
		// The clip is reset every frame. Splash and menu fall through to the shared drawing at the
		// end, and every other state returns early.
		g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

		switch (state)
		{
		case STATE_SPLASH:
			// currentImage is taken before imageIndex can reach 3, and the change to the menu
			// state keeps later frames from indexing images[3].
			currentImage = images[imageIndex];

			// each splash image is shown for 1.5 seconds
			if (imageStartTime == 0L) {
				imageStartTime = GameCanvas.lastFrameTime;
			}
			else if (GameCanvas.lastFrameTime - imageStartTime > 1500L) {
				imageStartTime = GameCanvas.lastFrameTime;
				imageIndex++;

				if (imageIndex >= 3) {
					state = STATE_MENU;
				}
			}
			break;
		case STATE_LOADING:
			if (currentImage != null)
				g.drawImage(currentImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);

			g.setColor(0x606060);
			g.drawRect(2, 196, 171, 10);
			g.setColor(0xa0a0a0);
			// Example: a loadProgress of 50 draws 84 pixels and 100 draws the full 168 pixels
			// inside the 171-pixel frame.
			g.fillRect(4, 198, 168 * loadProgress / 100, 7);
			return;
		case STATE_MENU:
			break;
		case STATE_GAME:
		{
			// The player moves before the camera is placed, so the view follows this frame's
			// position.
			player.update();

			if (needsRedraw)
			{
				// camera modes: centred, edge following, proportional to the map
				switch (GameScreen.cameraMode) {
				case 0:
					// Mode 0 centres the player, 88 being half the screen width. Example: posX 300
					// gives 212, clamped to 0..maxScrollX.
					scrollX = player.posX - 88;
					scrollOffset = scrollX > 0 ? scrollX : 0;

					if (scrollOffset > maxScrollX)
						scrollOffset = maxScrollX;
					break;
				case 1:
					// Mode 1 keeps the player between 10 and 166 pixels from the left of the view.
					// Example: posX 400 with scrollOffset 200 is 200 pixels in, so scrollOffset
					// becomes 10 + 400 - 176 = 234 and the player sits at 166.
					scrollX = player.posX;
					if (scrollX - scrollOffset > 166) {
						scrollOffset = 10 + scrollX - GameConstants.SCREEN_WIDTH;

						if (scrollOffset > maxScrollX)
							scrollOffset = maxScrollX;
						break;
					}
					if (scrollX - scrollOffset < 10) {
						scrollOffset = scrollX - 10;

						if (scrollOffset < 0)
							scrollOffset = 0;
					}
					break;
				case 2:
					scrollX = player.posX;
					// Mode 2 maps the player's share of the map onto the scroll range. Example:
					// width 480 gives mapRight 481 and mapRightEdge 305, so posX 240 gives
					// 305*240/481 = 152 and posX 480 gives 304.
					mapRight = mapWidthPx + 1;
					mapRightEdge = mapRight - GameConstants.SCREEN_WIDTH;

					scrollOffset = mapRightEdge * scrollX / mapRight;
					break;
				default:
					break;
				}

				// With middleScale 34708, scrollOffset 212 gives middleX 212*34708>>16 = 112. frontX is also
				// a horizontal offset, derived from the frontMap width.
				middleX = scrollOffset * middleScale >> 16;
				frontX = scrollOffset * frontScale >> 16;

				middleLayer.setPosition(middleX, middleY);
				frontMap.setPosition(frontX, mapY);
			}

			// slots[24] is the score per step, and page never decreases even if the score
			// does. A zero in slots[24] would throw here.
			int i = GameScreen.score / GameScreen.slots[24];

			if (page < i) {
				page = i;
			}
			// the number of active objects grows with the score
			int active = paratrooperCount * (page + 1) >> 2;

			// The count is clamped to at least one and at most the whole array, so each array must
			// hold an object even when its count is zero. Example: 8 paratroopers give 2 active on
			// page 0, 4 on page 1, and all 8 from page 3 on.
			if (active < 1)
				active = 1;
			else if (active > paratrooperCount) {
				active = paratrooperCount;
			}

			for (loopIndex = 0; loopIndex < active; loopIndex++) paratroopers[loopIndex].updateFlyer();
			// loadResources leaves carCount at 1, so this formula gives 0 and the clamp keeps
			// exactly that one car active.
			active = carCount * (page + 1) >> 2;

			if (active < 1)
				active = 1;
			else if (active > carCount) {
				active = carCount;
			}

			for (loopIndex = 0; loopIndex < active; loopIndex++) cars[loopIndex].update();
			// Walkers grow in quarters like the paratroopers.
			active = walkerCount * (page + 1) >> 2;

			if (active < 1)
				active = 1;
			else if (active > walkerCount) {
				active = walkerCount;
			}

			for (loopIndex = 0; loopIndex < active; loopIndex++) walkers[loopIndex].updateWalker();
			// These objects grow in fifths instead of quarters. Example: 10 pop-ups give 2, 4, 6, 8,
			// then all 10.
			active = popUpCount * (page + 1) / 5;

			if (active < 1)
				active = 1;
			else if (active > popUpCount) {
				active = popUpCount;
			}

			for (loopIndex = 0; loopIndex < active; loopIndex++) popUps[loopIndex].updateGround();

			// popUpEffect never scrolls; the walker and car effects follow middleX, and
			// paratrooperEffect follows frontX.
			popUpEffect.advance(0);
			walkerEffect.advance(middleX);

			paratrooperEffect.advance(frontX);

			carShotEffect.advance(middleX);
			carEffect.advance(middleX);

			// Paint order is the sky layer, then the render queue windowed at scrollOffset, then
			// the player on top.
			skyLayer.paint(g);

			// The queue is windowed with scrollOffset as its x and the screen size as its extent,
			// then painted from the origin.
			renderQueue.setBounds(scrollOffset, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
			renderQueue.paint(g, 0, 0);

			player.paint(g);

			// Later frames skip the camera step until needsRedraw is set again.
			needsRedraw = false;
			return;
		}
		case STATE_PAUSE:
			pauseMenu.paint(g);
			return;
		case STATE_GAMEOVER:
			// The stats widget is given the full screen every frame before it paints.
			gameOverMenu.x = 0;
			gameOverMenu.y = 0;
			gameOverMenu.w = GameConstants.SCREEN_WIDTH;
			gameOverMenu.h = GameConstants.SCREEN_HEIGHT;
			gameOverMenu.paint(g);
			return;
		case STATE_HIGH_SCORE:
			nameEntryMenu.paint(g);
			return;
		case STATE_CREDIT:
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
			g.setColor(0);
			g.drawString("感谢您使用示例", 2, 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("公司产品，请访问", 2, 18, Graphics.TOP | Graphics.LEFT);
			g.drawString("www.publisher.example", 2, 34, Graphics.TOP | Graphics.LEFT);
			g.drawString("获得更多娱乐！", 2, 50, Graphics.TOP | Graphics.LEFT);
			// After 80 credit frames renderThread is set to null.
			fadeCounter -= 1;

			if (fadeCounter <= 0)
				renderThread = null;
			return;
		default:
			return;
		}

		// Splash and menu end here: a black screen, currentImage centred at (88, 104), and the
		// active menu on top in the menu state.
		g.setColor(0);
		g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

		if (currentImage != null) {
			g.drawImage(currentImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (state == STATE_MENU && menus != null && menus[menuIndex] != null)
			menus[menuIndex].paint(g);
	}

	/**
	 * This method depends on the sprite sets loaded by the constructor. The level branch ends by
	 * calling resetLevel, which enters the game state; the menu branch ends in the menu state
	 * unless the splash is still running.
	 */
	static void loadResources()
			throws Exception
	{
		// When loadLevel is set, the game level is loaded. Otherwise the menu resources are loaded.
		if (loadLevel) {
			DataInputStream gl = new DataInputStream(Game.instance.getClass().getResourceAsStream("/gm.bin"));

			// gm.bin starts with five colours and three ignored ints, then three string arrays
			// that are read only to move past them, since built-in texts replace them.
			int bgLight = gl.readInt();
			int menuColor = gl.readInt();
			int buttonColor = gl.readInt();
			int buttonTextColor = gl.readInt();
			int buttonText2Color = gl.readInt();
			gl.readInt();
			gl.readInt();
			gl.readInt();

			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			Game.readStringArray(gl);
			pauseTexts = new String[] { "暂停", "继续", "主菜单", "退出" };
			Game.readStringArray(gl);

			statsLabels = new String[] { "分数：", "时间：", "法西斯:", "空降伞兵：", "伞兵：", "装甲兵：", "法西斯:", "空降伞兵：", "伞兵：", "装甲兵：", "降落伞：", "装甲车：", "子弹数：", "受伤：", "损害：", "准确性：", "统计表：", "概况", "被杀数", "摧毁数", "射击"};

			statCounts = new int[16];

			Game.readStringArray(gl);
			resultTexts = new String[] { "胜利！", "任务完成", "杀死：", "时间：", "你输了", "任务完成", "请访问", "www.studio.example" };

			// The pause and stats widgets take pauseTexts[0] and statsLabels[16] as titles, and
			// both report to Game.canvas.
			pauseMenu = new FormWidget(0, pauseTexts.length - 1, pauseTexts[0], 26, font, bgLight, buttonText2Color, menuColor, buttonColor);

			pauseMenu.gradientEnd = buttonTextColor;
			gameOverMenu = new FormWidget(2, statsLabels.length - 1, statsLabels[16], 25, font, bgLight, buttonText2Color, menuColor, buttonColor);

			gameOverMenu.gradientEnd = buttonTextColor;
			pauseMenu.listener = Game.canvas;
			gameOverMenu.listener = Game.canvas;

			pauseMenu.showSoftKeys = false;

			nameEntryMenu = new FormWidget(3, 1, nameLabel, 26, font, bgLight, buttonText2Color, menuColor, buttonColor);

			nameEntryMenu.gradientEnd = buttonTextColor;
			nameEntryMenu.addItem(pauseTexts[1]);
			// Each key's letters follow the phone keypad, with the digit last.
			nameEntryMenu.letters = new String[] { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

			nameEntryMenu.layout();
			// After layout items[0] is emptied so the typed name starts blank. commandAction
			// passes items[0] to addScore as the player's name.
			nameEntryMenu.items[0] = "";
			nameEntryMenu.w = 168;
			nameEntryMenu.listener = Game.canvas;

			nameEntryMenu.showSoftKeys = false;

			gl.close();

			loadProgress = 5;

			renderQueue = new LayerStack();

			DataInputStream dis = new DataInputStream(Game.instance.getClass().getResourceAsStream("/wp.bin"));

			// The five animations are stored in the order read here, and the reads must keep that
			// order.
			paratrooperEffect = new Animation();
			paratrooperEffect.load(dis);
			carShotEffect = new Animation();
			carShotEffect.load(dis);
			popUpEffect = new Animation();
			popUpEffect.load(dis);
			walkerEffect = new Animation();
			walkerEffect.load(dis);
			carEffect = new Animation();
			carEffect.load(dis);

			dis.close();

			loadProgress = 10;

			Game.loadResource("obj.pak");
			Game.loadResource("lev.pak");

			// The level chosen in the level menu selects which lev.pak entry is read.
			dis = Game.openEntry("lev.pak", levelFile);

			// Level header: two shorts stored as width and height, the paratroopers' landing line,
			// the horizon and a skipped byte. Three maps of the same layout follow.
			mapWidthPx = dis.readShort();
			mapHeightPx = dis.readShort();
			landingY = dis.readShort();
			horizonY = dis.readShort();

			dis.readByte();

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				loadProgress = 15 + loopIndex * 5;

				// Each map record holds a sprite set id, four shorts for the TileMap, the tile
				// bytes, an int fill colour, a y short, a skipped short, then the shorts specific
				// to that map.
				short setId = dis.readShort();

				TileMap tm = new TileMap(dis.readShort(),
						dis.readShort(),
						GameCanvas.findSpriteSet(setId), dis
						.readShort(),
						dis.readShort());

				int columns = tm.getColumns();
				int offset = 0;
				int read;

				// read the tile data until the map is filled
				do {
					// read may return fewer bytes than requested, so the loop asks for the
					// remainder until the tiles are full or the stream ends.
					read = dis.read(tm.tiles, offset, columns * tm.getRows() - offset);
					offset += read;
				}
				while (read != -1 && offset < tm.tiles.length);

				tm.fillColor = dis.readInt();

				tm.onLoad();

				mapY = dis.readShort();
				tm.setPosition(0, mapY);

				dis.readShort();

				switch (loopIndex) {
				case 0:
					backdropMap = tm;
					// The backdrop and middle maps are pre-rendered into single images for Layers,
					// while the front map stays a TileMap that is placed in the render queue
					// itself.
					backdropLayer = new Layer(0, 0);
					backdropLayer.setFrame(tm.renderToImage());
					backdropLayer.setPosition(backdropMap.getX(), backdropMap.getY());

					backdropY = mapY;

					// The short fields after each map are obj.pak entry numbers: objectFile and
					// popUpCount after map 0, walkerCount and carCount after map 1, paratrooperCount
					// after map 2.
					objectFile = dis.readShort();
					popUpCount = dis.readShort();
					break;
				case 1:
					middleMap = tm;
					carStartX = middleMap.getWidth();
					middleLayer = new Layer(0, 0);
					middleLayer.setFrame(tm.renderToImage());

					middleY = mapY;

					walkerCount = dis.readShort();
					carCount = dis.readShort();
					break;
				case 2:
					frontMap = tm;

					paratrooperCount = dis.readShort();
					break;
				default:
					break;
				}

			}

			// The sky sprite set id follows the three maps, and the sky layer takes the set's full
			// size.
			skySet = GameCanvas.findSpriteSet(dis.readShort());
			skyLayer = new Layer(skySet.fullWidth, skySet.fullHeight);
			skyLayer.setFrame(skySet);

			dis.close();

			loadProgress = 30;

			dis = Game.openEntry("obj.pak", walkerCount);

			// Each object record begins with a sprite set id and two shorts for the sprite, then
			// an effect set id, the effect width and height, and the effect offsets.
			Enemy walker = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short effectSetId = dis.readShort();
			walker.effectWidth = dis.readShort();
			walker.effectHeight = dis.readShort();

			walker.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), walker.effectWidth, walker.effectHeight);

			// setSequence(null) is called on every effect, shot and body sprite right after it is
			// created.
			walker.effectSprite.setSequence(null);

			walker.effectOffsetX = dis.readShort();
			walker.effectOffsetY = dis.readShort();

			// Until here walkerCount held the obj.pak entry number read with the level. From
			// here on it holds the number of walkers stored in that entry. popUpCount,
			// paratrooperCount and carCount are reused the same way below.
			walkerCount = dis.readShort();

			short startY = dis.readShort();
			short dist = dis.readShort();
			short frameCount1 = dis.readShort();

			if (frameCount1 != 0)
			{
				// The array is twice as long to hold the shifted copies built below. With
				// frameCount1 zero, bodyFrames is left unset and the copy loop does not run.
				walker.bodyFrames = new int[frameCount1 * 2][];
				for (int i = 0; i < frameCount1; i++)
					walker.bodyFrames[i] = Game.readIntArray(dis);
			}

			walker.effectFrames = new int[1][];
			walker.effectFrames[0] = Game.readIntArray(dis);

			// fullWidth / width is added to every index. Example: with 240 and 40 the shift is 6,
			// so frame 2 becomes 8.
			loopIndex = (short)(walker.mainSprite.frameSet.fullWidth / walker.width);

			// the second half of the body frames are the same frames shifted by one sprite row
			for (int i = 0; i < frameCount1; i++) {
				walker.bodyFrames[i + frameCount1] = new int[walker.bodyFrames[i].length];
				for (int j = 0; j < walker.bodyFrames[i].length; j++)
					walker.bodyFrames[i + frameCount1][j] = walker.bodyFrames[i][j] + loopIndex;
			}
			// Walkers, pop-ups and cars get the cooldown values 450 and 100 in code, not from the
			// data.
			walker.cooldownBase = 450;
			walker.cooldownRandom = 100;
			// partCount is narrowed to a byte, and each part is a rectangle of four shorts.
			walker.partCount = (byte)dis.readShort();
			walker.parts = new Rect[walker.partCount];
			for (int i = 0; i < walker.partCount; i++)
				walker.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());

			walker.thinkDelay = dis.readShort();
			walker.walkSpeed = dis.readShort();
			walker.state = 0;

			if (walkerCount > 0)
			{
				walkers = new Enemy[walkerCount];
				walkers[0] = walker;
				walker.posY = startY;

				for (short j = 1; j < walkerCount; j++) {
					walkers[j] = walker.copy();
					// Walkers are stacked upward by dist. Example: startY 150 and dist 20 give
					// 150, 130, 110.
					walkers[j].posY = startY - dist * j;
				}
			}
			dis.close();

			loadProgress = 37;

			dis = Game.openEntry("obj.pak", popUpCount);

			Enemy popUp = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			effectSetId = dis.readShort();

			popUp.effectWidth = dis.readShort();
			popUp.effectHeight = dis.readShort();

			popUp.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), popUp.effectWidth, popUp.effectHeight);

			popUp.effectSprite.setSequence(null);

			popUp.effectOffsetX = dis.readShort();
			popUp.effectOffsetY = dis.readShort();

			popUpCount = dis.readShort();

			// A pop-up record holds no body frame list; the pop-up always uses frame 0.
			popUp.bodyFrames = new int[1][];
			popUp.bodyFrames[0] = new int[1];
			popUp.bodyFrames[0][0] = 0;

			popUp.effectFrames = new int[1][];
			popUp.effectFrames[0] = Game.readIntArray(dis);
			popUp.cooldownBase = 450;
			popUp.cooldownRandom = 100;
			popUp.partCount = (byte)dis.readShort();
			popUp.parts = new Rect[popUp.partCount];
			for (int i = 0; i < popUp.partCount; i++)
				popUp.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			popUp.thinkDelay = dis.readShort();
			popUp.state = 0;

			if (popUpCount > 0)
			{
				popUps = new Enemy[popUpCount];

				popUps[0] = popUp;
				for (short j = 1; j < popUpCount; j++)
				{
					popUps[j] = popUp.copy();
					// Every pop-up after the first gets its own idleUntil, offset by
					// Enemy.randomInt(1) from the current frame time.
					popUps[j].idleUntil = GameCanvas.lastFrameTime + Enemy.randomInt(1);
				}
			}

			dis.close();

			loadProgress = 44;

			dis = Game.openEntry("obj.pak", paratrooperCount);

			Enemy paratrooper = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			effectSetId = dis.readShort();
			paratrooper.effectWidth = dis.readShort();
			paratrooper.effectHeight = dis.readShort();

			paratrooper.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), paratrooper.effectWidth, paratrooper.effectHeight);

			paratrooper.effectSprite.setSequence(null);

			paratrooper.effectOffsetX = dis.readShort();
			paratrooper.effectOffsetY = dis.readShort();

			paratrooperCount = dis.readShort();

			frameCount1 = dis.readShort();
			if (frameCount1 != 0)
			{
				paratrooper.bodyFrames = new int[frameCount1][];

				for (int i = 0; i < frameCount1; i++) {
					paratrooper.bodyFrames[i] = Game.readIntArray(dis);
				}
			}

			frameCount1 = dis.readShort();
			if (frameCount1 != 0)
			{
				paratrooper.effectFrames = new int[frameCount1][];

				for (int i = 0; i < frameCount1; i++) {
					paratrooper.effectFrames[i] = Game.readIntArray(dis);
				}
			}

			paratrooper.thinkDelay = 2000;
			paratrooper.partCount = (byte)dis.readShort();
			paratrooper.parts = new Rect[paratrooper.partCount];
			for (int i = 0; i < paratrooper.partCount; i++) {
				paratrooper.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			}

			paratrooper.thinkDelay = dis.readShort();
			paratrooper.state = 0;

			if (paratrooperCount > 0)
			{
				paratroopers = new Enemy[paratrooperCount];

				paratroopers[0] = paratrooper;

				for (short j = 1; j < paratrooperCount; j++)
				{
					paratroopers[j] = paratrooper.copy();
					// Every paratrooper after the first gets its own idleUntil, up to
					// Enemy.randomInt(2000) after the current frame time.
					paratroopers[j].idleUntil = GameCanvas.lastFrameTime + Enemy.randomInt(2000);
				}

			}

			dis.close();

			loadProgress = 51;

			dis = Game.openEntry("obj.pak", carCount);

			// A car has three shot sprites sharing one set and three body sprites sharing another.
			SpriteLayer car = new SpriteLayer(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short shotSetId = dis.readShort();
			car.shotW = dis.readShort();
			car.shotH = dis.readShort();

			car.shots = new AnimatedSprite[3];
			for (int i = 0; i < 3; i++) {
				car.shots[i] = new AnimatedSprite(GameCanvas.findSpriteSet(shotSetId), car.shotW, car.shotH);

				car.shots[i].setSequence(null);
			}
			loadProgress = 56;

			short bodySetId = dis.readShort();
			car.bodyW = dis.readShort();
			car.bodyH = dis.readShort();

			car.bodies = new AnimatedSprite[3];
			for (int i = 0; i < 3; i++) {
				car.bodies[i] = new AnimatedSprite(GameCanvas.findSpriteSet(bodySetId), car.bodyW, car.bodyH);

				car.bodies[i].setSequence(null);
			}

			short shotY = dis.readShort();
			// shotOffsets holds an (x, y) pair per shot with one shared y. Example: shotY 40 and x
			// values 5, 20 and 35 give {5, 40, 20, 40, 35, 40}.
			car.shotOffsets = new int[6];
			for (int i = 0; i < 3; i++) {
				car.shotOffsets[i * 2] = dis.readShort();
				car.shotOffsets[i * 2 + 1] = shotY;
			}
			short bodyY = dis.readShort();
			car.bodyOffsets = new int[6];
			for (int i = 0; i < 3; i++) {
				// bodyOffsets uses the same pair layout, indexed with i << 1.
				car.bodyOffsets[i << 1] = dis.readShort();
				car.bodyOffsets[(i << 1) + 1] = bodyY;
			}

			loadProgress = 62;

			car.shotFrames = new int[3][];
			car.shotFrames[0] = Game.readIntArray(dis);
			car.shotFrames[1] = Game.readIntArray(dis);
			car.shotFrames[2] = Game.readIntArray(dis);
			car.bodiesFrames = new int[2][];
			car.bodiesFrames[0] = Game.readIntArray(dis);
			car.bodiesFrames[1] = Game.readIntArray(dis);
			car.partCount = (byte)dis.readShort();
			car.parts = new Rect[car.partCount];
			for (int i = 0; i < car.partCount; i++)
				car.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			car.spare = dis.readShort();
			car.state = 0;
			car.cooldownBase = 450;
			car.cooldownRandom = 100;
			car.thinkDelay = dis.readShort();

			// No count is read from the car record; exactly one car is built.
			carCount = 1;
			cars = new SpriteLayer[carCount];
			cars[0] = car;

			loadProgress = 65;

			dis = Game.openEntry("obj.pak", objectFile);

			// The objectFile entry describes the player, its bullet sprite, speeds, optional icons
			// and digit sprite.
			player = new GameScreen(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short lifeSetId = dis.readShort();

			GameScreen.bulletW = dis.readShort();

			GameScreen.bulletH = dis.readShort();

			FrameSet lifeSet = GameCanvas.findSpriteSet(lifeSetId);

			GameScreen.bulletSprite = new AnimatedSprite(lifeSet, GameScreen.bulletW, GameScreen.bulletH);

			// The player starts with a full clip of six bullets.
			GameScreen.maxBullets = 6;
			GameScreen.bulletsLeft = 6;

			player.speedX = dis.readShort();
			player.speedY = dis.readShort();

			loadProgress = 73;

			// A boolean in the record tells whether two icon set ids follow. Each icon uses its
			// set's full size as one frame.
			if (dis.readBoolean())
			{
				FrameSet spriteSet = GameCanvas.findSpriteSet(dis.readShort());

				GameScreen.leftIcon = new AnimatedSprite(spriteSet, spriteSet.fullWidth, spriteSet.fullHeight);

				spriteSet = GameCanvas.findSpriteSet(dis.readShort());

				GameScreen.rightIcon = new AnimatedSprite(spriteSet, spriteSet.fullWidth, spriteSet.fullHeight);
			}
			else
			{
				GameScreen.leftIcon = null;
				GameScreen.rightIcon = null;
			}

			short digitSetId = dis.readShort();

			GameScreen.digitW = dis.readShort();

			GameScreen.digitH = dis.readShort();

			FrameSet ft = GameCanvas.findSpriteSet(digitSetId);

			GameScreen.digitSprite = new AnimatedSprite(ft, GameScreen.digitW, GameScreen.digitH);

			loadProgress = 80;

			// layers are added back to front
			renderQueue.add(backdropLayer);

			for (loopIndex = 0; loopIndex < popUpEffect.spriteCount; loopIndex++)
			{
				renderQueue.add(popUpEffect.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < popUpCount; loopIndex++)
			{
				renderQueue.add(popUps[loopIndex].effectSprite);

				renderQueue.add(popUps[loopIndex].mainSprite);
			}

			for (loopIndex = 0; loopIndex < walkerEffect.spriteCount; loopIndex++) {
				renderQueue.add(walkerEffect.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < walkerCount; loopIndex++)
			{
				renderQueue.add(walkers[loopIndex].effectSprite);
				renderQueue.add(walkers[loopIndex].mainSprite);
			}

			for (loopIndex = 0; loopIndex < carShotEffect.spriteCount; loopIndex++) {
				renderQueue.add(carShotEffect.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < carEffect.spriteCount; loopIndex++) {
				renderQueue.add(carEffect.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < carCount; loopIndex++)
			{
				for (int i = 0; i < 3; i++) {
					renderQueue.add(cars[loopIndex].shots[i]);
				}

				for (int i = 0; i < 3; i++) {
					renderQueue.add(cars[loopIndex].bodies[i]);
				}

				renderQueue.add(cars[loopIndex].mainSprite);
			}

			// The middle layer and front map go in after the pop-ups, walkers and cars, so they
			// paint over them; the paratroopers and their effects come later and paint over the
			// front map.
			renderQueue.add(middleLayer);
			renderQueue.add(frontMap);

			for (loopIndex = 0; loopIndex < paratrooperEffect.spriteCount; loopIndex++) {
				renderQueue.add(paratrooperEffect.sprites[loopIndex]);
			}

			loadProgress = 93;

			for (loopIndex = 0; loopIndex < paratrooperCount; loopIndex++)
			{
				// A paratrooper's main sprite goes in before its effect, the reverse of pop-ups
				// and walkers.
				renderQueue.add(paratroopers[loopIndex].mainSprite);
				renderQueue.add(paratroopers[loopIndex].effectSprite);
			}
			loadProgress = 85;

			dis = Game.openEntry("obj.pak", 1000);

			// Entry 1000 holds global values: a skipped short, 25 slot values (slots[24] is the
			// score per page step), then maxEnergy and timeLimit.
			dis.readShort();
			GameScreen.slots = new int[25];

			for (loopIndex = 0; loopIndex < 25; loopIndex++) {
				GameScreen.slots[loopIndex] = dis.readShort();
			}

			maxEnergy = dis.readInt();

			timeLimit = dis.readInt();

			dis.close();

			loadProgress = 95;

			loadProgress = 97;

			// These values replace the width and height read from the level header: the width
			// becomes the backdrop's and the height the screen's.
			mapWidthPx = backdropMap.getWidth();
			mapHeightPx = GameConstants.SCREEN_HEIGHT;
			// The backdrop must be wider than the 176-pixel screen, since a width of exactly 176
			// makes maxScrollX zero and the divisions below throw. Example: width 480 gives
			// maxScrollX 304. With middleMap 320 wide, middleRange is 161 and middleScale is
			// 161*65536/304 = 34708, about 0.53.
			maxScrollX = mapWidthPx - GameConstants.SCREEN_WIDTH;
			middleRange = mapWidthPx - middleMap.getWidth() + 1;
			frontRange = mapWidthPx - frontMap.getWidth() + 1;
			// parallax factors in 16.16 fixed point
			middleScale = (middleRange << 16) / maxScrollX;
			frontScale = (frontRange << 16) / maxScrollX;

			// These adjustments run after the scales are computed, so the scales keep the signed
			// ranges. Only later reads, such as the camera clamp on maxScrollX, see the halved
			// magnitude.
			if (maxScrollX < 0)
				maxScrollX = -maxScrollX / 2;
			if (middleRange < 0)
				middleRange = -middleRange / 2;
			if (frontRange < 0) {
				frontRange = -frontRange / 2;
			}
			// The packs are released once every entry has been read.
			Game.unloadResource("txt.pak");
			Game.unloadResource("lev.pak");
			Game.unloadResource("obj.pak");

			resetLevel();
		}
		else
		{
			inMenu = false;

			if (currentImage == null) {
				// The menu background is reloaded when unloadResources has dropped it.
				currentImage = Image.createImage("/sp2.png");
			}

			// mn.bin starts with five colours, the help widget's width and height, three ignored
			// ints and the default high score names.
			DataInputStream gl = new DataInputStream(Game.instance.getClass().getResourceAsStream("/mn.bin"));

			int bgLight = gl.readInt();
			int menuColor = gl.readInt();
			int buttonColor = gl.readInt();
			int buttonTextColor = gl.readInt();
			int buttonText2Color = gl.readInt();
			int helpWidth = gl.readInt();
			int helpHeight = gl.readInt();

			gl.readInt();
			gl.readInt();
			gl.readInt();
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			// Names come from mn.bin only when none are loaded yet, as after a failed loadConfig;
			// otherwise the array is still read to keep the stream in step.
			if (highScoreNames == null) {
				highScoreNames = Game.readStringArray(gl);

				// default high scores, increasing towards the top
				highScores = new int[4];
				// Filled from the bottom up, each entry adds to the one below it. Example: draws
				// of 40, 10, 25 and 5 give {80, 75, 50, 40}, highest first as addScore needs.
				for (loopIndex = 3; loopIndex >= 0; loopIndex--) {
					if (loopIndex == 3)
						highScores[loopIndex] = Enemy.randomInt(100);
					else
						highScores[loopIndex] = highScores[loopIndex + 1] + Enemy.randomInt(50);
				}
			}
			else {
				Game.readStringArray(gl);
			}

			loadProgress = 35;

			menus = new FormWidget[7];

			String[][] menuItems = { { "新游戏", "选项", "帮助", "高分榜", "关于", "退出" }, { "音乐", "音效" }, { "《兵临城下》", "是一款第一人", "称射击游戏", "瞄准敌人尽情", "宣泄吧。", "", "规则：", "游戏有两种模", "式，限时模式", "和对抗模式", "选择限时模式", "则游戏会在4", "分钟的倒计时", "状态下，玩家", "应该在这有限", "的时间内尽可", "能多的杀死敌", "人，屏幕上的", "敌人对玩家不", "会造成伤害。", "选择对抗模式", "则不会有时间", "的限制，但是", "屏幕会出现玩", "家的血条，屏", "幕上出现的敌", "人会对玩家造", "成伤害，当血", "条为空时游戏", "即告结束，因", "此应尽可能快", "的杀死屏幕上", "出现的敌人。", "", "控制：", "1-左上移动", "4,左方向-左移", "3-右上移动", "7-左下移动", "6,右方向-右移", "9-右下移动", "2,上方向-上移", "8,下方向-下移", "5,确定键-射击", "*键-上子弹", "0-切换瞄准模式", "左键-主菜单", "", "客服：", "support@publisher.example", "000-00000000" }, new String[0], { "兵临城下", "版本：1.0", "发行:", "示例公司", "制作:EXAMPLE STUDIO", "***" }, new String[] { "限时模式", "对抗模式" }, { "工厂", "工厂", "废墟", "基地", "山脉" } };

			// For each widget mn.bin holds a discarded string array and two ints for the
			// constructor; a type 5 widget is also followed by a position and an arrow sprite.
			for (int i = 0; i < 7; i++) {
				Game.readStringArray(gl);

				String[] str = menuItems[i];
				if (i == 6)
				{
					loopIndex = 0;
				}

				// menus[0] is built first because the later titles read its items. Without
				// altMenuLayout, menu i takes main item i as its title; with it, item i + 1. The
				// main and level menus get none, and menu 5's title is replaced below.
				menus[i] = new FormWidget(gl.readInt(), i == 6 ? str.length - 1 : str.length, i == 0 ? "" : i == 6 ? "" : menus[0].items[altMenuLayout ? i + 1 : i], gl.readInt(), font, bgLight, buttonText2Color, menuColor, buttonColor);

				if (menus[i].type == 5) {
					menus[i].x = gl.readShort();
					menus[i].y = gl.readShort();
					menus[i].arrows = new AnimatedSprite(GameCanvas.findSpriteSet(gl.readShort()), gl.readShort(), gl.readShort());
				}

				menus[i].gradientEnd = buttonTextColor;

				int j = 0;
				// the level menu uses its first entry as a title instead of an item
				if (i == 6) {
					menus[6].title = "请选择场景";
					j++;
				}
				while (j < str.length)
				{
					menus[i].addItem(str[j++]);
				}
				menus[i].layout();
				menus[i].listener = Game.canvas;

				menus[i].showSoftKeys = false;
			}

			menuIndex = 0;

			menus[5].title = "游戏模式";

			menus[6].grid = new AnimatedSprite(GameCanvas.findSpriteSet((short)100), 80, 60);

			// Three UTF strings in mn.bin are skipped and built-in texts used instead.
			gl.readUTF();
			nameLabel = "您的昵称：";

			gl.readUTF();
			confirmText = "确定";

			gl.readUTF();
			backText = "返回";

			gl.close();

			loadProgress = 80;

			menus[2].w = helpWidth;
			menus[2].h = helpHeight;

			// The options checkboxes start from the current settings, with a third one only when
			// the widget has three.
			menus[1].checked[0] = musicOn;
			menus[1].checked[1] = soundOn;

			if (menus[1].checked.length == 3) {
				menus[1].checked[2] = vibrateOn;
			}

			// Only positive scores are listed, so a default table can show fewer than four rows.
			menus[3].setItemCount(4);

			highScoreCount = (byte)highScoreNames.length;
			for (int i = 0; i < highScoreCount; i++) {
				if (highScores[i] > 0) {
					menus[3].addItem(highScoreNames[i] + " - " + highScores[i]);
				}
			}
			menus[3].layout();

			loadProgress = 90;

			// A load during the splash leaves the state alone so the splash sequence can finish.
			state = state != STATE_SPLASH ? STATE_MENU : state;
			menuIndex = 0;
		}
	}

	/**
	 * The pause widget is rebuilt on every pause with the selection on its first item.
	 * commandAction maps selection 0 to resume, 1 to startGame(true) and 2 to the credits.
	 */
	static void resetPauseMenu() {
		pauseMenu.selected = 0;
		pauseMenu.count = 0;

		pauseMenu.addItem(pauseTexts[1]);
		pauseMenu.addItem(pauseTexts[2]);
		pauseMenu.addItem(pauseTexts[3]);

		pauseMenu.layout();
	}

	/**
	 * Rows are added in a fixed order: labels 17 to 20 act as section headings, and the time row
	 * formats gameEndTime minus elapsedStartMs.
	 */
	static void buildStatsMenu()
	{
		gameOverMenu.count = 0;
		gameOverMenu.addItem(statsLabels[17]);
		gameOverMenu.addItem(statsLabels[0] + GameScreen.score);
		gameOverMenu.addItem(statsLabels[1] + formatTime(gameEndTime - elapsedStartMs));
		gameOverMenu.addItem(statsLabels[18]);
		gameOverMenu.addItem(statsLabels[2] + statCounts[2]);
		gameOverMenu.addItem(statsLabels[3] + statCounts[3]);
		gameOverMenu.addItem(statsLabels[4] + statCounts[4]);
		gameOverMenu.addItem(statsLabels[5] + statCounts[5]);
		gameOverMenu.addItem(statsLabels[19]);
		gameOverMenu.addItem(statsLabels[6] + statCounts[6]);
		gameOverMenu.addItem(statsLabels[7] + statCounts[7]);
		gameOverMenu.addItem(statsLabels[8] + statCounts[8]);
		gameOverMenu.addItem(statsLabels[9] + statCounts[9]);
		gameOverMenu.addItem(statsLabels[10] + statCounts[10]);
		gameOverMenu.addItem(statsLabels[11] + statCounts[11]);
		gameOverMenu.addItem(statsLabels[20]);
		gameOverMenu.addItem(statsLabels[12] + statCounts[12]);
		gameOverMenu.addItem(statsLabels[13] + statCounts[13]);
		gameOverMenu.addItem(statsLabels[14] + statCounts[14]);

		int s = statCounts[15];

		// accuracy in percent of the shots fired
		if (statCounts[12] != 0) {
			s = s * 100 / statCounts[12];
			gameOverMenu.addItem(statsLabels[15] + s + "%");
		}
	}

	/**
	 * With loadLevel set, only the image is dropped. Otherwise level objects are released, and
	 * errors are printed without stopping the unload. Either way the collector runs and the thread
	 * then sleeps 200 ms.
	 */
	static void unloadResources() throws Exception
	{
		if (loadLevel) {
			currentImage = null;
		}
		else {
			try {
				// The player and render queue are released first, then each enemy array and the
				// five effect animations, each checked for null.
				player.release();
				player = null;
				renderQueue.clear();
				renderQueue = null;

				loadProgress = 10;

				if (paratroopers != null)
				{
					for (int i = 0; i < paratroopers.length; i++) {
						paratroopers[i].release();
						paratroopers[i] = null;
					}
					paratroopers = null;
				}

				loadProgress = 20;

				if (cars != null)
				{
					for (int i = 0; i < cars.length; i++) {
						cars[i].release();
						cars[i] = null;
					}
					cars = null;
				}

				loadProgress = 30;

				if (popUps != null)
				{
					for (int i = 0; i < popUps.length; i++) {
						popUps[i].release();
						popUps[i] = null;
					}
					popUps = null;
				}

				loadProgress = 40;

				if (walkers != null)
				{
					for (int i = 0; i < walkers.length; i++) {
						walkers[i].release();
						walkers[i] = null;
					}
					walkers = null;
				}

				if (walkerEffect != null)
				{
					walkerEffect.release();
					walkerEffect = null;
				}

				if (popUpEffect != null)
				{
					popUpEffect.release();
					popUpEffect = null;
				}

				if (paratrooperEffect != null)
				{
					paratrooperEffect.release();
					paratrooperEffect = null;
				}

				if (carEffect != null)
				{
					carEffect.release();
					carEffect = null;
				}

				if (carShotEffect != null)
				{
					carShotEffect.release();
					carShotEffect = null;
				}

				loadProgress = 50;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.gc();

		Thread.sleep(200L);

		// Both branches leave loadProgress at 33.
		loadProgress = 33;
	}

	/**
	 * Exceptions raised while handling a command are caught and ignored.
	 */
	public void commandAction(Command c, Displayable d)
	{
		try
		{
			switch (state) {
			case STATE_MENU:
				switch (menuIndex) {
				case 0:
					if (c.getCommandType() != Command.BACK) {
						// Without altMenuLayout the selection is shifted by one. Item 0 leads to
						// the level menu, items 1 to 4 open menus 1 to 4, and item 5 becomes 6,
						// the credits. With altMenuLayout, item 0 gives 0 and does nothing.
						int cmd = menus[menuIndex].selected + (altMenuLayout ? 0 : 1);

						switch (cmd) {
						case 0:
							break;
						case 1:
							if (c.getCommandType() != Command.BACK) {
								menuIndex = 6;
							}
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							menuIndex = cmd - 1;

							break;
						case 6:
							state = STATE_CREDIT;
							break;
						default:
							break;
						}
					}
					break;
				case 1:
					// Options take effect only on BACK: the checkboxes are copied into the
					// settings and the music is restarted or stopped.
					if (c.getCommandType() == Command.BACK) {
						musicOn = menus[menuIndex].checked[0];
						soundOn = menus[menuIndex].checked[1];

						if (menus[menuIndex].checked.length == 3) {
							vibrateOn = menus[menuIndex].checked[2];
						}
						menuIndex = 0;
						syncState();
					}
					break;
				case 2:
				case 3:
				case 4:
					// Help, high scores and about return to the main menu on any command.
					menuIndex = 0;
					break;
				case 5:
					// The game starts only when Game.started is set; otherwise the command returns
					// to the level menu, as BACK does.
					if (c.getCommandType() != Command.BACK && Game.started)
					{
						// The flow is main menu, level menu (6), mode menu (5), then the game.
						// gameMode is the selected mode, read by resetLevel.
						gameMode = menus[menuIndex].selected;
						GameCanvas.stopSound(0);
						Game.startGame(false);
						break;
					}
					menuIndex = 6;
					break;
				case 6:
					if (c.getCommandType() == Command.BACK) {
						menuIndex = 0;
					}
					else {
						levelFile = (short)menus[menuIndex].selected;
						menuIndex = 5;
					}
					break;
				default:
					break;
				}
				break;
			case STATE_PAUSE:
				if (c.getCommandType() == Command.BACK) {
					// Example: a pause at 10000 ms and a resume at 25000 ms push both clocks
					// forward by 15000 ms, so the paused span counts toward neither.
					elapsedStartMs += GameCanvas.lastFrameTime - pauseTime;
					gameEndTime += GameCanvas.lastFrameTime - pauseTime;

					state = STATE_GAME;
					syncState();
				}
				else {
					switch (pauseMenu.selected) {
					case 0:
						elapsedStartMs += GameCanvas.lastFrameTime - pauseTime;
						gameEndTime += GameCanvas.lastFrameTime - pauseTime;

						state = STATE_GAME;
						syncState();
						break;
					case 1:
						Game.startGame(true);
						break;
					case 2:
						state = STATE_CREDIT;
						break;
					default:
						break;
					}
				}
				break;
			case STATE_HIGH_SCORE:
				// BACK skips recording and OK records the typed name; either way startGame(true)
				// follows.
				if (c.getCommandType() == Command.BACK) {
					menuIndex = 0;
				}
				else if (c.getCommandType() == Command.OK)
				{
					addScore(nameEntryMenu.items[0], GameScreen.score);

					menuIndex = 3;
				}
				Game.startGame(true);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	static boolean isFlagSet(int flag)
	{
		// Returns true if any bit of flag is set.
		return (flagBits & flag) != 0;
	}

	static void setFlags(int set, int clear)
	{
		// Clearing comes first, so a bit named in both arguments ends up set. Example: flagBits 6
		// with setFlags(1, 2) gives 6 & ~2 = 4, then 4 | 1 = 5.
		flagBits &= ~clear;
		flagBits |= set;
	}

	static void loadConfig()
	{
		try {
			// The record holds three booleans (sound, vibrate, music) and then four (UTF name, int
			// score) pairs, the same order saveConfig writes.
			DataInputStream dis = Game.openRecordStream(Config.CONFIG_STORE);

			soundOn = dis.readBoolean();
			vibrateOn = dis.readBoolean();
			musicOn = dis.readBoolean();

			highScoreNames = new String[4];
			highScores = new int[4];

			for (int i = 0; i < 4; i++)
			{
				highScoreNames[i] = dis.readUTF();
				highScores[i] = dis.readInt();
			}
		}
		catch (Exception e) {
			// Any failure turns every setting on and nulls both tables, so the menu branch of
			// loadResources builds default names and scores.
			musicOn = true;
			vibrateOn = true;
			soundOn = true;
			highScoreNames = null;
			highScores = null;
		}
	}

	static void saveConfig()
	{
		try
		{
			// The whole record is built in memory and handed to Game.saveRecord in one call.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(soundOn);
			dos.writeBoolean(vibrateOn);
			dos.writeBoolean(musicOn);

			// Saving needs highScoreNames and highScores with four entries each. Otherwise the
			// exception is swallowed and nothing is saved.
			for (int i = 0; i < 4; i++)
			{
				dos.writeUTF(highScoreNames[i]);
				dos.writeInt(highScores[i]);
			}

			Game.saveRecord(Config.CONFIG_STORE, baos);
		}
		catch (Exception e) {
		}
	}

	static void onInit()
	{
	}

	static void onTick()
			throws Exception
	{
	}

	// Inserts the score into the sorted table, pushing lower entries down.
	static void addScore(String name, int score)
	{
		// The scan stops at the first lower entry, so a tie lands below the equal score. Example:
		// {80, 75, 50, 40} with 60 inserts at index 2, the copy moves 50 to index 3 and drops 40,
		// giving {80, 75, 60, 50}. A score above none of them changes nothing.
		for (int i = 0; i < 4; i++)
			if (score > highScores[i]) {
				System.arraycopy(highScores, i, highScores, i + 1, 3 - i);

				System.arraycopy(highScoreNames, i, highScoreNames, i + 1, 3 - i);

				highScoreNames[i] = name;
				highScores[i] = score;
				break;
			}
	}

	static void onResume()
	{
	}

	static void onReset()
	{
	}

	static void paintEmpty(Graphics g)
	{
	}

	static String formatTime(long ms)
	{
		// seconds first holds all whole seconds. Example: 95000 ms gives "01:35", and 3725000 ms
		// is 62 minutes, shown as "1:02:05".
		int seconds = (int)(ms / 1000L);
		int minutes = seconds / 60;
		seconds %= 60;

		if (minutes < 60) {
			return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
		}

		// Past an hour the hours are written unpadded, and only minutes and seconds get two
		// digits.
		int hours = minutes / 60;
		minutes %= 60;

		return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}
}
