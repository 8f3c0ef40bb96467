/*
 * Runs point-of-interest searches and holds their paged results. The listener, category, query and
 * location each exist twice, and multiMode decides which copy every accessor and request uses.
 * requestPois sends a reusable query for a window of 20 results; onBinary decodes the reply into
 * Record objects, then either passes them to the active listener or updates the paging window and
 * shows the results loader. Failure paths set status to 6 or 7 and call retryPending. onDetach
 * must run first, since it creates the array, query, buffer and loaders the other methods use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PoiListScreen extends BaseScreen implements PacketHandler, Timed, Listener, Refreshable {
    /**
     * Category cursor that selectCategory moves down one child at a time.
     */
    public PoiNode category;
    public int categoryOffset;
    public Record[] resultItems;
    /**
     * Paging window from the last single-mode reply: total count, first index, and endIndex as
     * first plus count, exclusive.
     */
    public int totalResults;
    public int firstIndex;
    public int endIndex;
    /**
     * Index into resultItems, not an absolute result number.
     */
    public int selectedIndex;
    public boolean pendingRequest;
    public int savedIndex;
    private PoiQuery pendingQuery;
    public Buffer filter;
    public NearbyScreen updater;
    public CanvasBase poiLoader;
    public CanvasBase searchLoader;
    private CanvasBase resultsLoader;
    public ClientState locator;
    public boolean multiMode;
    private Listener listener;
    private PoiNode currentCategory;
    private String query;
    private ListItem2 location;
    private Listener altListener;
    private PoiNode altCategory;
    private String altQuery;
    private ListItem2 altLocation;
    /**
     * Set to 6 when offline with no location and to 7 on failures; read through getStatus.
     */
    public int status;

    public PoiListScreen(int id, Midlet midlet) {
        super(id, midlet);
        // The midlet must be a GameDisplay, whose client state serves as locator.
        this.locator = ((GameDisplay) midlet).clientState;
        ImageLoader.load("/i/general/all_poi.png");
        this.multiMode = false;
    }

    /**
     * Allocates the 20-slot record array that single-mode replies refill in place, and the two
     * loader screens.
     */
    public final void onDetach() {
        this.resultItems = new Record[20];
        this.pendingQuery = new PoiQuery();
        this.filter = new Buffer();
        new Hashtable();
        this.poiLoader = this.controller.createScreen(610, this);
        this.searchLoader = this.controller.createScreen(611, this);
        this.pendingRequest = false;
        this.savedIndex = -1;
    }


    public final void refreshLocation() {
        boolean downloadAfterSet = true;
        // A null location while online falls to the next test, which matches when
        // locator.lastLocation is also null.
        if (getLocation() == null && !Protocol.online) {
            controller.showMessage((Image) null, StringTable.get(109), 4);
            downloadAfterSet = false;
            status = 6;
            retryPending();
        } else if (getLocation() == locator.lastLocation) {
            // With the network available, the branch is skipped and the download runs with the
            // current location.
            if (!((GameDisplay) controller).hasNetwork(false)) {
                if (Protocol.online) {
                    if (locator.buffer.isValid()) {
                        // Builds a location of kind 16 from the locator's grid point, storing y in
                        // sortIndex and x in minPriority; getStatusIcon and getStatusText treat
                        // kind 16 as "near me".
                        ListItem2 current = new GenericItem((byte) 16);
                        GridPoint point;
                        (point = new GridPoint()).setFrom(locator.buffer);
                        current.sortIndex = point.y;
                        current.minPriority = point.x;
                        setLocation(current);
                    } else {
                        // No valid fix yet: a location request starts and the download waits for
                        // it.
                        controller.showProgress(this, StringTable.get(135));
                        ((GameDisplay) controller).requestLocation(this, true, 50, false);
                        downloadAfterSet = false;
                    }
                } else {
                    controller.showAlert((Image) null, StringTable.get(108), 1, -1);
                    downloadAfterSet = false;
                    status = 7;
                    retryPending();
                }
            }
        }

        // Every path that reaches here requests page 0 and then opens the query screen.
        if (downloadAfterSet) {
            requestPois(0, -1);
            Screens.openQuery(currentQuery());
        }

    }

    /**
     * Does nothing while the active listener reports status 5 or when no updater is set; otherwise
     * asks a ready updater to refresh this screen.
     */
    public void retryPending() {
        if (this.activeLoader().getStatus() == 5 || this.updater == null) {
            return;
        }

        if (this.updater.isReady()) {
            this.updater.refresh(this);
        }

    }

    /**
     * Requires a non-null current category. A leaf is committed to the active category set and
     * load 610 is cancelled; a node with children switches to mode 1 and shows the search loader.
     */
    public final void selectCategory(int index) {
        this.category = this.category.child(index);
        this.categoryOffset = 0;
        if (this.category.children == null) {
            this.setCategory(this.category);
            this.controller.cancelLoad(610);
            return;
        }

        this.controller.setMode(1);
        this.controller.show(this.searchLoader);
    }

    public Record getSelectedItem() {
        Record item = null;
        int visible = this.endIndex - this.firstIndex;
        // Bounds come from the page size, e.g. firstIndex 20 and endIndex 35 allow indexes 0 to
        // 14.
        if (this.selectedIndex >= 0 && this.selectedIndex < visible) {
            item = this.resultItems[this.selectedIndex];
        }

        return item;
    }

    public final void showSelectedItem() {
        Record item;
        if ((item = this.getSelectedItem()) != null) {
            this.controller.showEntry(item, item.title, this.iconFor(item), item.address, item.contact, this);
        }

    }

    public final Image iconFor(Record item) {
        // The record's id serves as the icon id; a null record asks for -1.
        int iconId = item == null ? -1 : item.id;
        return this.controller.getResources().getIcon(iconId, true);
    }

    /**
     * Backwards moves 20 back and clamps at 0, so firstIndex 10 gives 0, and at firstIndex 0 page
     * 0 is requested again. Forwards starts at endIndex only while results remain, e.g. 20 of 45;
     * otherwise nothing is sent.
     */
    public final void scrollPage(boolean backwards) {
        int start = -1;
        if (backwards) {
            if (this.firstIndex > 0) {
                start = this.firstIndex - 20;
            }

            if (start < 0) {
                start = 0;
            }
        } else if (this.endIndex < this.totalResults) {
            start = this.endIndex;
        }

        if (start >= 0) {
            this.requestPois(start, -1);
        }

    }

    /**
     * selectedIndex must be inside resultItems, since it is read without a bounds check. A kind 1
     * listener gets the details view; others receive the record as a new location.
     */
    public final void handleSelect() {
        Record item;
        NearbyScreen.setLastSelected(item = this.resultItems[this.selectedIndex]);
        if (this.activeLoader().getKind() == 1) {
            this.showSelectedItem();
            return;
        }

        this.activeLoader().onLocationSet(item);
    }

    public final void openMap() {
        ClientState locator = this.locator;
        Buffer filter = this.filter;
        // Reads from the locator into the shared filter buffer, whose quality getStatusIcon
        // checks.
        locator.read(filter, 60);
    }

    public final Image getStatusIcon() {
        Image icon;
        if (this.getLocation() == null) {
            icon = ImageLoader.load("/i/general/gps_off.png");
        } else if (this.getLocation().kind == 12 || this.getLocation().kind == 16) {
            icon = ImageLoader.load("/i/general/near_me.png");
        } else {
            icon = this.getLocation().getIcon(this.filter.quality == 1);
        }

        return icon;
    }

    public final String getStatusText() {
        ListItem2 current;
        String text;
        if ((current = this.getLocation()) == null) {
            if (Protocol.online) {
                text = StringTable.get(325);
            } else {
                text = StringTable.get(527);
            }
        } else if (current.kind != 12 && current.kind != 16) {
            text = ((GameDisplay) this.controller).formatLocation(current, true, 1, 3);
        } else if (((GameDisplay) this.controller).hasNetwork(false)) {
            text = StringTable.get(526);
        } else if (!((GameDisplay) this.controller).hasNetwork(false) && Protocol.online) {
            text = StringTable.get(325);
        } else {
            text = StringTable.get(527);
        }

        return text;
    }

    public static String describeCategory(PoiNode category) {
        // Returns null for a null category and string 261 for one without a label.
        String text = category != null ? (category.label == null ? StringTable.get(261) : category.toString()) : null;
        return text;
    }

    /**
     * Requires a non-null active category. A listener of any kind but 2 gets the results loader
     * created on first use and marks the request pending.
     */
    private void requestPois(int start, int mode) {
        this.controller.showProgress(this, StringTable.get(135));
        if (this.activeLoader().getKind() != 2) {
            if (this.resultsLoader == null) {
                this.resultsLoader = this.controller.createScreen(612, this);
            }

            this.pendingRequest = true;
        }

        // The same query object is reused for each request, so cancel can remove exactly this one
        // from the sender.
        this.pendingQuery.categoryId = this.getCategory().id;
        this.pendingQuery.kind = this.getLocation();
        // A null query is sent as an empty string.
        this.pendingQuery.minPriority = this.currentQuery() != null ? this.currentQuery() : "";
        this.pendingQuery.mode = mode;
        this.pendingQuery.start = start;
        // Inclusive 20-item range, e.g. start 20 asks for 20 to 39.
        this.pendingQuery.end = start + 20 - 1;
        ((GameDisplay) this.controller).getSender().send(this.pendingQuery, this, 50);
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getTitle() {
        return StringTable.get(246);
    }

    /**
     * The count comes from whichever listener multiMode selects.
     */
    public final int getCount() {
        return this.activeLoader().getCount();
    }

    public final int getKind() {
        return 0;
    }

    public final void onLocationSet(ListItem2 newLocation) {
        this.setLocation(newLocation);
        this.controller.cancelLoad(610);
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void onPause() {
    }

    public final void onResults(ListItem2[] items, int count) {
    }

    public final String getHint() {
        return null;
    }

    /**
     * Withdraws the pending query, clears the location and returns to screen 1.
     */
    public final void cancel(boolean userCancelled) {
        ((GameDisplay) this.controller).getSender().remove(this.pendingQuery);
        ((GameDisplay) this.controller).clearLocation();
        this.controller.switchTo(1);
        this.controller.repaint();
    }

    public final void onText(Packet packet, byte type, String text) {
        // Anything UiDialogs does not consume counts as an error: busy is cleared, the mapped
        // message shown, status set to 7 and a retry attempted.
        if (!UiDialogs.handleCommand(type, packet, this)) {
            this.controller.setBusy(false);
            String message = UiDialogs.mapErrorMessage(type, text);
            this.controller.showMessage((Image) null, message, 4);
            this.status = 7;
            this.retryPending();
        }

    }

    public final void onBinary(Packet packet, byte type, byte[] data) {
        // Only type 7 is decoded; other types are ignored.
        switch (type) {
            case 7:
                this.selectedIndex = 0;
                this.controller.setBusy(false);

                try {
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                    Record[] records;
                    int count;
                    // Multi mode fills a fresh array and drops the first two ints; single mode
                    // reuses resultItems and keeps them as total and first index.
                    if (this.multiMode) {
                        records = new Record[20];
                        stream.readInt();
                        stream.readInt();
                        // The count is capped at 20 so it never exceeds the array.
                        if ((count = stream.readInt()) > 20) {
                            count = 20;
                        }
                    } else {
                        records = this.resultItems;
                        this.totalResults = stream.readInt();
                        this.firstIndex = stream.readInt();
                        if ((count = stream.readInt()) > 20) {
                            count = 20;
                        }

                        this.endIndex = this.firstIndex + count;
                        // After the first page the selection starts on the second row, e.g.
                        // firstIndex 20 gives selectedIndex 1.
                        if (this.firstIndex > 0) {
                            this.selectedIndex = 1;
                        }
                    }

                    ResourceCache resources = this.controller.getResources();
                    PoiRepository repository = PoiRepository.instance;

                    for (int i = 0; i < count; ++i) {
                        Record record;
                        // Existing Record objects are reset and refilled rather than reallocated.
                        if ((record = records[i]) == null) {
                            records[i] = record = new Record();
                        } else {
                            record.reset();
                        }

                        record.read(stream, false, 1);
                        // Each record is marked kind 13 and keeps its decoded kind in
                        // originalKind.
                        record.originalKind = record.kind;
                        record.kind = 13;
                        // fall back to a known category when the icon id is not available
                        if (!resources.contains(record.id)) {
                            // First choice is the id of the repository node found for this id;
                            // with no repository or no node, the active category's id is used.
                            int categoryId = -1;
                            PoiNode node;
                            if (repository != null && (node = repository.getNodeById(record.id)) != null) {
                                categoryId = node.id;
                            }

                            if (categoryId < 0) {
                                record.id = this.getCategory().id;
                            } else {
                                record.id = categoryId;
                            }
                        }
                    }

                    // Slots past count are cleared so records from a longer earlier page do not
                    // show, e.g. a count of 5 clears 5 to 19.
                    for (int i = count; i < records.length; ++i) {
                        records[i] = null;
                    }

                    if (this.multiMode) {
                        this.activeLoader().onResults(records, count);
                        return;
                    }

                    // The results loader is shown only when cancelLoad(612) returns false.
                    if (!this.controller.cancelLoad(612)) {
                        this.controller.show(this.resultsLoader);
                    }
                    return;
                } catch (Exception e) {
                    this.controller.cancelLoad(610);
                    return;
                }
        }

    }


    public final void onRetry() {
    }

    public final void onRecord(Packet packet) {
    }

    /**
     * Each pair of accessors below reads or writes the alt field in multiMode and the primary
     * field otherwise, so changing multiMode switches every one of them at once.
     */
    private String currentQuery() {
        String text;
        if (this.multiMode) {
            text = this.altQuery;
        } else {
            text = this.query;
        }

        return text;
    }

    public final void setQuery(String text) {
        if (this.multiMode) {
            this.altQuery = text;
        } else {
            this.query = text;
        }
    }

    public final PoiNode getCategory() {
        PoiNode selected;
        if (this.multiMode) {
            selected = this.altCategory;
        } else {
            selected = this.currentCategory;
        }

        return selected;
    }

    public final void setCategory(PoiNode selected) {
        if (this.multiMode) {
            this.altCategory = selected;
        } else {
            this.currentCategory = selected;
        }
    }

    private Listener activeLoader() {
        Listener active;
        if (this.multiMode) {
            active = this.altListener;
        } else {
            active = this.listener;
        }

        return active;
    }

    public void setListener(Listener listener) {
        if (this.multiMode) {
            this.altListener = listener;
        } else {
            this.listener = listener;
        }

    }

    public final ListItem2 getLocation() {
        ListItem2 current;
        if (this.multiMode) {
            current = this.altLocation;
        } else {
            current = this.location;
        }

        return current;
    }

    public void setLocation(ListItem2 newLocation) {
        if (this.multiMode) {
            this.altLocation = newLocation;
        } else {
            this.location = newLocation;
        }

    }

    /**
     * Success re-runs refreshLocation, which can download; failure sets status 7 and retries.
     */
    public final void onRefresh(boolean success) {
        ((GameDisplay) this.controller).setBusy(false);
        if (success) {
            this.refreshLocation();
            return;
        }

        this.status = 7;
        this.retryPending();
    }

}
