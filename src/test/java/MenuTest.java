/*
 * Starts the game from the splash screen and steers it with key presses to check the main menu,
 * options, help, about, the high-score list and exit. Menu state is read from GameScreen2.menus by
 * index: 0 main, 1 options, 2 help, 3 high scores and 4 about. Several tests exit and call
 * phone.restart, so they can check that options and scores saved at exit are read back at the next
 * start.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 1 to 5 and 14: splash, main menu, options, help, about, high scores and exit. */
public class MenuTest extends PhoneTest {
	boolean musicPlays() throws Exception {
		Object sound = phone.get("GameCanvas", "currentSound");
		// Music counts as playing only when the current sound is sound 0 and that sound is
		// playing.
		return sound == phone.get("GameCanvas", "sounds.0") && (Boolean) phone.get(sound, "playing");
	}

	@Test
	public void splashImagesThenMainMenuWithTitleMusic() throws Exception {
		assertEquals(0, phone.num("GameScreen2", "state"));
		// The splash moves to its second image within 2.5 s while the state stays 0.
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "imageIndex") == 1, 2500));
		assertEquals(0, phone.num("GameScreen2", "state"));
		phone.toMainMenu();
		assertEquals(6, phone.num("GameScreen2", "menus.0.count"));
		assertTrue(musicPlays());
	}

	@Test
	public void anyKeySkipsTheSplash() throws Exception {
		phone.press(Phone.RIGHT);
		// Any key during the splash jumps to state 2 with imageIndex 2.
		assertTrue(phone.waitFor(() -> phone.num("GameScreen2", "state") == 2, 1000));
		assertEquals(2, phone.num("GameScreen2", "imageIndex"));
	}

	@Test
	public void mainMenuWrapsOpensAndGoesBack() throws Exception {
		phone.toMainMenu();
		phone.press(Phone.UP);
		// UP from the first of six items wraps to the last (5).
		assertEquals(5, phone.num("GameScreen2", "menus.0.selected"));
		// The highlight of the last item reaches the bottom of the frame that layout sized.
		Object menu = phone.get("GameScreen2", "menus.0");
		Image image = Image.createImage(176, 208);
		phone.call(menu, "paint", image.getGraphics());
		int[] pixel = new int[1];
		// The point checked is one pixel inside the left edge and two above the bottom of the
		// frame layout sized. The highlight of the last item must cover it.
		image.getRGB(pixel, 0, 1, (int) phone.num(menu, "x") + 1, (int) (phone.num(menu, "y") + phone.num(menu, "h")) - 2, 1, 1);
		assertEquals(phone.num(menu, "selectColor"), pixel[0] & 0xffffff);
		phone.press(Phone.DOWN, Phone.DOWN);
		// Two DOWN presses wrap from 5 through 0 to 1.
		assertEquals(1, phone.num("GameScreen2", "menus.0.selected"));
		phone.press(Phone.SELECT);
		assertEquals(1, phone.num("GameScreen2", "menuIndex"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, phone.num("GameScreen2", "menuIndex"));
		phone.press(Phone.RIGHT_SOFT);
		// RIGHT_SOFT on the main menu leaves it where it is.
		assertEquals(0, phone.num("GameScreen2", "menuIndex"));
	}

	@Test
	public void optionsAreAppliedOnBackSavedAtExitAndReadAtNextStart() throws Exception {
		phone.toMainMenu();
		// This opens options and toggles the first two entries. musicOn is still true afterwards,
		// because changes are applied only on going back.
		phone.press(Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertEquals(true, phone.get("GameScreen2", "musicOn"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(false, phone.get("GameScreen2", "musicOn"));
		assertEquals(false, phone.get("GameScreen2", "soundOn"));
		assertFalse(musicPlays());
		// From item 1, two UP presses wrap to the last item, exit.
		phone.press(Phone.UP, Phone.UP, Phone.SELECT);
		assertTrue(phone.waitFor(() -> phone.get("Game", "instance") == null, 10000));
		phone.restart();
		phone.toMainMenu();
		assertEquals(false, phone.get("GameScreen2", "musicOn"));
		assertEquals(false, phone.get("GameScreen2", "soundOn"));
		// The options menu's first checkbox comes back unchecked after the restart.
		assertEquals(false, phone.get("GameScreen2", "menus.1.checked.0"));
		assertFalse(musicPlays());
	}

	@Test
	public void helpAndAboutScroll() throws Exception {
		phone.toMainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(2, phone.num("GameScreen2", "menuIndex"));
		phone.press(Phone.UP);
		// UP on the first help line does not wrap.
		assertEquals(0, phone.num("GameScreen2", "menus.2.selected"));
		phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals(2, phone.num("GameScreen2", "menus.2.first"));
		// Sixty presses must stop scrolling at count − visibleRows, where the last line is in
		// view.
		for (int i = 0; i < 60; i++) phone.press(Phone.DOWN);
		long last = phone.num("GameScreen2", "menus.2.count") - phone.num("GameScreen2", "menus.2.visibleRows");
		assertEquals(last, phone.num("GameScreen2", "menus.2.first"));
		// Back on the main menu, the selection is still 2, so two DOWN presses reach about (menu
		// 4).
		phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(4, phone.num("GameScreen2", "menuIndex"));
		assertEquals(6, phone.num("GameScreen2", "menus.4.count"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, phone.num("GameScreen2", "menuIndex"));
	}

	@Test
	public void highScoresAreListedHighestFirst() throws Exception {
		phone.toMainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(3, phone.num("GameScreen2", "menuIndex"));
		int[] scores = (int[]) phone.get("GameScreen2", "highScores");
		// Only positive scores are listed.
		assertEquals(java.util.Arrays.stream(scores).filter(s -> s > 0).count(), phone.num("GameScreen2", "menus.3.count"));
		int previous = Integer.MAX_VALUE;
		for (int i = 0; i < phone.num("GameScreen2", "menus.3.count"); i++) {
			String item = (String) phone.get("GameScreen2", "menus.3.items." + i);
			assertEquals(phone.get("GameScreen2", "highScoreNames." + i) + " - " + scores[i], item);
			// The list must never increase from one entry to the next.
			assertTrue(item + " after " + previous, scores[i] <= previous);
			previous = scores[i];
		}
	}

	@Test
	public void exitShowsTheCreditsThenSavesAndEnds() throws Exception {
		phone.toMainMenu();
		// The names array is kept by reference and the scores by copy. Both are compared with what
		// the restarted game loads.
		Object titles = phone.get("GameScreen2", "highScoreNames");
		int[] scores = ((int[]) phone.get("GameScreen2", "highScores")).clone();
		phone.press(Phone.UP, Phone.SELECT);
		assertEquals(7, phone.num("GameScreen2", "state"));
		assertTrue(phone.waitFor(() -> phone.get("Game", "instance") == null, 10000));
		// After exit the fade counter is back at 0 and the cached sprite sets are dropped.
		assertEquals(0, phone.num("Game", "canvas.fadeCounter"));
		assertNull(phone.get("GameCanvas", "spriteSets"));
		phone.restart();
		phone.toMainMenu();
		assertArrayEquals((Object[]) titles, (Object[]) phone.get("GameScreen2", "highScoreNames"));
		assertArrayEquals(scores, (int[]) phone.get("GameScreen2", "highScores"));
	}
}
