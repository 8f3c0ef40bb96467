package unnamed;

/**
 * A request waiting on the account editor: it is sent again with its handler once the account
 * is set.
 */
public final class DialogInfo {
    public PacketHandler callback;
    public Packet argument;
}
