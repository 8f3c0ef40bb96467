package unnamed;

/**
 * The position matched to the route: type 1 when it lies on a route link, kind that link's id and
 * position the metres along it; distance is the route distance left and time the seconds it takes.
 */
public final class Token {
    public int type;
    public int kind;
    public int position;
    public int distance;
    public int time;
    // where on the map, in the route's metres, and the way the link runs there
    public int x;
    public int y;
    public int bearing;
}
