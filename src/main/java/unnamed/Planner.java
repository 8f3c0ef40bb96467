package unnamed;

/**
 * The street names on the map: up to ten labels (slots), each at a point of its link; layout puts
 * them on the screen, where the map's screen writes them.
 */
final class Planner {
    private final ViewBase view;
    RouteMap source;
    final Way way = new Way();
    final Track[] slots = new Track[10];
    int used;
    int topRank;
    // where each label goes on the screen, and its text
    final int[] screenX = new int[10];
    final int[] screenY = new int[10];
    final String[] texts = new String[10];
    private int placed;
    // the position on the screen, which no label covers
    private int anchorX;
    private int anchorY;

    Planner(ViewBase view) {
        this.view = view;
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Track();
        }
    }

    /** A new frame's labels start empty. */
    void configure(Settings settings) {
        this.source = this.view.source;
        this.used = 0;
        this.topRank = 0;
    }

    void setAnchor(int x, int y, int cursorX, int cursorY) {
        this.anchorX = cursorX;
        this.anchorY = cursorY;
    }

    int count() {
        return this.used;
    }

    /** The name of the link, at its middle; kind 2 beside the route, 3 further off. */
    void addLabel(int linkId, int refId, int kind) {
        if (this.used >= this.slots.length || this.source.loadWay(linkId, this.way) != 1) {
            return;
        }
        this.source.loadNames(this.way);
        NameInfo name = this.way.label();
        if (name != null) {
            Track slot = this.slots[this.used++];
            slot.clear();
            slot.linkId = linkId;
            slot.x = (this.way.xs[0] + this.way.xs[this.way.pointCount - 1]) / 2;
            slot.y = (this.way.ys[0] + this.way.ys[this.way.pointCount - 1]) / 2;
            slot.rank = kind;
            slot.visible = 1;
        }
    }

    /** The labels' places on the screen; one off the screen or over the position is left out. */
    void layout() {
        this.placed = 0;
        for (int i = 0; i < this.used; i++) {
            Track slot = this.slots[i];
            if (slot.visible == 0 || this.source.loadWay(slot.linkId, this.way) != 1) {
                continue;
            }
            this.source.loadNames(this.way);
            this.view.project(slot.x, slot.y, true);
            boolean onPosition = Math.abs(this.view.projX - this.anchorX) < 20 && Math.abs(this.view.projY - this.anchorY) < 10;
            if (!onPosition && this.view.projX >= 0 && this.view.projX < this.view.width && this.view.projY >= 0
                    && this.view.projY < this.view.height) {
                this.screenX[this.placed] = this.view.projX;
                this.screenY[this.placed] = this.view.projY;
                this.texts[this.placed++] = this.way.name;
            }
        }
    }

    /** How many labels layout placed. */
    int placed() {
        return this.placed;
    }
}
