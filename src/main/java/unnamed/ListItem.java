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
    // option bits set by setFlag: 4 marks a row that takes no action; a screen description's
    // items keep their kind of row here too (1 list item .. 24)
    public int options;

    // A screen description's item: its key, the place or choice it holds, its action, and its
    // place among the description's items (sibling, child, parent), apart from the list's links.
    public String key;
    public String defaultKey;
    public String labelKey;
    public String imageKey;
    public ListItem2 detail;
    public ActionData action;
    public short position;
    public boolean persistent;
    public boolean grouped;
    public boolean hasSpinner;
    public ListItem sibling;
    public ListItem child;
    public ListItem parent;
    public ListItem selectedChild;
    private boolean checked;
    private boolean defaultChecked;
    public int focusBgColor = CanvasBase.noColor;
    public int focusTextColor = CanvasBase.noColor;
    public int focusFrameColor = CanvasBase.noColor;
    public int frameColor = 0x2B3B41;
    private Menu lines;
    // what the row stands for, such as a stop of the route
    public Object data;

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

    /** Takes an item of a screen description from its attributes. */
    public void load(String element, java.util.Hashtable attrs) {
        java.util.Enumeration keys = attrs.keys();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            String v = (String) attrs.get(k);
            if (k.equals("key")) {
                this.key = v;
            } else if (k.equals("label") || k.equals("text")) {
                // a field's label is its caption; its text is what the user enters
                if (this.kind == 3) {
                    setLabel(v, 0, 0);
                } else {
                    setText(v);
                }
            } else if (k.equals("image")) {
                setImage(ImageLoader.load(v, true));
            } else if (k.equals("default")) {
                this.defaultKey = v;
                this.defaultChecked = v.equalsIgnoreCase("true");
            } else if (k.equals("persistent")) {
                this.persistent = v.equalsIgnoreCase("true");
            } else if (k.equals("grouped")) {
                this.grouped = v.equalsIgnoreCase("true");
            } else if (k.equals("labelkey")) {
                this.labelKey = v;
            } else if (k.equals("imagekey")) {
                this.imageKey = v;
            } else if (k.equals("spinner")) {
                this.hasSpinner = v.equalsIgnoreCase("true");
            } else if (k.equals("action")) {
                this.action = new ActionData();
                this.action.type = Integer.parseInt(v);
            } else if (k.equals("target")) {
                if (this.action == null) {
                    this.action = new ActionData();
                }
                this.action.target = v;
            }
        }
    }

    /** Adds the item to this one's children, last. */
    public final void appendChild(ListItem item) {
        item.parent = this;
        if (this.child == null) {
            this.child = item;
            return;
        }
        ListItem last = this.child;
        while (last.sibling != null) {
            last = last.sibling;
        }
        last.sibling = item;
    }

    public final void setEnabled(boolean enabled) {
        if (enabled) {
            this.flags &= ~1;
        } else {
            this.flags |= 1;
        }
    }

    public final void setSelected(boolean selected) {
        this.checked = selected;
        if (this.list != null) {
            this.list.paintCursor();
        }
    }

    public final void toggle() {
        setSelected(!this.checked);
    }

    /** Ticked: a stop of the route chosen for the route asked next. */
    public final boolean isSelectable() {
        return this.checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isDefaultChecked() {
        return this.defaultChecked;
    }

    public final Image getImage() {
        return this.icon;
    }

    public final void setImage(Image image) {
        this.icon = image;
        resize(this.width, true);
    }

    /** The row's layout bits, of which the description sets none. */
    public final int getLayoutFlags(int unused) {
        return 0;
    }

    /** A row made from a group's choice sits one step in. */
    public final void setSubIndex(int level) {
        this.left = level * this.padding * 4;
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
        this.lines.wrap(this.caption == null ? this.label : this.caption + "\n" + (this.label == null || this.label.length() == 0 ? " " : this.label), font, 0, textWidth);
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
            g.setColor(this.focusBgColor != CanvasBase.noColor ? this.focusBgColor : Colors.selection);
            g.fillRect(this.left, 0, this.width, height);
        }
        int x = this.left + this.padding;
        if (this.icon != null) {
            g.drawImage(this.icon, x, height / 2, Graphics.LEFT | Graphics.VCENTER);
        }
        x += iconWidth();
        g.setColor(focused ? (this.focusTextColor != CanvasBase.noColor ? this.focusTextColor : Colors.selectionText) : Colors.text);
        drawLabel(g, 0, height, x, this.left + this.width - this.padding);
        if (hasFlag(20) || hasFlag(22) || hasFlag(23)) {
            // a check box or radio button shows its state at the right
            int s = Config.font.height - 4;
            int bx = this.left + this.width - this.padding - s;
            int by = (height - s) / 2;
            g.drawRect(bx, by, s, s);
            if (this.checked) {
                g.fillRect(bx + 2, by + 2, s - 3, s - 3);
            }
        }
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
        // the last paint left the block at its end: count its lines from the first
        this.lines.begin();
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
