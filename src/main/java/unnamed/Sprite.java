package unnamed;

/**
 * An icon of the map: its point, its place on the screen and its pixels.
 */
final class Sprite extends MapPoint {
    int mapY;
    int screenX;
    int screenY;
    int imageId;
    int width;
    int height;
    int[] pixels;
}
