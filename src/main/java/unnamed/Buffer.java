package unnamed;

/**
 * A position fix: coordinates in millionths of a degree, heading in degrees, speed, the time of
 * day in ms and when it arrived. Quality 1 is a valid fix, 2 an invalid one, 0 none.
 */
public final class Buffer {
    public int quality;
    public int level;
    public int lat;
    public int lon;
    public int heading;
    public int speed;
    public int fixTime;
    public long timestamp;
    // not in the feed: unknown
    public int altitude = Integer.MIN_VALUE;
    public int hdop = -1;

    public final void copyFrom(Buffer other) {
        this.quality = other.quality;
        this.level = other.level;
        this.lat = other.lat;
        this.lon = other.lon;
        this.heading = other.heading;
        this.speed = other.speed;
        this.fixTime = other.fixTime;
        this.timestamp = other.timestamp;
    }

    public final boolean isValid() {
        return this.quality == 1;
    }
}
