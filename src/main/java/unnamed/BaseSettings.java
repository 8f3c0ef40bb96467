package unnamed;

/**
 * Where the map starts (originX, originY, zoom in percent), the size of the position's mark and
 * the ground's colour.
 */
class BaseSettings {
    int originX;
    int originY;
    int zoom = 100;
    int cursorSize = 10;
    int groundColor = 0xF2EFE9;
}
