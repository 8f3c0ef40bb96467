package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of the chosen language, read from /lang/<code>.txt: one "id=text" per line, "|"
 * standing for a line break. Texts may hold placeholders such as "<app_name>", filled by format.
 */
public class StringTable {
    private static Hashtable texts;
    private static String language;

    /** Reads the table of a language code such as "enuk"; an unknown code keeps the current one. */
    public static boolean load(String code) {
        Hashtable t = new Hashtable();
        try {
            InputStream in = StringTable.class.getResourceAsStream("/lang/" + code + ".txt");
            if (in == null) {
                return false;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0;) {
                bytes.write(chunk, 0, n);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                int eq = line.indexOf('=');
                if (eq > 0) {
                    t.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).replace('|', '\n'));
                }
                start = end + 1;
            }
        } catch (Exception e) {
            return false;
        }
        texts = t;
        language = code;
        return true;
    }

    public static String get(int id) {
        if (texts == null) {
            load("enuk");
        }
        String s = (String) texts.get(Integer.valueOf(id));
        return s == null ? "" : s;
    }

    /** The code of the language in use. */
    public static String getLanguage() {
        get(0);
        return language;
    }

    /** The text with the placeholder, such as "<app_name>", replaced by the value. */
    public static String format(int id, String key, String value) {
        String s = get(id);
        int i = s.indexOf(key);
        while (i >= 0) {
            s = s.substring(0, i) + value + s.substring(i + key.length());
            i = s.indexOf(key, i + value.length());
        }
        return s;
    }

    public static char[] formatChars(int id, String key, String value) {
        return format(id, key, value).toCharArray();
    }

    public static char[] getFormatted(int id, String key, String value) {
        return formatChars(id, key, value);
    }

    public static char[] getChars(int id) {
        return get(id).toCharArray();
    }

    /** The text followed by the suffix, such as "..." after a command that asks more. */
    public static char[] getChars(int id, String suffix) {
        return textWithSuffix(id, suffix).toCharArray();
    }

    public static char[] getChars(int id, String key, String value) {
        return formatChars(id, key, value);
    }

    /** The text, or null when the table has none for the id. */
    public static char[] getOptional(int id) {
        String s = get(id);
        return s.length() == 0 ? null : s.toCharArray();
    }

    public static String textWithSuffix(int id, String suffix) {
        return get(id) + suffix;
    }

    public static String getWithSuffix(int id, String suffix) {
        return textWithSuffix(id, suffix);
    }

    /** The text, or its id in brackets when the table has none, so that a gap shows. */
    public static String textOrDefault(int id) {
        String s = get(id);
        return s.length() == 0 ? "[" + id + "]" : s;
    }

    public static String getString(int id) {
        return get(id);
    }

    public static char[] getText(int id) {
        return getChars(id);
    }

    public static String text(int id) {
        return get(id);
    }

    public static String getLabel(short id) {
        return get(id);
    }

    public static String lookup(int id) {
        return get(id);
    }
}
