package unnamed;

/**
 * What the client knows: its position source, the last places chosen and the account's saved
 * position.
 */
public final class ClientState {
    public final Navigable locator;
    public ListItem2 lastItem;
    public ListItem2 lastLocation;
    // the place chosen on the last list, and the destination of the route to plan
    public ListItem2 selectedItem;
    public ListItem2 target;
    // 4 online, 1 offline
    public int state = 1;
    public int mode;
    public int muteLevel;
    public final Buffer account = new Buffer();
    // the fix read last
    public final Buffer buffer = new Buffer();

    ClientState(Navigable locator) {
        this.locator = locator;
    }

    /**
     * Copies the latest fix into buf when it is at most maxAge seconds old; an older one leaves
     * buf without a fix (quality 0).
     */
    public final void read(Buffer buf, int maxAge) {
        this.locator.readFix(buf);
        this.buffer.copyFrom(buf);
        if (buf.timestamp == 0 || System.currentTimeMillis() - buf.timestamp > maxAge * 1000L) {
            buf.quality = 0;
        } else if (buf.isValid()) {
            this.account.copyFrom(buf);
        }
    }
}
