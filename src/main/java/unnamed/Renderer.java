/*
 * Keeps a row-major ARGB frame of width by height pixels and draws filled rectangles, thick lines,
 * triangles and sprites into it. Each shape is clipped to the frame before it writes any pixel.
 * Thick lines are built by stamping squares through fillRect. Sprites are copied without blending.
 */
package unnamed;

/**
 * The map's frame: ARGB pixels, width by height, and the shapes the map is made of.
 */
final class Renderer {
    final int[] pixels;
    final int width;
    final int height;
    private int originX;
    private int originY;
    private int zoom;

    Renderer(int width, int height) {
        this.width = width;
        this.height = height;
        // Pixel (x, y) is at index y * width + x.
        this.pixels = new int[width * height];
    }

    void resetView(int originX, int originY, int zoom) {
        this.originX = originX;
        this.originY = originY;
        this.zoom = zoom;
    }

    void fillRect(int x, int y, int w, int h, int color) {
        // Clipped bounds: if the rectangle lies outside the frame or w or h is not positive, x1 <=
        // x0 or y1 <= y0 and nothing is drawn.
        int x0 = Math.max(x, 0);
        int y0 = Math.max(y, 0);
        int x1 = Math.min(x + w, this.width);
        int y1 = Math.min(y + h, this.height);
        for (int j = y0; j < y1; j++) {
            for (int i = x0, at = j * this.width + x0; i < x1; i++, at++) {
                this.pixels[at] = color;
            }
        }
    }

    /** A line width pixels wide, as squares stamped along it. */
    void line(int x0, int y0, int x1, int y1, int width, int color) {
        // Steps follow the longer axis so no gap opens, e.g. (0,0) to (4,2) gives 4 steps with y =
        // 0, 0, 1, 1, 2 by integer division.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        // Width 3 gives half 1, a square from x-1 to x+1; an even width 4 covers x-2 to x+1.
        int half = width >> 1;
        for (int t = 0; t <= steps; t++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * t / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * t / steps;
            fillRect(x - half, y - half, width, width, color);
        }
    }

    void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int color) {
        int top = Math.max(Math.min(y0, Math.min(y1, y2)), 0);
        int bottom = Math.min(Math.max(y0, Math.max(y1, y2)), this.height - 1);
        int left = Math.max(Math.min(x0, Math.min(x1, x2)), 0);
        int right = Math.min(Math.max(x0, Math.max(x1, x2)), this.width - 1);
        // Twice the signed area: zero for collinear points, which draw nothing; its sign gives the
        // winding, so either order of corners fills, edges included.
        int area = (x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0);
        if (area == 0) {
            return;
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // inside when the three edge functions share the triangle's sign
                int w0 = (x1 - x) * (y2 - y) - (x2 - x) * (y1 - y);
                int w1 = (x2 - x) * (y0 - y) - (x0 - x) * (y2 - y);
                int w2 = (x0 - x) * (y1 - y) - (x1 - x) * (y0 - y);
                if (area > 0 ? w0 >= 0 && w1 >= 0 && w2 >= 0 : w0 <= 0 && w1 <= 0 && w2 <= 0) {
                    this.pixels[y * this.width + x] = color;
                }
            }
        }
    }

    /** An icon centred on its place, its transparent pixels left out. */
    void drawSprite(Sprite s) {
        int x0 = s.screenX - s.width / 2;
        int y0 = s.screenY - s.height / 2;
        for (int j = 0; j < s.height; j++) {
            int y = y0 + j;
            // Rows above or below the frame are skipped whole.
            for (int i = 0; i < s.width && y >= 0 && y < this.height; i++) {
                int x = x0 + i;
                int argb = s.pixels[j * s.width + i];
                // Alpha above 127 copies the pixel as it is; lower alpha leaves the frame's pixel.
                if (x >= 0 && x < this.width && (argb >>> 24) > 127) {
                    this.pixels[y * this.width + x] = argb;
                }
            }
        }
    }
}
