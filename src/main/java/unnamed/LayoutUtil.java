package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and text layout helpers shared by the screens.
 */
public final class LayoutUtil {
    // the text id of the first language's name; the others follow in LanguageConfig's order
    static final int LANGUAGE_NAMES = 800;

    /** The text id of the name of the language in use. */
    public static int getTextId(boolean current) {
        String code = StringTable.getLanguage();
        for (int i = 0; i < Flags.languages.length; i++) {
            if (Flags.languages[i].equals(code)) {
                return LANGUAGE_NAMES + i;
            }
        }
        return LANGUAGE_NAMES;
    }

    public static final char[] EMPTY = new char[0];
    public static final char[] NO_VALUE = {'-'};

    public static char[] toChars(String s) {
        return s == null ? EMPTY : s.toCharArray();
    }

    /** The characters in reading order: right-to-left layouts show them reversed. */
    public static char[] wrap(char[] c) {
        if (!Config.rightToLeft) {
            return c;
        }
        char[] r = new char[c.length];
        for (int i = 0; i < c.length; i++) {
            r[i] = c[c.length - 1 - i];
        }
        return r;
    }

    /** Millionths of a degree as degrees with five decimals and the hemisphere: kind 0 N/S, 1 E/W. */
    public static char[] formatCoord(int v, byte kind) {
        char hemi = kind == 0 ? (v < 0 ? 'S' : 'N') : (v < 0 ? 'W' : 'E');
        int a = Math.abs(v) / 10;
        String frac = String.valueOf(100000 + a % 100000).substring(1);
        return (a / 100000 + "." + frac + "\u00B0 " + hemi).toCharArray();
    }

    /** A distance in metres as "850 m" or "1.2 km", or in the imperial units when chosen. */
    public static char[] formatDistance(int metres) {
        if (Protocol.formatter() == 1) {
            int tenths = metres * 10 / 1609;
            return (tenths < 2 ? metres * 3281 / 1000 + " ft" : tenths / 10 + "." + tenths % 10 + " mi").toCharArray();
        }
        int tenths = (metres + 50) / 100;
        return (metres < 1000 ? metres + " m" : tenths / 10 + "." + tenths % 10 + " km").toCharArray();
    }

    /** A time in seconds as "1 h 05 min" or "12 min". */
    public static char[] formatDuration(int seconds) {
        int minutes = (seconds + 30) / 60;
        String m = String.valueOf(minutes % 60);
        return (minutes >= 60 ? minutes / 60 + " h " + (m.length() < 2 ? "0" + m : m) + " min" : minutes + " min").toCharArray();
    }

    /** A whole number, with the unit of its kind (1 speed) in the units chosen. */
    public static char[] formatInt(int v, boolean unit, byte kind) {
        boolean miles = Protocol.formatter() == 1;
        if (kind == 1 && miles) {
            v = v * 1000 / 1609;
        }
        return (v + (unit && kind == 1 ? (miles ? " mph" : " km/h") : "")).toCharArray();
    }

    public static String formatHeading(int degrees) {
        return degrees + "\u00B0";
    }

    /** v tenths (decimals 1) with the unit of length of the units chosen. */
    public static char[] formatFixed(int units, int v, byte decimals, char sep, boolean unit) {
        String s = (v / 10) + "." + Math.abs(v % 10);
        return (unit ? s + sep + (units == 1 ? "ft" : "m") : s).toCharArray();
    }

    /** A number with its thousands set apart by the separator. */
    public static char[] formatGrouped(int units, int v, char sep) {
        String s = String.valueOf(v);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                b.append(sep);
            }
            b.append(s.charAt(i));
        }
        return b.toString().toCharArray();
    }

    // the characters of each number key, in the order repeated presses give them
    static final String[] KEY_LETTERS = {" 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5",
            "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** The letter a number key gives when pressed the count-th time in a row, 0 for none. */
    public static int keyChar(int key, int mode, int count, boolean upper) {
        if (key < '0' || key > '9') {
            return 0;
        }
        String letters = KEY_LETTERS[key - '0'];
        char c = letters.charAt(count % letters.length());
        return upper ? Character.toUpperCase(c) : c;
    }

    public static boolean sameLetter(char a, char b) {
        return Character.toLowerCase(a) == Character.toLowerCase(b);
    }

    /** The label of a side-menu entry: an arrow pointing up or down. */
    public static String arrowLabel(boolean up) {
        return up ? "\u25B2" : "\u25BC";
    }

    /** Cuts the text to one line of the width, ending it with dots when it did not fit. */
    public static char[] wrapText(String text, Font font, int width) {
        if (text == null) {
            return new char[0];
        }
        char[] c = text.toCharArray();
        if (font.charsWidth(c, 0, c.length) <= width) {
            return c;
        }
        int n = c.length;
        while (n > 0 && font.charsWidth(c, 0, n) + font.stringWidth("..") > width) {
            n--;
        }
        return (new String(c, 0, n) + "..").toCharArray();
    }

    /** Wraps the block's text to the width, in at most maxLines lines; the lines it takes. */
    public static int layout(Menu block, Font font, int maxLines, int width) {
        block.wrap(block.getContent(), font, maxLines, width);
        return block.lineCount;
    }

    /** A time of day as "9:05". */
    public static char[] formatClock(int hour, int minute) {
        return (hour + (minute < 10 ? ":0" : ":") + minute).toCharArray();
    }

    public static Menu createMenu(int textId, Font font, int maxLines, int width) {
        return createMenu(StringTable.get(textId), font, maxLines, width);
    }

    public static Menu createMenu(String text, Font font, int maxLines, int width) {
        Menu m = new Menu();
        m.wrap(text, font, maxLines, width);
        return m;
    }

    /** A filled triangle with its tip at (x, y): dir 1 up, 2 down, 3 left, 4 right. */
    public static void drawArrow(Graphics g, int x, int y, int size, int dir) {
        int h = size >> 1;
        switch (dir) {
            case 1:
                g.fillTriangle(x, y - h, x - h, y, x + h, y);
                break;
            case 2:
                g.fillTriangle(x, y + h, x - h, y, x + h, y);
                break;
            case 3:
                g.fillTriangle(x - h, y, x, y - h, x, y + h);
                break;
            case 4:
                g.fillTriangle(x + h, y, x, y - h, x, y + h);
                break;
        }
    }

    /** A box of the colour that lets alpha (0 to 255) of it cover what is drawn under it. */
    public static Image createTranslucentImage(int width, int height, int color, int alpha) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = alpha << 24 | color & 0xFFFFFF;
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    /** A frame from (left, top) to (right, bottom); style 1 fills it in the current colour. */
    public static void drawFrame(Graphics g, int left, int top, int right, int bottom, int style, int dir) {
        if (style == 1) {
            g.fillRect(left, top, right - left + 1, bottom - top + 1);
        } else {
            g.drawRect(left, top, right - left, bottom - top);
        }
    }

    /** A frame with a shadow line; focus 2 draws it twice as thick. */
    public static void drawStyledFrame(Graphics g, int left, int top, int right, int bottom, int inset, int focus, int color, int shadow) {
        g.setColor(shadow);
        g.drawRect(left + 1, top + 1, right - left - 1, bottom - top - 1);
        g.setColor(color);
        g.drawRect(left, top, right - left - 1, bottom - top - 1);
        if (focus == 2) {
            g.drawRect(left + 1, top + 1, right - left - 3, bottom - top - 3);
        }
    }
}
