package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of the step list: the manoeuvre's picture, the distance to it and its street; the step
 * ahead is highlighted.
 */
public final class ResultItem extends ListItem {
    // the rows' ids, which the list selects them by
    private static int count;
    // the route distance left at the step
    public final int distance;
    final int direction;
    final Object data;
    private boolean highlighted;

    public ResultItem(int maxWidth, Image image, String label, int distance, int direction, Object data) {
        super(null, ++count);
        this.maxWidth = maxWidth;
        this.icon = image;
        this.distance = distance;
        this.direction = direction;
        this.data = data;
        this.caption = label;
        this.label = data == null ? "" : data.toString();
        // rows are added to the list once it is laid out: each lays itself out for the width
        resize(maxWidth, true);
    }

    public final void setHighlighted(boolean on) {
        this.highlighted = on;
    }

    protected void paint(Graphics g, int height, boolean focused) {
        super.paint(g, height, focused || this.highlighted);
    }
}
