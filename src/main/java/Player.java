/**
 * The cross-hair that GameScreen moves and paints. posX and posY are its position in map pixels,
 * speedX and speedY its speed per step.
 */
public class Player {

	static int digitCount;
	AnimatedSprite crossHair;
	int posX, posY;
	int speedX, speedY;
	long waitUntil;

	public Player(FrameSet frameSet, short width, short height) {
		crossHair = new AnimatedSprite(frameSet, width, height);
	}

	public void release() {
		crossHair.release();
		crossHair = null;
	}
}
