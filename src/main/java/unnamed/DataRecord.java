/*
 * Builds a type-16, version-1 packet whose body is four count bytes followed by ids and two lists
 * of profile records. Callers fill the public arrays and counts, and writeTo serializes only the
 * counted prefix of each array.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class DataRecord extends Packet {

    public DataRecord()
    {
        reset();
    }
    
    public final byte getType() {
        return 16;
    }

    public final byte getVersion() {
        return 1;
    }

    /**
     * Writes kind and the three counts, then idCount longs, nameCount altEntries and itemCount
     * entries, each record written with false. Each count must not exceed its array's length;
     * after reset every array has length 1. stamps is not written.
     */
    public final void writeTo(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeByte(kind);
        dataoutputstream.writeByte(idCount);
        dataoutputstream.writeByte(nameCount);
        dataoutputstream.writeByte(itemCount);
        for(int i = 0; i < idCount; i++)
            dataoutputstream.writeLong(ids[i]);

        for(int j = 0; j < nameCount; j++)
            altEntries[j].write(dataoutputstream, false);

        for(int k = 0; k < itemCount; k++)
            entries[k].write(dataoutputstream, false);

    }

    /**
     * Leaves one-slot arrays and zero counts, so an unfilled record serializes as just four bytes.
     */
    public final void reset() {
        ids = new long[1];
        entries = new ProfileRecord[1];
        altEntries = new ProfileRecord[1];
        stamps = new long[1];
        idCount = 0;
        itemCount = 0;
        nameCount = 0;
    }

    public byte kind;
    public byte idCount;
    public byte nameCount;
    public byte itemCount;
    public long ids[];
    public long stamps[];
    public ProfileRecord entries[];
    public ProfileRecord altEntries[];
}
