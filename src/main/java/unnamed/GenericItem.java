package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A place of any kind: a position, a request point or a stored entry.
 */
public class GenericItem extends ListItem2 {

    public GenericItem() {
        this((byte) 0);
    }

    public GenericItem(byte kind) {
        super(kind);
    }

    public boolean isSameAs(ListItem2 other) {
        // the phone's position (kind 12 without coordinates) is the place where its latest fix is
        if (other != null && this.kind == 12 && other.kind == 12
                && (this.sortIndex == Integer.MIN_VALUE) != (other.sortIndex == Integer.MIN_VALUE)) {
            ListItem2 place = this.sortIndex == Integer.MIN_VALUE ? other : this;
            Buffer fix = new Buffer();
            UiDialogs.display.clientState.read(fix, 60);
            return fix.isValid() && fix.lat == place.sortIndex && fix.lon == place.minPriority;
        }
        return other != null && other.kind == this.kind && other.sortIndex == this.sortIndex
                && other.minPriority == this.minPriority && this.title.equals(other.title);
    }

    public ListItem2 duplicate() {
        return copyInto(new GenericItem(this.kind));
    }

    public Image getIcon(boolean highlighted) {
        return null;
    }

    /** The title, or the coordinates when the place has none. */
    public String buildLabel(boolean extended) {
        if (this.title != null && this.title.length() > 0) {
            return extended && this.subtitle.length() > 0 ? this.title + ", " + this.subtitle : this.title;
        }
        return Protocol.formatCoordinates(this.sortIndex, this.minPriority);
    }
}
