package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The icons of the categories of points of interest.
 */
public final class ResourceCache {

    /** The category's icon, or the icon of all places when it has none. */
    public final Image getIcon(int categoryId, boolean large) {
        Image icon = ImageLoader.load("/i/poi/" + categoryId + ".png", true);
        return icon != null ? icon : ImageLoader.load("/i/general/all_poi.png", true);
    }

    /** Whether the category is one of the tree's. */
    public final boolean contains(int categoryId) {
        return PoiRepository.instance != null && PoiRepository.instance.getNodeById(categoryId) != null;
    }
}
