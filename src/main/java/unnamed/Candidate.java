package unnamed;

/**
 * A point on the route, by its remaining route distance.
 */
public final class Candidate {
    public int distance;
}
