package unnamed;

/**
 * "Choose a place" (screen 600): the place the caller asked for comes from the position, an
 * address, a search, the recent places, the address book or the inbox.
 */
public final class Service extends BaseScreen implements Listener {
    public boolean awaitingResult;
    private Listener caller;

    Service(Midlet controller) {
        super(600, controller);
    }

    /** Opens the menu; the place chosen goes to the caller. */
    public final void choose(Listener caller) {
        this.caller = caller;
        this.controller.showScreen(600, this);
    }

    public final int getFocusId() {
        return 1;
    }

    private Buffer fix() {
        Buffer fix = new Buffer();
        ((GameDisplay) this.controller).clientState.read(fix, 60);
        return fix;
    }

    /** The position row: where the phone is, or that it is still searching. */
    public final String getLocationName() {
        Buffer fix = fix();
        return fix.isValid() ? StringTable.get(526) + ": " + Protocol.formatCoordinates(fix.lat, fix.lon) : StringTable.get(527);
    }

    public final boolean canOpenRoute() {
        return fix().isValid();
    }

    public final boolean canOpenStops() {
        return true;
    }

    public final boolean canOpenSearch() {
        return true;
    }

    public final boolean canOpenFavorites() {
        return RecentScreen.places.size() > 0;
    }

    public final boolean canOpenHistory() {
        return AddressBookStore.getBooks().length > 0;
    }

    public final boolean canOpenContacts() {
        return false;
    }

    public final boolean hasDestination() {
        return Config.has((short) 20);
    }

    /** The caller's own place, if it has one to show first. */
    public final String getTarget() {
        return this.caller == null ? null : this.caller.getHint();
    }

    /** The position as the place. */
    public final void openRoute() {
        Buffer fix = fix();
        GenericItem here = new GenericItem((byte) 12);
        here.sortIndex = fix.lat;
        here.minPriority = fix.lon;
        onLocationSet(here);
    }

    /** An address typed in. */
    public final void openStops() {
        ((NearbyScreen) ((GameDisplay) this.controller).getScreen(620)).start(this);
    }

    /** Points of interest for the caller, without this menu. */
    public final void search(Listener caller) {
        this.caller = caller;
        openSearch();
    }

    /** Points of interest near the position. */
    public final void openSearch() {
        PoiListScreen search = (PoiListScreen) ((GameDisplay) this.controller).getScreen(605);
        search.setListener(this);
        search.setLocation(((GameDisplay) this.controller).clientState.lastLocation);
        if (search.getCategory() == null) {
            search.setCategory(PoiRepository.instance.getRoot());
        }
        this.controller.show(search.poiLoader);
    }

    public final void openFavorites() {
        ((RecentScreen) ((GameDisplay) this.controller).getScreen(601)).showRecent(this);
    }

    public final void openHistory() {
        ((AddressBookScreen) ((GameDisplay) this.controller).getScreen(210)).pickFor(this);
    }

    public final void openContacts() {
    }

    public final void close() {
        this.awaitingResult = false;
    }

    public final void reset() {
        this.caller = null;
    }

    // L I S T E N E R: the place chosen in one of the pickers

    public final void onLocationSet(ListItem2 place) {
        Listener to = this.caller;
        // back to before this menu, or before the search when it was opened without the menu
        if (!this.controller.cancelLoad(600)) {
            this.controller.cancelLoad(610);
        }
        this.controller.back();
        if (to != null) {
            to.onLocationSet(place);
        }
    }

    public final int getStatus() {
        return 0;
    }

    public final int getCount() {
        return 0;
    }

    /** 0: the place found is taken as the choice. */
    public final int getKind() {
        return 0;
    }

    public final String getTitle() {
        return Config.menuTitle;
    }

    public final String getHint() {
        return null;
    }

    public final void onResults(ListItem2[] items, int n) {
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void onPause() {
    }
}
