/*
 * Defines a list row that shows an input box. The constructor marks the row as kind 3, bumps
 * inputCount and padding, clears the 4 bit and sets the 16 bit of the ListItem flags, and gives
 * the row one line and a fixed background. applyAttributes turns an attribute table into settings,
 * and paint draws the box with either the custom content or the label text. duplicate builds a
 * fresh field and fills it through copyTo.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class InputField extends Row {
    public int inputType;
    public String text;
    /**
     * Shadows the inherited flags; the casts in the constructor reach the ListItem field instead.
     */
    private short flags;
    public short columns;
    KeyHandler customContent;
    boolean hasCustomContent;

    public InputField(ScrollableItemList list, int index, int columns) {
        super(list, index);
        this.kind = 3;
        this.inputCount++;
        ((ListItem) this).padding++;
        ((ListItem) this).flags &= -5;
        ((ListItem) this).flags |= 16;
        this.columns = (short) columns;
        this.inputType = 1;
        this.hasCustomContent = false;
        this.minLines = 1;
        this.backgroundColor = 16711386;
    }

    public final ListItem duplicate() {
        // The copy starts from constructor defaults, and copyTo then overwrites inputType, text,
        // flags and columns.
        InputField copy = new InputField(this.list, -1, this.columns);
        this.copyTo(copy);
        return copy;
    }

    public final void copyTo(ListItem target) {
        InputField copy = (InputField) target;
        super.copyTo(copy);
        copy.inputType = this.inputType;
        copy.text = this.text;
        copy.flags = this.flags;
        copy.columns = this.columns;
    }

    public final void setText(String text) {
        // Kept here as well as in Row, so that copyTo can carry the text over.
        this.text = text;
        super.setText(text);
    }

    protected final void paint(Graphics graphics, int rowHeight, boolean focused) {
        int x0 = this.left;
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(x0 + 1, 1, this.width - 3, rowHeight - 3);
        int right = x0 + this.width - 1;
        int bottom = rowHeight - 1;
        int frameStyle = 0;
        // The heavier frame style 2 is used only for a focused field without custom content.
        if (focused && !this.hasCustomContent) {
            frameStyle = 2;
        }

        LayoutUtil.drawStyledFrame(graphics, x0, 0, right, bottom, 3, frameStyle, this.frameColor, this.frameShadowColor);
        if (this.hasCustomContent) {
            this.customContent.paint(graphics);
        } else {
            int textLeft = x0 + ((ListItem) this).padding;
            int textRight = x0 + this.width - ((ListItem) this).padding - 1;
            graphics.setColor(2833217);
            super.drawLabel(graphics, 0, rowHeight, textLeft, textRight);
        }

        super.paintOverlay(graphics);
    }

    public final void applyAttributes(String tag, Hashtable attributes) {
        this.setMargins(1, 2, 1, 0);
        Enumeration keys = attributes.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) attributes.get(key);
            if (key.equals("isnumeric")) {
                // Any value other than true, in any letter case, leaves inputType as it was; every
                // other key is handled by Row.
                if (value.equalsIgnoreCase("true")) {
                    this.inputType = 11;
                }
            } else {
                super.applyAttribute(tag, key, value);
            }
        }

    }
}
