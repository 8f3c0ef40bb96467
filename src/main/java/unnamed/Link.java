package unnamed;

/**
 * A link of the map: the next link of the route (0 none) and the one before, the route distance
 * left at its start, and the links leaving its end (neighborCount of neighbors).
 */
final class Link extends Node {
    int next;
    int prev;
    int distance;
    int neighborCount;
}
