package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a ScrollableItemList: an optional icon and a text, linked to its neighbours.
 */
public class ListItem {
    public ListItem next;
    public ListItem prev;
    public short index;
    public short id;
    // 0 separator, 2 plain row, 3 input field
    public byte kind = 2;
    // bit 1 hidden, 8 docked at the bottom, 0x10 fixed size, 0x40 not selectable
    public int flags;
    public boolean linked;
    public short top;
    public short bottom;
    public short size;
    public short savedSize;
    public byte gap;
    public byte spacing;
    public int padding = 2;
    public int left;
    public int width;
    public Image icon;
    public String label;
    // a caption above the label, as a field's name above its value
    public String caption;
    public ScrollableItemList list;
    // the width kept for the icon, at least the icon's own; the least height of the row
    public int iconBox;
    public int height;
    // the most width the row takes, 0 for the list's
    public int maxWidth;
    // option bits set by setFlag: 4 marks a row that takes no action
    public int options;
    private Menu lines;

    public ListItem(ScrollableItemList list, int id) {
        this.list = list;
        this.id = (short) id;
        this.spacing = 2;
        if (list != null) {
            resize(list.getViewWidth(false), true);
        }
    }

    public ListItem(ScrollableItemList list, int id, Image icon, String text, int style) {
        this(list, id);
        this.icon = icon;
        setText(text);
    }

    public void setText(String text) {
        this.label = text;
        this.lines = null;
        if (this.width > 0) {
            resize(this.width, true);
        }
    }

    /** The label and its style: 0 plain, 2 with a value, 3 a heading. */
    public void setText(char[] text, int style) {
        setText(text == null ? null : new String(text));
    }

    public void setText(char[] text, int style, int unused) {
        setText(new String(text));
    }

    public void setText(String text, int style, int unused) {
        setText(text);
    }

    /** The caption, in a style: 0 and above plain, below 0 compact. */
    public final void setLabel(String caption, int style, int unused) {
        this.caption = caption;
        setText(this.label);
    }

    public final void setLabel(char[] caption, int style, int unused) {
        setLabel(new String(caption), style, 0);
    }

    public final void setLabel(String caption, int style) {
        setLabel(caption, style, 0);
    }

    public final void setLabel(char[] caption, int style) {
        setLabel(new String(caption), style, 0);
    }

    public final void setLabel(int textId, int style, int unused) {
        setLabel(StringTable.get(textId), style, 0);
    }

    /** The value shown under the caption. */
    public final void setValue(String value) {
        setText(value);
    }

    public final void setValue(String value, int style, int unused) {
        setText(value);
    }

    public final void setContent(Image icon, String text, int style) {
        this.icon = icon;
        setText(text);
    }

    public final void setTextId(int textId, int style, int unused) {
        setText(textId < 0 ? "" : StringTable.get(textId));
    }

    public final void setIcon(Image icon, boolean repaint) {
        this.icon = icon;
        resize(this.width, true);
        if (repaint && this.list != null) {
            this.list.paintCursor();
        }
    }

    public final void setFlag(int bit, boolean on) {
        if (on) {
            this.options |= 1 << bit;
        } else {
            this.options &= ~(1 << bit);
        }
    }

    public final boolean hasFlag(int bit) {
        return (this.options & (1 << bit)) != 0;
    }

    public String getText() {
        return this.label;
    }

    /** The height that the item takes, without what fitting added. */
    public int measure(boolean natural) {
        return this.size;
    }

    /** Lays the text out for the width and sets the height from the text and icon. */
    public void resize(int width, boolean reset) {
        this.width = this.maxWidth > 0 && this.maxWidth < width ? this.maxWidth : width;
        width = this.width;
        Font font = Config.font;
        int textWidth = width - 2 * this.padding - iconWidth();
        this.lines = new Menu();
        this.lines.wrap(this.caption == null ? this.label : this.caption + "\n" + (this.label == null ? "" : this.label), font, 0, textWidth);
        int n = 0;
        while (this.lines.skipLine() >= 0) {
            n++;
        }
        int h = Math.max(n, 1) * font.lineHeight;
        if (this.icon != null && this.icon.getHeight() > h) {
            h = this.icon.getHeight();
        }
        this.size = (short) Math.max(h + 2 * this.padding, this.height);
        this.savedSize = this.size;
    }

    protected void paint(Graphics g, int height, boolean focused) {
        if (focused) {
            g.setColor(Colors.selection);
            g.fillRect(this.left, 0, this.width, height);
        }
        int x = this.left + this.padding;
        if (this.icon != null) {
            g.drawImage(this.icon, x, height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        x += iconWidth();
        g.setColor(focused ? Colors.selectionText : Colors.text);
        drawLabel(g, 0, height, x, this.left + this.width - this.padding);
    }

    private int iconWidth() {
        int w = Math.max(this.iconBox, this.icon == null ? 0 : this.icon.getWidth());
        return w == 0 ? 0 : w + this.padding;
    }

    /** Paints the wrapped text between left and right, centred in the rows top to bottom. */
    final void drawLabel(Graphics g, int top, int bottom, int left, int right) {
        if (this.lines == null) {
            return;
        }
        Font font = Config.font;
        int n = 0;
        while (this.lines.skipLine() >= 0) {
            n++;
        }
        int y = top + (bottom - top - n * font.lineHeight) / 2;
        while (this.lines.paintLine(g, font, left, y, Graphics.LEFT | Graphics.TOP) >= 0) {
            y += font.lineHeight;
        }
    }

    public ListItem duplicate() {
        ListItem copy = new ListItem(this.list, this.id);
        copyTo(copy);
        return copy;
    }

    public void copyTo(ListItem target) {
        target.kind = this.kind;
        target.flags = this.flags;
        target.padding = this.padding;
        target.icon = this.icon;
        target.label = this.label;
        target.spacing = this.spacing;
        target.gap = this.gap;
    }
}
