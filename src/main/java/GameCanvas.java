/*
 * Base full-screen canvas for the game. A render thread repaints about every 50 ms and stamps
 * lastFrameTime, the clock that game logic such as Enemy's timers reads, and subclasses draw
 * through renderScene, which paint calls. Static helpers load the two sounds and play one at a
 * time, map device key codes to actions, read and write big-endian ints, and decode sprite sets
 * into 4444 ARGB images; findSpriteSet looks a set up by id through the parallel idTable and
 * spriteSets arrays. startRenderLoop and stopRenderLoop start and end the loop, and
 * Game.releaseAll runs when it ends.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends FullCanvas
        implements Runnable {

    /**
     * Parallel arrays: the index of an id in idTable is the index of its FrameSet in spriteSets.
     */
    static short[] idTable;
    static FrameSet[] spriteSets;
    static Sound[] sounds;
    static Sound currentSound;
    static int currentSoundId;
    /**
     * Scratch buffers that every readSpriteSet call overwrites.
     */
    static short[] pixels;
    static short[] palette;
    public static long lastFrameTime;
    /**
     * volatile, so the render thread sees a change made by stopRenderLoop or startRenderLoop and
     * leaves its loop.
     */
    public volatile Thread renderThread;

    public GameCanvas(boolean unused) {
    }

    static FrameSet findSpriteSet(short id)
            throws Exception {
        // The id must be present in idTable; the loop leaves i at the matching index.
        int i;
        for (i = 0; i < idTable.length; i++) {
            if (id == idTable[i]) {
                break;
            }
        }
        return spriteSets[i];
    }

    /**
     * Sound 0 is a tone sequence. The WAV is read into a fixed 8072-byte buffer, until it is full
     * or the file ends.
     */
    static void loadSounds()
            throws Exception {
        byte[] data = new byte[] {
                2, 74, 58, 64, 4, 1, 45, 24, 97, -124,
                24, 97, -124, 40, 90, 37, 24, 65, -123, 24,
                66, -124, -30, 69, -124, 24, 69, -124, 40, -125,
                -111, 73, 22, 16, 97, 70, 16, 97, 54, 16,
                97, -122, 16, -95, -120, -104, -119, 104, -108, -119,
                56, -111, 105, 8, 20, 97, 10, 22, -119, -122,
                -112, 65, 8, 24, 105, 8, 24, 97, 10, 24,
                -118, -120, -80, -125, 18, 97, -124, 40, 90, 37,
                26, 66, 5, 26, 78, 36, 90, 66, 5, 26,
                66, 4, -38, 66, 6, 24, 66, -122, 34, 98,
                37, -94, 82, 36, -30, 69, -124, 24, 81, -124,
                40, 78, 36, 90, 65, 4, 32, 81, -92, 32,
                82, 36, 32, 82, 40, 54, -46, 16, 73, 70,
                -112, -127, 102, -112, -127, 104, -112, -127, 104, -96,
                -37, 72, 65, 37, -102, 66, 5, -102, 66, 5,
                -104, 66, -123, -94, 110, 38, 98, 98, 37, -94,
                81, -92, 32, 81, -124, 40, 90, 38, 26, 65,
                4, 32, 97, -92, 32, 97, -124, 40, 98, 42,
                34, -62, 12, 73, -122, 16, -95, 104, -108, 105,
                8, 20, 105, 56, -111, 105, 8, 20, 105, 8,
                19, 105, 8, 24, 97, 10, 24, -119, -120, -106,
                -119, 72, -109, -119, 22, 16, 97, 70, 16, -95,
                56, -111, 104, 0
        };
        sounds = new Sound[2];
        sounds[0] = new Sound(data, Sound.FORMAT_TONE);
        data = new byte[8072];
        // "L".getClass() is String.class, and the leading slash resolves the name from the root of
        // the application's resources.
        InputStream in = "L".getClass().getResourceAsStream("/shot.wav");
        int size = 0, count;
        // read returns -1 at end of file, which stops the loop; bytes past the file's end stay
        // zero and are still passed to Sound.
        while (size < data.length && (count = in.read(data, size, data.length - size)) > 0) {
            size += count;
        }
        in.close();
        sounds[1] = new Sound(data, Sound.FORMAT_WAV);
    }

    static void playSound(int soundId) {
        // Whatever is playing is stopped first, so at most one sound is current; ids other than 0
        // and 1 only stop it.
        if (currentSound != null) {
            currentSound.stop();
            currentSound = null;
        }
        if (soundId == 0) {
            currentSound = sounds[0];
            currentSound.play(0);
        }
        if (soundId == 1) {
            currentSound = sounds[1];
            currentSound.play(1);
        }
    }

    static void stopSound(int soundId) {
        // Stops the current sound whatever soundId says, and leaves currentSound set.
        if (currentSound != null) {
            currentSound.stop();
        }
    }

    public synchronized void startRenderLoop() {
        // Assigning a new thread also ends any earlier loop: that thread no longer matches
        // renderThread, so it exits and calls Game.releaseAll too.
        renderThread = new Thread(this);
        renderThread.start();
    }

    public synchronized void stopRenderLoop() {
        renderThread = null;
    }

    public void paint(Graphics graphics) {
        renderScene(graphics);
    }

    abstract void renderScene(Graphics graphics);

    static int readInt(byte[] buffer, int offset) {
        // Big-endian: the bytes 0, 0, 1, 2 give 258.
        return (buffer[offset++] & 0xff) << 24 | (buffer[offset++] & 0xff) << 16 | (buffer[offset++] & 0xff) << 8 | buffer[offset++] & 0xff;
    }

    static int writeInt(byte[] buffer, int value, int offset) {
        buffer[offset++] = (byte)(value >> 24);
        buffer[offset++] = (byte)(value >> 16);
        buffer[offset++] = (byte)(value >> 8);
        buffer[offset++] = (byte)value;
        // Returns the offset just past the four bytes written, so calls can be chained.
        return offset;
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (current == renderThread) {
            long now = System.currentTimeMillis();
            try {
                // Each frame waits 50 ms, about 20 frames a second: the cross-hair, the popup and
                // the credits count frames.
                Thread.sleep(50L);
                Thread.yield();
                repaint();
                serviceRepaints();
            }
            catch (Exception e) {
            }
            // now is read before the wait, so lastFrameTime is the time this frame began;
            // exceptions are ignored and the loop goes on.
            lastFrameTime = now;
        }
        Game.releaseAll();
    }

    // Maps device key codes to game actions; digit, '*' and '#' keys pass through unchanged.
    static int mapKeyCode(int keyCode) {
        // Codes -7 and -8 both map to 2, and any code not listed returns 0.
        int action = 0;
        switch (keyCode) {
            case -6:
                action = 1;
                break;
            case -3:
                action = 5;
                break;
            case -4:
                action = 6;
                break;
            case -5:
                action = 7;
                break;
            case -8:
            case -7:
                action = 2;
                break;
            case -2:
                action = 4;
                break;
            case -1:
                action = 3;
                break;
            default:
                switch (keyCode) {
                    case KEY_POUND:
                    case KEY_STAR:
                    case KEY_NUM0:
                    case KEY_NUM1:
                    case KEY_NUM2:
                    case KEY_NUM3:
                    case KEY_NUM4:
                    case KEY_NUM5:
                    case KEY_NUM6:
                    case KEY_NUM7:
                    case KEY_NUM8:
                    case KEY_NUM9:
                        action = keyCode;
                        break;
                }
                break;
        }
        return action;
    }

    static FrameSet readSpriteSet(short id, DataInputStream stream)
            throws Exception {
        FrameSet frameSet = new FrameSet();
        // ids above 1024 also get horizontally mirrored copies of every frame
        boolean mirrored = id > 1024;
        // Stream layout: strip width and height, frame width and height, palette size, that many
        // palette shorts, then one unsigned-byte palette index per pixel, row by row.
        frameSet.fullWidth = stream.readShort();
        frameSet.fullHeight = stream.readShort();
        int frameWidth = stream.readShort();
        int frameHeight = stream.readShort();
        int paletteSize = stream.readShort();
        palette = new short[paletteSize];
        for (int i = 0; i < paletteSize; i++) {
            palette[i] = stream.readShort();
        }
        int pixelCount = frameSet.fullWidth * frameSet.fullHeight;
        pixels = new short[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            pixels[i] = palette[stream.readUnsignedByte()];
        }
        // Frames sit side by side in the strip: a 64 px strip with 16 px frames gives 4 frames, or
        // 8 images when mirrored.
        int frameCount = frameSet.fullWidth / frameWidth;
        frameSet.frames = new Image[mirrored ? frameCount << 1 : frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameSet.frames[i] = DirectUtils.createImage(frameWidth, frameHeight, 0xff00);
            // Offset i * frameWidth with scan length fullWidth copies column block i of the strip,
            // frameHeight rows deep.
            DirectUtils.getDirectGraphics(frameSet.frames[i].getGraphics()).drawPixels(pixels, true, i * frameWidth, frameSet.fullWidth, 0, 0, frameWidth, frameHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
        if (mirrored) {
            for (int i = 0; i < frameCount; i++) {
                // Mirrored copies go at index i + frameCount.
                frameSet.frames[i + frameCount] = DirectUtils.createImage(frameWidth, frameHeight, 0xff00);
                DirectUtils.getDirectGraphics(frameSet.frames[i + frameCount].getGraphics()).drawPixels(pixels, true, i * frameWidth, frameSet.fullWidth, 0, 0, frameWidth, frameHeight, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.TYPE_USHORT_4444_ARGB);
            }
        }
        return frameSet;
    }
}
