package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list row with an icon, a label from the string table and option bits.
 */
public class Row extends ListItem {
    public int minLines;
    public int inputCount;
    public int frameShadowColor = 0x8F9697;
    public int backgroundColor = 0xFFFFFF;

    // a location row's place name and its label and icon per the state's mode 0 to 2
    public String locationName;
    public String labelMode0;
    public String labelMode1;
    public String labelMode2;
    public Image iconMode0;
    public Image iconMode1;
    public Image iconMode2;
    // the radio group the row belongs to
    Object group;

    public Row(ScrollableItemList list, int id) {
        super(list, id);
    }

    /** Inner padding, the gap above, the space below and the left indent. */
    public final void setMargins(int padding, int gap, int spacing, int indent) {
        this.padding = padding;
        this.gap = (byte) gap;
        this.spacing = (byte) spacing;
        this.left = indent;
        resize(this.width, true);
    }

    public final void setIcon(Image icon, int textId, int style) {
        setIcon(icon, StringTable.get(textId), style);
    }

    public final void setIcon(Image icon, String text, int style) {
        this.icon = icon;
        setText(text);
    }


    /** The row's most width, and its least height; -1 leaves either as it is. */
    public final void setSize(int width, int height) {
        if (width > 0) {
            this.maxWidth = width;
        }
        if (height > 0) {
            this.height = height;
        }
        resize(this.width, true);
    }

    /** Keeps a box of the width for the icon; -1 keeps the height the icon's own. */
    public final void setIconSize(int width, int height) {
        this.iconBox = width;
        resize(this.width, true);
    }

    public final void setOptions(Object group, int unused) {
        this.group = group;
    }

    /** A radio button: it is selected, and the others of its parent are not. */
    public final void toggleSelected() {
        if (this.parent != null) {
            for (ListItem c = this.parent.child; c != null; c = c.sibling) {
                c.setSelected(c == this);
            }
            this.parent.selectedChild = this;
        } else {
            // a row of no group is a check box: on, then off again
            toggle();
        }
    }

    /** The route type the row shows (0 fastest, 1 shortest, as the settings name them); 127 none. */
    public final void setValue(byte type) {
        setText(type == 127 ? "" : StringTable.get(463 + type));
    }

    // T H E   R O U T E ' S   S T O P S: a choice of one of the leaves under a branch row

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    /** The leaf goes under this branch with its label; an active one is the branch's choice. */
    public final void addChild(Row leaf, String label, boolean active) {
        appendChild(leaf);
        leaf.setText(label);
        if (active) {
            leaf.activate();
        }
    }

    /** The row's label, and whether it is checked. */
    public final void setEntry(byte style, String label, boolean checked) {
        setText(label);
        setSelected(checked);
    }

    /** A leaf becomes its branch's choice, and shows as the one checked. */
    public final void activate() {
        toggleSelected();
    }

    /** Lays the row out again after its text changed, and shows it. */
    public final void refresh(boolean repaint) {
        resize(this.width, true);
        if (repaint && this.list != null) {
            this.list.paintCursor();
        }
    }

    public void load(String element, java.util.Hashtable attrs) {
        super.load(element, attrs);
        String v;
        if ((v = (String) attrs.get("locationname")) != null) {
            this.locationName = v;
        }
        this.labelMode0 = (String) attrs.get("label0");
        this.labelMode1 = (String) attrs.get("label1");
        this.labelMode2 = (String) attrs.get("label2");
    }

    /** Marks a field that takes no input (option bit 4) with a grey bar under it. */
    final void paintOverlay(Graphics g) {
        if (hasFlag(4)) {
            g.setColor(this.frameShadowColor);
            g.drawLine(this.left, this.size - 1, this.left + this.width - 1, this.size - 1);
        }
    }

    /** Takes a layout attribute from a screen description: the padding and the gap. */
    void applyAttribute(String tag, String key, String value) {
        if (key.equals("padding")) {
            this.padding = Integer.parseInt(value);
        } else if (key.equals("gap")) {
            this.gap = (byte) Integer.parseInt(value);
        }
    }
}
