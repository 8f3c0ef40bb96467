package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of the route's stops as the server sends them (reply 6): how its rows are shown (kind 2
 * a choice of one, 3 each on or off, 4 each picked at once, 5 shown only; 1 as the client's mode),
 * its label and its waypoints.
 */
public final class RouteLeg {
    public byte kind;
    public String label;
    public Waypoint[] waypoints;

    static RouteLeg read(DataInputStream in) throws IOException {
        RouteLeg leg = new RouteLeg();
        leg.kind = in.readByte();
        leg.label = in.readUTF();
        leg.waypoints = new Waypoint[in.readShort()];
        for (int i = 0; i < leg.waypoints.length; i++) {
            leg.waypoints[i] = Waypoint.read(in);
        }
        return leg;
    }
}
