/*
 * Reads one POI record in fixed order: a type byte, an offset int, a UTF name, a flags byte, then
 * a short count of byte-plus-UTF pairs stored as traffic events.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PoiEntry {
    public byte type;

    public int offset;

    public String name;

    public byte flags;

    private TrafficEvent[] entries;

    public PoiGroup parent;

    public final void read(DataInputStream stream) throws IOException {
        this.type = stream.readByte();
        this.offset = stream.readInt();
        this.name = stream.readUTF();
        this.flags = stream.readByte();

        short count = stream.readShort();
        // A zero or negative count leaves entries null rather than an empty array.
        if (count <= 0) {
            return;
        }

        this.entries = new TrafficEvent[count];
        for (int i = 0; i < count; i++) {
            this.entries[i] = new TrafficEvent();
            this.entries[i].roadId = stream.readByte();
            this.entries[i].description = stream.readUTF();
        }
    }
}
