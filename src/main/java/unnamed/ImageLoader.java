package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the program's images from the jar.
 */
public final class ImageLoader {

    public static Image load(String path) {
        return load(path, true);
    }

    /** Null when the image is missing or unreadable; a required one is reported. */
    public static Image load(String path, boolean optional) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            if (!optional) {
                System.out.println("missing image " + path);
            }
            return null;
        }
    }
}
