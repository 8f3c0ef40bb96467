/*
 * Wraps a proportional device font and caches its height, with a line height one pixel taller.
 * Measuring and drawing go straight to the device font, and drawChars sets that font on the
 * Graphics first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The program's text font, drawn with one of the device's lcdui fonts.
 */
public final class Font {
    public final javax.microedition.lcdui.Font face;
    public String name;
    public int height;
    public int lineHeight;

    public Font(int style, int size) {
        this.face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        this.height = this.face.getHeight();
        this.lineHeight = this.height + 1;
    }

    /** The character's glyph; the device's fonts draw every character. */
    public final char[] getGlyph(char c) {
        // A new one-character array is made on each call.
        return new char[] {c};
    }

    public final int charsWidth(char[] text, int offset, int length) {
        return this.face.charsWidth(text, offset, length);
    }

    public final int textWidth(char[] text) {
        // Null text measures 0 wide, just as drawText draws nothing for it.
        return text == null ? 0 : this.face.charsWidth(text, 0, text.length);
    }

    public final int stringWidth(String text) {
        return this.face.stringWidth(text);
    }

    public final void drawChars(char[] text, Graphics g, int offset, int length, int x, int y, int anchor) {
        // The Graphics keeps whatever font was set on it last, so it is set again before each
        // draw.
        g.setFont(this.face);
        g.drawChars(text, offset, length, x, y, anchor);
    }

    public final void drawText(char[] text, Graphics g, int x, int y, int anchor) {
        if (text != null) {
            drawChars(text, g, 0, text.length, x, y, anchor);
        }
    }
}
