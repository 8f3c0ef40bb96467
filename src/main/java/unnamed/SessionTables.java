/*
 * Bundles three empty hashtables and a zero counter, created for a server session.
 */
package unnamed;

import java.util.Hashtable;

public final class SessionTables {
    public Hashtable primary = new Hashtable();
    public Hashtable secondary;
    public Hashtable cache = new Hashtable();
    public int count;

    public SessionTables(ServerSession session) {
        this.secondary = new Hashtable();
        this.count = 0;
    }
}
