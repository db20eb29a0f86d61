import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid-based tile layer.
 * Renders a grid of tiles from a FrameSet, either into a single image or
 * directly, culled to the visible view via view position and camera offset.
 */
public class TileMap extends Layer {

    // === Grid dimensions (cols x rows) ===
    int columns, rows;
    // === Tile pixel size (tileW x tileH) ===
    int tileWidth, tileHeight;
    // === byte[] cols*rows — tile index per cell ===
    byte[] tiles;
    // === Color to fill empty background ===
    int fillColor;
    // === Tile images, indexed by tile value - 1 ===
    Image[] tileImages;
    int scratch;
    // === columns * rows ===
    int cellCount;
    // === Last row index of the pre-rendered image ===
    int lastRow;

    // === Internal render-loop state (static) ===
    static int startCol, startRow, endCol, endRow;
    // === Tile value of the cell being drawn ===
    static int tileIndex = 0;
    static int drawX;
    static int tileTotal;
    static int cellSize;
    // === row * columns (row-major index base) ===
    static int rowOffset;
    // === Layer-local view origin X (includes camera) ===
    static int viewX;
    // === Layer-local view origin Y (includes camera) ===
    static int viewY;
    static int lastIndex;
    // === First visible column's absolute X ===
    static int originX;
    // === First visible row's absolute Y ===
    static int originY;

    /**
     * The Layer is built with the frame size, but width and height are then replaced by the grid
     * size, e.g. 20 columns of 16 px give a width of 320.
     */
    public TileMap(int cols, int rws, FrameSet tileSet, int tw, int th) {
        super(tileSet.fullWidth, tileSet.fullHeight);
        tileImages = tileSet.frames;
        columns = cols;
        rows = rws;
        cellCount = columns * rows;
        tiles = new byte[cellCount];
        tileWidth = tw;
        tileHeight = th;
        width = tileWidth * columns;
        height = tileHeight * rows;
    }

    /**
     * Values are stored as a byte, so only 0 to 127 read back unchanged, and 0 marks an empty cell
     * that is never drawn.
     */
    public void setTile(int col, int row, int tileVal) {
        tiles[(row * columns) + col] = (byte) tileVal;
    }

    public int getTile(int col, int row) {
        return tiles[(row * columns) + col];
    }

    public final int getTileWidth() {
        return tileWidth;
    }

    public final int getTileHeight() {
        return tileHeight;
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public void onLoad() {
    }

    /**
     * Renders entire tile grid into a single FrameSet image (no culling).
     */
    FrameSet renderToImage() {
        FrameSet fs = new FrameSet();
        fs.frames = new Image[1];
        fs.frames[0] = DirectUtils.createImage(width, height, 0);
        Graphics g = fs.frames[0].getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        startCol = 0;
        startRow = 0;
        endCol = columns - 1;
        endRow = rows - 1;
        originX = 0;
        originY = 0;
        tileIndex = 0;
        lastRow = endRow;
        // The whole image is filled first so that empty cells show fillColor.
        g.setColor(fillColor);
        g.fillRect(0, 0, width, height);
        for (int row = 0; row <= rows - 1; row++) {
            drawX = originX;
            rowOffset = row * columns;
            for (int col = startCol; col <= endCol; col++) {
                tileIndex = tiles[rowOffset + col];
                if (tileIndex != 0) {
                    // Tile value n draws tileImages[n - 1].
                    dg.drawImage(tileImages[tileIndex - 1], drawX, originY, Graphics.TOP | Graphics.LEFT, 0);
                }
                drawX += tileWidth;
            }
            originY += tileHeight;
        }
        return fs;
    }

    /**
     * The render fields are static, so every TileMap shares them; paint and renderToImage
     * overwrite each other's values and must not run at once.
     */
    public void paint(Graphics g) {
        // The view origin is in layer coordinates: with a translate of -50 and x of 10, viewX is
        // 40.
        viewX = (-g.getTranslateX() - x);
        viewY = (-g.getTranslateY() - y);
        // The drawn area reaches one screen right and down from the view origin.
        int br = viewX + GameConstants.SCREEN_WIDTH;
        int bb = viewY + GameConstants.SCREEN_HEIGHT;
        // With viewX 40 and 16 px tiles, startCol is 2; a negative view clamps to the first cell.
        startCol = viewX > 0 ? viewX / tileWidth : 0;
        startRow = viewY > 0 ? viewY / tileHeight : 0;
        // br of 216 gives endCol (216 - 1) / 16 = 13, unless br passes the map edge, which clamps
        // to the last column.
        endCol = br > width ? columns - 1 : (br - 1) / tileWidth;
        endRow = bb > height ? rows - 1 : (bb - 1) / tileHeight;
        // The origin snaps back to the first visible tile's edge, e.g. 2 * 16 + 10 = 42.
        originX = (startCol * tileWidth) + x;
        originY = (startRow * tileHeight) + y;
        directGraphics = DirectUtils.getDirectGraphics(g);
        // The culling bounds and directGraphics are refreshed even while the layer is hidden.
        if (visible) {
            tileIndex = 0;
            for (int row = startRow; row <= endRow; row++) {
                drawX = originX;
                rowOffset = row * columns;
                for (int col = startCol; col <= endCol; col++) {
                    tileIndex = tiles[rowOffset + col];
                    if (tileIndex != 0) {
                        directGraphics.drawImage(tileImages[tileIndex - 1], drawX, originY, Graphics.TOP | Graphics.LEFT, 0);
                    }
                    drawX += tileWidth;
                }
                originY += tileHeight;
            }
        }
    }

    public void release() {
        tiles = null;
        tileImages = null;
    }
}
