/*
 * Drives the running game through the phone harness to check a level's setup, aiming, shooting,
 * enemy behaviour, the HUD, the end of a game, pause, statistics and the high-score table. The
 * small helpers read and write GameScreen2 and GameScreen fields by path strings. Tests that need
 * exact geometry first pause, then empty the field with quiet, pin one enemy with target and place
 * the cross-hair with aim. Only then do they resume and fire, so only the pinned enemy can react.
 * The time-mode tests start with phone.play(…, 0) and the battle tests with phone.play(…, 1).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 6 to 13: a level, aiming, shooting, enemies, HUD and end, pause, statistics, high score. */
public class GameTest extends PhoneTest {
	/**
	 * The tests rely on these state values: 1 while loading, 3 in play, 4 paused, 5 game over, 6
	 * name entry and 7 exiting.
	 */
	long state() throws Exception {
		return phone.num("GameScreen2", "state");
	}

	void pause() throws Exception {
		// The assertion makes sure the game is frozen before callers start writing fields that the
		// game loop would otherwise overwrite.
		phone.press(Phone.LEFT_SOFT);
		assertEquals(4, state());
	}

	/** While paused: every enemy leaves and none comes back. */
	void quiet() throws Exception {
		// The kind names must match GameScreen2's enemy array fields. A Long.MAX_VALUE idleUntil
		// is a time no clock reaches.
		for (String kind : new String[] {"paratroopers", "cars", "walkers", "popUps"}) {
			for (Object enemy : (Object[]) phone.get("GameScreen2", kind)) {
				phone.set(enemy, "state", 0);
				phone.set(enemy, "idleUntil", Long.MAX_VALUE);
			}
		}
	}

	/** While paused: one enemy in a state at a place, thinking no more, so it stays there. */
	Object target(String kind, int state, long x, long y) throws Exception {
		// This always takes slot 0 of the kind, so a second target of the same kind in one test
		// would move the same enemy.
		Object enemy = phone.get("GameScreen2", kind + ".0");
		phone.set(enemy, "state", state);
		phone.set(enemy, "posX", (int) x);
		phone.set(enemy, "posY", (int) y);
		// Without this, the enemy's next think would change its state or position as soon as the
		// game resumes.
		phone.set(enemy, "nextThinkTime", Long.MAX_VALUE);
		return enemy;
	}

	/**
	 * The cross-hair position is in map pixels and is not clamped here; only the player's update
	 * clamps it, as the aiming test shows.
	 */
	void aim(long x, long y) throws Exception {
		phone.set(phone.get("GameScreen2", "player"), "posX", (int) x);
		phone.set(phone.get("GameScreen2", "player"), "posY", (int) y);
	}

	/**
	 * What each index counts is fixed only by the tests that assert it: 2, 3, 4, 5, 9 and 10 rise
	 * on particular hits, 12 and 15 follow the shots, 13 follows attacks and 14 the energy lost.
	 */
	long stat(int i) throws Exception {
		return phone.num("GameScreen2", "statCounts." + i);
	}

	/**
	 * The score lives on GameScreen, unlike most of the game state, which is on GameScreen2.
	 */
	long score() throws Exception {
		return phone.num("GameScreen", "score");
	}

	@Test
	public void levelGridThenModeThenLoadingThenTheLevel() throws Exception {
		phone.toMainMenu();
		// SELECT on the first main-menu item opens menu 6, the level grid.
		phone.press(Phone.SELECT);
		assertEquals(6, phone.num("GameScreen2", "menuIndex"));
		// RIGHT then DOWN takes the grid selection from 0 to 3.
		phone.press(Phone.RIGHT, Phone.DOWN);
		assertEquals(3, phone.num("GameScreen2", "menus.6.selected"));
		// LEFT and UP return the selection to 0 before RIGHT_SOFT goes back to the main menu
		// (index 0).
		phone.press(Phone.LEFT, Phone.UP, Phone.RIGHT_SOFT);
		assertEquals(0, phone.num("GameScreen2", "menuIndex"));
		// Re-entering the grid and moving DOWN selects level file 2. Choosing it opens menu 5, the
		// mode choice.
		phone.press(Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertEquals(2, phone.num("GameScreen2", "levelFile"));
		assertEquals(5, phone.num("GameScreen2", "menuIndex"));
		phone.press(Phone.LEFT);
		assertEquals(1, phone.num("GameScreen2", "menus.5.selected"));
		phone.press(Phone.SELECT);
		// Loading (state 1) must appear within a second, and play (state 3) within ten seconds.
		assertTrue(phone.waitFor(() -> state() == 1, 1000));
		assertTrue(phone.waitFor(() -> state() == 3, 10000));
		assertEquals(1, phone.num("GameScreen2", "gameMode"));
		// A new level starts with full energy.
		assertEquals(phone.num("GameScreen2", "maxEnergy"), phone.num("GameScreen", "energy"));
		// 384 is also the first short of each lev.pak entry read in PackTest.
		assertEquals(384, phone.num("GameScreen2", "mapWidthPx"));
		// assertSame checks that the sky layer uses the cached sprite-set object with id 212, not
		// a copy.
		assertSame(phone.call("GameCanvas", "findSpriteSet", (short) 212), phone.get("GameScreen2", "skyLayer.frame"));
		assertEquals(6, phone.num("GameScreen", "bulletsLeft"));
	}

	@Test
	public void aimMovesFasterOnQuickRepeatsAndStaysInsideTheMap() throws Exception {
		phone.play(0, 0);
		long x = phone.num("GameScreen2", "player.posX");
		// Holding '6' for 200 ms must move the cross-hair right, but by no more than 5 steps of 4
		// pixels.
		phone.key('6', true);
		Thread.sleep(200);
		phone.key('6', false);
		assertTrue(phone.num("GameScreen2", "player.posX") > x);
		assertTrue(phone.num("GameScreen2", "player.posX") <= x + 5 * 4);
		phone.key('1', true);
		// Pressing '1' sets two bits at once (value 5), and releasing it clears them all.
		assertEquals(5, phone.num("GameScreen", "keyBits"));
		phone.key('1', false);
		assertEquals(0, phone.num("GameScreen", "keyBits"));
		phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		// Three quick presses of the same direction count as repeats.
		assertEquals(3, phone.num("GameScreen2", "repeatCount"));
		// Pausing stops the game loop, so update can be called by hand with chosen key bits.
		pause();
		Object player = phone.get("GameScreen2", "player");
		aim(100, 100);
		phone.call("GameScreen", "setKeyBits", 2, 0);
		phone.call(player, "update");
		// With repeatCount 3, one update moves 3 × 4 = 12 pixels: 100 → 112.
		assertEquals(100 + 3 * 4, phone.num(player, "posX"));
		phone.call("GameScreen", "setKeyBits", 8, 2);
		phone.call(player, "update");
		// These bits move the cross-hair down by 4, from 100 to 104.
		assertEquals(104, phone.num(player, "posY"));
		aim(381, 205);
		phone.call("GameScreen", "setKeyBits", 10, 0);
		phone.call(player, "update");
		// 381 + 4 would pass the map edge. It is clamped to 383, the last pixel of the
		// 384-pixel-wide map, and y is clamped to 207 in the same way.
		assertEquals(383, phone.num(player, "posX"));
		assertEquals(207, phone.num(player, "posY"));
		phone.call("GameScreen", "setKeyBits", 5, 10);
		aim(1, 1);
		phone.call(player, "update");
		// Moving up and left from (1, 1) clamps both coordinates at 0.
		assertEquals(0, phone.num(player, "posX"));
		assertEquals(0, phone.num(player, "posY"));
		// The bits are cleared before resuming, so the loop does not keep moving the cross-hair.
		phone.call("GameScreen", "setKeyBits", 0, 5);
		phone.press(Phone.SELECT, Phone.UP);
		// One press after the resume starts the repeat count again at 1.
		assertEquals(1, phone.num("GameScreen2", "repeatCount"));
	}

	@Test
	public void theViewFollowsInThreeCameraModes() throws Exception {
		phone.play(0, 0);
		// Each row pairs a cross-hair x with the scrollOffset expected in camera mode 0, 1 or 2.
		// Pressing '0' moves to the next mode.
		int[][] modes = {{150, 62}, {300, 134}, {150, 81}};
		for (int mode = 0; mode < 3; mode++) {
			aim(modes[mode][0], 100);
			int expected = modes[mode][1];
			assertTrue(phone.waitFor(() -> {
				// Each poll sets needsRedraw again, so the game keeps drawing frames while the
				// offset settles.
				phone.set("GameScreen2", "needsRedraw", true);
				return phone.num("GameScreen2", "scrollOffset") == expected;
			}, 1000));
			long middleX = phone.num("GameScreen2", "middleX");
			// The layers scroll at fixed fractions of scrollOffset, with integer division. For an
			// offset of 62: middle 62 × 97 / 208 = 28, front 62 × 161 / 208 = 47.
			assertEquals(expected * 97 / 208, middleX);
			assertEquals(middleX, phone.num("GameScreen2", "middleLayer.x"));
			assertEquals(expected * 161 / 208, phone.num("GameScreen2", "frontX"));
			phone.press('0');
			assertEquals((mode + 1) % 3, phone.num("GameScreen", "cameraMode"));
		}
	}

	@Test
	public void shotsHitEachKindWithScoreAndStatistics() throws Exception {
		phone.play(0, 0);
		pause();
		quiet();
		// These values are read once while paused; the view cannot scroll until the game resumes.
		long middleX = phone.num("GameScreen2", "middleX"), frontX = phone.num("GameScreen2", "frontX");
		Object para = target("paratroopers", 1, 100, 60);
		// A paratrooper lies in the front layer, so its map x is its layer x plus frontX. The
		// cross-hair aims 6 pixels right and 8 below its corner.
		aim(100 + frontX + 6, 68);
		// SELECT leaves the pause menu, and '5' fires.
		phone.press(Phone.SELECT, '5');
		assertEquals(4, phone.num(para, "state"));
		assertEquals(1, stat(3));
		assertEquals(40, score());
		// Each shot takes one of the six bullets, hit or not.
		assertEquals(5, phone.num("GameScreen", "bulletsLeft"));
		phone.set(para, "state", 1);
		// Aiming 14 pixels higher on the same paratrooper counts in statistic 10 instead of 3. It
		// also switches its effect sprite to the second effect sequence.
		aim(100 + frontX + 6, 54);
		phone.press('5');
		assertEquals(1, stat(10));
		assertSame(phone.get(para, "effectFrames.1"), phone.get(para, "effectSprite.sequence"));
		phone.set(para, "state", 0);

		Object car = target("cars", 1, 100, 0);
		aim(100 + middleX + 10, 12);
		phone.press('5');
		// The first shot on a car sets its first shotState byte to 5, and a second shot sets it
		// back to 0. Each of the two shots counts in its own statistic.
		assertEquals(5, ((byte[]) phone.get(car, "shotState"))[0]);
		assertEquals(1, stat(5));
		phone.press('5');
		assertEquals(0, ((byte[]) phone.get(car, "shotState"))[0]);
		assertEquals(1, stat(9));
		phone.set(car, "state", 0);

		Object walker = target("walkers", 1, 100, 150);
		// Walkers and cars sit in the middle layer, so the aim adds middleX.
		aim(100 + middleX + 8, 162);
		phone.press('5');
		assertEquals(4, phone.num(walker, "state"));
		assertEquals(1, stat(4));
		phone.set(walker, "state", 0);

		Object popup = target("popUps", 2, 100, 72);
		// Pop-ups are aimed at in plain map coordinates, with no layer offset.
		aim(107, 80);
		phone.press('5');
		assertEquals(4, phone.num(popup, "state"));
		assertEquals(1, stat(2));
		// The six hits add up to a score of 150. Statistics 12 and 15 both count the six shots,
		// and the bullets drop from 6 to 0.
		assertEquals(40 + 15 + 15 + 30 + 30 + 20, score());
		assertEquals(6, stat(12));
		assertEquals(6, stat(15));
		assertEquals(0, phone.num("GameScreen", "bulletsLeft"));
	}

	@Test
	public void aStompedWalkerPlaysItsFallThenComesBack() throws Exception {
		phone.play(0, 0);
		pause();
		quiet();
		Object walker = target("walkers", 1, 100, 150);
		aim(100 + phone.num("GameScreen2", "middleX") + 8, 162);
		phone.press(Phone.SELECT, '5');
		assertEquals(4, phone.num(walker, "state"));
		// Letting the walker think again makes it finish its fall. It returns to state 1 at a new
		// x within three seconds.
		phone.set(walker, "nextThinkTime", 0);
		assertTrue(phone.waitFor(() -> phone.num(walker, "state") == 1, 3000));
		assertNotEquals(100, phone.num(walker, "posX"));
	}

	@Test
	public void onlyTheFirstThingIsHitAndNothingWithoutBulletsOrBelowTheLine() throws Exception {
		phone.play(0, 0);
		pause();
		quiet();
		long middleX = phone.num("GameScreen2", "middleX"), frontX = phone.num("GameScreen2", "frontX");
		// Placing the paratrooper at 100 + middleX − frontX in the front layer puts it at the same
		// map x (100 + middleX) as the walker in the middle layer. Both lie under one cross-hair.
		Object para = target("paratroopers", 1, 100 + middleX - frontX, 150);
		Object walker = target("walkers", 1, 100, 150);
		aim(100 + middleX + 8, 158);
		phone.press(Phone.SELECT, '5');
		assertEquals(4, phone.num(para, "state"));
		// Only the first thing in the line of fire is hit; the walker behind it stays in state 1.
		assertEquals(1, phone.num(walker, "state"));
		Object popup = target("popUps", 2, 200, 90);
		aim(207, 100);
		phone.press('5');
		// A pop-up at y 90 is missed when the cross-hair is at y 100, below the line the test name
		// refers to.
		assertEquals(2, phone.num(popup, "state"));
		// These four shots, with the two before, use up all six bullets.
		phone.press('5', '5', '5', '5');
		assertEquals(0, phone.num("GameScreen", "bulletsLeft"));
		aim(207, 92);
		phone.press('5');
		// With no bullets, a shot at a point that hits (y 92) changes nothing.
		assertEquals(2, phone.num(popup, "state"));
		// STAR reloads to six bullets, and the same shot then hits.
		phone.press(Phone.STAR);
		assertEquals(6, phone.num("GameScreen", "bulletsLeft"));
		phone.press('5');
		assertEquals(4, phone.num(popup, "state"));
	}

	@Test
	public void enemiesSpawnMoveAndAttackCostingEnergyInBattle() throws Exception {
		phone.play(1, 1);
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "cars.0.state") == 1, 5000));
		long carX = phone.num("GameScreen2", "cars.0.posX");
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "cars.0.posX") < carX, 1000));
		Thread.sleep(250);
		// Over these waits the car may move at most 4 × (300 / 50 + 1) = 28 pixels.
		assertTrue(carX - phone.num("GameScreen2", "cars.0.posX") <= 4 * (300 / 50 + 1));
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "paratroopers.0.posY") > 0, 3000));
		assertTrue(phone.waitFor(() -> phone.get("GameScreen2", "walkers.0.mainSprite.visible").equals(true), 20000));
		assertTrue(phone.waitFor(() -> phone.num("GameScreen", "energy") < phone.num("GameScreen2", "maxEnergy"), 20000));
		pause();
		// In battle mode, attacks are counted in statistic 13. Statistic 14 tracks exactly the
		// energy lost, and the score stays 0.
		assertTrue(stat(13) > 0);
		assertEquals(phone.num("GameScreen2", "maxEnergy") - phone.num("GameScreen", "energy"), stat(14));
		assertEquals(0, score());
	}

	@Test
	public void theCarStandsStillBetweenItsThinks() throws Exception {
		phone.play(0, 0);
		pause();
		quiet();
		Object car = target("cars", 1, 100, 0);
		phone.press(Phone.SELECT);
		Thread.sleep(300);
		// Resumed for 300 ms with its think time out of reach, the car has not moved.
		assertEquals(100, phone.num(car, "posX"));
		phone.set(car, "nextThinkTime", 0L);
		assertTrue(phone.waitFor(() -> phone.num(car, "posX") < 100, 1000));
	}

	@Test
	public void attacksLeaveTheScoreInTimeModeAndHarderPagesFollowTheScore() throws Exception {
		phone.play(0, 0);
		// Setting a score shows that attacks in time mode leave it as it is.
		phone.set("GameScreen", "score", 50);
		assertTrue(phone.waitFor(() -> stat(13) > 0, 20000));
		pause();
		assertEquals(50, score());
		// In time mode, attacks cost no energy, so statistic 14 stays 0.
		assertEquals(0, stat(14));
		// A score of 600 moves the game to page 2 within a second.
		phone.set("GameScreen", "score", 2 * 300);
		phone.press(Phone.SELECT);
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "page") == 2, 1000));
		phone.set("GameScreen", "score", 0);
		Thread.sleep(100);
		// The page does not fall back when the score drops again.
		assertEquals(2, phone.num("GameScreen2", "page"));
		// Paratrooper slot 5 comes into use on page 2.
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "paratroopers.5.state") != 0, 5000));
	}

	@Test
	public void aHitFromOffScreenShowsTheSideIconAndNoneComesFromOffTheMap() throws Exception {
		phone.play(0, 1);
		phone.set("GameScreen", "score", 2 * 300);
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "page") == 2, 1000));
		pause();
		quiet();
		// The pop-up is placed near the right end of the 384-pixel map and flagged off screen. Its
		// attack must show the right-side icon.
		Object popup = target("popUps", 2, 370, 72);
		phone.set(popup, "waitUntil", Long.MAX_VALUE);
		phone.set(popup, "nextThinkTime", 0);
		phone.set(popup, "onScreen", false);
		phone.press(Phone.SELECT);
		// The icon is shown until a time later than the current frame time. The left icon time
		// stays 0.
		assertTrue(phone.waitFor(() -> phone.num("GameScreen", "rightIconUntil") > phone.num("GameCanvas", "lastFrameTime"), 2000));
		assertEquals(0, phone.num("GameScreen", "leftIconUntil"));
		assertTrue(stat(13) > 0);
		pause();
		quiet();
		long hits = stat(13);
		// x 1000 is outside the 384-pixel map, so this walker must never attack.
		Object walker = target("walkers", 2, 1000, 72);
		phone.set(walker, "waitUntil", Long.MAX_VALUE);
		phone.set(walker, "nextThinkTime", 0L);
		phone.press(Phone.SELECT);
		Thread.sleep(300);
		pause();
		assertEquals(hits, stat(13));
		// The walker is moved to map x 370 in the middle layer, with its cooldown cleared. Now it
		// attacks, and statistic 13 rises.
		phone.set(walker, "posX", 370 - (int) phone.num("GameScreen2", "middleX"));
		phone.set(walker, "cooldownUntil", 0L);
		phone.press(Phone.SELECT);
		assertTrue(phone.waitFor(() -> stat(13) > hits, 1000));
	}

	/**
	 * Paints the player's layer, which holds the HUD, onto a new 176×208 image and returns row y,
	 * so colours can be checked at given x.
	 */
	int[] hud(int y) throws Exception {
		Image image = Image.createImage(176, 208);
		phone.call(phone.get("GameScreen2", "player"), "paint", image.getGraphics());
		int[] row = new int[176];
		image.getRGB(row, 0, 176, 0, y, 176, 1);
		return row;
	}

	@Test
	public void hudShowsBulletsAndTheEnergyBarInBattle() throws Exception {
		phone.play(0, 1);
		pause();
		phone.set("GameScreen", "energy", 50);
		int[] bar = hud(189);
		// At energy 50, the bar reaches x 84 but not x 94.
		assertEquals(0xff6060, bar[4 + 80] & 0xffffff);
		assertNotEquals(0xff6060, bar[4 + 90] & 0xffffff);
		// The bullet icon is at row 195, x 5.
		assertEquals(0xeecc44, hud(195)[5] & 0xffffff);
		phone.set("GameScreen", "bulletsLeft", 0);
		phone.set("GameScreen2", "gameMode", 0);
		// With no bullets left and time mode set, neither the bullet icon nor the energy bar is
		// drawn.
		assertNotEquals(0xeecc44, hud(195)[5] & 0xffffff);
		assertNotEquals(0xff6060, hud(189)[4 + 80] & 0xffffff);
	}

	@Test
	public void timeModeEndsWhenTheTimeIsUp() throws Exception {
		phone.play(0, 0);
		long left = phone.num("GameScreen2", "gameEndTime") - phone.num("GameCanvas", "lastFrameTime");
		// Time mode starts with an end time 240 000 ms ahead, the same value PackTest reads from
		// obj.pak entry 1000. A little may already have passed.
		assertTrue(left > 230000 && left <= 240000);
		long now = phone.num("GameCanvas", "lastFrameTime");
		// Moving the start back 240 s and the end to now ends the game. The time item then reads
		// 04:00.
		phone.set("GameScreen2", "elapsedStartMs", now - 240000);
		phone.set("GameScreen2", "gameEndTime", now);
		assertTrue(phone.waitFor(() -> state() == 5, 1000));
		assertEquals("时间：04:00", phone.get("GameScreen2", "gameOverMenu.items.2"));
	}

	@Test
	public void battleEndsWhenTheEnergyIsGoneWithTheStatistics() throws Exception {
		phone.play(0, 1);
		pause();
		quiet();
		long frontX = phone.num("GameScreen2", "frontX");
		target("paratroopers", 1, 100, 60);
		aim(100 + frontX + 6, 68);
		// SELECT resumes, and two shots are fired, so the statistics have a hit and a shot count
		// to show.
		phone.press(Phone.SELECT, '5', '5');
		// Clearing the score and energy ends the battle without a high score.
		phone.set("GameScreen", "score", 0);
		phone.set("GameScreen", "energy", 0);
		assertTrue(phone.waitFor(() -> state() == 5, 1000));
		// The game-over list has 20 items; the asserts check the score, two hit counts, the shot
		// count and the accuracy.
		assertEquals(20, phone.num("GameScreen2", "gameOverMenu.count"));
		assertEquals("分数：0", phone.get("GameScreen2", "gameOverMenu.items.1"));
		assertEquals("空降伞兵：1", phone.get("GameScreen2", "gameOverMenu.items.5"));
		assertEquals("空降伞兵：1", phone.get("GameScreen2", "gameOverMenu.items.10"));
		assertEquals("子弹数：2", phone.get("GameScreen2", "gameOverMenu.items.16"));
		assertEquals("准确性：100%", phone.get("GameScreen2", "gameOverMenu.items.19"));
		// Scrolling waits until the list has laid out its visible rows.
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "gameOverMenu.visibleRows") > 0, 1000));
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, phone.num("GameScreen2", "gameOverMenu.first"));
		phone.press(Phone.RIGHT_SOFT);
		phone.toMainMenu();
	}

	@Test
	public void pauseIsLeftOutOfTheTimers() throws Exception {
		phone.play(0, 0);
		long end = phone.num("GameScreen2", "gameEndTime");
		pause();
		// The pause menu has three items.
		assertEquals(3, phone.num("GameScreen2", "pauseMenu.count"));
		Thread.sleep(600);
		phone.press(Phone.SELECT);
		assertEquals(3, state());
		// The 600 ms spent paused push the end time back. 550 is allowed for timing slack.
		assertTrue(phone.num("GameScreen2", "gameEndTime") - end >= 550);
		pause();
		// RIGHT_SOFT also leaves the pause menu and resumes play.
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, state());
		pause();
		// Pausing a second time gives the same three items again.
		assertEquals(3, phone.num("GameScreen2", "pauseMenu.count"));
	}

	@Test
	public void pauseLeadsToTheMainMenuAndToExit() throws Exception {
		phone.play(0, 0);
		pause();
		// DOWN then SELECT in the pause menu returns to the main menu.
		phone.press(Phone.DOWN, Phone.SELECT);
		phone.toMainMenu();
		phone.play(3, 1);
		pause();
		// UP then SELECT in the pause menu exits (state 7). The Game instance is then released
		// within ten seconds.
		phone.press(Phone.UP, Phone.SELECT);
		assertEquals(7, state());
		assertTrue(phone.waitFor(() -> phone.get("Game", "instance") == null, 10000));
	}

	@Test
	public void aHighScoreIsEnteredByMultiTapKeptInOrderAndSaved() throws Exception {
		phone.play(0, 1);
		// The table is cloned, so the later assert compares against the old values even if the
		// array is changed in place.
		int[] scores = ((int[]) phone.get("GameScreen2", "highScores")).clone();
		// One more than the second score ranks the new score second.
		phone.set("GameScreen", "score", scores[1] + 1);
		phone.set("GameScreen", "energy", 0);
		assertTrue(phone.waitFor(() -> state() == 5, 1000));
		// RIGHT_SOFT on the game-over screen opens name entry (state 6).
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(6, state());
		phone.press('2', '2', '3');
		// The 1100 ms wait lets the next '3' start a new letter instead of cycling the one before.
		Thread.sleep(1100);
		phone.press('3', Phone.POUND, '4', '4', '4', '4', Phone.CLEAR, '7');
		// The expected name shows that the letters after POUND come out in upper case. CLEAR
		// removes the letter built by the '4' taps.
		assertEquals("bdDP", phone.get("GameScreen2", "nameEntryMenu.items.0"));
		phone.press(Phone.SELECT);
		phone.toMainMenu();
		// The new score goes in at index 1, the lower scores shift down, and the last one drops
		// out.
		assertArrayEquals(new int[] {scores[0], scores[1] + 1, scores[1], scores[2]}, (int[]) phone.get("GameScreen2", "highScores"));
		assertEquals("bdDP - " + (scores[1] + 1), phone.get("GameScreen2", "menus.3.items.1"));
		phone.press(Phone.UP, Phone.SELECT);
		assertTrue(phone.waitFor(() -> phone.get("Game", "instance") == null, 10000));
		// The name must come back after a restart, so it was saved on exit.
		phone.restart();
		phone.toMainMenu();
		assertEquals("bdDP", phone.get("GameScreen2", "highScoreNames.1"));
	}

	@Test
	public void aNameHoldsFifteenCharactersAndCyclesOnQuickRepeats() throws Exception {
		phone.play(0, 0);
		Object entry = phone.get("GameScreen2", "nameEntryMenu");
		String name = "";
		// Codes 50 and 51 are '2' and '3'. Alternating keys gives a new letter each time, but 16
		// calls leave only 15 letters, as the name holds no more.
		for (int i = 0; i < 16; i++) name = (String) phone.call(entry, "appendChar", name, 50 + i % 2);
		assertEquals("adadadadadadada", name);
		name = (String) phone.call(entry, "appendChar", name, 50 + 15 % 2);
		// With the name full, another quick '3' changes the last letter to e instead of adding
		// one.
		assertEquals("adadadadadadade", name);
	}
}
