/**
 * Holds a rectangle with short fields; contains counts points on its right and bottom edges as
 * inside.
 */
public class Rect {
	
	short x;
	short y;
	short width;
	short height;
	
	public Rect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	boolean contains(int px, int py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
