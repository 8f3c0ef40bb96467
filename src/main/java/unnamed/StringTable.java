package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of the chosen language, read from /lang/<code>.txt: one "id=text" per line.
 */
public final class StringTable {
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
            byte[] data = new byte[in.available()];
            new DataInputStream(in).readFully(data);
            in.close();
            String all = new String(data, "UTF-8");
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
}
