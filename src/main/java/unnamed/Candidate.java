package unnamed;

/**
 * A point on the route: its remaining route distance, the link it lies on, its place from the
 * route's start (position, in metres) and the seconds left from it; startId and endId are the nodes of the
 * route's start and end, and active tells that the point is on a line of its own (lineId).
 */
public final class Candidate {
    public int distance;
    public int linkId;
    public int position;
    public int time;
    public int startId;
    public int endId;
    public int lineId;
    public boolean active;
}
