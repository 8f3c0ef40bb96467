/*
 * Shows a small list of commands in a bordered box and tracks which one is selected. allocate
 * sizes the list and setItem must fill every slot before show, which reads each label to size the
 * box. show places it and resets the selection to the first item, navigate moves the selection and
 * repaints, activate returns the selected command on a fire key, and paint draws the box at the
 * place show chose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A small side menu opened beside a popup row: up and down move, fire picks.
 */
public final class PopupMenu {
    public int top;
    public int bottom;
    public boolean visible;
    public Object owner;
    private final MainCanvas host;
    private ActionCommand[] items = new ActionCommand[0];
    private int selected;
    private int x;
    private int y;

    public PopupMenu(MainCanvas host) {
        this.host = host;
    }

    public final void allocate(int n) {
        this.items = new ActionCommand[n];
    }

    public final void setItem(ActionCommand item, int index) {
        this.items[index] = item;
    }

    /** Opens with its middle at y, to the right or left of x, kept between top and bottom. */
    public final void show(int x, int y, boolean openRight) {
        // Two pixels of padding above and below the rows, matching paint, which starts rows at y +
        // 2.
        int h = this.items.length * this.host.font.lineHeight + 4;
        int w = 0;
        for (int i = 0; i < this.items.length; i++) {
            w = Math.max(w, this.host.font.stringWidth(this.items[i].label));
        }
        w += 8;
        // Opening left puts the box's right edge at x.
        this.x = openRight ? x : x - w;
        // Centred on y, then clamped: with top 0, bottom 200, h 54 and y 190, 163 becomes 146, so
        // the box ends at the bottom.
        this.y = Math.max(this.top, Math.min(y - h / 2, this.bottom - h));
        this.selected = 0;
        this.visible = true;
    }

    public final ActionCommand activate(int key) {
        // Any other key gives null and leaves the selection as it was.
        return key == 0x50000 || key == 0x300000 ? this.items[this.selected] : null;
    }

    public final void navigate(int key) {
        // The selection stops at the first and last items rather than wrapping.
        if (key == 0x10000 && this.selected > 0) {
            this.selected--;
        } else if (key == 0x30000 && this.selected < this.items.length - 1) {
            this.selected++;
        }
        this.host.repaint();
    }

    public final void paint(Graphics g) {
        Font font = this.host.font;
        int w = 0;
        for (int i = 0; i < this.items.length; i++) {
            w = Math.max(w, font.stringWidth(this.items[i].label));
        }
        // Same width as show computes, so the box and text padding of 4 on each side agree.
        w += 8;
        g.setColor(0xFFFFFF);
        g.fillRect(this.x, this.y, w, this.items.length * font.lineHeight + 4);
        for (int i = 0; i < this.items.length; i++) {
            int iy = this.y + 2 + i * font.lineHeight;
            if (i == this.selected) {
                g.setColor(Colors.selection);
                g.fillRect(this.x, iy, w, font.lineHeight);
                g.setColor(Colors.selectionText);
            } else {
                g.setColor(Colors.text);
            }
            font.drawText(this.items[i].label.toCharArray(), g, this.x + 4, iy, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(Colors.text);
        // One less than the filled size, so the outline sits on the filled box's last row and
        // column.
        g.drawRect(this.x, this.y, w - 1, this.items.length * font.lineHeight + 3);
    }
}
