package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the program's images from the jar.
 */
public final class ImageLoader {
    // the downloaded images, looked at before the jar's
    private static ImageResourceLoader images;

    static void register(ImageResourceLoader loader) {
        images = loader;
    }

    public static Image load(String path) {
        return load(path, true);
    }

    /** Null when the image is missing or unreadable, whether or not it is optional. */
    public static Image load(String path, boolean optional) {
        try {
            java.io.InputStream in = images == null ? null : images.openStream(path);
            return in == null ? Image.createImage(path) : Image.createImage(in);
        } catch (Exception e) {
            return null;
        }
    }
}
