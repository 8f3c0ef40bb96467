package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A route's length in metres and its time in seconds, summed over its links. The route's data is
 * a count, then each link: start and end (latitude, longitude), length, time and street name.
 */
public final class TravelTime {
    public int distance;
    public int duration;

    /** The metres from the route's start to the point. */
    static int estimate(Candidate point) {
        return point.position;
    }

    final void read(byte[] route) throws IOException {
        this.distance = 0;
        this.duration = 0;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(route));
        int n = in.readShort();
        for (int i = 0; i < n; i++) {
            in.readInt();
            in.readInt();
            in.readInt();
            in.readInt();
            this.distance += in.readInt();
            this.duration += in.readInt();
            in.readUTF();
        }
    }
}
