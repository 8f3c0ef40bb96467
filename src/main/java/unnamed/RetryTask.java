package unnamed;

/**
 * The route once the server has taken the request (screen 402): reply 18 starts it, the route's
 * data (reply 5) ends in its summary, and the alternatives (reply 33) wait in resultScreen.
 */
public final class RetryTask extends BaseScreen {
    public final Tuning resultScreen;
    // the server offers the extended route service
    public boolean extended;
    private ServerSession session;
    private boolean running;
    private boolean background;
    private byte mode;

    public RetryTask(int id, Midlet controller) {
        super(id, controller);
        this.resultScreen = new Tuning(controller);
    }

    public final void setSession(ServerSession session) {
        this.session = session;
        this.resultScreen.session = session;
    }

    public final void start() {
        this.running = true;
    }

    public final void stop() {
        this.running = false;
    }

    /** Forgets the route's figures. */
    public final void clear() {
        ((RouteScreen) ((GameDisplay) this.controller).getScreen(406)).tripStats.distance = 0;
    }

    /** The mode of the service the server chose: 2 is off. */
    public final void applyMode(byte mode) {
        this.mode = mode;
    }

    public final void setBackground(boolean background) {
        this.background = background;
    }

    /** The route arrived: its summary is shown, unless it was asked in the background. */
    public final void onSuccess() {
        RouteScreen summary = (RouteScreen) ((GameDisplay) this.controller).getScreen(406);
        try {
            summary.tripStats.read(this.session.state.dispatcher.get(1));
        } catch (Exception e) {
            return;
        }
        this.controller.setBusy(false);
        if (!this.background) {
            this.controller.showScreen(406, summary);
        }
    }
}
