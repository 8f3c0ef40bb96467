/*
 * Holds one traffic incident and maps an incident kind to its icon path. reset sets the ids to -1
 * and the other numbers to 0, and clears the description.
 */
package unnamed;

public final class TrafficEvent {
    public int kind;
    public int severity;
    public int fromId;
    public int toId;
    public int segmentId;
    public int roadId;
    public String description;
    public short code;
    public int delay;
    public int length;

    public TrafficEvent() {
        this.reset();
    }

    public final void reset() {
        this.kind = 0;
        this.severity = 0;
        this.fromId = -1;
        this.toId = -1;
        this.segmentId = -1;
        this.roadId = -1;
        this.description = null;
        this.code = 0;
        this.delay = 0;
        this.length = 0;
    }

    /**
     * Kinds 1 to 6 map to accident, closed, general, construction, high-traffic and low-traffic
     * icons; any other kind returns null, so callers must check before loading.
     */
    public static String getIconPath(int kind) {
        String path = null;
        switch(kind) {
            case 1:
                path = "/i/traffic/accident.png";
                break;
            case 2:
                path = "/i/traffic/closed.png";
                break;
            case 3:
                path = "/i/traffic/general.png";
                break;
            case 4:
                path = "/i/traffic/construction.png";
                break;
            case 5:
                path = "/i/traffic/traffic_high.png";
                break;
            case 6:
                path = "/i/traffic/traffic_low.png";
        }

        return path;
    }
}
