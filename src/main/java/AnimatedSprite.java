/*
 * Picks one image of a FrameSet at a time, in array order or through an index sequence, and tests
 * its hitbox against a TileMap's non-zero tiles or another sprite's hitbox. setFrame, nextFrame
 * and setSequence settle frameIndex and then refresh currentImage, which paint draws at x, y. A
 * true map test leaves the hit tile in collisionRow and collisionCol.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite drawn from a FrameSet's images, with a hitbox that starts at (0, 0) with size frameWidth
 * by frameHeight. The static fields are scratch space shared by all instances, so collision checks
 * must not run on two threads at once.
 */
public class AnimatedSprite extends Layer {
	
	int[] sequence;
	boolean sequenced = false;
	int sequenceIndex;
	/**
	 * collidesWith stores left and top edges in these despite their names: the other sprite's go
	 * in otherRight and otherBottom, and this sprite's go in otherLeft and otherTop.
	 */
	static int otherLeft;
	static int otherTop;
	static int otherRight;
	static int otherBottom;
	static int tileWidth;
	static int tileHeight;
	static int thisLeft;
	static int thisTop;
	static int thisRight;
	static int thisBottom;
	static int startCol;
	static int startRow;
	static int endCol;
	static int endRow;
	static int row;
	static int col;
	int hitOffsetX;
	int hitOffsetY;
	int hitWidth;
	int hitHeight;
	int frameWidth;
	int frameHeight;
	/**
	 * This is the FrameSet's own array, not a copy, so FrameSet.clear empties it too.
	 */
	Image[] frames;
	int frameCount;
	int collisionCol;
	int collisionRow;
	int frameIndex;
	FrameSet frameSet;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_MIRRORED = DirectGraphics.FLIP_HORIZONTAL;
	int tag;
	Image currentImage;
	
	public void release() {
		sequence = null;
		frames = null;
	}
	
	/**
	 * The Layer takes the whole set's size, while frame and hitbox size come from the arguments.
	 * An empty frames array still throws when frame 0 is read.
	 */
	public AnimatedSprite(FrameSet frameSet, int frameWidth, int frameHeight)
			throws NullPointerException, IllegalArgumentException {
		super(frameSet.fullWidth, frameSet.fullHeight);
		this.frameSet = frameSet;
		frames = frameSet.frames;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		frameCount = frames.length;
		hitOffsetX = 0;
		hitOffsetY = 0;
		hitWidth = this.frameWidth;
		hitHeight = this.frameHeight;
		if (frameCount == 0) frameCount = 1;
		currentImage = frames[frameIndex];
	}
	
	public int getFrameHeight() {
		return frameHeight;
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}
	
	/**
	 * In sequenced mode only sequenceIndex moves, and the image stays until nextFrame shows
	 * sequence[sequenceIndex + 1]. Otherwise the argument is a frame index, and an out-of-range
	 * value throws.
	 */
	public void setFrame(int sequenceIndex) throws IndexOutOfBoundsException {
		if (sequenced) {
			this.sequenceIndex = sequenceIndex;
		} else {
			frameIndex = sequenceIndex;
		}
		currentImage = frames[frameIndex];
	}
	
	void onTick(int gameSpeed) {}
	
	public void paint(Graphics g) {
		directGraphics = DirectUtils.getDirectGraphics(g);
		// manipulation 0 draws the image unflipped
		directGraphics.drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Wraps to the start: sequence {3, 1} at index 1 goes to index 0 and frame 3; unsequenced,
	 * frame 3 of 4 goes to 0.
	 */
	public void nextFrame() {
		if (sequenced) {
			sequenceIndex++;
			if (sequenceIndex >= sequence.length) {
				sequenceIndex = 0;
			}
			frameIndex = sequence[sequenceIndex];
		} else {
			frameIndex++;
			if (frameIndex >= frameCount) {
				frameIndex = 0;
			}
		}
		currentImage = frames[frameIndex];
	}
	
	public int getSequenceLength() {
		return sequence.length;
	}
	
	/**
	 * Null returns to array order at frame 0; an empty array throws after sequenced has already
	 * been set.
	 */
	public void setSequence(int[] sequence) {
		this.sequence = sequence;
		sequenced = true;
		sequenceIndex = 0;
		if (sequence == null) {
			sequenced = false;
			frameIndex = 0;
		} else {
			frameIndex = this.sequence[sequenceIndex];
		}
		currentImage = frames[frameIndex];
	}
	
	public void setHitbox(int offsetX, int offsetY, int width, int height) {
		hitOffsetX = offsetX;
		hitOffsetY = offsetY;
		hitWidth = width;
		hitHeight = height;
	}
	
	/**
	 * Returns the row, and getCollisionColumn the column, of the tile found by the last
	 * collidesWithMap call that returned true.
	 */
	public int getCollisionRow() {
		return collisionRow;
	}
	
	public int getCollisionColumn() {
		return collisionCol;
	}
	
	/**
	 * After a bounds check, pixel edges divided by tile size give the tiles to scan, clamped at
	 * the map's edges. With 16-pixel tiles and a 160-pixel map at 0, 0, hitbox 20..40 by 5..30
	 * scans columns 1 to 2 and rows 0 to 1. A right or bottom edge exactly on a boundary also
	 * takes in the next tile.
	 */
	public final boolean collidesWithMap(TileMap m, boolean checkHitbox) {
		otherLeft = m.x;
		otherTop = m.y;
		otherRight = otherLeft + m.width;
		otherBottom = otherTop + m.height;
		tileWidth = m.tileWidth;
		tileHeight = m.tileHeight;
		thisLeft = x + hitOffsetX;
		thisTop = y + hitOffsetY;
		thisRight = thisLeft + hitWidth;
		thisBottom = thisTop + hitHeight;
		if (!Game.rectsOverlap(otherLeft, otherTop, otherRight, otherBottom,
				thisLeft, thisTop, thisRight, thisBottom)) {
			return false;
		}
		startCol = thisLeft > otherLeft ? thisLeft / tileWidth : 0;
		startRow = thisTop > otherTop ? thisTop / tileHeight : 0;
		// endCol is one past the last column to check
		endCol = (thisRight >= otherRight ? m.getColumns() - 1
				: thisRight / tileWidth) + 1;
		endRow = thisBottom >= otherBottom ? m.getRows() - 1
				: thisBottom / tileHeight;
		// Scans bottom-up and right-to-left, so the hit reported is the rightmost non-zero tile in
		// the lowest scanned row.
		for (row = endRow + 1; --row >= startRow;) {
			for (col = endCol; --col >= startCol;) {
				if (m.getTile(col, row) != 0) {
					collisionCol = col;
					collisionRow = row;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns false if either sprite is hidden. Touching edges miss: a hitbox ending at x = 10 and
	 * one starting at 10 fail the strict test in rectsOverlap.
	 */
	public final boolean collidesWith(AnimatedSprite other, boolean checkHitbox) {
		if (visible && other.visible) {
			otherRight = other.x + other.hitOffsetX;
			otherBottom = other.y + other.hitOffsetY;
			otherLeft = x + hitOffsetX;
			otherTop = y + hitOffsetY;
			return Game.rectsOverlap(
					otherRight, otherBottom,
					otherRight + other.hitWidth, otherBottom + other.hitHeight,
					otherLeft, otherTop,
					otherLeft + hitWidth, otherTop + hitHeight);
		}
		return false;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
}
