package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A stop the server offers on the route (reply 6): its id, name and address, whether the route
 * goes through it (active) and whether that may be changed, and where it is.
 */
public final class Waypoint {
    public int id;
    public String name;
    public String address;
    public boolean active;
    public boolean disabled;
    public boolean hasAddress;
    public final GenericItem place = new GenericItem((byte) 0);

    /** Its id, then flags (1 active, 2 disabled), name, address, latitude and longitude. */
    static Waypoint read(DataInputStream in) throws IOException {
        Waypoint w = new Waypoint();
        w.id = in.readInt();
        byte flags = in.readByte();
        w.active = (flags & 1) != 0;
        w.disabled = (flags & 2) != 0;
        w.name = in.readUTF();
        w.address = in.readUTF();
        w.hasAddress = w.address.length() > 0;
        w.place.title = w.name;
        w.place.subtitle = w.address;
        w.place.sortIndex = in.readInt();
        w.place.minPriority = in.readInt();
        return w;
    }

    /** As a point of a route asked again: its id and where it is. */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.place.sortIndex);
        out.writeInt(this.place.minPriority);
    }
}
