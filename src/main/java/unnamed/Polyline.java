package unnamed;

/**
 * The points of a line, pointCount of them.
 */
class Polyline {
    int[] xs = new int[8];
    int[] ys = new int[8];
    int pointCount;
}
