package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A map view turned so that the way ahead points up. Its window reaches minX..maxX across and
 * minY..maxY along the way, in metres around the centre (centerX, centerY on the map), which is
 * drawn at (cursorX, cursorY); m00..m11 turn and scale a map offset into pixels (times 2^16).
 * The frame goes into the renderer's pixels.
 */
abstract class ViewBase {
    private static final int ONE = 1 << 16;
    final Renderer renderer;
    BaseSettings settings = new Settings();
    final Payload payload = new Payload();
    // 1 while a frame is drawn, 2 once one is done, 0 with nothing to draw, -1 after an error
    int status;
    Throwable error;
    RouteMap source;
    final Way way = new Way();
    final Link branch = new Link();
    final Link link = new Link();
    final Painter painter;
    final Clipper clipper;
    final Planner planner;
    final Sprite sprite = new Sprite();
    final ResourceCache images = new ResourceCache();
    final Arrow arrow = new Arrow();
    Image arrowImage;
    boolean perspective;
    boolean labelsEnabled = true;
    boolean iconsEnabled;
    int width;
    int height;
    int innerHeight;
    int tiltPercent = 100;
    int centerX;
    int centerY;
    int minX;
    int maxX;
    int minY;
    int maxY;
    int m00;
    int m01;
    int m10;
    int m11;
    int projX;
    int projY;
    int cursorX;
    int cursorY;
    int horizon;
    int routeStart;
    int wayCount;
    int pointCount;
    int queryCount;
    int flaggedLink;
    int clipMargin;
    int nextIndex;
    long frameStart;
    CursorState targetInfo;
    boolean autoCenter = true;
    // the heading the view is turned to, its sine and cosine times 2^16
    private int heading;
    private int sin;
    private int cos = ONE;

    ViewBase(int width, int height, boolean perspective) {
        this.width = width;
        this.height = height;
        this.innerHeight = height;
        this.perspective = perspective;
        this.renderer = new Renderer(width, height);
        this.painter = new Painter(this.renderer);
        this.clipper = new Clipper(width, height);
        this.planner = new Planner(this);
    }

    void reset() {
        this.status = 0;
        this.error = null;
        this.routeStart = 0;
        this.flaggedLink = 0;
        setOrientation(0, 0, 0);
    }

    /** Sizes the lines and marks for the screen's width; the margin lines may run past it. */
    int computeLimits(boolean touch, int screenWidth) {
        Settings s = (Settings) this.settings;
        s.routeWidth = Math.max(4, screenWidth / 30);
        s.endMarkSize = s.routeWidth + 4;
        s.cursorSize = Math.max(8, screenWidth / 20);
        this.clipMargin = s.routeWidth;
        return this.clipMargin;
    }

    void computeLimitsDefaults() {
        this.innerHeight = this.height;
        this.tiltPercent = 100;
        this.horizon = 0;
    }

    void restart() {
        this.status = 0;
    }

    /** The view's centre follows the position (true) or stays where it was moved (false). */
    final void setAutoCenter(boolean on) {
        this.autoCenter = on;
    }

    final void endUpdate() {
    }

    final void resetHeading() {
        this.heading = 0;
    }

    final void prepareFrame() {
        this.status = 1;
        this.wayCount = 0;
        this.pointCount = 0;
        this.flaggedLink = 0;
    }

    final void afterQuery(long started) {
    }

    final void finishFrame(Throwable failure, boolean silent) {
        if (failure != null) {
            this.status = -1;
        } else if (this.status == 1) {
            this.status = 2;
        }
    }

    final void endFrame(long started) {
    }

    /** Turns the view so that the heading points up, centred on the map point. */
    final void setOrientation(int heading, int x, int y) {
        this.heading = heading;
        this.centerX = x;
        this.centerY = y;
        this.sin = (int) ((long) FixedMath.sin(heading * 1000000) * ONE / 100000000);
        this.cos = (int) ((long) FixedMath.cos(heading * 1000000) * ONE / 100000000);
    }

    /** The window set, the scale follows: its length along the way fills the screen's height. */
    final void applyBounds() {
        int along = Math.max(this.maxY - this.minY, 1);
        long scale = (long) this.height * ONE / along;
        this.cursorX = this.width >> 1;
        this.cursorY = this.height - (int) ((long) (this.centerY - this.minY) * this.height / along);
        this.m00 = (int) (this.cos * scale >> 16);
        this.m01 = (int) (-this.sin * scale >> 16);
        this.m10 = (int) (-this.sin * scale >> 16);
        this.m11 = (int) (-this.cos * scale >> 16);
        this.way.originX = this.cursorX;
        this.way.originY = this.cursorY;
    }

    final void clearScreen(int background, int ground) {
        int[] p = this.renderer.pixels;
        for (int i = 0; i < p.length; i++) {
            p[i] = background;
        }
    }

    /** The map point on the screen, in projX and projY. */
    final void project(int x, int y, boolean turned) {
        long dx = x - this.centerX;
        long dy = y - this.centerY;
        this.projX = this.cursorX + (int) (dx * this.m00 + dy * this.m01 >> 16);
        this.projY = this.cursorY + (int) (dx * this.m10 + dy * this.m11 >> 16);
    }

    /** A view without perspective keeps every point where it is. */
    final boolean projectPerspective(int x, int y) {
        this.projX = x;
        this.projY = y;
        return false;
    }

    /** The map direction (dx, dy) on the screen, len pixels long, in projX and projY. */
    final void projectOffset(int dx, int dy, int len, int segments) {
        long u = (long) dx * this.m00 + (long) dy * this.m01;
        long v = (long) dx * this.m10 + (long) dy * this.m11;
        long n = FixedMath.sqrt(u * (u >> 16) + v * (v >> 16) >> 16);
        n = n == 0 ? 1 : n;
        this.projX = (int) ((u >> 16) * len / n);
        this.projY = (int) ((v >> 16) * len / n);
    }

    final void drawFreeCursor(int x, int y, int size) {
        project(x, y, true);
        this.renderer.fillRect(this.projX - size / 2, this.projY - size / 2, size, size, 0xCC0000);
    }

    /** The position: an arrow pointing the way it goes, turned with the view. */
    final void drawCursor(int x, int y, int bearing) {
        project(x, y, true);
        int size = this.settings.cursorSize;
        int a = bearing - this.heading;
        int s = FixedMath.sin(a * 1000000) / 1000;
        int c = FixedMath.cos(a * 1000000) / 1000;
        int tipX = this.projX + size * s / 100000;
        int tipY = this.projY - size * c / 100000;
        int leftX = this.projX - (size * c + size * s) * 2 / 3 / 100000;
        int leftY = this.projY + (size * c - size * s) * 2 / 3 / 100000;
        int rightX = this.projX + (size * c - size * s) * 2 / 3 / 100000;
        int rightY = this.projY + (size * c + size * s) * 2 / 3 / 100000;
        this.renderer.fillTriangle(tipX, tipY, leftX, leftY, this.projX, this.projY, 0xCC0000);
        this.renderer.fillTriangle(tipX, tipY, rightX, rightY, this.projX, this.projY, 0xCC0000);
    }

    /** The direction arrow ahead on the route, when it is placed. */
    final void drawOverlays(int halfWidth) {
        if (this.arrow.visible) {
            this.renderer.fillRect(this.arrow.screenX - halfWidth, this.arrow.screenY - halfWidth, halfWidth * 2,
                    halfWidth * 2, 0xFFFFFF);
        }
    }

    /** Which way a link that runs both ways is drawn: the way it is stored. */
    final int resolveDirection(int id, int roadClass) {
        return id;
    }

    /**
     * The link that goes on from the branch loaded last, in the class and not drawn yet, loaded
     * into the way; its place in the payload goes to nextIndex. 0 when there is none.
     */
    final int nextConnected(int roadClass, int id, int dx, int dy) {
        for (int i = 0; i < this.branch.neighborCount; i++) {
            int n = this.branch.neighbors[i];
            int index = this.payload.indexOfInClass(n, roadClass);
            if (n != -id && index >= 0 && (this.payload.flags[index] & 0x1000000) == 0
                    && this.source.loadWay(n, this.way) == 1) {
                this.nextIndex = index;
                return n;
            }
        }
        return 0;
    }
}
