/*
 * Holds a user profile: timestamp, name, email, token and a ListItem2 payload, written to and read
 * from data streams. The versioned form writes the int 2 first. In the unversioned form, write
 * adds the payload's kind and mode bytes itself. read chooses the payload class from the kind byte
 * before the payload reads its own fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileRecord {
    public ListItem2 data = new GenericItem();
    public long timestamp;
    public String name;
    public String email;
    public String token;

    public ProfileRecord() {
        this.reset();
    }

    /**
     * Keeps the strings non-null, which writeUTF and equals both need.
     */
    public final void reset() {
        this.data.resetFields();
        this.timestamp = 0L;
        this.name = "";
        this.email = "";
        this.token = "";
    }

    public final void write(DataOutputStream stream, boolean versioned) 
        throws IOException {
        if (versioned) {
            stream.writeInt(2);
        }

        stream.writeLong(this.timestamp);
        stream.writeUTF(this.name);
        stream.writeUTF(this.email);
        stream.writeUTF(this.token);
        if (!versioned) {
            stream.writeByte(this.data.kind);
            stream.writeByte(this.data.mode);
        }

        this.data.writeTo(stream, versioned);
    }

    public final void read(DataInputStream stream, boolean versioned) throws IOException {
        boolean hasTimestamp = true;
        int version;
        // A stored version of 1 means the record has no timestamp, and the timestamp keeps its
        // current value.
        if (versioned && (version = stream.readInt()) == 1) {
            hasTimestamp = false;
        }

        if (hasTimestamp) {
            this.timestamp = stream.readLong();
        }

        this.name = stream.readUTF();
        this.email = stream.readUTF();
        this.token = stream.readUTF();
        byte kind;
        // Kind 13 and kind 15 get their own classes; any other kind builds a GenericItem that
        // carries the kind.
        if ((kind = stream.readByte()) == 13) {
            this.data = new Kind13Item();
        } else if (kind == 15) {
            this.data = new Kind15Item();
        } else {
            if (!versioned) {
                stream.readByte();
            }

            this.data = new GenericItem(kind);
        }

        if (!versioned) {
            this.data.mode = stream.readByte();
        }

        this.data.readFrom(stream, versioned, 1);
    }

    public final String toString() {
        return this.name;
    }

    /**
     * An object of another class gives false through the caught ClassCastException. The payload is
     * compared by isSameAs.
     */
    public final boolean equals(Object o) {
        boolean same = false;

        try {
            ProfileRecord other;
            same = this.timestamp == (other = (ProfileRecord)o).timestamp 
                && this.name.equals(other.name) 
                && this.email.equals(other.email) 
                && this.token.equals(other.token)
                && this.data.isSameAs(other.data);
        } catch (ClassCastException e) {
        }

        return same;
    }
}
