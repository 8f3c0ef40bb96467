/*
 * Packet of type 22 and version 0 that writes only its one-byte status, which is -1 unless set;
 * the data array is never written by writeTo.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ProtocolMessage extends Packet
{
    private byte messageType = 22;

    public byte status = -1;
    // what a route request carries of the client's state
    public byte[] data;

    public final byte getType() {
        return this.messageType;
    }

    public final byte getVersion() {
        return 0;
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.status);
    }
}
