package unnamed;

/**
 * A request waiting on the account editor: it is sent again with its handler once the account
 * is set.
 */
public final class DialogInfo {
    public PacketHandler callback;
    public Packet argument;

    /** Whether the request still waits to be sent again; false gives it up. */
    public final void setVisible(boolean waiting) {
        if (!waiting) {
            this.argument = null;
        }
    }
}
