package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle with an id: a list's view area, a scroll arrow or a focusable box below a form.
 */
public final class Viewport {
    public int id;
    public int x;
    public int y;
    public int right;
    public int bottom;
    public int width;
    public int height;
    // the layout inside it must be computed again
    public boolean invalid;

    public Viewport(int id) {
        this.id = id;
    }

    /** Mode -1 centres the box horizontally on pos; any other mode puts its top at pos. */
    public final void place(int pos, int mode) {
        if (mode == -1) {
            this.x = pos - this.width / 2;
            this.right = this.x + this.width - 1;
        } else {
            this.y = pos;
            this.bottom = this.y + this.height - 1;
        }
    }

    public final void paint(Graphics g, boolean focused) {
        g.setColor(focused ? Colors.selection : Colors.text);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }
}
