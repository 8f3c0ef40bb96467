/*
 * Packet of type 17, version 0, that serializes a named profile. It writes the name,
 * Protocol.protocolVersion, Flags.platformName and an entry count, then that many string-keyed
 * ScreenParam entries whose value is non-null.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ProfileData extends Packet {
    public short count = 0;

    public String name;

    public Hashtable entries = new Hashtable();

    public final byte getType() {
        return 17;
    }

    public final byte getVersion() {
        return 0;
    }

    /**
     * count is capped at the number of entries with a value, and that many are written; 10 with 4
     * such entries becomes 4. A null name is written as "".
     */
    public final void writeTo(DataOutputStream stream) throws IOException {
        int valued = 0;
        Enumeration values = this.entries.elements();
        while (values.hasMoreElements()) {
            // Every value must be a ScreenParam, or the cast throws ClassCastException.
            if (((ScreenParam) values.nextElement()).value != null) {
                valued++;
            }
        }
        // count is only ever lowered here, and the lowered value stays on the object for later
        // writes.
        if (this.count >= valued) {
            this.count = (short) valued;
        }
        stream.writeUTF(this.name == null ? "" : this.name);
        stream.writeByte(Protocol.protocolVersion);
        stream.writeUTF(Flags.platformName);
        stream.writeShort(this.count);
        if (this.count > 0) {
            int written = 0;
            // Hashtable enumeration order is unspecified, so when count is below the number of
            // valued entries, which ones get written depends on that order.
            Enumeration keys = this.entries.keys();
            while (keys.hasMoreElements() && written < this.count) {
                String key = (String) keys.nextElement();
                ScreenParam entry = (ScreenParam) this.entries.get(key);
                if (entry.value != null) {
                    entry.write(stream, false);
                    written++;
                }
            }
        }
    }
}
