/*
 * Loads the XML description of the current screen and walks its tags with a small scanner, calling
 * the screen back for each part. prepare finds the file in the downloaded deck set, or in a loader
 * over the record store when no set is registered. It reads the file whole as UTF-8 and passes it
 * to read. end, which a callback can call, stops the scan after the current tag, and onDocumentEnd
 * is called either way.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads the description of the screen being opened, "cdeck/<name>.xml" from the downloaded deck
 * set or the jar, and tells its parts to the screen: the attributes of <screen> one by one, then
 * each element with its attributes, and its end.
 */
public final class Navigator {
    // set by end(): the rest of the description is not read
    private static boolean ended;

    public static void prepare(ListCallbacks screen) throws Exception {
        ResourceLoader decks = ResourceRegistry.decks;
        if (decks == null) {
            decks = new ResourceLoader(RmsResourceUtil.store);
            decks.open();
        }
        InputStream in = decks.openStream("cdeck/" + AppState.current.name + ".xml");
        // A deck with no description for the screen's name is an error.
        if (in == null) {
            throw new Exception("no screen " + AppState.current.name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        // The bytes are gathered whole before decoding, so a UTF-8 character split across two
        // chunks still decodes right.
        for (int n; (n = in.read(chunk)) > 0;) {
            bytes.write(chunk, 0, n);
        }
        in.close();
        read(new String(bytes.toByteArray(), "UTF-8"), screen);
    }

    public static void end() {
        ended = true;
    }

    static void read(String text, ListCallbacks screen) {
        // This is reset on each read, so an end() from an earlier description does not stop this
        // one.
        ended = false;
        int pos = 0;
        while (!ended && (pos = text.indexOf('<', pos)) >= 0) {
            int close = text.indexOf('>', pos);
            String tag = text.substring(pos + 1, close).trim();
            pos = close + 1;
            // Declarations and comments ('<?', '<!') are skipped up to the next '>'.
            if (tag.startsWith("?") || tag.startsWith("!")) {
                continue;
            }
            // A closing tag such as '</item>' reports "item".
            if (tag.startsWith("/")) {
                screen.onElementEnd(tag.substring(1).trim());
                continue;
            }
            // A self-closing tag such as '<item a="1"/>' is reported as a start, followed at once
            // by an end.
            boolean empty = tag.endsWith("/");
            if (empty) {
                tag = tag.substring(0, tag.length() - 1);
            }
            int sp = 0;
            // The name runs to the first space or control character.
            while (sp < tag.length() && tag.charAt(sp) > ' ') {
                sp++;
            }
            String name = tag.substring(0, sp);
            Hashtable attrs = attributes(tag.substring(sp));
            // The attributes of <screen> go to onAttribute in the Hashtable's order, not the
            // file's, and it gets no start event.
            if (name.equals("screen")) {
                java.util.Enumeration k = attrs.keys();
                while (k.hasMoreElements()) {
                    String a = (String) k.nextElement();
                    screen.onAttribute(a, (String) attrs.get(a));
                }
            } else {
                screen.onElementStart(name, attrs);
            }
            if (empty) {
                screen.onElementEnd(name);
            }
        }
        screen.onDocumentEnd();
    }

    /** name="value" pairs; names are taken in lower case. */
    private static Hashtable attributes(String s) {
        Hashtable attrs = new Hashtable();
        int i = 0;
        while (true) {
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                return attrs;
            }
            // For example, ' Title="a|b"' puts "title" with the value "a", a newline, then "b".
            String name = s.substring(i, eq).trim().toLowerCase();
            // Values must be in double quotes, and the scan goes on after the closing one.
            int q1 = s.indexOf('"', eq);
            int q2 = s.indexOf('"', q1 + 1);
            attrs.put(name, s.substring(q1 + 1, q2).replace('|', '\n'));
            i = q2 + 1;
        }
    }
}
