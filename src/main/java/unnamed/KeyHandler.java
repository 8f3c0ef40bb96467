package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text editor of the focused input field: multi-tap entry on the number keys, a caret moved
 * by left and right, and clear deleting the character before the caret.
 */
public final class KeyHandler {
    // a composed character is waiting to be committed
    public boolean active;
    // an input field has the cursor
    public boolean editing;
    public int count;
    public int modifiers;
    public final KeyMap keyMap = new KeyMap();
    public PopupMenu popup;
    public ViewHandle timer;
    private final MainCanvas canvas;
    private InputField field;
    private final StringBuffer text = new StringBuffer();
    private int caret;
    private int pendingKey;
    private int tap;
    // the field's text is taken at the first edit, so that a value set after attach is kept
    private boolean touched;

    KeyHandler(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public final void attach(InputField field, int x, int y) {
        this.field = field;
        this.touched = false;
        this.active = false;
        this.keyMap.locked = false;
        this.keyMap.setEnabled(true);
        setEditing(true);
    }

    public final void setEditing(boolean editing) {
        if (!editing) {
            release(0);
        }
        this.editing = editing && this.field != null;
        if (this.field != null) {
            this.field.customContent = this;
            this.field.hasCustomContent = this.editing;
        }
    }

    private void sync() {
        if (!this.touched) {
            this.touched = true;
            this.text.setLength(0);
            if (this.field.text != null) {
                this.text.append(this.field.text);
            }
            this.count = this.text.length();
            this.caret = this.count;
        }
    }

    public final String readText(boolean clear) {
        if (!this.touched) {
            return this.field.text;
        }
        release(0);
        String s = this.text.toString();
        if (clear) {
            this.text.setLength(0);
            this.count = this.caret = 0;
        }
        return s;
    }

    /** The key back when the editor takes it: left, right, clear and text keys while editing. */
    public final int consume(int key) {
        if (!this.editing || key == 0x10000 || key == 0x30000) {
            return 0;
        }
        return key;
    }

    /** Commits the composed character unless the key continues it; true when one was committed. */
    public final boolean release(int key) {
        if (!this.active || (key != 0 && key == this.pendingKey)) {
            return false;
        }
        this.active = false;
        this.pendingKey = 0;
        this.caret++;
        return true;
    }

    /**
     * A press of a text key starts a character or steps to the next one on the same key; a held
     * key (repeat) puts its digit instead and commits it.
     */
    public final boolean accept(int key, boolean repeat) {
        if (!this.editing || key < '0' || key > '9') {
            return false;
        }
        sync();
        String taps = LayoutUtil.KEY_LETTERS[key - '0'];
        boolean numeric = this.field.inputType >= 11;
        if (repeat || numeric) {
            if (this.active) {
                this.text.setCharAt(this.caret, (char) key);
                release(0);
            } else {
                insert((char) key);
                this.caret++;
            }
            return !repeat;
        }
        if (this.active && key == this.pendingKey) {
            this.tap = (this.tap + 1) % taps.length();
            this.text.setCharAt(this.caret, taps.charAt(this.tap));
        } else {
            release(0);
            this.tap = 0;
            insert(taps.charAt(0));
            this.pendingKey = key;
            this.active = true;
        }
        return true;
    }

    public final void acceptWith(int mapped, int key, boolean repeat) {
        sync();
        release(0);
        insert((char) mapped);
        this.caret++;
    }

    private void insert(char c) {
        this.text.insert(this.caret, c);
        this.count = this.text.length();
    }

    /** Deletes n characters before the caret; true when one was deleted. */
    public final boolean isFull(int n) {
        sync();
        release(0);
        if (this.caret == 0) {
            return false;
        }
        int from = Math.max(0, this.caret - n);
        this.text.delete(from, this.caret);
        this.caret = from;
        this.count = this.text.length();
        return true;
    }

    /** Moves the caret one character back. */
    public final boolean step() {
        sync();
        release(0);
        if (this.caret > 0) {
            this.caret--;
            return true;
        }
        return false;
    }

    /** Moves the caret one character on. */
    public final boolean next() {
        sync();
        release(0);
        if (this.caret < this.count) {
            this.caret++;
            return true;
        }
        return false;
    }

    /** Paints the caption, the text and the caret inside the field, which is at y 0. */
    public final void paint(Graphics g) {
        Font font = this.canvas.font;
        String t = this.touched ? this.text.toString() : this.field.text == null ? "" : this.field.text;
        char[] c = t.toCharArray();
        int caretAt = this.touched ? this.caret : c.length;
        int x = this.field.left + this.field.padding + 2;
        int y = this.field.size - font.lineHeight - this.field.padding;
        g.setColor(0x2B3B41);
        if (this.field.caption != null) {
            font.drawText(this.field.caption.toCharArray(), g, x, this.field.padding, Graphics.LEFT | Graphics.TOP);
        }
        font.drawChars(c, g, 0, c.length, x, y, Graphics.LEFT | Graphics.TOP);
        int cx = x + font.charsWidth(c, 0, caretAt);
        if (this.active) {
            // the character being composed is underlined
            g.drawLine(cx, y + font.height, cx + font.charsWidth(c, caretAt, 1), y + font.height);
        } else {
            g.drawLine(cx, y, cx, y + font.height);
        }
    }
}
