package unnamed;

/**
 * The arrow ahead on the route: its point on the map (mapX, mapY), the direction the route takes
 * there (dirX, dirY) and, when shown, its place on the screen.
 */
final class Arrow {
    int imageWidth;
    int imageHeight;
    int mapX;
    int mapY;
    int dirX;
    int dirY;
    int style;
    boolean visible;
    int screenX;
    int screenY;

    void hide() {
        this.visible = false;
        this.style = 0;
    }

    void show(int x, int y) {
        this.visible = true;
        this.screenX = x;
        this.screenY = y;
    }

    /** At offset metres along the link (as loaded into the way). */
    void place(int offset, int linkDistance, int linkId, Way way) {
        Track t = new Track();
        t.set(offset, linkDistance, linkId, way);
        this.mapX = t.x;
        this.mapY = t.y;
        int n = way.pointCount;
        int a = linkId < 0 ? n - 1 - t.pointIndex : t.pointIndex;
        int b = linkId < 0 ? a - 1 : a + 1;
        this.dirX = way.xs[b] - way.xs[a];
        this.dirY = way.ys[b] - way.ys[a];
    }
}
