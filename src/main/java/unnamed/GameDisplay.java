package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The controller: the one object behind every screen's `controller`. It makes the screen models
 * by id and their views, and holds the client's state, position source and dialogs.
 */
public class GameDisplay extends Midlet {
    public ClientState clientState;
    public UdpReceiver locator;
    public int sessionCount;
    private final Hashtable screens = new Hashtable();
    // a usage log for builds that report it; none here
    public Tracker tracker;
    public final Settings settings = new Settings();
    public int connectionMode;
    public int activity;
    private CanvasBase home;

    GameDisplay(MidletHandle midlet) {
        super(midlet);
        Config.midlet = midlet;
    }

    void start() {
        super.start();
        String server = this.midlet.getAppProperty("Nav-Server");
        if (server != null) {
            Protocol.serverUrl = server;
        }
        RmsResourceUtil.store = new RecordStorage();
        Protocol.load();
        StringTable.load(Flags.useSystemLanguage ? systemLanguage() : Flags.language);
        languageChanged();
        new PoiRepository(RmsResourceUtil.store);
        new ImageResourceLoader(RmsResourceUtil.store).open();
        AddressBookStore.setStore(RmsResourceUtil.store);
        AddressBookStore.migrateIfNeeded();
        UiDialogs.display = this;
        UiDialogs.currentScreen = new DialogInfo();
        this.locator = new UdpReceiver();
        this.clientState = new ClientState(this.locator);
        this.locator.start(0);
        this.clientState.backup = (AppMidlet) getScreen(-1);
        getSender();
        new Thread((SmsChannel) getScreen(700)).start();
        switchTo(1);
        // the screen decks and the spoken prompts are brought up to date in the background
        new Thread() {
            public void run() {
                new ResourceLoader2(GameDisplay.this).load(getSender(), new String[] {"cdeck", "sounds"}, false, "");
                // the prompts' table kept from an earlier start, when the set was not sent again
                if (Codes.count() == 0) {
                    Codes.load(RmsResourceUtil.readEntry("sounds", "/s/sound.bin"));
                }
            }
        }.start();
    }

    void pause() {
        SchedulerThread.cancel(this.canvas.keyTimer);
    }

    /** The exit sequence's last step: the position source stops. */
    public void tick(int code) {
        if (code == -99) {
            this.locator.stop();
        }
    }

    public void exit() {
        new DelayedStartThread(this, this.canvas.keyTimer).start();
        super.exit();
    }

    /** The flow given up: back to where the user was. */
    public void showScreen(int flow, boolean forward, boolean keep) {
        back();
    }

    /** Guidance along the route received; in the background it goes on without its screen. */
    public void startNavigation(boolean background) {
        ServerSession session = (ServerSession) getScreen(400);
        session.startTask();
        if (session.retryTask.startGuidance() && !background) {
            switchTo(1);
            showScreen(401, session);
        }
    }

    /** Ends the guidance and goes home; the route is kept for another start when asked. */
    public void close(boolean keepRoute) {
        ServerSession session = (ServerSession) getScreen(400);
        session.retryTask.stopGuidance();
        if (!keepRoute) {
            session.reset(true);
        }
        switchTo(1);
    }

    public void moveTo(int x, int y, int zoom) {
        this.clientState.centerX = x;
        this.clientState.centerY = y;
        repaint();
    }

    public void setSoundEnabled(boolean on) {
        Protocol.soundOn = on;
        Protocol.dirty = true;
    }

    /** Leaves the program, as the login form's exit command asks. */
    public void reset(boolean keep) {
        exit();
    }

    public BaseScreen getScreen(int id) {
        Integer key = new Integer(id);
        BaseScreen s = (BaseScreen) this.screens.get(key);
        if (s == null) {
            switch (id) {
                case 100:
                    s = new ReconnectState(id, this);
                    break;
                case -1:
                    s = new AppMidlet(this);
                    break;
                case 5:
                    s = new SettingsToggleScreen(id, this);
                    break;
                case 215:
                    s = new ChoiceScreen(this);
                    break;
                case 212:
                    s = new ListEditor(this);
                    break;
                case 210:
                    s = new AddressBookScreen(this);
                    break;
                case 214:
                    s = new Alert(this);
                    break;
                case 101:
                    s = new TaskScreen(this);
                    break;
                case 300:
                    s = new DialogScreen(id, this);
                    break;
                case 400:
                    ServerSession session = new ServerSession(id, this);
                    session.state = this.clientState;
                    session.scheduler = new Scheduler();
                    // the wait for a fix runs on timer 1
                    session.viewHandle = new ViewHandle(1);
                    s = session;
                    break;
                case 406:
                    s = new RouteScreen(this);
                    break;
                case 217:
                    s = new ModeScreen(id, this);
                    break;
                case 600:
                    s = new Service(this);
                    break;
                case 605:
                    PoiListScreen search = new PoiListScreen(id, this);
                    // the address search gives it another centre
                    search.updater = (NearbyScreen) getScreen(620);
                    s = search;
                    break;
                case 206:
                    // the use-code screen, described by its deck
                    s = new AppState(this, "usecode");
                    break;
                case 620:
                    s = new NearbyScreen(this);
                    break;
                case 700:
                    s = new SmsChannel(id, this);
                    break;
                case 601:
                    RecentScreen recent = new RecentScreen(this);
                    recent.state = (DialogScreen) getScreen(300);
                    s = recent;
                    break;
                case 499:
                    s = new EntryScreen(this);
                    break;
                case 407:
                    s = new RouteState(this);
                    break;
                case 702:
                    s = new InboxScreen(this);
                    break;
                default:
                    return null;
            }
            this.screens.put(key, s);
            s.onDetach();
        }
        return s;
    }

    /** The view of a model by view id; null for a view this build does not have. */
    public CanvasBase createScreen(int viewId, BaseScreen model) {
        switch (viewId) {
            case 1:
                if (this.home == null) {
                    this.home = new MainMenuScreen(1, getScreen(100));
                }
                return this.home;
            case 5:
                return new OptionsScreen(viewId, model);
            case 9:
                return new PreferencesMenu(viewId, model);
            case 215:
                return new LanguageMenu(viewId, model);
            case 650:
                return new StationListScreen(viewId, model);
            case 601:
                return new QuickNavScreen(viewId, model);
            case 505:
                return new EntryDetailScreen(viewId, model);
            case 407:
                return new RouteMenuScreen(viewId, model);
            case 408:
                return new SettingsScreen(viewId, model);
            case 651:
                return new RouteMenuScreen2(viewId, model);
            case 214:
                return new GpsScreen(viewId, model);
            case 406:
                return new InfoScreen(viewId, model);
            case 400:
                return new MapView(viewId, model);
            case 401:
                return new NavigationScreen(viewId, model);
            case 404:
                return new RouteInfoScreen(viewId, model);
            case 403:
                return ((ServerSession) model).stepList = new ResultsListScreen(viewId, model);
            case 405:
                return new ItemListScreen(viewId, model);
            case 800:
                return new TrafficListScreen(viewId, model);
            case 101:
                // the route's status, in a panel over the program's own model
                return new MenuScreen(viewId, getScreen(-1));
            case 700:
                return new NameEditScreen(viewId, model);
            case 2:
                return new MenuCanvas(viewId, getScreen(-1));
            case 600:
                return new ServiceMenuScreen(viewId, model);
            case 610:
                return new SearchScreen(viewId, model);
            case 611:
                return new CategoryMenu(viewId, model);
            case 612:
                return new AddressMenu(viewId, model);
            case 621:
                return new MainMenuScreen2(viewId, model);
            case 622:
                return new NearbyMenu(viewId, model);
            case 206:
                AppState.current = (AppState) model;
                return new ListScreen(viewId, ((AppState) model).name, model);
            case 1001:
                ((AppState) model).editText();
                return null;
            case 203:
                return new AboutScreen(viewId, model);
            case 211:
                return new AccountMenuScreen(viewId, model);
            case 219:
                return new SettingsScreen2(viewId, getScreen(100));
            case 602:
                return new SmsMenuScreen(viewId, model);
            case -1:
                return new DeveloperSettingsScreen(viewId, model);
        }
        return null;
    }

    public Credentials getSender() {
        return Credentials.getInstance(this, null, 2, 0);
    }

    public void goIdle() {
        setBusy(false);
        switchTo(1);
    }

    public void resetView() {
        this.canvas.repaint();
    }

    /** Whether the place last picked is the one to use. */
    public void setConnected(boolean picked, boolean clear) {
        if (clear) {
            this.clientState.lastItem = null;
        }
        Protocol.connected = picked;
    }

    /** A place to act on: it becomes the current location and a recent place, and is shown. */
    public void submit(ListItem2 place) {
        this.clientState.lastLocation = place.duplicate();
        RecentScreen.add(place);
        this.dialogs.showMessage(StringTable.get(483), place.getDisplayText(true));
    }





    /**
     * Waits on a thread, up to 30 s, for a valid position fix, with a progress that can be
     * cancelled; then tells the caller whether one came.
     */
    public void requestLocation(Refreshable caller, boolean unused, int priority, boolean unused2) {
        Refresher wait = new Refresher(this, caller);
        this.busy = true;
        this.dialogs.showProgress(wait, StringTable.get(148));
        new RefreshThread(wait).start();
    }

    /**
     * Help on a topic; a screen's help is asked by its view id: the home menu's topic is its
     * model's, the places and addresses found have their search's, and the address book's lists
     * the commands it offers now (flags 2 with places kept, 1 when they may be changed).
     */
    public void navigate(int topic, int flags) {
        if (topic == 1) {
            topic = 100;
        } else if (topic == 612) {
            topic = 610;
        } else if (topic == 622) {
            topic = 601;
        } else if (topic == 650) {
            AddressBookScreen book = (AddressBookScreen) getScreen(210);
            flags = (book.count > 0 ? 2 : 0) | (book.editable ? 1 : 0);
        }
        super.navigate(topic, flags);
    }

    /** The icon of a row of the recent places: 80 the phone's position, 81 another place. */
    public Image getImage(int id) {
        return ImageLoader.load(id == 81 ? "/i/general/address.png" : "/i/general/my_location.png", true);
    }

    /** The address book. */
    public void openOnline(BaseScreen caller) {
        showScreen(650, getScreen(210));
    }

    /** Asks the user for one of the recent places, for the caller. */
    public void openEditor(BaseScreen caller) {
        ((RecentScreen) getScreen(601)).showRecent((Listener) caller);
    }

    /** Shows a place: its name, details and position. */
    public void showEntry(ListItem2 place, String title, Image icon, String details, String category, BaseScreen owner) {
        this.dialogs.showMessage(title, (details == null || details.length() == 0 ? "" : details + "\n")
                + Protocol.formatCoordinates(place.sortIndex, place.minPriority));
    }

    /** Sends a place by SMS: the message opens with its name. */
    public void shareEntry(String title, String details, ListItem2 place) {
        SmsChannel sms = (SmsChannel) getScreen(700);
        sms.item = place;
        sms.statusText = title == null ? "" : title;
        showScreen(700, sms);
    }

    /** Calls the number through the phone. */
    public void dial(String number) {
        new DialThread(this.midlet, (byte) 0, number, true, StringTable.get(98)).start();
    }

    /**
     * Whether the network itself locates the phone, so that a search needs no position of its
     * own: the server here does not, and the GPS position is sent.
     */
    public boolean hasNetwork(boolean unused) {
        return false;
    }

    public String formatLocation(ListItem2 place, boolean full, int from, int lines) {
        return place.getDisplayText(full);
    }

    public void clearLocation() {
        this.clientState.lastLocation = null;
    }

    /** Route to the place found. */
    public void showPoint(Record place) {
        navigateTo(place);
    }

    /** Keeps the place found in the address book. */
    public void openPoint(Record place, int from) {
        keepPlace(place, place.formatName(false), place.address);
    }

    /** Keeps the place in the address book under the name, and asks whether to see it. */
    public void keepPlace(ListItem2 place, String name, String address) {
        ProfileRecord record = new ProfileRecord();
        record.timestamp = System.currentTimeMillis();
        record.name = name;
        record.email = address;
        record.data = place;
        AddressBookStore.addBook(record);
        AddressBookStore.saveIfDirty();
        ((ListEditor) getScreen(212)).saved(record);
    }

    public void sendPoint(String name, String contact, Record place) {
        shareEntry(name, contact, place);
    }

    /** Plans the route from the position to the place. */
    public void navigateTo(ListItem2 place) {
        this.clientState.kind = null;
        this.clientState.target = place.duplicate();
        closeScreen(300);
    }

    /** The SMS inbox. */
    public void openOffline(BaseScreen caller) {
        showScreen(602, getScreen(702));
    }

    /** Plans a route: the wizard asks for the destination. */
    public void openSearch(BaseScreen caller) {
        ((DialogScreen) getScreen(300)).open(2, true, false);
    }

    /**
     * A step of the route wizard: 0 the start, 1 a point on the way, 2 the destination. Each is
     * chosen in "choose a place", which hands it to the wizard.
     */
    public void openFlow(int flow, boolean forward, boolean keep) {
        DialogScreen wizard = (DialogScreen) getScreen(300);
        wizard.mode = flow == 0 ? 8 : flow == 1 ? 2 : 3;
        ((Service) getScreen(600)).choose(wizard);
    }

    /** The route wizard is done: the route from the start (or the position) to the destination is asked. */
    public void closeScreen(int id) {
        if (id != 300) {
            return;
        }
        ServerSession session = (ServerSession) getScreen(400);
        // a new route goes through none of the stops chosen for the last one
        this.clientState.selection.points.removeAllElements();
        ListItem2 from = this.clientState.kind != null ? this.clientState.kind : this.clientState.home;
        // without a destination the session says so
        ListItem2 to = this.clientState.target != null ? this.clientState.target : new GenericItem((byte) -1);
        this.clientState.lastFrom = from;
        this.clientState.lastTo = to;
        switch (session.checkConnectivity(from, to)) {
            case 0:
                session.connect(from, to, false);
                break;
            case -1:
                session.beginRequest(false, false, false);
                break;
        }
    }

    /** Whether a valid position has come in the last minute. */
    public boolean isConnected(boolean unused) {
        Buffer fix = new Buffer();
        this.clientState.read(fix, 60);
        return fix.isValid();
    }

    public void setConnectionMode(int mode) {
        this.connectionMode = mode;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public String getClientId() {
        return Protocol.clientId;
    }

    public void openDialog(Object item) {
        showScreen(5);
    }

    public String getTitle(boolean full, int id) {
        Buffer fix = new Buffer();
        this.clientState.read(fix, 60);
        return StringTable.get(fix.isValid() ? 281 : 282);
    }

    /** Whether the current screen may be left for another job. */
    public boolean canLeave(boolean ask) {
        return !this.busy;
    }

    /** Plans a route to the coordinates. */
    public void openRoute(int lon, int lat, Timed work) {
        GenericItem place = new GenericItem((byte) 12);
        place.sortIndex = lat;
        place.minPriority = lon;
        navigateTo(place);
    }

    /** The phone's language among those offered, or the first one. */
    private static String systemLanguage() {
        String phone = MidletHandle.language == null ? "" : MidletHandle.language;
        for (int i = 0; i < Flags.languages.length; i++) {
            if (Flags.languages[i].startsWith(phone)) {
                return Flags.languages[i];
            }
        }
        return Flags.languages[0];
    }

    /** The screens are built again in the language now in use. */
    void languageChanged() {
        this.home = null;
        this.canvas.labelCommands();
        Config.menuTitle = StringTable.get(599);
        Config.defaultTitle = StringTable.get(165);
        Protocol.optionLabels = new String[] {StringTable.get(226), StringTable.get(227)};
        remake();
    }

    /**
     * Leaving the settings with changes asks whether to keep them; leaving a route's summary asks
     * whether to be guided along it.
     */
    public void back() {
        if (this.canvas.getScreen() instanceof OptionsScreen && Protocol.dirty) {
            showConfirm(StringTable.get(707), (Action) getScreen(5), true, (short) 374, (short) 375);
        } else if (this.canvas.getScreen() instanceof InfoScreen && this.clientState.dispatcher.get(1) != null) {
            showConfirm(StringTable.get(538), new NavigationCallback(this), true, (short) 374, (short) 375);
        } else {
            super.back();
        }
    }


    /** The call was placed: back to the screen it came from. */
    public void finishCall(boolean placed) {
        resume();
    }
}
