package unnamed;

/**
 * The route as the server sent it, by channel: 1 the route's links (reply 5), 2 to 4 the other
 * route messages (replies 6, 30, 36). A reply is complete once flushed; code tells how far it
 * got: 0 nothing, 1 arriving, 2 complete.
 */
public final class Dispatcher {
    private final byte[][] channels = new byte[5][];
    public byte code;

    public final synchronized void deliver(int channel, byte[] data) {
        this.channels[channel] = data;
        this.code = 1;
    }

    public final synchronized void flush(boolean complete) {
        if (this.code == 1 && complete) {
            this.code = 2;
        }
    }

    public final synchronized void clear(boolean all) {
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i] = null;
        }
        this.code = 0;
    }

    /** Drops what was kept of an earlier route. */
    public final void reset() {
        clear(true);
    }

    public final synchronized byte[] get(int channel) {
        return this.channels[channel];
    }
}
