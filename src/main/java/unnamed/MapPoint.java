package unnamed;

/**
 * A point of the map, across (mapX).
 */
class MapPoint {
    int mapX;
}
