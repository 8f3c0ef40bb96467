package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The route request (type 4): what is asked (mode 0 a new route, 1 and 2 again from the position;
 * result: the alternative picked), the service's switches, the start and destination, and the
 * client's own state, and the stops it goes through.
 */
public final class PendingRequest extends Packet {
    public byte mode;
    public byte result = -1;
    public boolean background;
    public boolean extendedMode;
    public boolean serviceAvailable;
    public boolean directMode;
    public boolean relayMode;
    public boolean pushMode;
    public String clientInfo = "";
    public int primaryId;
    public int targetId;
    public int options;
    public byte[] payload;
    public ListItem2 from;
    public ListItem2 to;
    public String clientId = "";
    public int startIndex;
    public int endIndex;
    public int retryLimit;
    public int minValue;
    // the stops the route goes through (Waypoints), in order
    public java.util.Vector points;

    public final byte getType() {
        return 4;
    }

    public final byte getVersion() {
        return 1;
    }

    /**
     * mode, result, the switches as bits (1 background, 2 extended, 4 service, 8 direct, 16 relay,
     * 32 push), client info, ids, the two places (a kind of -1 when absent), the client's state,
     * then the client id and the numbers.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.mode);
        out.writeByte(this.result);
        out.writeByte((this.background ? 1 : 0) | (this.extendedMode ? 2 : 0) | (this.serviceAvailable ? 4 : 0)
                | (this.directMode ? 8 : 0) | (this.relayMode ? 16 : 0) | (this.pushMode ? 32 : 0));
        out.writeUTF(this.clientInfo == null ? "" : this.clientInfo);
        out.writeInt(this.primaryId);
        out.writeInt(this.targetId);
        out.writeInt(this.options);
        writePlace(out, this.from);
        writePlace(out, this.to);
        out.writeShort(this.payload == null ? 0 : this.payload.length);
        if (this.payload != null) {
            out.write(this.payload);
        }
        out.writeUTF(this.clientId == null ? "" : this.clientId);
        out.writeInt(this.startIndex);
        out.writeInt(this.endIndex);
        out.writeInt(this.retryLimit);
        out.writeInt(this.minValue);
        int n = this.points == null ? 0 : this.points.size();
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            ((Waypoint) this.points.elementAt(i)).writeTo(out);
        }
    }

    private static void writePlace(DataOutputStream out, ListItem2 place) throws IOException {
        if (place == null) {
            out.writeByte(-1);
        } else {
            place.writeFull(out, false, false);
        }
    }
}
