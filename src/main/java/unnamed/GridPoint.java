package unnamed;

/**
 * A position as x (longitude) and y (latitude) in millionths of a degree.
 */
public final class GridPoint {
    public int x;
    public int y;

    public final void setFrom(Buffer fix) {
        this.x = fix.lon;
        this.y = fix.lat;
    }
}
