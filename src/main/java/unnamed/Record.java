package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A place found by a search: the common fields, then its category, address, distance in metres
 * from where the search was made (-1 unknown) and phone number. Retagged as kind 13, it is kept
 * and sent as the kind-13 place it is.
 */
public final class Record extends Kind13Item {
    public int id;
    public byte originalKind;
    public String address = "";
    public int distance = -1;
    public String contact = "";

    public Record() {
    }

    public final void reset() {
        resetFields();
        this.id = 0;
        this.address = "";
        this.distance = -1;
        this.contact = "";
    }

    /** Reads the kind, then the fields: the search's places carry no address id (version 0). */
    public final void read(DataInputStream in, boolean extended, int version) throws IOException {
        this.kind = in.readByte();
        readFrom(in, extended, 0);
        this.id = in.readInt();
        this.address = in.readUTF();
        this.distance = in.readInt();
        this.contact = in.readUTF();
    }

    public final String formatName(boolean extended) {
        return getDisplayText(extended);
    }

    public ListItem2 duplicate() {
        Record copy = (Record) copyInto(new Record());
        copy.addressId = this.addressId;
        copy.details = this.details;
        copy.id = this.id;
        copy.originalKind = this.originalKind;
        copy.address = this.address;
        copy.distance = this.distance;
        copy.contact = this.contact;
        return copy;
    }
}
