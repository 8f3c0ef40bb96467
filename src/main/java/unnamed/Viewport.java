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

    // the width of its frame, 0 for none
    public int border;

    public Viewport(int id) {
        this.id = id;
    }

    public Viewport(int left, int top, int right, int bottom, int id) {
        this.id = id;
        this.x = left;
        this.y = top;
        this.right = right;
        this.bottom = bottom;
        this.width = right - left + 1;
        this.height = bottom - top + 1;
    }

    public final void setBorder(int width, boolean visible) {
        this.border = visible ? width : 0;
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
        for (int i = 0; i < Math.max(this.border, 1); i++) {
            g.drawRect(this.x + i, this.y + i, this.width - 1 - 2 * i, this.height - 1 - 2 * i);
        }
    }
}
