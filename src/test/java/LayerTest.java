/*
 * Builds layers and sprites directly and paints them onto an offscreen 176×208 image. Pixels are
 * then read back to check drawing order, clipping, tile placement, frame sequences, hitboxes and
 * animation playback. frames fills in a FrameSet of solid-colour frames, sprite wraps it in an 8×8
 * AnimatedSprite at a position, and paint calls a layer's paint with a Graphics (optionally
 * translated) followed by any extra arguments. A new mutable MIDP image starts white, so WHITE
 * means nothing was drawn there.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 16: layers and sprites, as the game's callers use them. */
public class LayerTest extends PhoneTest {
	/**
	 * The colours have no alpha, which matches pixel's masking of the alpha byte.
	 */
	static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, WHITE = 0xffffff;
	/** A FrameSet of plain frames side by side, one colour a frame. */
	Object frames(int w, int h, int... colours) throws Exception {
		Object set = phone.make("FrameSet");
		Image[] images = new Image[colours.length];
		for (int i = 0; i < images.length; i++) {
			images[i] = Image.createImage(w, h);
			Graphics g = images[i].getGraphics();
			g.setColor(colours[i]);
			g.fillRect(0, 0, w, h);
		}
		phone.set(set, "frames", images);
		// fullWidth is the width of all frames laid side by side.
		phone.set(set, "fullWidth", w * colours.length);
		phone.set(set, "fullHeight", h);
		return set;
	}

	Object sprite(int x, int y, int... colours) throws Exception {
		Object sprite = phone.make("AnimatedSprite", frames(8, 8, colours), 8, 8);
		phone.call(sprite, "setPosition", x, y);
		return sprite;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	Image paint(Object layer, int translateX, Object... args) throws Exception {
		Image image = Image.createImage(176, 208);
		Graphics g = image.getGraphics();
		// Translating the Graphics checks that layers honour a moved origin.
		g.translate(translateX, 0);
		Object[] all = new Object[args.length + 1];
		all[0] = g;
		System.arraycopy(args, 0, all, 1, args.length);
		phone.call(layer, "paint", all);
		return image;
	}

	@Test
	public void layerStackPaintsInOrderInsideItsWindow() throws Exception {
		Object red = sprite(60, 20, RED), blue = sprite(60, 20, BLUE);
		Object stack = phone.make("LayerStack");
		phone.call(stack, "add", red);
		phone.call(stack, "add", blue);
		// The window starts at x 50, so a sprite at x 60 is drawn at 10–17. Pixel 12 lands on it,
		// while pixel 62 is outside.
		phone.call(stack, "setBounds", 50, 0, 176, 208);
		assertEquals(2, phone.call(stack, "getSize"));
		assertSame(blue, phone.call(stack, "get", 1));
		// Layers paint in list order, so blue, added last, covers red.
		assertEquals(BLUE, pixel(paint(stack, 0, 0, 0), 12, 22));
		assertEquals(WHITE, pixel(paint(stack, 0, 0, 0), 62, 22));
		// Inserting red again moves it above blue rather than adding a second entry; the size
		// stays 2.
		phone.call(stack, "insert", red, 1);
		assertEquals(2, phone.call(stack, "getSize"));
		assertEquals(RED, pixel(paint(stack, 0, 0, 0), 12, 22));
		// An invisible layer is skipped and blue shows again.
		phone.call(red, "setVisible", false);
		assertEquals(BLUE, pixel(paint(stack, 0, 0, 0), 12, 22));
		phone.call(stack, "remove", blue);
		assertEquals(1, phone.call(stack, "getSize"));
		assertEquals(WHITE, pixel(paint(stack, 0, 0, 0), 12, 22));
		phone.call(stack, "add", blue);
		// A 16-pixel-wide window clips the sprite at 10–17, so pixel 17, although inside the
		// sprite, stays white.
		phone.call(stack, "setBounds", 50, 0, 16, 208);
		Image clipped = paint(stack, 0, 0, 0);
		assertEquals(BLUE, pixel(clipped, 15, 22));
		assertEquals(WHITE, pixel(clipped, 17, 22));
	}

	@Test
	public void tileMapPaintsItsTilesAndRendersToAnImage() throws Exception {
		// The map has 4 columns and 3 rows of 16×16 tiles. Tile value 1 draws the first frame
		// (red), 2 the second (green), and unset tiles draw nothing.
		Object map = phone.make("TileMap", 4, 3, frames(16, 16, RED, GREEN), 16, 16);
		phone.call(map, "setTile", 1, 0, 1);
		phone.call(map, "setTile", 2, 2, 2);
		assertEquals(2, phone.call(map, "getTile", 2, 2));
		assertEquals(64, phone.call(map, "getWidth"));
		phone.call(map, "setPosition", 10, 20);
		Image image = paint(map, 0);
		// At position (10, 20), tile column 1, row 0 covers x 26–41 and y 20–35. Tile (2, 2)
		// covers x 42–57 and y 52–67.
		assertEquals(RED, pixel(image, 27, 21));
		assertEquals(GREEN, pixel(image, 43, 53));
		assertEquals(WHITE, pixel(image, 11, 21));
		image = paint(map, -20);
		// Translating by −20 moves the red tile to x 6–21.
		assertEquals(RED, pixel(image, 7, 21));
		assertEquals(WHITE, pixel(image, 27, 21));
		// renderToImage draws the whole map from its own origin, ignoring setPosition, and fills
		// empty tiles with fillColor.
		phone.set(map, "fillColor", BLUE);
		Image whole = ((Image[]) phone.get(phone.call(map, "renderToImage"), "frames"))[0];
		assertEquals(64, whole.getWidth());
		assertEquals(RED, pixel(whole, 17, 1));
		assertEquals(GREEN, pixel(whole, 33, 33));
		assertEquals(BLUE, pixel(whole, 1, 1));
	}

	@Test
	public void spriteFramesSequencesAndCollisions() throws Exception {
		Object a = sprite(0, 0, RED, GREEN, BLUE);
		Image[] images = (Image[]) phone.get(a, "frames");
		phone.call(a, "nextFrame");
		phone.call(a, "nextFrame");
		assertSame(images[2], phone.get(a, "currentImage"));
		phone.call(a, "nextFrame");
		// nextFrame wraps from the last frame back to the first.
		assertSame(images[0], phone.get(a, "currentImage"));
		phone.call(a, "setSequence", new int[] {2, 1});
		// setSequence shows its first entry at once. Two more steps wrap the two-entry sequence
		// back to frame 2.
		assertSame(images[2], phone.get(a, "currentImage"));
		phone.call(a, "nextFrame");
		phone.call(a, "nextFrame");
		assertSame(images[2], phone.get(a, "currentImage"));
		phone.call(a, "setSequence", (Object) null);
		phone.call(a, "setFrame", 1);
		assertSame(images[1], phone.get(a, "currentImage"));

		Object b = sprite(4, 4, RED);
		// b at (4, 4) overlaps a's 0–7 square. At (8, 0) it only touches the edge, and that does
		// not count.
		assertEquals(true, phone.call(a, "collidesWith", b, true));
		phone.call(b, "setPosition", 8, 0);
		assertEquals(false, phone.call(a, "collidesWith", b, true));
		// The hitbox shrinks a to pixels 2–5 in each direction. b at (5, 5) overlaps one pixel,
		// and b at (6, 6) none.
		phone.call(a, "setHitbox", 2, 2, 4, 4);
		phone.call(b, "setPosition", 5, 5);
		assertEquals(true, phone.call(a, "collidesWith", b, true));
		phone.call(b, "setVisible", false);
		// An invisible sprite never collides.
		assertEquals(false, phone.call(a, "collidesWith", b, true));
		phone.call(b, "setPosition", 6, 6);
		phone.call(b, "setVisible", true);
		assertEquals(false, phone.call(a, "collidesWith", b, true));

		Object map = phone.make("TileMap", 4, 4, frames(16, 16, RED), 16, 16);
		phone.call(map, "setTile", 2, 1, 1);
		phone.call(a, "setPosition", 31, 15);
		// a's hitbox at (33–36, 17–20) falls in tile column 2, row 1, the only tile set. The
		// collision column and row report that tile.
		assertEquals(true, phone.call(a, "collidesWithMap", map, true));
		assertEquals(2, phone.call(a, "getCollisionColumn"));
		assertEquals(1, phone.call(a, "getCollisionRow"));
		phone.call(a, "setPosition", 10, 10);
		// At (10, 10) the hitbox falls in an empty tile. At (60, 60) it falls in tile (3, 3),
		// which counts only after it is set.
		assertEquals(false, phone.call(a, "collidesWithMap", map, true));
		phone.call(a, "setPosition", 60, 60);
		assertEquals(false, phone.call(a, "collidesWithMap", map, true));
		phone.call(map, "setTile", 3, 3, 1);
		assertEquals(true, phone.call(a, "collidesWithMap", map, true));
		assertEquals(3, phone.call(a, "getCollisionColumn"));
	}

	@Test
	public void animationLoadsPlacesAndAdvances() throws Exception {
		// two frames of two sprites of set 350 (four 16x16 frames, so each sprite is 32 wide)
		byte[] data = {2, 2, 1, 94, 1, 94, 0, 0, 4, -4, 1, 2, 3, 4};
		Object animation = phone.make("Animation");
		phone.call(animation, "load", new DataInputStream(new ByteArrayInputStream(data)));
		Object first = phone.get(animation, "sprites.0"), second = phone.get(animation, "sprites.1");
		assertEquals(32, phone.call(first, "getFrameWidth"));
		// The sprites stay invisible until the animation is given a position.
		assertEquals(false, phone.call(first, "isVisible"));
		phone.call(animation, "setPosition", 100, 50);
		assertEquals(true, phone.call(second, "isVisible"));
		phone.call(animation, "advance", 10);
		assertEquals(100 - 16 + 10, phone.call(first, "getX"));
		assertEquals(100 + 4 - 16 + 10, phone.call(second, "getX"));
		assertEquals(50 - 4 - 8, phone.call(second, "getY"));
		phone.call(animation, "advance", 0);
		assertEquals(100 - 16 + 1, phone.call(first, "getX"));
		assertEquals(50 - 8 + 2, phone.call(first, "getY"));
		// After its last frame the animation stops playing and hides the second sprite.
		assertEquals(false, phone.get(animation, "playing"));
		assertEquals(false, phone.call(second, "isVisible"));
	}
}
