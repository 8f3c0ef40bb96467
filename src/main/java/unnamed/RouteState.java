package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The stops on the route (screen 407): the legs of waypoints that the server sends with the route
 * (reply 6) and the way it planned it (reply 36, its settings' view 408). Stops chosen are asked
 * as the route's points, through the route session.
 */
public final class RouteState extends BaseScreen {
    public String title;
    public String routeName = "";
    public final Route route = new Route();
    public final Preferences preferences = new Preferences();
    // the waypoint acted on last, and its row
    public Waypoint waypoint;
    public int selectedId;

    static final class Route {
        RouteLeg[] legs = new RouteLeg[0];
    }

    static final class Preferences {
        // the route type the server planned with (0 fastest, 1 shortest); 127 not known
        byte mode = 127;
    }

    RouteState(Midlet controller) {
        super(407, controller);
        this.title = StringTable.get(422);
    }

    /** Reads what the server sent with the route and shows its stops. */
    public final void open() {
        ClientState state = ((GameDisplay) this.controller).clientState;
        this.routeName = state.connectedTo == null ? "" : state.connectedTo.getDisplayText(false);
        try {
            byte[] legs = state.dispatcher.get(2);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(legs == null ? new byte[2] : legs));
            this.route.legs = new RouteLeg[in.readShort()];
            for (int i = 0; i < this.route.legs.length; i++) {
                this.route.legs[i] = RouteLeg.read(in);
            }
            byte[] planned = state.dispatcher.get(4);
            this.preferences.mode = planned == null || planned.length == 0 ? 127 : planned[0];
        } catch (IOException e) {
            this.route.legs = new RouteLeg[0];
        }
        this.controller.showScreen(407, this);
    }

    /** The waypoint's place, its name and address. */
    public final void select(ListItem row) {
        this.controller.showEntry(this.waypoint.place, this.waypoint.name, null, this.waypoint.address, null, this);
    }

    /**
     * The route is asked again through the waypoints of the ids, in their order; a negative id
     * leaves its waypoint out.
     */
    public final void setRoute(int[] ids, boolean leaf) {
        GameDisplay app = (GameDisplay) this.controller;
        java.util.Vector points = app.clientState.selection.points;
        points.removeAllElements();
        for (int l = 0; l < this.route.legs.length; l++) {
            Waypoint[] w = this.route.legs[l].waypoints;
            for (int i = 0; i < w.length; i++) {
                for (int k = 0; k < ids.length; k++) {
                    if (ids[k] == w[i].id) {
                        points.addElement(w[i]);
                    }
                }
            }
        }
        this.controller.back();
        ((ServerSession) app.getScreen(400)).resume(true);
    }

    /** The way the route was planned, and the settings that plan it. */
    public final void commit() {
        this.controller.showScreen(408, this);
    }

    /** The program's settings, where the route's type is chosen. */
    public final void apply() {
        this.controller.showScreen(5);
    }
}
