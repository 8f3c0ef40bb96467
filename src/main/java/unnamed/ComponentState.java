/*
 * Keeps a component's display properties together with a bitmask that records which of them
 * changed. Each setter compares the new value with the stored one and ORs in its own bit only on a
 * real change, so setting the same value again leaves the mask alone. Some getters clear their bit
 * as they read, so a consumer that polls those getters sees each change once. reset puts the int
 * fields at -1, the references at null and the mask at zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ComponentState {
    /**
     * Change bits: 2 text, 4 label, 16 text color, 32 line height, 64 width, 256 max lines, 1024
     * title, 2048 range, 4096 icon, 8192 selection.
     */
    public int dirtyMask = 0;
    public byte mode;
    public Image icon;
    String text;
    public String label;
    int lineHeight;
    int textColor;
    public int width;
    public int height;
    public int maxLines;
    int offsetX;
    public int scaleX;
    public String title;
    int rangeStart;
    public int rangeEnd;
    int selection;
    public boolean visible;
    public boolean enabled;

    /**
     * visible and enabled are left as they are. Because the ints become -1, a later setWidth(120)
     * marks bit 64, while setWidth(-1) marks nothing.
     */
    public final void reset() {
        this.mode = 0;
        this.icon = null;
        this.text = null;
        this.label = null;
        this.lineHeight = -1;
        this.textColor = -1;
        this.width = -1;
        this.height = -1;
        this.offsetX = -1;
        this.scaleX = -1;
        this.maxLines = -1;
        this.title = null;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.selection = -1;
        this.clearDirty();
    }

    public final void clearDirty() {
        this.dirtyMask = 0;
    }

    /**
     * Unlike the other setters, this one sets no dirty bit.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setIcon(Image icon) {
        // The reference test skips identical objects, including null over null; equals then skips
        // distinct but equal ones. A stored null always takes the new value.
        if (this.icon != icon) {
            if (this.icon == null 
                || !((Object)this.icon).equals(icon)) {
                this.icon = icon;
                this.dirtyMask |= 4096;
            }
        }

    }

    public final void setText(String text) {
        if (this.text != text) {
            if (this.text == null 
                || !this.text.equals(text)) {
                this.text = text;
                this.dirtyMask |= 2;
            }
        }

    }

    public final void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            this.dirtyMask |= 256;
        }

    }

    public final void setLabel(String label) {
        if (this.label != label) {
            if (this.label == null || !this.label.equals(label)) {
                this.label = label;
                this.dirtyMask |= 4;
            }
        }

    }

    public final void setTextColor(int color) {
        if (this.textColor != color) {
            this.textColor = color;
            this.dirtyMask |= 16;
        }

    }

    public final void setLineHeight(int height) {
        if (this.lineHeight != height) {
            this.lineHeight = height;
            this.dirtyMask |= 32;
        }

    }

    public final void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            this.dirtyMask |= 64;
        }

    }

    public final void setTitle(String title) {
        if (this.title != title) {
            if (this.title == null 
                || !this.title.equals(title)) {
                this.title = title;
                this.dirtyMask |= 1024;
            }
        }

    }

    /**
     * -2049 is every bit except 2048, so reading the start clears the range change bit.
     */
    public final int getRangeStart() {
        this.dirtyMask &= -2049;
        return this.rangeStart;
    }

    /**
     * Marks the range even when the values are the same, then resets the selection to -1, which
     * adds bit 8192 only if a selection was set.
     */
    public final void setRange(int start, int end) {
        this.rangeStart = start;
        this.dirtyMask |= 2048;
        this.rangeEnd = end;
        this.setSelection(-1);
    }

    public final int getSelection() {
        this.dirtyMask &= -8193;
        return this.selection;
    }

    public final void setSelection(int selection) {
        if (selection != this.selection) {
            this.selection = selection;
            this.dirtyMask |= 8192;
        }
    }

    public final int getTextColor() {
        this.dirtyMask &= -17;
        return this.textColor;
    }

    public final int getLineHeight() {
        this.dirtyMask &= -33;
        return this.lineHeight;
    }

    public final String getText() {
        this.dirtyMask &= -3;
        return this.text;
    }
}
