package unnamed;

/**
 * Where a route's position comes from: state 1 while the GPS feed listens, so a request may wait
 * for a fix; closing it ends the route kept for use without the network.
 */
public final class Store {
    private final Navigable feed;
    private final Dispatcher route;

    Store(Navigable feed, Dispatcher route) {
        this.feed = feed;
        this.route = route;
    }

    public final int getState() {
        return this.feed.getSequence() == 1 ? 1 : 0;
    }

    public final void close() {
        this.route.clear(true);
    }
}
