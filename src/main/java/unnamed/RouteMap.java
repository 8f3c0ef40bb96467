package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The route's links as the guidance engine reads them. Built from the route's data (a count, then
 * each link's start and end in micro-degrees, length in metres, time in seconds and street name);
 * link i (from 1) runs forward as id i and backwards as -i, points are kept in metres from the
 * route's start, north along +y.
 */
public final class RouteMap implements MapDataStore {
    // a fix farther than this from every link is off the route
    private static final int MATCH_METRES = 50;

    private final int[] xs;
    private final int[] ys;
    private final int[] lengths;
    private final int[] levels;
    // the seconds from each link's start to the destination
    private final int[] times;
    private final String[] names;
    private final int lat0;
    private final int lon0;
    private final double east;

    // where the position stands on it, as update last found: type 1 on the route, the node of
    // the destination, the metres travelled, and the node and metres past it
    public int type;
    public int nodeId;
    public int distance;
    private int node;
    private int offset;

    public RouteMap(byte[] route) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(route));
        int n = in.readShort();
        xs = new int[n + 1];
        ys = new int[n + 1];
        lengths = new int[n];
        levels = new int[n + 1];
        times = new int[n + 1];
        int[] secs = new int[n];
        names = new String[n];
        int lat = 0;
        int lon = 0;
        int la = 0;
        int lo = 0;
        double e = 0;
        for (int i = 0; i < n; i++) {
            lat = in.readInt();
            lon = in.readInt();
            if (i == 0) {
                la = lat;
                lo = lon;
                e = Math.cos(Math.toRadians(lat / 1e6));
            }
            int lat2 = in.readInt();
            int lon2 = in.readInt();
            lengths[i] = in.readInt();
            secs[i] = in.readInt();
            names[i] = in.readUTF();
            xs[i + 1] = (int) ((lon2 - lo) * 0.111 * e);
            ys[i + 1] = (int) ((lat2 - la) * 0.111);
        }
        lat0 = la;
        lon0 = lo;
        east = e;
        for (int i = n - 1; i >= 0; i--) {
            levels[i] = levels[i + 1] + lengths[i];
            times[i] = times[i + 1] + secs[i];
        }
    }

    /** The route's length in metres. */
    public final int length() {
        return levels[0];
    }

    /**
     * Matches a fix to the nearest link: type 1 with the link, the metres along it and the route
     * distance left; type 0 when the fix is off the route.
     */
    public final void locate(int lat, int lon, Token token) {
        int px = (int) ((lon - lon0) * 0.111 * east);
        int py = (int) ((lat - lat0) * 0.111);
        int best = MATCH_METRES + 1;
        token.type = 0;
        for (int i = 0; i < lengths.length; i++) {
            long dx = xs[i + 1] - xs[i];
            long dy = ys[i + 1] - ys[i];
            long len2 = dx * dx + dy * dy;
            long t = len2 == 0 ? 0 : ((px - xs[i]) * dx + (py - ys[i]) * dy) * 1000 / len2;
            t = t < 0 ? 0 : t > 1000 ? 1000 : t;
            int d = StringRecordStore.distance(px, py, (int) (xs[i] + dx * t / 1000), (int) (ys[i] + dy * t / 1000));
            if (d < best) {
                best = d;
                token.type = 1;
                token.kind = i + 1;
                token.x = (int) (xs[i] + dx * t / 1000);
                token.y = (int) (ys[i] + dy * t / 1000);
                token.bearing = StringRecordStore.bearing(xs[i], ys[i], xs[i + 1], ys[i + 1]);
                token.position = (int) (lengths[i] * t / 1000);
                token.distance = levels[i] - token.position;
                token.time = times[i + 1] + (int) ((times[i] - times[i + 1]) * (1000 - t) / 1000);
            }
        }
    }

    /** The fix matched to the route, as the route's figures read it. */
    public final void update(Buffer fix) {
        Token t = new Token();
        if (fix.isValid()) {
            locate(fix.lat, fix.lon, t);
        }
        this.type = t.type;
        this.nodeId = lengths.length;
        this.node = t.type == 1 ? t.kind - 1 : 0;
        this.offset = t.type == 1 ? t.position : 0;
        this.distance = t.type == 1 ? levels[0] - t.distance : 0;
    }

    /** Node i is where link i + 1 starts, and node n the destination; 1 when the route has it. */
    public final int locate(int nodeId, Candidate point) {
        if (nodeId < 0 || nodeId > lengths.length) {
            return -3;
        }
        point.distance = levels[nodeId];
        point.position = levels[0] - levels[nodeId];
        point.time = times[nodeId];
        point.startId = 0;
        point.endId = lengths.length;
        point.lineId = 0;
        point.active = false;
        return 1;
    }

    /** The node the position passed last, and the metres past it. */
    public final int getNodeId() {
        return this.node;
    }

    public final int getOffset() {
        return this.offset;
    }

    /** A road route runs on no lines. */
    public final int[] getLineIds() {
        return null;
    }

    /** The route distance left from the point metres along the link. */
    public final int distanceLeft(int id, int offset) {
        return this.levels[id - 1] - offset;
    }

    // The map's source: the route's links are all its roads, town roads of class 4.

    /** The link's road, its points in metres. */
    final int loadWay(int id, Way way) {
        if (!has(id)) {
            return -3;
        }
        int i = Math.abs(id) - 1;
        way.xs[0] = xs[i];
        way.ys[0] = ys[i];
        way.xs[1] = xs[i + 1];
        way.ys[1] = ys[i + 1];
        way.pointCount = 2;
        way.roadClass = 4;
        way.linkId = id;
        way.name = null;
        return 1;
    }

    /** The link: the next of the route, the one before, the distance left at its start and the links at its end. */
    final int loadLink(int id, Link link) {
        ItemState item = new ItemState();
        if (indexImage(id, item) != 1) {
            return -3;
        }
        link.next = item.mark;
        link.prev = id > 1 ? id - 1 : 0;
        link.distance = id > 0 ? levels[id - 1] : levels[-id];
        link.neighborCount = item.size;
        for (int k = 0; k < item.size; k++) {
            link.neighbors[k] = item.values[k];
        }
        return 1;
    }

    /** Every road: the route's links, each its class (4). */
    final int queryRoads(Payload payload) {
        payload.clear();
        for (int i = 1; i <= lengths.length; i++) {
            payload.add(i, 4);
        }
        return payload.count;
    }

    /** The route has no icons. */
    final int queryIcons(Payload payload) {
        payload.clear();
        return 0;
    }

    final int loadSprite(int id, Sprite sprite) {
        return -3;
    }

    final boolean isHighDetail() {
        return false;
    }

    final boolean isMarked(int id) {
        return false;
    }

    /**
     * The point of the route 40 metres ahead of the distance left (the destination at most): its
     * link, and the distance left there.
     */
    final boolean findAhead(Candidate point, int distance) {
        int at = Math.max(distance - 40, 0);
        for (int i = 0; i < lengths.length; i++) {
            if (at <= levels[i] && at >= levels[i + 1]) {
                point.linkId = i + 1;
                point.distance = at;
                return true;
            }
        }
        return false;
    }

    final void loadNames(Way way) {
        way.name = nameOf(way.linkId);
    }

    /** Whether the id is a link of the route, either way. */
    private boolean has(int id) {
        return id != 0 && Math.abs(id) <= lengths.length;
    }

    /** The street name of the link. */
    public final String nameOf(int id) {
        return this.names[Math.abs(id) - 1];
    }

    public final int indexImage(int id, ItemState item) {
        if (!has(id)) {
            return -3;
        }
        int i = Math.abs(id) - 1;
        item.reset();
        item.itemId = id;
        item.rowCount = i + 1;
        item.visible = true;
        // the links leaving the link's end: on along the route, or back the way it came
        if (id > 0) {
            item.mark = i + 1 < lengths.length ? id + 1 : 0;
            item.level = levels[i];
            item.size = item.mark != 0 ? 2 : 1;
            item.values[0] = item.mark != 0 ? item.mark : -id;
            item.values[1] = -id;
        } else {
            item.size = i > 0 ? 2 : 1;
            item.values[0] = i > 0 ? id + 1 : -id;
            item.values[1] = -id;
        }
        for (int k = 0; k < item.size; k++) {
            item.checked[k] = true;
            item.expanded[k] = item.values[k] != -id;
        }
        return 1;
    }

    public final int indexRecord(int id, Bucket record) {
        if (!has(id)) {
            return -3;
        }
        int i = Math.abs(id) - 1;
        record.reset();
        record.xs[0] = xs[i];
        record.ys[0] = ys[i];
        record.xs[1] = xs[i + 1];
        record.ys[1] = ys[i + 1];
        record.size = 2;
        record.group = 4;
        record.store = names;
        record.cursorAt(0).pos = i;
        record.cursorAt(0).page = 1;
        return 1;
    }

    public final int findRecord(int id, Bucket record) {
        return indexRecord(id, record);
    }

    /** Every link is a town road, class 4. */
    public final byte getTypeAt(int id) {
        return (byte) (has(id) ? 4 : 0);
    }

    /** Every link is a plain road: no roundabouts or slips. */
    public final byte getByte(int id) {
        return 0;
    }

    /** The destination's link. */
    public final int[] getIds() {
        return new int[]{lengths.length};
    }

    /** The destination's place on its link: its end. */
    public final int[] getKeys() {
        return new int[]{lengths[lengths.length - 1]};
    }

    public final int getItemAt(int id) {
        return Math.abs(id) - 1;
    }

    public final int getSize() {
        return lengths.length;
    }

    public final int getCount() {
        return lengths.length;
    }

    public final int getLength() {
        return levels[0];
    }

    /** Traffic keeps right. */
    public final boolean isLocked() {
        return false;
    }

    public final boolean isReady() {
        return true;
    }

    public final boolean isOpen() {
        return false;
    }

    /** The route has no speed cameras or other warnings. */
    public final Candidate[] getRange(int from, int to) {
        return null;
    }

    public final boolean contains(Candidate candidate, int type) {
        return false;
    }

    // The route carries no traffic, images or raw blocks; the rest of the store's surface answers
    // empty.
    public final void setFlag(int index, boolean enabled) {
    }

    public final int indexBytes(int offset, byte[] data) {
        return -3;
    }

    public final void register(Bucket bucket) {
    }

    public final char[] readChars(int length) {
        return null;
    }

    public final int indexEntry(int offset, RouteStatus status) {
        return -3;
    }

    public final void setEnabled(boolean enabled) {
    }

    public final int getCapacity() {
        return lengths.length;
    }

    public final int getStatus() {
        return 1;
    }

    public final int getVersion() {
        return 1;
    }

    public final boolean hasFlag(int flag) {
        return false;
    }

    public final void setOpen(boolean open) {
    }

    public final void setIndex(int index) {
    }

    public final void setLevel(int level) {
    }

    public final void setMode(int mode) {
    }

    public final void write(byte[] data, int offset, int length) {
    }

    public final void read(byte[] data, int offset, int length) {
    }

    public final void append(byte[] data, int offset, int length) {
    }

    public final int indexOf(byte[] data, int offset) {
        return -1;
    }

    public final boolean matches(TrafficEvent event, int index) {
        return false;
    }

    public final boolean matchesAny(TrafficEvent event, int index) {
        return false;
    }

    public final long getTimestamp() {
        return 0;
    }

    public final CursorState getCursor() {
        return null;
    }

    public final int indexOfKey(CursorState cursor) {
        return -1;
    }

    public final int lookup(CursorState cursor) {
        return -1;
    }

    public final byte[] getBlock(int offset) {
        return null;
    }
}
