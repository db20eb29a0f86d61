/*
 * Holds frame images and their overall size; clear nulls each image, then the array.
 */
import javax.microedition.lcdui.Image;

class FrameSet {
	
	Image[] frames;
	int fullWidth;
	int fullHeight;
	
	void clear() {
		for (int i = 0; i < frames.length; i++) {
			frames[i] = null;
		}
		frames = null;
	}
}
