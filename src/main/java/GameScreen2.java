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
 * Screen state machine for splash, loading, menus, game, pause, game over, name entry and credits,
 * drawn on a fixed 176 by 208 screen. Nearly all state is static, so only one instance is
 * meaningful.
 */
public class GameScreen2 extends GameCanvas implements CommandListener
{
	static short[] speedTable = { 100 };
	static short[] delayTable = { 100 };

	static long lastInputTime = 0L;
	static byte lastKeyValue;
	static byte lastKeyGroup;
	static byte repeatCount;
	static short loopIndex;
	static Enemy mainSprite;
	static AnimatedSprite renderer;
	static int scrollX;
	static int mapRight;
	static int mapRightEdge;
	int fadeCounter = 80;
	static Image logoImage;
	static Graphics screenGraphics;
	static byte menuSize;
	static String[] menuTitles;
	static int[] menuScores;
	static boolean pausedFlag;

	static int frameSpan;
	static int stepCount;

	static long startTime;

	static int flagBits;
	static int state;
	static final int STATE_UNITS = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_MENU = 2;
	static final int STATE_GAME = 3;
	static final int STATE_PAUSE = 4;
	static final int STATE_GAMEOVER = 5;
	static final int STATE_HIGH_SCORE = 6;
	static final int STATE_CREDIT = 7;
	static int scrollPage;
	static int menuChoice;
	static Image[] images;
	static Image currentImage;
	static byte imageIndex;

	static long imageStartTime;
	static FormWidget[] menus;
	static boolean inMenu;
	static int menuIndex = 0;

	static boolean skipLoad = true;

	static boolean keyHeld;
	static FormWidget pauseMenu;
	static FormWidget gameOverMenu;
	static FormWidget nameEntryMenu;
	static boolean soundOn;
	static boolean vibrateOn;
	static boolean musicOn;
	static boolean altMenuLayout;
	static int camX;
	static int camY;
	static int playerStartY;
	static int enemyStartY;
	static int levelHeight;
	static int maxScrollX;
	static int scrollRange;
	static int scrollRangeY;
	static int scrollOffset;
	static int unusedCounter;
	static int scaleX;
	static int scaleY;
	static int mapHeightTiles;
	static int mapWidthTiles;
	static Layer bgLayer;
	static Layer fgLayer;
	static Layer tileLayer;
	static TileMap backdropLevel;
	static TileMap enemyLevel;
	static TileMap bulletLevel;
	static GameScreen player;
	static LayerStack renderQueue;
	static short levelFile;
	static int mapWidthPx;
	static int screenHeight;
	static short bulletCount;
	static Enemy[] bullets;
	static short enemyCount;
	static SpriteLayer[] enemies;
	static short tileCount;
	static Enemy[] tiles;
	static short platformCount;
	static Enemy[] platforms;
	static short objectFile;
	static int loadProgress;

	static String emptyText = "";
	static AnimatedSprite spareSprite;
	static long elapsedStartMs;
	static long gameStartTime;
	static int timeOffset;
	static int scoreLimit;
	static long statsTime;
	static DataInputStream dataStream;
	static String[] resultTexts;
	static String[] menuTitles2;
	static String[] statsLabels;
	static int[] statCounts;
	static Animation bgTileSetA;
	static Animation bgTileSetB;
	static Animation bgTileSetC;
	static Animation bgTileSetD;
	static Animation bgTileSetE;
	static boolean needsRedraw;
	static int counter;
	static int enemyStartX;
	static FrameSet startLevel;
	static long keyPressTime;
	static String nameLabel;
	static String confirmText = null;
	static String backText = null;

	static void setSpeedTable(short[] dirs)
	{
	}

	// Reads the index of a sprite pack and then every sprite set stored in it.
	static void loadPack(String pakName) throws Exception
	{
		// Pack layout: an int count, then count records of three ints (id, offset, size), then the
		// sprite sets in index order, read sequentially from the same stream. Ids are narrowed to
		// short.
		String resourceName = "/" + pakName;
		DataInputStream in = new DataInputStream(Game.instance.getClass().getResourceAsStream(resourceName));

		int n = in.readInt();

		short[] ids = new short[n];
		int[] sizes = new int[n];
		int[] offsets = new int[n];

		for (int i = 0; i < n; i++) {
			ids[i] = (short)in.readInt();

			offsets[i] = in.readInt();
			sizes[i] = in.readInt();
		}

		GameCanvas.idTable = new short[ids.length];
		GameCanvas.spriteSets = new FrameSet[ids.length];

		for (int i = 0; i < n; i++)
		{
			GameCanvas.idTable[i] = ids[i];
			GameCanvas.spriteSets[i] = GameCanvas.readSpriteSet(ids[i], in);
		}
		in.close();
	}

	static void syncState()
	{
		GameCanvas.stopSound(0);

		// Music track 0 plays in every state except game and credits, and only while musicOn is
		// set. Stopping first leaves it off in those two states.
		if (((state == STATE_UNITS) || (state == STATE_LOADING) ||
				(state == STATE_HIGH_SCORE) || (state == STATE_GAMEOVER) ||
				(state == STATE_MENU) || (state == STATE_PAUSE)) &&
				musicOn)
		{
			GameCanvas.playSound(0);
		}
	}

	GameScreen2() throws Exception
	{
		super(false);

		loadPack("gr.pak");

		images = new Image[3];
		// sp0.png to sp2.png; index 2 is the image shown behind the menus.
		for (int i = 0; i < 3; i++)
			images[i] = Image.createImage("/sp" + i + ".png");

		currentImage = images[2];

		setFlags(4, 0);

		imageIndex = 0;
		state = STATE_UNITS;
	}

	static void loadSounds() throws Exception
	{
		loadConfig();

		syncState();
	}

	/**
	 * This method needs loadResources to have built statCounts and player. gameStartTime ends as
	 * now plus timeOffset. Mode 1 also starts with energy set to scoreLimit. needsRedraw forces a
	 * camera update on the first frame.
	 */
	static void resetLevel()
	{
		repeatCount = 1;

		state = STATE_GAME;

		for (int i = 0; i < 16; i++) {
			statCounts[i] = 0;
		}
		GameScreen.score = 0;
		scrollPage = 0;
		player.posX = mapWidthPx >> 1;
		player.posY = screenHeight >> 1;

		needsRedraw = true;
		switch (menuChoice) {
		case 0:
			gameStartTime = GameCanvas.lastFrameTime + timeOffset;
			break;
		case 1:
			GameScreen.energy = scoreLimit;
			break;
		default:
			break;
		}

		elapsedStartMs = GameCanvas.lastFrameTime;
		gameStartTime = GameCanvas.lastFrameTime + timeOffset;
	}

	protected void keyPressed(int keyCode)
	{
		handleKey(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		handleKey(keyCode, false);
	}

	void handleKey(int key, boolean down)
	{
		try {
			// Exceptions are swallowed here, so a failing handler ends only this key event.
			keyHeld = down;

			int k = GameCanvas.mapKeyCode(key);

			switch (state) {
			// Any key, pressed or released, skips the remaining splash images.
			case STATE_UNITS:
				state = STATE_MENU;
				imageIndex = 2;
				currentImage = images[imageIndex];
				break;
			case STATE_MENU:
				if ((down) && (menus != null) && (menus[menuIndex] != null))
					menus[menuIndex].handleKey(k);
				break;
			case STATE_GAME:
			{
				// Key 0 cycles the three camera modes used in renderScene.
				if ((k == KEY_NUM0) && (down)) {
					GameScreen.cameraMode = (short)((GameScreen.cameraMode + 1) % 3);
				}

				lastKeyValue = -1;

				int i = 0;
				// Direction bits are 1 left, 2 right, 4 up and 8 down. Keys 1, 3, 7 and 9 set two
				// bits each, for example 7 = 8|1 for down-left. Only straight directions set
				// lastKeyValue, so diagonals leave repeatCount unchanged.
				switch (k) {
				case -1:
				case 7:
				case KEY_NUM5:
					if (down)
						player.fire();
					break;
				case 1:
					if (down) {
						keyPressTime = GameCanvas.lastFrameTime;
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
					i = 4;
					lastKeyValue = 0;
					break;
				case 4:
				case KEY_NUM8:
					i = 8;
					lastKeyValue = 2;
					break;
				case 5:
				case KEY_NUM4:
					i = 1;
					lastKeyValue = 3;
					break;
				case 6:
				case KEY_NUM6:
					i = 2;
					lastKeyValue = 1;
					break;
				case KEY_NUM1:
					i = 5;
					break;
				case KEY_NUM3:
					i = 6;
					break;
				case KEY_NUM7:
					i = 9;
					break;
				case KEY_NUM9:
					i = 10;
					break;
				default:
					break;
				}

				// repeated presses of the same direction within 300 ms speed up the movement
				if ((down) && (lastKeyValue != -1)) {
					if ((lastKeyGroup == lastKeyValue) && (lastInputTime + 300L > GameCanvas.lastFrameTime))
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
				// reach setFlags(0, 0), which changes nothing.
				if ((down) && (i != 0)) {
					GameScreen.setKeyBits(i, 0);
					break;
				}

				GameScreen.setKeyBits(0, i);
				break;
			}
			case STATE_PAUSE:
				if (down)
					pauseMenu.handleKey(k);
				break;
			case STATE_GAMEOVER:
				if (down) {
					if (k == 2) {
						menuIndex = 0;
						syncState();
						// menuScores is sorted highest first, so beating the last entry is enough
						// to enter the table. A tie is not enough.
						if (GameScreen.score > menuScores[menuScores.length - 1]) {
							state = STATE_HIGH_SCORE;
							break;
						}
						Game.startGame(true);
						break;
					}
					gameOverMenu.handleKey(k);
				}
				break;
			case STATE_HIGH_SCORE:
				if (down) {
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
		g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

		switch (state)
		{
		case STATE_UNITS:
			currentImage = images[imageIndex];

			// each splash image is shown for 1.5 seconds
			if (imageStartTime == 0L) {
				imageStartTime = GameCanvas.lastFrameTime;
			}
			else if (GameCanvas.lastFrameTime - imageStartTime > 1500L) {
				imageStartTime = GameCanvas.lastFrameTime;
				imageIndex++;

				// The state changes in the same step that imageIndex reaches 3, so images[3] is
				// never read at the top of this case.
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
			// The bar fills 168 pixels at 100 percent. Example: loadProgress 50 gives 84.
			g.fillRect(4, 198, 168 * loadProgress / 100, 7);
			return;
		case STATE_MENU:
			break;
		case STATE_GAME:
		{
			player.update();

			if (needsRedraw)
			{
				// camera modes: centred, edge following, proportional to the map
				switch (GameScreen.cameraMode) {
				case 0:
					// Mode 0 centres the player. Example: posX 300 on a 480-pixel map gives 212,
					// which is then clamped to 0..maxScrollX.
					scrollX = (player.posX - 88);
					scrollOffset = (scrollX > 0 ? scrollX : 0);

					if (scrollOffset > maxScrollX)
						scrollOffset = maxScrollX;
					break;
				case 1:
					scrollX = player.posX;
					// Mode 1 moves the view only when the player comes within 10 pixels of either
					// screen edge.
					if (scrollX - scrollOffset > 166) {
						scrollOffset = (10 + scrollX - GameConstants.SCREEN_WIDTH);

						if (scrollOffset > maxScrollX)
							scrollOffset = maxScrollX;
						break;
					}
					if (scrollX - scrollOffset < 10) {
						scrollOffset = (scrollX - 10);

						if (scrollOffset < 0)
							scrollOffset = 0;
					}
					break;
				case 2:
					scrollX = player.posX;
					mapRight = (mapWidthPx + 1);
					mapRightEdge = (mapRight - GameConstants.SCREEN_WIDTH);

					// Mode 2 maps the player position proportionally onto the scroll range.
					// Example: a map 480 wide with posX 240 gives 305*240/481 = 152.
					scrollOffset = (mapRightEdge * scrollX / mapRight);
					break;
				default:
					break;
				}

				// With scaleX 34708, scrollOffset 212 gives camX 212*34708>>16 = 112. camY is also
				// a horizontal offset, derived from the bulletLevel width.
				camX = (scrollOffset * scaleX >> 16);
				camY = (scrollOffset * scaleY >> 16);

				fgLayer.setPosition(camX, enemyStartY);
				bulletLevel.setPosition(camY, levelHeight);
			}

			// slots[24] is the score per step, and scrollPage never decreases even if the score
			// does. A zero in slots[24] would throw here.
			int i = GameScreen.score / GameScreen.slots[24];

			if (scrollPage < i) {
				scrollPage = i;
			}
			// the number of active objects grows with the score
			int l = bulletCount * (scrollPage + 1) >> 2;

			// The count is clamped to at least one and at most the whole array, so each array must
			// hold an object even when its count is zero. Example: 8 bullets give 2 active on page
			// 0, 4 on page 1, and all 8 from page 3 on.
			if (l < 1)
				l = 1;
			else if (l > bulletCount) {
				l = bulletCount;
			}

			for (loopIndex = 0; loopIndex < l; loopIndex++) bullets[loopIndex].updateFlyer();
			l = enemyCount * (scrollPage + 1) >> 2;

			if (l < 1)
				l = 1;
			else if (l > enemyCount) {
				l = enemyCount;
			}

			for (loopIndex = 0; loopIndex < l; loopIndex++) enemies[loopIndex].update();
			l = platformCount * (scrollPage + 1) >> 2;

			if (l < 1)
				l = 1;
			else if (l > platformCount) {
				l = platformCount;
			}

			for (loopIndex = 0; loopIndex < l; loopIndex++) platforms[loopIndex].updateWalker();
			// These objects grow in fifths instead of quarters. Example: 10 tiles give 2, 4, 6, 8,
			// then all 10.
			l = tileCount * (scrollPage + 1) / 5;

			if (l < 1)
				l = 1;
			else if (l > tileCount) {
				l = tileCount;
			}

			for (loopIndex = 0; loopIndex < l; loopIndex++) tiles[loopIndex].updateGround();

			// Set D never scrolls. Sets E, C and B follow camX, and set A follows camY.
			bgTileSetD.advance(0);
			bgTileSetE.advance(camX);

			bgTileSetA.advance(camY);

			bgTileSetC.advance(camX);
			bgTileSetB.advance(camX);

			// Paint order is the tile layer, then the render queue windowed at scrollOffset, then
			// the player on top.
			tileLayer.paint(g);

			renderQueue.setBounds(scrollOffset, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
			renderQueue.paint(g, 0, 0);

			player.paint(g);

			needsRedraw = false;
			return;
		}
		case STATE_PAUSE:
			pauseMenu.paint(g);
			return;
		case STATE_GAMEOVER:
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
			// The credit text stays up for 80 painted frames before renderThread is cleared.
			fadeCounter -= 1;

			if (fadeCounter <= 0)
				renderThread = null;
			return;
		default:
			return;
		}

		// Only the splash and menu states reach here. They share a black background with the
		// current image centred.
		g.setColor(0);
		g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);

		if (currentImage != null) {
			g.drawImage(currentImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		}

		if ((state == STATE_MENU) && (menus != null) && (menus[menuIndex] != null))
			menus[menuIndex].paint(g);
	}

	static void loadResources()
			throws Exception
	{
		// When skipLoad is set, the game level is loaded. Otherwise the menu resources are loaded.
		if (skipLoad) {
			DataInputStream gl = new DataInputStream(Game.instance.getClass().getResourceAsStream("/gm.bin"));

			int bgLight = gl.readInt();
			int menuColor = gl.readInt();
			int buttonColor = gl.readInt();
			int buttonTextColor = gl.readInt();
			int buttonText2Color = gl.readInt();
			gl.readInt();
			gl.readInt();
			gl.readInt();

			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			// Reading the string arrays keeps the stream aligned with the later fields. The texts
			// shown come from the literal tables below.
			Game.readStringArray(gl);
			menuTitles2 = new String[] { "暂停", "继续", "主菜单", "退出" };
			Game.readStringArray(gl);

			// Indices 0 to 15 are labels paired with statCounts. Index 16 is the stats form title,
			// and 17 to 20 are section headings.
			statsLabels = new String[] { "分数：", "时间：", "法西斯:", "空降伞兵：", "伞兵：", "装甲兵：", "法西斯:", "空降伞兵：", "伞兵：", "装甲兵：", "降落伞：", "装甲车：", "子弹数：", "受伤：", "损害：", "准确性：", "统计表：", "概况", "被杀数", "摧毁数", "射击"};

			statCounts = new int[16];

			Game.readStringArray(gl);
			resultTexts = new String[] { "胜利！", "任务完成", "杀死：", "时间：", "你输了", "任务完成", "请访问", "www.studio.example" };

			pauseMenu = new FormWidget(0, menuTitles2.length - 1, menuTitles2[0], 26, font, bgLight, buttonText2Color, menuColor, buttonColor);

			pauseMenu.gradientEnd = buttonTextColor;
			gameOverMenu = new FormWidget(2, statsLabels.length - 1, statsLabels[16], 25, font, bgLight, buttonText2Color, menuColor, buttonColor);

			gameOverMenu.gradientEnd = buttonTextColor;
			pauseMenu.listener = Game.canvas;
			gameOverMenu.listener = Game.canvas;

			pauseMenu.showSoftKeys = false;

			nameEntryMenu = new FormWidget(3, 1, nameLabel, 26, font, bgLight, buttonText2Color, menuColor, buttonColor);

			nameEntryMenu.gradientEnd = buttonTextColor;
			nameEntryMenu.addItem(menuTitles2[1]);
			// These are the multi-tap letters for keys 0 to 9, indexed by digit.
			nameEntryMenu.letters = new String[] { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

			nameEntryMenu.layout();
			// The item is cleared after layout so the name starts empty.
			nameEntryMenu.items[0] = "";
			nameEntryMenu.w = 168;
			nameEntryMenu.listener = Game.canvas;

			nameEntryMenu.showSoftKeys = false;

			gl.close();

			loadProgress = 5;

			renderQueue = new LayerStack();

			DataInputStream dis = new DataInputStream(Game.instance.getClass().getResourceAsStream("/wp.bin"));

			// The five animations are stored in the order A, C, D, E, B, and the reads must keep
			// that order.
			bgTileSetA = new Animation();
			bgTileSetA.load(dis);
			bgTileSetC = new Animation();
			bgTileSetC.load(dis);
			bgTileSetD = new Animation();
			bgTileSetD.load(dis);
			bgTileSetE = new Animation();
			bgTileSetE.load(dis);
			bgTileSetB = new Animation();
			bgTileSetB.load(dis);

			dis.close();

			loadProgress = 10;

			Game.loadResource("obj.pak");
			Game.loadResource("lev.pak");

			dis = Game.openEntry("lev.pak", levelFile);

			// Level header: two shorts stored as width and height, two map sizes and a skipped
			// byte. Three maps of the same layout follow.
			mapWidthPx = dis.readShort();
			screenHeight = dis.readShort();
			mapHeightTiles = dis.readShort();
			mapWidthTiles = dis.readShort();

			dis.readByte();

			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				loadProgress = (15 + loopIndex * 5);

				short setId = dis.readShort();

				// Java evaluates arguments left to right, so the four readShort calls consume the
				// stream in the order the constructor lists them. Reordering the arguments would
				// misread the map header.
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
					read = dis.read(tm.tiles, offset, columns * tm.getRows() - offset);
					offset += read;
				}
				while ((read != -1) && (offset < tm.tiles.length));

				tm.fillColor = dis.readInt();

				tm.onLoad();

				levelHeight = dis.readShort();
				tm.setPosition(0, levelHeight);

				dis.readShort();

				switch (loopIndex) {
				case 0:
					backdropLevel = tm;
					bgLayer = new Layer(0, 0);
					bgLayer.setFrame(tm.renderToImage());
					bgLayer.setPosition(backdropLevel.getX(), backdropLevel.getY());

					playerStartY = levelHeight;

					// The short fields after each map are obj.pak entry numbers: objectFile and
					// tileCount after map 0, platformCount and enemyCount after map 1, bulletCount
					// after map 2.
					objectFile = dis.readShort();
					tileCount = dis.readShort();
					break;
				case 1:
					enemyLevel = tm;
					enemyStartX = enemyLevel.getWidth();
					fgLayer = new Layer(0, 0);
					fgLayer.setFrame(tm.renderToImage());

					enemyStartY = levelHeight;

					platformCount = dis.readShort();
					enemyCount = dis.readShort();
					break;
				case 2:
					bulletLevel = tm;

					bulletCount = dis.readShort();
					break;
				default:
					break;
				}

			}

			startLevel = GameCanvas.findSpriteSet(dis.readShort());
			tileLayer = new Layer(startLevel.frameWidth, startLevel.frameHeight);
			tileLayer.setFrame(startLevel);

			dis.close();

			loadProgress = 30;

			dis = Game.openEntry("obj.pak", platformCount);

			Enemy enemy = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short effectSetId = dis.readShort();
			enemy.attackWidth = dis.readShort();
			enemy.attackHeight = dis.readShort();

			enemy.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), enemy.attackWidth, enemy.attackHeight);

			enemy.effectSprite.setSequence(null);

			enemy.effectOffsetX = dis.readShort();
			enemy.effectOffsetY = dis.readShort();

			// Until here platformCount held the obj.pak entry number read with the level. From
			// here on it holds the number of platforms stored in that entry. tileCount,
			// bulletCount and enemyCount are reused the same way below.
			platformCount = dis.readShort();

			short startY = dis.readShort();
			short dist = dis.readShort();
			short frameCount1 = dis.readShort();

			if (frameCount1 != 0)
			{
				// This array is sized twice the stored count because the second half is filled
				// below. With a count of zero, bodyFrames is left unset.
				enemy.bodyFrames = new int[frameCount1 * 2][];
				for (int i = 0; i < frameCount1; i++)
					enemy.bodyFrames[i] = Game.readIntArray(dis);
			}

			enemy.effectFrames = new int[1][];
			enemy.effectFrames[0] = Game.readIntArray(dis);

			// frameWidth / width is added to every index. Example: with 240 and 40 the shift is 6,
			// so frame 2 becomes 8.
			loopIndex = (short)(enemy.mainSprite.frameSet.frameWidth / enemy.width);

			// the second half of the body frames are the same frames shifted by one sprite row
			for (int i = 0; i < frameCount1; i++) {
				enemy.bodyFrames[(i + frameCount1)] = new int[enemy.bodyFrames[i].length];
				for (int j = 0; j < enemy.bodyFrames[i].length; j++)
					enemy.bodyFrames[(i + frameCount1)][j] = (enemy.bodyFrames[i][j] + loopIndex);
			}
			enemy.cooldownBase = 450;
			enemy.cooldownRandom = 100;
			enemy.partCount = ((byte)dis.readShort());
			enemy.parts = new Rect[enemy.partCount];
			for (int i = 0; i < enemy.partCount; i++)
				enemy.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());

			enemy.thinkDelay = dis.readShort();
			enemy.turnDistance = dis.readShort();
			enemy.state = 0;

			if (platformCount > 0)
			{
				platforms = new Enemy[platformCount];
				platforms[0] = enemy;
				enemy.posY = startY;

				for (short j = 1; j < platformCount; j++) {
					platforms[j] = enemy.copy();
					// Platforms are stacked upward by dist. Example: startY 150 and dist 20 give
					// 150, 130, 110.
					platforms[j].posY = startY - dist * j;
				}
			}
			dis.close();

			loadProgress = 37;

			dis = Game.openEntry("obj.pak", tileCount);

			Enemy enemy2 = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			effectSetId = dis.readShort();

			enemy2.attackWidth = dis.readShort();
			enemy2.attackHeight = dis.readShort();

			enemy2.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), enemy2.attackWidth, enemy2.attackHeight);

			enemy2.effectSprite.setSequence(null);

			enemy2.effectOffsetX = dis.readShort();
			enemy2.effectOffsetY = dis.readShort();

			tileCount = dis.readShort();

			enemy2.bodyFrames = new int[1][];
			enemy2.bodyFrames[0] = new int[1];
			enemy2.bodyFrames[0][0] = 0;

			enemy2.effectFrames = new int[1][];
			enemy2.effectFrames[0] = Game.readIntArray(dis);
			enemy2.cooldownBase = 450;
			enemy2.cooldownRandom = 100;
			enemy2.partCount = ((byte)dis.readShort());
			enemy2.parts = new Rect[enemy2.partCount];
			for (int i = 0; i < enemy2.partCount; i++)
				enemy2.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			enemy2.thinkDelay = dis.readShort();
			enemy2.state = 0;

			if (tileCount > 0)
			{
				tiles = new Enemy[tileCount];

				tiles[0] = enemy2;
				for (short j = 1; j < tileCount; j++)
				{
					tiles[j] = enemy2.copy();
					tiles[j].idleUntil = (GameCanvas.lastFrameTime + Enemy.randomInt(1));
				}
			}

			dis.close();

			loadProgress = 44;

			dis = Game.openEntry("obj.pak", bulletCount);

			Enemy enemy3 = new Enemy(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			effectSetId = dis.readShort();
			enemy3.attackWidth = dis.readShort();
			enemy3.attackHeight = dis.readShort();

			enemy3.effectSprite = new AnimatedSprite(GameCanvas.findSpriteSet(effectSetId), enemy3.attackWidth, enemy3.attackHeight);

			enemy3.effectSprite.setSequence(null);

			enemy3.effectOffsetX = dis.readShort();
			enemy3.effectOffsetY = dis.readShort();

			bulletCount = dis.readShort();

			frameCount1 = dis.readShort();
			if (frameCount1 != 0)
			{
				enemy3.bodyFrames = new int[frameCount1][];

				for (int i = 0; i < frameCount1; i++) {
					enemy3.bodyFrames[i] = Game.readIntArray(dis);
				}
			}

			frameCount1 = dis.readShort();
			if (frameCount1 != 0)
			{
				enemy3.effectFrames = new int[frameCount1][];

				for (int i = 0; i < frameCount1; i++) {
					enemy3.effectFrames[i] = Game.readIntArray(dis);
				}
			}

			enemy3.thinkDelay = 2000;
			enemy3.partCount = ((byte)dis.readShort());
			enemy3.parts = new Rect[enemy3.partCount];
			for (int i = 0; i < enemy3.partCount; i++) {
				enemy3.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			}

			enemy3.thinkDelay = dis.readShort();
			enemy3.state = 0;

			if (bulletCount > 0)
			{
				bullets = new Enemy[bulletCount];

				bullets[0] = enemy3;

				for (short j = 1; j < bulletCount; j++)
				{
					bullets[j] = enemy3.copy();
					// Start times are spread with randomInt(2000) so the copies do not all become
					// active at once.
					bullets[j].idleUntil = (GameCanvas.lastFrameTime + Enemy.randomInt(2000));
				}

			}

			dis.close();

			loadProgress = 51;

			dis = Game.openEntry("obj.pak", enemyCount);

			SpriteLayer se = new SpriteLayer(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short shotSetId = dis.readShort();
			se.shotW = dis.readShort();
			se.shotH = dis.readShort();

			se.shots = new AnimatedSprite[3];
			for (int i = 0; i < 3; i++) {
				se.shots[i] = new AnimatedSprite(GameCanvas.findSpriteSet(shotSetId), se.shotW, se.shotH);

				se.shots[i].setSequence(null);
			}
			loadProgress = 56;

			short bodySetId = dis.readShort();
			se.bodyW = dis.readShort();
			se.bodyH = dis.readShort();

			se.bodies = new AnimatedSprite[3];
			for (int i = 0; i < 3; i++) {
				se.bodies[i] = new AnimatedSprite(GameCanvas.findSpriteSet(bodySetId), se.bodyW, se.bodyH);

				se.bodies[i].setSequence(null);
			}

			short shotY = dis.readShort();
			se.shotOffsets = new int[6];
			for (int i = 0; i < 3; i++) {
				// Offsets are stored as x, y pairs that share one y: {x0, y, x1, y, x2, y}.
				se.shotOffsets[(i * 2)] = dis.readShort();
				se.shotOffsets[(i * 2 + 1)] = shotY;
			}
			short bodyY = dis.readShort();
			se.bodyOffsets = new int[6];
			for (int i = 0; i < 3; i++) {
				se.bodyOffsets[(i << 1)] = dis.readShort();
				se.bodyOffsets[((i << 1) + 1)] = bodyY;
			}

			loadProgress = 62;

			se.frames = new int[3][];
			se.frames[0] = Game.readIntArray(dis);
			se.frames[1] = Game.readIntArray(dis);
			se.frames[2] = Game.readIntArray(dis);
			se.bodyFrames2 = new int[2][];
			se.bodyFrames2[0] = Game.readIntArray(dis);
			se.bodyFrames2[1] = Game.readIntArray(dis);
			se.partCount = ((byte)dis.readShort());
			se.parts = new Rect[se.partCount];
			for (int i = 0; i < se.partCount; i++)
				se.parts[i] = new Rect(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
			se.spare = dis.readShort();
			se.state = 0;
			se.cooldownBase = 450;
			se.cooldownRandom = 100;
			se.thinkDelay = dis.readShort();

			// Only one object of this kind is built, whatever count the entry held.
			enemyCount = 1;
			enemies = new SpriteLayer[enemyCount];
			enemies[0] = se;

			loadProgress = 65;

			dis = Game.openEntry("obj.pak", objectFile);

			player = new GameScreen(GameCanvas.findSpriteSet(dis.readShort()), dis.readShort(), dis.readShort());

			short lifeSetId = dis.readShort();

			GameScreen.bulletW = dis.readShort();

			GameScreen.bulletH = dis.readShort();

			FrameSet lifeSet = GameCanvas.findSpriteSet(lifeSetId);

			GameScreen.bulletSprite = new AnimatedSprite(lifeSet, GameScreen.bulletW, GameScreen.bulletH);

			GameScreen.maxBullets = 6;
			GameScreen.bulletsLeft = 6;

			player.speedX = dis.readShort();
			player.speedY = dis.readShort();

			loadProgress = 73;

			if (dis.readBoolean())
			{
				FrameSet spriteSet = GameCanvas.findSpriteSet(dis.readShort());

				GameScreen.leftIcon = new AnimatedSprite(spriteSet, spriteSet.frameWidth, spriteSet.frameHeight);

				spriteSet = GameCanvas.findSpriteSet(dis.readShort());

				GameScreen.rightIcon = new AnimatedSprite(spriteSet, spriteSet.frameWidth, spriteSet.frameHeight);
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
			renderQueue.add(bgLayer);

			for (loopIndex = 0; loopIndex < bgTileSetD.spriteCount; loopIndex++)
			{
				renderQueue.add(bgTileSetD.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < tileCount; loopIndex++)
			{
				renderQueue.add(tiles[loopIndex].effectSprite);

				renderQueue.add(tiles[loopIndex].mainSprite);
			}

			for (loopIndex = 0; loopIndex < bgTileSetE.spriteCount; loopIndex++) {
				renderQueue.add(bgTileSetE.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < platformCount; loopIndex++)
			{
				renderQueue.add(platforms[loopIndex].effectSprite);
				renderQueue.add(platforms[loopIndex].mainSprite);
			}

			for (loopIndex = 0; loopIndex < bgTileSetC.spriteCount; loopIndex++) {
				renderQueue.add(bgTileSetC.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < bgTileSetB.spriteCount; loopIndex++) {
				renderQueue.add(bgTileSetB.sprites[loopIndex]);
			}

			for (loopIndex = 0; loopIndex < enemyCount; loopIndex++)
			{
				for (int i = 0; i < 3; i++) {
					renderQueue.add(enemies[loopIndex].shots[i]);
				}

				for (int i = 0; i < 3; i++) {
					renderQueue.add(enemies[loopIndex].bodies[i]);
				}

				renderQueue.add(enemies[loopIndex].mainSprite);
			}

			renderQueue.add(fgLayer);
			renderQueue.add(bulletLevel);

			for (loopIndex = 0; loopIndex < bgTileSetA.spriteCount; loopIndex++) {
				renderQueue.add(bgTileSetA.sprites[loopIndex]);
			}

			loadProgress = 93;

			for (loopIndex = 0; loopIndex < bulletCount; loopIndex++)
			{
				renderQueue.add(bullets[loopIndex].mainSprite);
				// Bullets are queued last, so they draw above every other queued layer.
				renderQueue.add(bullets[loopIndex].effectSprite);
			}
			loadProgress = 85;

			dis = Game.openEntry("obj.pak", 1000);

			// Entry 1000 holds global values: a skipped short, 25 slot values (slots[24] is the
			// score per page step), then scoreLimit and timeOffset.
			dis.readShort();
			GameScreen.slots = new int[25];

			for (loopIndex = 0; loopIndex < 25; loopIndex++) {
				GameScreen.slots[loopIndex] = dis.readShort();
			}

			scoreLimit = dis.readInt();

			timeOffset = dis.readInt();

			dis.close();

			loadProgress = 95;

			loadProgress = 97;

			// These lines replace the level header values: the width is re-read from the backdrop
			// and the height is fixed to the screen.
			mapWidthPx = backdropLevel.getWidth();
			screenHeight = GameConstants.SCREEN_HEIGHT;
			// The backdrop must be wider than the 176-pixel screen, since a width of exactly 176
			// makes maxScrollX zero and the divisions below throw. Example: width 480 gives
			// maxScrollX 304. With enemyLevel 320 wide, scrollRange is 161 and scaleX is
			// 161*65536/304 = 34708, about 0.53.
			maxScrollX = (mapWidthPx - GameConstants.SCREEN_WIDTH);
			scrollRange = (mapWidthPx - enemyLevel.getWidth() + 1);
			scrollRangeY = (mapWidthPx - bulletLevel.getWidth() + 1);
			// parallax factors in 16.16 fixed point
			scaleX = (scrollRange << 16) / maxScrollX;
			scaleY = (scrollRangeY << 16) / maxScrollX;

			// The scale factors are computed before this correction, so they use the uncorrected,
			// possibly negative ranges.
			if (maxScrollX < 0)
				maxScrollX = (-maxScrollX / 2);
			if (scrollRange < 0)
				scrollRange = (-scrollRange / 2);
			if (scrollRangeY < 0) {
				scrollRangeY = (-scrollRangeY / 2);
			}
			Game.unloadResource("txt.pak");
			Game.unloadResource("lev.pak");
			Game.unloadResource("obj.pak");

			resetLevel();
		}
		else
		{
			inMenu = false;

			if (currentImage == null) {
				currentImage = Image.createImage("/sp2.png");
			}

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

			if (menuTitles == null) {
				menuTitles = Game.readStringArray(gl);

				// default high scores, increasing towards the top
				menuScores = new int[4];
				// Example: random draws of 40, 25, 30 and 10, taken from index 3 upward, give
				// {105, 95, 65, 40}, highest first as addScore expects.
				for (loopIndex = 3; loopIndex >= 0; loopIndex--) {
					if (loopIndex == 3)
						menuScores[loopIndex] = Enemy.randomInt(100);
					else
						menuScores[loopIndex] = (menuScores[(loopIndex + 1)] + Enemy.randomInt(50));
				}
			}
			else {
				Game.readStringArray(gl);
			}

			loadProgress = 35;

			menus = new FormWidget[7];

			String[][] menuItems = { { "新游戏", "选项", "帮助", "高分榜", "关于", "退出" }, { "音乐", "音效" }, { "《兵临城下》", "是一款第一人", "称射击游戏", "瞄准敌人尽情", "宣泄吧。", "", "规则：", "游戏有两种模", "式，限时模式", "和对抗模式", "选择限时模式", "则游戏会在4", "分钟的倒计时", "状态下，玩家", "应该在这有限", "的时间内尽可", "能多的杀死敌", "人，屏幕上的", "敌人对玩家不", "会造成伤害。", "选择对抗模式", "则不会有时间", "的限制，但是", "屏幕会出现玩", "家的血条，屏", "幕上出现的敌", "人会对玩家造", "成伤害，当血", "条为空时游戏", "即告结束，因", "此应尽可能快", "的杀死屏幕上", "出现的敌人。", "", "控制：", "1-左上移动", "4,左方向-左移", "3-右上移动", "7-左下移动", "6,右方向-右移", "9-右下移动", "2,上方向-上移", "8,下方向-下移", "5,确定键-射击", "*键-上子弹", "0-切换瞄准模式", "左键-主菜单", "", "客服：", "support@publisher.example", "000-00000000" }, new String[0], { "兵临城下", "版本：1.0", "发行:", "示例公司", "制作:EXAMPLE STUDIO", "***" }, new String[] { "限时模式", "对抗模式" }, { "工厂", "工厂", "废墟", "基地", "山脉" } };

			for (int i = 0; i < 7; i++) {
				Game.readStringArray(gl);

				String[] str = menuItems[i];
				if (i == 6)
				{
					loopIndex = 0;
				}

				// Arguments are evaluated left to right, so the first readInt is the menu type and
				// the second is the value passed fourth. Menus 1 to 5 take their title from the
				// main menu items, so menus[0] must be built before them.
				menus[i] = new FormWidget(gl.readInt(), i == 6 ? str.length - 1 : str.length, i == 0 ? "" : i == 6 ? "" : menus[0].items[(altMenuLayout ? i + 1 : i)], gl.readInt(), font, bgLight, buttonText2Color, menuColor, buttonColor);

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
					menus[i].addItem(str[(j++)]);
				}
				menus[i].layout();
				menus[i].listener = Game.canvas;

				menus[i].showSoftKeys = false;
			}

			menuIndex = 0;

			menus[5].title = "游戏模式";

			menus[6].grid = new AnimatedSprite(GameCanvas.findSpriteSet((short)100), 80, 60);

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

			menus[1].checked[0] = musicOn;
			menus[1].checked[1] = soundOn;

			if (menus[1].checked.length == 3) {
				menus[1].checked[2] = vibrateOn;
			}

			menus[3].setItemCount(4);

			menuSize = (byte)menuTitles.length;
			for (int i = 0; i < menuSize; i++) {
				// Only positive scores are listed.
				if (menuScores[i] > 0) {
					menus[3].addItem(menuTitles[i] + " - " + menuScores[i]);
				}
			}
			menus[3].layout();

			loadProgress = 90;

			// If the splash has not finished, it keeps running.
			state = state != STATE_UNITS ? STATE_MENU : state;
			menuIndex = 0;
		}
	}

	static void resetPauseMenu() {
		// The selection is reset and the form emptied before the three items are re-added, so
		// repeated pauses never duplicate them.
		pauseMenu.selected = 0;
		pauseMenu.count = 0;

		pauseMenu.addItem(menuTitles2[1]);
		pauseMenu.addItem(menuTitles2[2]);
		pauseMenu.addItem(menuTitles2[3]);

		pauseMenu.layout();
	}

	static void buildStatsMenu()
	{
		// Setting count to 0 empties the form so the rows can be rebuilt on every game over.
		gameOverMenu.count = 0;
		gameOverMenu.addItem(statsLabels[17]);
		gameOverMenu.addItem(statsLabels[0] + GameScreen.score);
		gameOverMenu.addItem(statsLabels[1] + formatTime(gameStartTime - elapsedStartMs));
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
			// Example: 30 in statCounts[15] against 120 shots gives 25%. The line is left out when
			// nothing was fired.
			s = s * 100 / statCounts[12];
			gameOverMenu.addItem(statsLabels[15] + s + "%");
		}
	}

	/**
	 * With skipLoad set, only the image is dropped. Otherwise level objects are released, and
	 * errors are printed without stopping the unload. Either way the collector runs and the thread
	 * then sleeps 200 ms.
	 */
	static void unloadResources() throws Exception
	{
		if (skipLoad) {
			currentImage = null;
		}
		else {
			try {
				player.release();
				player = null;
				renderQueue.clear();
				renderQueue = null;

				loadProgress = 10;

				if (bullets != null)
				{
					for (int i = 0; i < bullets.length; i++) {
						bullets[i].release();
						bullets[i] = null;
					}
					bullets = null;
				}

				loadProgress = 20;

				if (enemies != null)
				{
					for (int i = 0; i < enemies.length; i++) {
						enemies[i].release();
						enemies[i] = null;
					}
					enemies = null;
				}

				loadProgress = 30;

				if (tiles != null)
				{
					for (int i = 0; i < tiles.length; i++) {
						tiles[i].release();
						tiles[i] = null;
					}
					tiles = null;
				}

				loadProgress = 40;

				if (platforms != null)
				{
					for (int i = 0; i < platforms.length; i++) {
						platforms[i].release();
						platforms[i] = null;
					}
					platforms = null;
				}

				if (bgTileSetE != null)
				{
					bgTileSetE.release();
					bgTileSetE = null;
				}

				if (bgTileSetD != null)
				{
					bgTileSetD.release();
					bgTileSetD = null;
				}

				if (bgTileSetA != null)
				{
					bgTileSetA.release();
					bgTileSetA = null;
				}

				if (bgTileSetB != null)
				{
					bgTileSetB.release();
					bgTileSetB = null;
				}

				if (bgTileSetC != null)
				{
					bgTileSetC.release();
					bgTileSetC = null;
				}

				loadProgress = 50;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.gc();

		Thread.sleep(200L);

		loadProgress = 33;
	}

	public void commandAction(Command c, Displayable d)
	{
		try
		{
			switch (state) {
			case STATE_MENU:
				switch (menuIndex) {
				case 0:
					if (c.getCommandType() != Command.BACK) {
						// Without altMenuLayout the selection is shifted by one. Selection 0 then
						// opens level selection, the last item shows the credits, and cmd 2 to 5
						// open menus 1 to 4.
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
					menuIndex = 0;
					break;
				case 5:
					if ((c.getCommandType() != Command.BACK) && (Game.started))
					{
						// The flow is main menu, level menu (6), mode menu (5), then the game.
						// menuChoice is the selected mode, read by resetLevel.
						menuChoice = menus[menuIndex].selected;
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
						// The selected level index becomes the lev.pak entry that loadResources
						// reads.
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
					// Shifting both timestamps by the paused time keeps the pause out of the
					// timers. Example: a 5000 ms pause adds 5000 to each.
					elapsedStartMs += GameCanvas.lastFrameTime - keyPressTime;
					gameStartTime += GameCanvas.lastFrameTime - keyPressTime;

					state = STATE_GAME;
					syncState();
				}
				else {
					switch (pauseMenu.selected) {
					case 0:
						elapsedStartMs += GameCanvas.lastFrameTime - keyPressTime;
						gameStartTime += GameCanvas.lastFrameTime - keyPressTime;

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
				// BACK leaves without saving, while OK stores the name and opens the score table.
				// Every command type then restarts through Game.startGame(true).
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
		return (flagBits & flag) != 0;
	}

	static void setFlags(int set, int clear)
	{
		// Bits are cleared before they are set, so a bit named in both ends up set. Example: flags
		// 0110 with set 1 and clear 2 become 0101.
		flagBits &= ~clear;
		flagBits |= set;
	}

	static void loadConfig()
	{
		try {
			// Record layout: three booleans (sound, vibration, music), then four pairs of a UTF
			// name and an int score, in the order saveConfig writes them.
			DataInputStream dis = Game.openRecordStream(Config.CONFIG_STORE);

			soundOn = dis.readBoolean();
			vibrateOn = dis.readBoolean();
			musicOn = dis.readBoolean();

			menuTitles = new String[4];
			menuScores = new int[4];

			for (int i = 0; i < 4; i++)
			{
				menuTitles[i] = dis.readUTF();
				menuScores[i] = dis.readInt();
			}
		}
		catch (Exception e) {
			// Any read failure, including a missing record, turns all outputs on and leaves the
			// tables null. The menu branch of loadResources then builds default scores.
			musicOn = true;
			vibrateOn = true;
			soundOn = true;
			menuTitles = null;
			menuScores = null;
		}
	}

	static void saveConfig()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(soundOn);
			dos.writeBoolean(vibrateOn);
			dos.writeBoolean(musicOn);

			// Saving needs menuTitles and menuScores with four entries each. Otherwise the
			// exception is swallowed and nothing is saved.
			for (int i = 0; i < 4; i++)
			{
				dos.writeUTF(menuTitles[i]);
				dos.writeInt(menuScores[i]);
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
		// The comparison is strict, so a tie goes below the existing entry. Example: {500, 300,
		// 200, 100} with 250 becomes {500, 300, 250, 200}, and the last entry drops off.
		// System.arraycopy copies overlapping ranges as if through a temporary array.
		for (int i = 0; i < 4; i++)
			if (score > menuScores[i]) {
				System.arraycopy(menuScores, i, menuScores, i + 1, 3 - i);

				System.arraycopy(menuTitles, i, menuTitles, i + 1, 3 - i);

				menuTitles[i] = name;
				menuScores[i] = score;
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

	static String formatTime(long mss)
	{
		// m first holds whole seconds and s whole minutes. Example: 95000 ms gives "01:35", and
		// 3725000 ms is 62 minutes, shown as "1:02:05".
		int m = (int)(mss / 1000L);
		int s = m / 60;
		m %= 60;

		if (s < 60) {
			return (s < 10 ? "0" : "") + s + ":" + (m < 10 ? "0" : "") + m;
		}

		int h = s / 60;
		s %= 60;

		return h + ":" + (s < 10 ? "0" : "") + s + ":" + (m < 10 ? "0" : "") + m;
	}
}
