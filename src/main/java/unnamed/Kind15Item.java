package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place of kind 15, a note: it carries its text after the common fields.
 */
public final class Kind15Item extends GenericItem {
    public String details = "";
    // a choice's named values, such as its "url"
    public java.util.Hashtable attributes = new java.util.Hashtable();

    public Kind15Item() {
        super((byte) 15);
    }

    public ListItem2 duplicate() {
        Kind15Item copy = (Kind15Item) copyInto(new Kind15Item());
        copy.details = this.details;
        return copy;
    }

    public void readFrom(DataInputStream in, boolean extended, int version) throws IOException {
        super.readFrom(in, extended, version);
        if (version >= 1) {
            this.details = in.readUTF();
        }
    }

    public void writeFull(DataOutputStream out, boolean extended, boolean option) throws IOException {
        super.writeFull(out, extended, option);
        out.writeUTF(this.details);
    }
}
