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
    // the size of the alternatives' picture, and whether its placeholder text is left out
    public int viewWidth;
    public int viewHeight;
    public boolean placeholderHidden;
    // until when the alternatives offered during guidance may be taken; -1 for always, 0 none offered
    public long expiresAt;
    ServerSession session;

    Tuning(Midlet controller) {
        super(405, controller);
    }

    /** The alternative picked is asked for its route. */
    public final void select(int index) {
        this.controller.back();
        this.session.finishRequest((byte) index, (byte) 3, true);
    }

    /** The first alternative offered during guidance is taken. */
    public final void confirm() {
        this.expiresAt = 0;
        this.session.finishRequest((byte) 0, (byte) 3, true);
    }

    /** The alternatives offered during guidance are shown to pick from. */
    public final void request() {
        this.controller.showScreen(405, this);
    }

    /** No alternative is wanted: the route request ends. */
    public final void cancel() {
        this.session.cancelRequest();
    }

    /** The alternatives' pictures are not sent by this server: the placeholder stays. */
    public final void loadImages() {
        this.placeholderHidden = false;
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
