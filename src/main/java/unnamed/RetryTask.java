package unnamed;

/**
 * The route once the server has taken the request (screen 402): reply 18 starts it, the route's
 * data (reply 5) ends in its summary, and the alternatives (reply 33) wait in resultScreen. Then
 * it guides along the route: each second the fix is matched to the route, the instruction ahead is
 * worked out again once the position has left the links it covers, and the guidance screen is told.
 */
public final class RetryTask extends BaseScreen implements Cancellable {
    public final Tuning resultScreen;
    // the server offers the extended route service
    public boolean extended;
    private ServerSession session;
    private boolean running;
    private boolean background;
    private byte mode;
    public final GameDisplay host;
    public ClientState clientState;
    // points of the route, as the route's figures locate them
    public final Candidate currentItem = new Candidate();
    public final Candidate previousItem = new Candidate();
    public final Candidate nextItem = new Candidate();
    // the route's links, the listener that turns them into instructions and the instruction ahead
    public RouteMap route;
    private NetworkListener guide;
    private final Segment segment = new Segment();
    private final ViewHandle ticker = new ViewHandle(402);
    // the guidance screen while it is shown
    private javax.microedition.lcdui.Displayable view;
    // where on the route (the distance left) the last prompt was said
    private int spoken;

    public RetryTask(int id, Midlet controller) {
        super(id, controller);
        this.resultScreen = new Tuning(controller);
        this.host = (GameDisplay) controller;
    }

    public final void setSession(ServerSession session) {
        this.session = session;
        this.resultScreen.session = session;
        this.clientState = session.state;
    }

    /** Follows the route received; false when there is none. */
    public final boolean startGuidance() {
        try {
            this.route = new RouteMap(this.clientState.dispatcher.get(1));
            this.clientState.graph = this.route;
            this.clientState.targets.clear();
            this.clientState.targets.add(this.route.getSize());
        } catch (Exception e) {
            return false;
        }
        this.guide = new LineLayouter();
        this.guide.showMessage(this.route, false, Flags.useSystemLanguage ? MidletHandle.language : Flags.language);
        this.segment.clear();
        this.clientState.componentState.reset();
        this.clientState.hasRoute = true;
        this.spoken = Integer.MAX_VALUE;
        start();
        update();
        SchedulerThread.cancel(this.ticker);
        SchedulerThread.schedule(this.ticker, this, 1000);
        return true;
    }

    public final void stopGuidance() {
        SchedulerThread.cancel(this.ticker);
        this.route = null;
        this.clientState.hasRoute = false;
    }

    public final boolean isReady() {
        return this.route != null;
    }

    public final boolean onTimer(int id) {
        if (this.route == null) {
            return false;
        }
        update();
        return true;
    }

    /**
     * The latest fix matched to the route and shown: view state 0 before a manoeuvre, 4 on a road
     * to follow, 3 off the route or at its end.
     */
    final void update() {
        ClientState s = this.clientState;
        ComponentState shown = s.componentState;
        Buffer fix = new Buffer();
        s.read(fix, 60);
        synchronized (shown) {
            shown.visible = !fix.isValid();
            if (fix.isValid()) {
                this.route.locate(fix.lat, fix.lon, s.token);
                if (s.token.type != 1) {
                    s.status.code = 3;
                    shown.setTitle(StringTable.get(588));
                } else {
                    if (!this.guide.checkAccess(s.token, this.segment)) {
                        this.segment.clear();
                        this.guide.computeResult(s.token, null, this.segment, Protocol.formatter() == 0, true, 0x7F);
                    }
                    showInstruction(shown, s.token);
                }
            }
        }
        CanvasBase screen = this.host.canvas.getScreen();
        if (this.view != null && screen instanceof NavigationScreen2) {
            ((NavigationScreen2) screen).onPause();
        } else if (this.view != null) {
            this.controller.refresh();
        }
    }

    /** The instruction's manoeuvre, the one after it, the street and the distance to it. */
    private void showInstruction(ComponentState shown, Token token) {
        int maneuver = -1;
        int next = -1;
        int exits = -1;
        String street = null;
        for (int i = 0; i < this.segment.entryCount; i++) {
            ScrollState e = this.segment.entries[i];
            if (e.flags == 8 && maneuver == -1) {
                maneuver = e.focusRow;
                exits = e.focusCol;
            } else if (e.flags == 8 && next == -1) {
                next = e.focusRow;
            } else if (e.flags == 1 && street == null) {
                street = e.title;
            }
        }
        int distance = token.distance - this.segment.end;
        if (maneuver == 23 && distance < 10) {
            this.clientState.status.code = 3;
            shown.setTitle(StringTable.get(581));
        } else {
            this.clientState.status.code = (byte) (maneuver == 0 ? 4 : 0);
        }
        shown.setTextColor(maneuver);
        shown.setSelection(next);
        shown.setWidth(exits);
        shown.setText(street);
        shown.setLabel(this.route.nameOf(token.kind));
        shown.setLineHeight(distance < 0 ? 0 : distance);
        speak(token.distance);
    }

    /**
     * The prompt whose place (anchor, the distance left where it is said) has just been passed is
     * said, the nearest when several have; each place once.
     */
    private void speak(int distance) {
        ScrollState due = null;
        for (int i = 0; i < this.segment.entryCount; i++) {
            ScrollState e = this.segment.entries[i];
            if (e.flags == 2 && e.anchor >= distance && e.anchor < this.spoken && (due == null || e.anchor < due.anchor)) {
                due = e;
            }
        }
        if (due != null) {
            this.spoken = due.anchor;
            if (Protocol.soundOn) {
                Codes.speak(due.rowHeights, due.offset);
            }
        }
    }

    /**
     * The route's steps in their order: first the route itself (its length and destination), then
     * each manoeuvre, as the engine finds it from the start of each road.
     */
    final java.util.Vector steps() {
        java.util.Vector steps = new java.util.Vector();
        if (this.route == null) {
            return steps;
        }
        ResultRecord route = new ResultRecord();
        route.imageId = -1;
        route.text = this.route.length();
        route.distance = this.route.length();
        route.data = this.clientState.connectedTo.getDisplayText(false);
        steps.addElement(route);
        NetworkListener guide = new LineLayouter();
        guide.showMessage(this.route, false, Flags.useSystemLanguage ? MidletHandle.language : Flags.language);
        Segment s = new Segment();
        Token at = new Token();
        at.type = 1;
        int last = this.route.length();
        for (int link = 1; link <= this.route.getSize(); link++) {
            at.kind = link;
            s.clear();
            if (guide.computeResult(at, null, s, Protocol.formatter() == 0, false, 9) != 1 || s.end >= last) {
                continue;
            }
            ResultRecord step = new ResultRecord();
            for (int i = 0; i < s.entryCount; i++) {
                if (s.entries[i].flags == 8) {
                    step.imageId = s.entries[i].focusRow;
                    step.direction = s.entries[i].focusRow;
                } else if (s.entries[i].flags == 1) {
                    step.data = s.entries[i].title;
                }
            }
            step.text = last - s.end;
            step.distance = s.end;
            last = s.end;
            steps.addElement(step);
        }
        return steps;
    }

    /** The step list's commands: those of the guidance, over the step. */
    public final void openMenu(int step) {
        showMenu();
    }

    /** A step picked in the step list: back to the instructions ahead. */
    public final void selectItem(int step) {
        openScreen(401);
    }

    /** The step list is shown at the position: it is matched to the route again. */
    public final void setPosition(Buffer fix) {
        if (this.route != null) {
            update();
        }
    }

    public final void register(javax.microedition.lcdui.Displayable view) {
        this.view = view;
    }

    public final void unregister(javax.microedition.lcdui.Displayable view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    /** A view of the guidance (400 the map, 401 the instructions, 404 the route's figures). */
    public final void openScreen(int viewId) {
        this.controller.showScreen(viewId, viewId == 404 ? (BaseScreen) this : this.session);
    }

    /** The links of the instruction's manoeuvre, for the map to highlight; null without one. */
    final Slots hints() {
        for (int i = 0; i < this.segment.entryCount; i++) {
            if (this.segment.entries[i].flags == 4) {
                return this.segment.entries[i].buffer;
            }
        }
        return null;
    }

    /** From the route's figures back to the guidance. */
    public final void goBack(int viewState) {
        this.controller.back();
    }

    /** Between the instructions and the map. */
    public final void toggleView() {
        openScreen(this.host.canvas.getScreen().id == 401 ? 400 : 401);
    }

    /** The stops that the server offers on the route. */
    public final void showRouteInfo() {
        ((RouteState) ((GameDisplay) this.controller).getScreen(407)).open();
    }

    /** The route's menu while driving (view 651). */
    public final void showMenu() {
        openScreen(651);
    }

    /**
     * The route's traffic events (reply 30: a count, then each event's kind, road, metres along
     * it, delay in seconds and text); each one's length is the distance left at the event.
     */
    public final java.util.Vector events() {
        java.util.Vector all = new java.util.Vector();
        byte[] traffic = this.clientState.dispatcher.get(3);
        if (traffic == null || this.route == null) {
            return all;
        }
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(traffic));
            for (int n = in.readShort(); n > 0; n--) {
                TrafficEvent event = new TrafficEvent();
                event.kind = in.readByte();
                event.segmentId = in.readInt();
                event.length = this.route.distanceLeft(event.segmentId, in.readInt());
                event.delay = in.readInt();
                event.description = in.readUTF();
                all.addElement(event);
            }
        } catch (java.io.IOException e) {
            all.removeAllElements();
        }
        return all;
    }

    /** The nearest traffic event ahead of the distance left. */
    public final boolean findEvent(TrafficEvent event, int distance) {
        java.util.Vector all = events();
        boolean found = false;
        for (int i = 0; i < all.size(); i++) {
            TrafficEvent e = (TrafficEvent) all.elementAt(i);
            if (e.length <= distance && (!found || e.length > event.length)) {
                found = true;
                event.kind = e.kind;
                event.segmentId = e.segmentId;
                event.length = e.length;
                event.delay = e.delay;
                event.description = e.description;
            }
        }
        return found;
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

    public final int getMode() {
        return this.mode;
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
