package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A search for points of interest (type 7): the category, the place to search near (its kind
 * and fields), the text, and the first and last row wanted.
 */
public final class PoiQuery extends Packet {
    public int categoryId;
    public ListItem2 kind;
    public String minPriority = "";
    public int mode;
    public int start;
    public int end;

    public final byte getType() {
        return 7;
    }

    public final byte getVersion() {
        return 1;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.categoryId);
        out.writeBoolean(this.kind != null);
        if (this.kind != null) {
            this.kind.writeFull(out, false, false);
        }
        out.writeUTF(this.minPriority);
        out.writeByte(this.mode);
        out.writeInt(this.start);
        out.writeInt(this.end);
    }
}
