package unnamed;

/**
 * What the client knows: its position source, the last places chosen and the account's saved
 * position.
 */
public final class ClientState {
    public final Navigable locator;
    public ListItem2 lastItem;
    public ListItem2 lastLocation;
    // the place chosen on the last list
    public ListItem2 selectedItem;
    // 4 signed in: the server has taken the login; 1 not yet
    public int state = 1;
    // the mode of the service that the server chose with the route (reply 18)
    public int mode;
    public int muteLevel;
    public final Buffer account = new Buffer();
    // the fix read last
    public final Buffer buffer = new Buffer();

    // The route: the start chosen (null for the position), the destination, the points asked
    // and the points of the route received; home stands for the phone's position.
    public ListItem2 kind;
    public ListItem2 target;
    public final RoutePoints selection = new RoutePoints();
    public final ListItem2 home = new GenericItem((byte) 12);
    public ListItem2 requestFrom;
    public ListItem2 requestTo;
    public ListItem2 connectedFrom;
    public ListItem2 connectedTo;
    public ListItem2 lastFrom;
    public ListItem2 lastTo;
    // 0 no route, 1 asked, 2 received
    public byte phase;
    public long requestTime;
    public final java.util.Vector codes = new java.util.Vector();
    public String[] messages;
    public boolean serviceEnabled = true;
    public boolean modeChanged;
    public int connectCount;
    public int index;
    // the route's data, which is also its cache; the code of status is what the guidance screen
    // shows (0 a manoeuvre ahead, 3 a message, 4 a road to follow)
    public final Dispatcher dispatcher = new Dispatcher();
    public final Dispatcher cache = this.dispatcher;
    public final Dispatcher status = new Dispatcher();
    public final Store storage;
    // guidance: what its screen shows, whether a route is followed, the position on it; the map
    // keeps the position centred while retryCount is set, at (centerX, centerY)
    public final ComponentState componentState = new ComponentState();
    // the route being followed, and the nodes it leads to
    public RouteMap graph;
    public final IntList targets = new IntList();
    public boolean hasRoute;
    public final Token token = new Token();
    public boolean retryCount = true;
    public int centerX;
    public int centerY;
    // the saved settings, restored when the route kept offline is left
    public AppMidlet backup;

    ClientState(Navigable locator) {
        this.locator = locator;
        this.storage = new Store(locator, this.dispatcher);
        GenericItem none = new GenericItem((byte) -1);
        this.connectedFrom = this.home;
        this.connectedTo = none;
        this.lastFrom = this.home;
        this.lastTo = none;
    }

    /** Keeps the position of the route wizard. */
    public final void store(Buffer position) {
        this.account.copyFrom(position);
    }

    /** The client's part of a route request: the latest fix, when there is one. */
    public final void fill(ProtocolMessage request) {
        Buffer fix = new Buffer();
        read(fix, 60);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            out.writeBoolean(fix.isValid());
            out.writeInt(fix.lat);
            out.writeInt(fix.lon);
            out.writeShort(fix.heading);
            out.writeInt(fix.speed);
        } catch (java.io.IOException e) {
        }
        request.data = bytes.toByteArray();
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
