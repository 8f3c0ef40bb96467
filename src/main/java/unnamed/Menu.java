package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped into lines, painted one line per call.
 */
public final class Menu {
    private char[][] lines = new char[0][];
    // the number of lines it was laid out to
    public short lineCount;
    private int cursor;
    // the text before it is wrapped by LayoutUtil.layout
    private String raw;

    public Menu() {
    }

    public Menu(String text, int unused) {
        setContent(text);
    }

    /** New text, one line until it is laid out to a width. */
    public final void setContent(String text) {
        this.raw = text;
        this.lines = text == null || text.length() == 0 ? new char[0][] : new char[][] {text.toCharArray()};
        // not laid out yet
        this.lineCount = 0;
        this.cursor = 0;
    }

    public final void setContent(char[] text) {
        setContent(text == null ? null : new String(text));
    }

    public final void setContent(char[] text, boolean unused) {
        setContent(text);
    }

    public final void setText(char[] text) {
        setContent(text);
    }

    public final boolean hasContent() {
        return this.raw != null && this.raw.length() > 0;
    }

    final String getContent() {
        return this.raw;
    }

    /** Wraps the text at spaces and newlines to the width, keeping at most maxLines lines. */
    final void wrap(String text, Font font, int maxLines, int width) {
        this.raw = text;
        Vector out = new Vector();
        if (text != null) {
            char[] c = text.toCharArray();
            int start = 0;
            while (start < c.length && (maxLines <= 0 || out.size() < maxLines)) {
                int end = start;
                int lastSpace = -1;
                while (end < c.length && c[end] != '\n' && font.charsWidth(c, start, end - start + 1) <= width) {
                    if (c[end] == ' ') {
                        lastSpace = end;
                    }
                    end++;
                }
                if (end < c.length && c[end] != '\n' && lastSpace > start) {
                    end = lastSpace;
                } else if (end == start && end < c.length && c[end] != '\n') {
                    end++;
                }
                char[] line = new char[end - start];
                System.arraycopy(c, start, line, 0, line.length);
                out.addElement(line);
                start = end < c.length && (c[end] == ' ' || c[end] == '\n') ? end + 1 : end;
            }
        }
        this.lines = new char[out.size()][];
        out.copyInto(this.lines);
        this.lineCount = (short) this.lines.length;
        this.cursor = 0;
    }

    /** The first line (or, with true, the whole text). */
    public final char[] getText(boolean all) {
        if (all) {
            return this.raw == null ? new char[0] : this.raw.toCharArray();
        }
        return this.lines.length == 0 ? new char[0] : this.lines[0];
    }

    /** Whether the text did not fit in the lines it was laid out to. */
    public final boolean isOverflow() {
        int n = 0;
        for (int i = 0; i < this.lines.length; i++) {
            n += this.lines[i].length;
        }
        return this.raw != null && n < this.raw.trim().length() - this.lines.length;
    }

    public final boolean hasText() {
        return this.lines.length > 0;
    }

    /**
     * Paints the current line and moves past it: 1 for a line, 0 for an empty one, -1 for the
     * last line, or when there is none; the call after the last line starts again from the first,
     * so a one-line block paints on every call.
     */
    public final int paintLine(Graphics g, Font font, int x, int y, int anchor) {
        if (this.cursor >= this.lines.length) {
            this.cursor = 0;
            if (this.lines.length == 0) {
                return -1;
            }
        }
        char[] line = this.lines[this.cursor++];
        font.drawText(line, g, x, y, anchor);
        return this.cursor >= this.lines.length ? -1 : line.length == 0 ? 0 : 1;
    }

    public final int skipLine() {
        if (this.cursor >= this.lines.length) {
            this.cursor = 0;
            return -1;
        }
        return this.lines[this.cursor++].length == 0 ? 0 : 1;
    }

    /** Starts painting from the first line; false when there is no text. */
    public final boolean begin() {
        this.cursor = 0;
        return hasText();
    }

    public final boolean hasNextLine() {
        return this.cursor < this.lines.length;
    }

    /** Whether a line is left to paint; at the end the block is rewound for the next paint. */
    public final boolean nextLine() {
        if (this.cursor < this.lines.length) {
            return true;
        }
        this.cursor = 0;
        return false;
    }
}
