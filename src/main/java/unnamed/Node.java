package unnamed;

/**
 * A link's end on the map: the links that leave it.
 */
class Node {
    int[] neighbors = new int[4];
}
