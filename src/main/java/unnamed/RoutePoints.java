package unnamed;

import java.util.Vector;

/**
 * The points of the route chosen so far, in order.
 */
public final class RoutePoints {
    final Vector points = new Vector();

    public final int count() {
        return this.points.size();
    }
}
