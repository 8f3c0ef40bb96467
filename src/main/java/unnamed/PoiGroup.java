package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The picture of a route alternative, once it has come.
 */
public final class PoiGroup {
    public boolean ready;
    private Image image;

    public final Image getImage() {
        return this.image;
    }
}
