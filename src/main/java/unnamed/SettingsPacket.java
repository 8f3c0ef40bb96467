/*
 * Serializes settings: writeTo writes the count, then that many pairs of a key byte and an int
 * value, then a fixed seven-byte tail. Only count, keys and values reach the output. Example:
 * count 1 writes 1 + 5 + 7 = 13 bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packet type 15, version 1, carrying up to two key/int pairs.
 */
public final class SettingsPacket extends Packet {
    public byte[] keys;
    public int[] values;
    public int[] spare;
    public long[] timestamps;
    public long[] expiries;
    public int[] counts;
    public ProfileRecord[] entries;
    public ProfileRecord[] extraEntries;
    public byte count;

    public SettingsPacket() {
        keys = new byte[2];
        values = new int[2];
        spare = new int[2];
        counts = new int[2];
        timestamps = null;
        expiries = null;
        entries = null;
        extraEntries = null;
        count = 0;
    }

    public final byte getType() {
        return 15;
    }

    public final byte getVersion() {
        return 1;
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeByte(count);

        // count must not exceed 2, the length of keys and values, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < count; ++i) {
            output.writeByte(keys[i]);
            output.writeInt(values[i]);
        }

        output.writeByte(3);
        output.writeByte(1);
        output.writeByte(3);
        output.writeByte(13);
        output.writeByte(4);
        output.writeByte(15);
        output.writeByte(0);
    }
}
