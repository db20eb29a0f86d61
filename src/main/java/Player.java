/**
 * The cross-hair that GameScreen moves and paints. cX and cY are its position in map pixels, spX
 * and spY its speed per step.
 */
public class Player {

	static int digitCount;
	AnimatedSprite bit;
	int cX, cY;
	int spX, spY;
	long t5;

	public Player(FrameSet frameSet, short width, short height) {
		bit = new AnimatedSprite(frameSet, width, height);
	}

	public void release() {
		bit.release();
		bit = null;
	}
}
