package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place of kind 13, one the server found: it carries the address's id and its details after the
 * common fields.
 */
public class Kind13Item extends GenericItem {
    public int addressId;
    public String details = "";

    public Kind13Item() {
        super((byte) 13);
        resetFields();
    }

    public ListItem2 duplicate() {
        Kind13Item copy = (Kind13Item) copyInto(new Kind13Item());
        copy.addressId = this.addressId;
        copy.details = this.details;
        return copy;
    }

    public void readFrom(DataInputStream in, boolean extended, int version) throws IOException {
        super.readFrom(in, extended, version);
        // the older address book kept no address id
        if (version >= 1) {
            this.addressId = in.readInt();
            this.details = in.readUTF();
        }
    }

    public void writeFull(DataOutputStream out, boolean extended, boolean option) throws IOException {
        super.writeFull(out, extended, option);
        out.writeInt(this.addressId);
        out.writeUTF(this.details);
    }
}
