package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server for what changed in resource sets (type 10): the prefix, client version and
 * device, then each set's name and the version held.
 */
public final class LoadRequest extends Packet {
    private final StringRecordStore[] stores;
    public String protocol;
    public String title;
    public String version;
    public String device;

    public LoadRequest(StringRecordStore[] stores) {
        this.stores = stores;
    }

    public final byte getType() {
        return 10;
    }

    public final byte getVersion() {
        return 1;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(this.title == null ? "" : this.title);
        out.writeUTF(this.version);
        out.writeUTF(this.device);
        out.writeShort(this.stores.length);
        for (int i = 0; i < this.stores.length; i++) {
            out.writeUTF(this.stores[i].name);
            out.writeUTF(this.stores[i].version == null ? "" : this.stores[i].version);
        }
    }
}
