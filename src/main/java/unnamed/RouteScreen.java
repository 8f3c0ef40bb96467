package unnamed;

/**
 * The summary of the route received (screen 406): its start and destination, and its length
 * and time.
 */
public final class RouteScreen extends BaseScreen {
    public final ClientState routeInfo;
    public final TravelTime tripStats = new TravelTime();

    RouteScreen(Midlet controller) {
        super(406, controller);
        this.routeInfo = ((GameDisplay) controller).clientState;
    }
}
