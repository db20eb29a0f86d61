/*
 * Holds a rectangle with position, size and a visibility flag, and draws the first image of a
 * FrameSet at its position. setFrame must come before paint, because paint reads frame.frames[0]
 * without checking it. Subclasses replace paint and release to draw and free their own content.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Base renderable layer with position, visibility, and blit support.
 * Subclasses override paint/release to provide their own drawing.
 */
class Layer {
    FrameSet frame;
    Graphics graphics;
    int x, y;
    int width, height;
    boolean visible = true;
    DirectGraphics directGraphics;

    Layer(int w, int h) {
        width = w;
        height = h;
    }

    void release() {
    }

    void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    final int getX() {
        return x;
    }

    final int getY() {
        return y;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }

    void setVisible(boolean v) {
        visible = v;
    }

    final boolean isVisible() {
        return visible;
    }

    /**
     * If getGraphics throws, for example on an immutable image, the exception is swallowed and
     * graphics keeps its previous value.
     */
    void setFrame(FrameSet f) {
        frame = f;
        try {
            graphics = frame.frames[0].getGraphics();
        } catch (Exception e) {
        }
    }

    /**
     * Only frames[0] is drawn, anchored top-left at (x, y). directGraphics is fetched again from g
     * on every call.
     */
    void paint(Graphics g) {
        directGraphics = DirectUtils.getDirectGraphics(g);
        g.drawImage(frame.frames[0], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
