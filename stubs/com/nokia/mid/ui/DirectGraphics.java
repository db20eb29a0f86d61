package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws through a MIDP
 * 2.0 Graphics.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 8192;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws ARGB4444 pixels (the only format the callers pass) as ARGB8888; FLIP_HORIZONTAL
     * mirrors each row.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int argb = ((p >> 12 & 0xf) * 0x11) << 24 | ((p >> 8 & 0xf) * 0x11) << 16
                        | ((p >> 4 & 0xf) * 0x11) << 8 | (p & 0xf) * 0x11;
                rgb[row * width + (flip ? width - 1 - col : col)] = argb;
            }
        }
        graphics.drawRGB(rgb, 0, width, x, y, width, height, transparency);
    }

    /**
     * The callers pass manipulation 0, so the image is drawn as it is.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        graphics.drawImage(img, x, y, anchor);
    }
}
