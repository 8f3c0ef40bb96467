package unnamed;

/**
 * The views' settings: the kind of route asked last, day or night colours, and how the map
 * draws: the route's and the manoeuvre's lines, the end mark, the roads by class (index 0 is
 * class 1) and the step by which its window grows.
 */
public final class Settings extends BaseSettings {
    public byte lastMode;
    public boolean nightMode;
    int routeWidth = 8;
    int endMarkSize = 12;
    int endMarkStyle = 0xC04000;
    int speedStep = 10;
    int backgroundColor;
    int routeFill;
    int routeOutline;
    int highlightFill;
    int highlightOutline;
    // opaque black: no fade towards the horizon
    int fadeColor = 0xFF000000;
    final int[] classWidths = {12, 10, 8, 6, 5, 4};
    final int[] classFills = new int[6];
    final int[] classOutlines = new int[6];

    public Settings() {
        setNightMode(false);
    }

    public final void setNightMode(boolean night) {
        this.nightMode = night;
        this.backgroundColor = night ? 0x1E2A33 : 0xF2EFE9;
        this.groundColor = this.backgroundColor;
        this.routeFill = night ? 0x4F8FE8 : 0x3A7BD5;
        this.routeOutline = night ? 0x0E2A50 : 0x1E4A8A;
        this.highlightFill = 0xFF9020;
        this.highlightOutline = 0xA04000;
        for (int i = 0; i < 6; i++) {
            this.classFills[i] = night ? 0x5A6670 : i < 2 ? 0xF6C25B : 0xFFFFFF;
            this.classOutlines[i] = night ? 0x2A333A : 0x9A9A9A;
        }
    }
}
