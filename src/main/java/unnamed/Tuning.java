package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The alternatives of a route (reply 33): a header, then each alternative's kind and its entry
 * (name and traffic events). resultMode is how the results are shown.
 */
public final class Tuning extends BaseScreen {
    public static int resultMode;
    public int mode;
    public PoiEntry[] entries = new PoiEntry[0];

    Tuning(Midlet controller) {
        super(405, controller);
    }

    public final void load(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readInt();
        in.readShort();
        in.readInt();
        in.readInt();
        PoiEntry[] read = new PoiEntry[in.readByte()];
        for (int i = 0; i < read.length; i++) {
            in.readByte();
            read[i] = new PoiEntry();
            read[i].read(in);
        }
        this.entries = read;
    }
}
