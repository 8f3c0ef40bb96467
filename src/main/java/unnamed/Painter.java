package unnamed;

/**
 * Draws the lines of the map: the points of a batch are joined and drawn on flush, first its
 * outline, then its fill.
 */
final class Painter {
    private final Renderer renderer;
    private int[] xs = new int[64];
    private int[] ys = new int[64];
    private int count;
    private int width;
    private int fill;
    private int outline;
    private boolean rounded;
    private int lastX;
    // where the last point lies on the screen, for the end mark
    int lastY;

    Painter(Renderer renderer) {
        this.renderer = renderer;
    }

    void begin() {
        this.count = 0;
    }

    void end() {
        flush();
    }

    void setStyle(int width, int fill, int outline) {
        flush();
        this.width = width;
        this.fill = fill;
        this.outline = outline;
    }

    void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    void startBatch(boolean fresh) {
        if (fresh) {
            flush();
        }
    }

    /** Whether the point does not continue the line drawn so far. */
    boolean needsMove(int x, int y) {
        return this.count == 0 || this.xs[this.count - 1] != x || this.ys[this.count - 1] != y;
    }

    void addPoint(int x, int y, boolean last) {
        if (this.count == this.xs.length) {
            int[] nx = new int[this.count * 2];
            int[] ny = new int[this.count * 2];
            System.arraycopy(this.xs, 0, nx, 0, this.count);
            System.arraycopy(this.ys, 0, ny, 0, this.count);
            this.xs = nx;
            this.ys = ny;
        }
        this.xs[this.count] = x;
        this.ys[this.count++] = y;
        this.lastX = x;
        this.lastY = y;
    }

    void flush() {
        for (int pass = 0; pass < 2; pass++) {
            int w = pass == 0 ? this.width + 2 : this.width;
            int color = pass == 0 ? this.outline : this.fill;
            for (int i = 1; i < this.count; i++) {
                this.renderer.line(this.xs[i - 1], this.ys[i - 1], this.xs[i], this.ys[i], w, color);
            }
            if (this.count == 1 && this.rounded) {
                this.renderer.fillRect(this.xs[0] - w / 2, this.ys[0] - w / 2, w, w, color);
            }
        }
        this.count = 0;
    }

    /** A square mark of the size, in the colour style, where the last line ended. */
    void drawEndMark(int size, int style) {
        flush();
        this.renderer.fillRect(this.lastX - size / 2 - 1, this.lastY - size / 2 - 1, size + 2, size + 2, this.outline);
        this.renderer.fillRect(this.lastX - size / 2, this.lastY - size / 2, size, size, style);
    }
}
