package unnamed;

/**
 * A point on a link of the route: the route distance left there, its place on the map (x, y),
 * the segment it lies on along the way the link is driven (pointIndex) and how far along it (in
 * 1024ths); with the mark drawn at it and, as a label, its age, rank and visibility.
 */
final class Track {
    int linkId;
    int distance;
    int x;
    int y;
    int pointIndex;
    int fraction;
    int markSize;
    int markStyle;
    int age;
    int rank;
    int offset;
    int visible;

    void clear() {
        this.linkId = 0;
        this.distance = 0;
        this.x = 0;
        this.y = 0;
        this.pointIndex = 0;
        this.fraction = 0;
        this.age = 0;
        this.rank = 0;
        this.offset = 0;
        this.visible = 0;
    }

    void copyFrom(Track t) {
        this.linkId = t.linkId;
        this.distance = t.distance;
        this.x = t.x;
        this.y = t.y;
        this.pointIndex = t.pointIndex;
        this.fraction = t.fraction;
        this.markSize = t.markSize;
        this.markStyle = t.markStyle;
        this.age = t.age;
        this.rank = t.rank;
        this.offset = t.offset;
        this.visible = t.visible;
    }

    /** The point offset metres along the link (as loaded into the way, in metres), whose start is linkDistance from the end. */
    void set(int offset, int linkDistance, int linkId, Way way) {
        this.linkId = linkId;
        this.distance = linkDistance - offset;
        int n = way.pointCount;
        int walked = 0;
        for (int i = 1; i < n; i++) {
            int a = linkId < 0 ? n - i : i - 1;
            int b = linkId < 0 ? n - i - 1 : i;
            int len = StringRecordStore.distance(way.xs[a], way.ys[a], way.xs[b], way.ys[b]);
            if (offset <= walked + len || i == n - 1) {
                int part = Math.min(Math.max(offset - walked, 0), len);
                this.pointIndex = i - 1;
                this.fraction = len == 0 ? 0 : part * 1024 / len;
                this.x = way.xs[a] + (way.xs[b] - way.xs[a]) * this.fraction / 1024;
                this.y = way.ys[a] + (way.ys[b] - way.ys[a]) * this.fraction / 1024;
                return;
            }
            walked += len;
        }
    }
}
