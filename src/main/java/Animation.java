/*
 * Plays a group of sprites through a fixed number of frames. load reads per-frame x and y steps
 * for each sprite, and setPosition centres the sprites on a point and starts play. Each advance
 * places them, adds the next frame's steps and moves their images on, hiding them all after the
 * last frame. index and currentSprite are static and shared by every instance.
 */
import java.io.DataInputStream;

public class Animation {
	
	public boolean playing = false;
	public int spriteCount;
	public AnimatedSprite[] sprites;
	public int frameCount;
	public int currentFrame;
	short[] offsetX;
	short[] offsetY;
	public byte[][] frameDx;
	public byte[][] frameDy;
	static int index;
	static AnimatedSprite currentSprite;
	
	public void release() {
		offsetX = null;
		offsetY = null;
		for (int i = 0; i < frameDx.length; i++) {
			frameDx[i] = null;
		}
		frameDx = null;
		for (int i = 0; i < frameDy.length; i++) {
			frameDy[i] = null;
		}
		frameDy = null;
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].release();
			sprites[i] = null;
		}
		sprites = null;
	}
	
	void setPlaying(boolean p) {
		if (playing == p) return;
		playing = p;
		for (index = 0; index < spriteCount; index++) {
			sprites[index].setVisible(p);
		}
	}
	
	/**
	 * Places the sprites before counting the frame, so with frameCount 3 three calls place frames
	 * 0, 1 and 2, and the third call also hides everything. Exceptions are printed, not thrown.
	 */
	public void advance(int cameraOffset) {
		if (!playing) return;
		try {
			for (index = 0; index < spriteCount; index++) {
				sprites[index].setPosition(offsetX[index] + cameraOffset, offsetY[index]);
			}
			currentFrame++;
			if (currentFrame >= frameCount) {
				setPlaying(false);
				return;
			}
			for (index = 0; index < spriteCount; index++) {
				offsetX[index] += frameDx[currentFrame][index];
				offsetY[index] += frameDy[currentFrame][index];
				sprites[index].nextFrame();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPosition(int x, int y) {
		try {
			for (index = 0; index < spriteCount; index++) {
				currentSprite = sprites[index];
				// Frame 0's steps act as the start offset here, which is why advance adds steps
				// only from frame 1 on. x 100, step 4 and width 20 give 94.
				offsetX[index] = (short) (x + frameDx[0][index] - currentSprite.getFrameWidth() / 2);
				offsetY[index] = (short) (y + frameDy[0][index] - currentSprite.getFrameHeight() / 2);
				currentSprite.setFrame(0);
			}
			currentFrame = 0;
			setPlaying(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the frameCount and spriteCount bytes, a sprite-set id per sprite, then a dx and a dy
	 * byte per sprite per frame. Each frame is the set's width over frameCount, such as 120 / 6 =
	 * 20; with any sprites, frameCount 0 divides by zero.
	 */
	void load(DataInputStream in) throws Exception {
		frameCount = in.readByte();
		spriteCount = in.readByte();
		offsetX = new short[spriteCount];
		offsetY = new short[spriteCount];
		index = 0;
		sprites = new AnimatedSprite[spriteCount];
		while (index < spriteCount) {
			FrameSet fs = GameCanvas.findSpriteSet(in.readShort());
			sprites[index] = new AnimatedSprite(fs, fs.fullWidth / frameCount, fs.fullHeight);
			sprites[index].setVisible(false);
			index++;
		}
		frameDx = new byte[frameCount][];
		frameDy = new byte[frameCount][];
		for (index = 0; index < frameCount; index++) {
			frameDx[index] = new byte[spriteCount];
			frameDy[index] = new byte[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				frameDx[index][i] = in.readByte();
				frameDy[index][i] = in.readByte();
			}
		}
	}
}
