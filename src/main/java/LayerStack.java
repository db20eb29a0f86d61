/*
 * Holds an ordered, growable array of layers and paints the visible ones in order inside a clipped
 * rectangle. Adding or inserting first removes any existing entry for that layer and then shifts
 * later entries up, growing the array four slots at a time. Painting shifts the graphics so the
 * bounds origin lands at the given position, then reverses the shift. paint keeps its loop state
 * in static fields shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

public class LayerStack {
    public int count;
    public Layer[] layers = new Layer[4];
    public int originX;
    public int originY;

    // shared scratch state for paint()
    static int loopIndex;
    static Layer currentLayer;
    static int offsetX;
    static int offsetY;
    public int width;
    public int height;

    public void clear() {
        if (layers != null) {
            for (int i = 0; i < layers.length; i++) {
                if (layers[i] != null) {
                    layers[i].release();
                    layers[i] = null;
                }
            }
        }
        layers = null;
    }

    public LayerStack() {
        // The default bounds are effectively unlimited, so nothing is clipped until setBounds is
        // called.
        setBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void add(Layer layer) {
        remove(layer);
        insertAt(layer, count);
    }

    public void insert(Layer layer, int index) {
        remove(layer);
        // The index applies after removal: moving the first of three layers to index 2 makes it
        // last.
        insertAt(layer, index);
    }

    public Layer get(int index) {
        return layers[index];
    }

    public int getSize() {
        return count;
    }

    public void remove(Layer layer) {
        int i = count;
        // Scanning backwards means removeAt's shifting never skips an unchecked entry.
        while (--i >= 0) {
            if (layers[i] == layer) {
                removeAt(i);
            }
        }
    }

    public void paint(Graphics graphics, int x, int y) {
        // With origin (10,5) and x=30, y=20, the offset is (-20,-15), so the translate by (20,15)
        // draws point (10,5) at (30,20).
        offsetX = -x + originX;
        offsetY = -y + originY;
        graphics.translate(-offsetX, -offsetY);
        graphics.setClip(originX, originY, width, height);

        // painted from first to last, so a layer added later covers the ones before it
        for (loopIndex = 0; loopIndex < count; loopIndex++) {
            currentLayer = layers[loopIndex];
            if (currentLayer.visible) {
                currentLayer.paint(graphics);
            }
        }
        graphics.translate(offsetX, offsetY);
    }

    public void setBounds(int x, int y, int width, int height) {
        originX = x;
        originY = y;
        this.width = width;
        this.height = height;
    }

    private void insertAt(Layer layer, int index) {
        if (count == layers.length) {
            Layer[] temp = new Layer[count + 4];
            System.arraycopy(layers, 0, temp, 0, count);
            // The tail from index onward moves one slot up, leaving index free in the larger
            // array.
            System.arraycopy(layers, index, temp, index + 1, count - index);
            layers = temp;
        } else {
            System.arraycopy(layers, index, layers, index + 1, count - index);
        }
        layers[index] = layer;
        count++;
    }

    private void removeAt(int index) {
        System.arraycopy(layers, index + 1, layers, index, count - index - 1);
        // Nulls the vacated last slot after the shift.
        layers[--count] = null;
    }
}
