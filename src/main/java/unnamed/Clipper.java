package unnamed;

/**
 * Cuts each segment of a line to the screen and a margin around it. A segment runs from the
 * point added before to the point added with connect; cutAt keeps the part after (start) or
 * before a fraction of it (in 1024ths), and fromX..toY is what is left to draw.
 */
final class Clipper {
    private final int width;
    private final int height;
    int extent;
    int margin;
    int fromX;
    int fromY;
    int toX;
    int toY;
    private int ax;
    private int ay;
    private int bx;
    private int by;
    private int cut0;
    private int cut1 = 1024;
    private boolean clipped = true;

    Clipper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void addPoint(int x, int y, boolean connect) {
        this.ax = connect ? this.bx : x;
        this.ay = connect ? this.by : y;
        this.bx = x;
        this.by = y;
        this.cut0 = 0;
        this.cut1 = 1024;
        if (connect) {
            clip();
        } else {
            this.clipped = true;
        }
    }

    void cutAt(int fraction, int unused, boolean start) {
        if (start) {
            this.cut0 = fraction;
        } else {
            this.cut1 = fraction;
        }
        clip();
    }

    boolean isClipped() {
        return this.clipped;
    }

    void finish() {
        this.clipped = true;
    }

    private void clip() {
        long x0 = this.ax + (long) (this.bx - this.ax) * this.cut0 / 1024;
        long y0 = this.ay + (long) (this.by - this.ay) * this.cut0 / 1024;
        long x1 = this.ax + (long) (this.bx - this.ax) * this.cut1 / 1024;
        long y1 = this.ay + (long) (this.by - this.ay) * this.cut1 / 1024;
        // Liang-Barsky, with t in 1024ths of the segment
        long dx = x1 - x0;
        long dy = y1 - y0;
        long[] p = {-dx, dx, -dy, dy};
        long[] q = {x0 + this.margin, this.width + this.margin - x0, y0 + this.margin, this.height + this.margin - y0};
        long t0 = 0;
        long t1 = 1024;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    this.clipped = true;
                    return;
                }
            } else {
                long t = q[i] * 1024 / p[i];
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
            }
        }
        this.clipped = t0 > t1;
        this.fromX = (int) (x0 + dx * t0 / 1024);
        this.fromY = (int) (y0 + dy * t0 / 1024);
        this.toX = (int) (x0 + dx * t1 / 1024);
        this.toY = (int) (y0 + dy * t1 / 1024);
    }
}
