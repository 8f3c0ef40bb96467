package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The address search (screen 620): the form's region and fields, the search sent through the
 * search for points of interest, and the addresses found. The place picked goes to whoever asked.
 */
public final class NearbyScreen extends BaseScreen implements Listener {
    // the regions searched in, by name with their codes
    private static final String[] REGIONS = {"Netherlands", "Belgium", "Luxembourg"};
    private static final String[] CODES = {"NL--", "BE--", "LU--"};
    private static int region;
    // the cities and streets searched before, offered as choices
    private static final Vector cities = new Vector();
    private static final Vector streets = new Vector();
    static Record lastSelected;

    // 0 a street and number, 1 a crossing of two streets
    public int difficulty;
    public boolean multiMode = true;
    public boolean needsRefresh;
    public String query = "";
    public int titleId = 166;
    private Record[] found;
    private Listener caller;

    NearbyScreen(Midlet controller) {
        super(620, controller);
    }

    public static void setLastSelected(Record place) {
        lastSelected = place;
    }

    public static int getSelectedIndex() {
        return region;
    }

    public static String[] getRegionNames() {
        return REGIONS;
    }

    public static Image[] getRegionImages() {
        return new Image[REGIONS.length];
    }

    public static String getCountryCode() {
        return CODES[region];
    }

    public static void selectRegion(String name) {
        for (int i = 0; i < REGIONS.length; i++) {
            if (REGIONS[i].equals(name)) {
                region = i;
            }
        }
    }

    /** The regions have no parts of their own to open. */
    public static boolean expandRegion(String name) {
        return false;
    }

    /** The region whose cities (or streets) are offered, when any were searched before. */
    public static String resolveCountry(boolean city) {
        return (city ? cities : streets).size() > 0 ? CODES[region] : null;
    }

    public static String[] optionLabels(boolean street) {
        Vector v = street ? streets : cities;
        String[] labels = new String[v.size()];
        v.copyInto(labels);
        return labels.length == 0 ? null : labels;
    }

    /** Opens the form; the address picked goes to the caller. */
    public final void start(Listener caller) {
        this.caller = caller;
        this.controller.showScreen(621, this);
    }

    public final boolean isOnline() {
        return false;
    }

    /** The form can always be asked for a place. */
    public final boolean isReady() {
        return true;
    }

    /** An address for the search of points of interest, as the centre it searches around. */
    public final void refresh(PoiListScreen list) {
        start(list);
    }

    /** Searches the address of the form's fields; the city must be given. */
    public final void saveSettings(String city, String street, String number, String cross, String postcode) {
        if (city == null || city.trim().length() == 0) {
            this.controller.showAlert(null, StringTable.get(171), 4, -1);
            return;
        }
        remember(cities, city);
        if (street != null && street.length() > 0) {
            remember(streets, street);
        }
        StringBuffer q = new StringBuffer(city);
        q.append('|').append(street == null ? "" : street);
        q.append('|').append(this.difficulty == 0 ? (number == null ? "" : number) : "");
        q.append('|').append(this.difficulty == 1 ? (cross == null ? "" : cross) : "");
        q.append('|').append(postcode == null ? "" : postcode);
        this.query = city + (street == null || street.length() == 0 ? "" : ", " + street + (number == null ? "" : " " + number));
        PoiListScreen search = (PoiListScreen) ((GameDisplay) this.controller).getScreen(605);
        search.multiMode = true;
        search.setListener(this);
        // the category -1 asks for addresses; they are sorted from the place last known
        PoiNode addresses = new PoiNode(PoiRepository.instance);
        addresses.id = -1;
        search.setCategory(addresses);
        search.setQuery(q.toString());
        ListItem2 from = ((GameDisplay) this.controller).clientState.lastLocation;
        search.setLocation(from != null ? from : new GenericItem((byte) 0));
        search.refreshLocation();
    }

    private static void remember(Vector v, String s) {
        v.removeElement(s);
        v.insertElementAt(s, 0);
    }

    /** The addresses found; null when there are none, which the list shows as nothing found. */
    public final Record[] results() {
        return this.found == null || this.found.length == 0 ? null : this.found;
    }

    private Record at(int index) {
        return this.found != null && index >= 0 && index < this.found.length ? this.found[index] : null;
    }

    /** The address picked goes to the caller. */
    public final void select(int index) {
        Record r = at(index);
        if (r != null && this.caller != null) {
            Listener to = this.caller;
            this.caller = null;
            this.controller.cancelLoad(621);
            this.controller.back();
            to.onLocationSet(r);
        }
    }

    public final void openRoute(int index) {
        Record r = at(index);
        if (r != null) {
            ((GameDisplay) this.controller).navigateTo(r);
        }
    }

    public final void openWebsite(int index) {
        Record r = at(index);
        if (r != null) {
            this.controller.showEntry(r, r.title, null, r.address, null, this);
        }
    }

    public final void openPhone(int index) {
        Record r = at(index);
        if (r != null) {
            this.controller.shareEntry(r.title, r.address, r);
        }
    }

    public final void openReviews(int index) {
        Record r = at(index);
        if (r != null) {
            ((GameDisplay) this.controller).openPoint(r, 620);
        }
    }

    /** Takes the address off the list. */
    public final void openHours(int index) {
        if (at(index) != null) {
            Record[] rest = new Record[this.found.length - 1];
            System.arraycopy(this.found, 0, rest, 0, index);
            System.arraycopy(this.found, index + 1, rest, index, rest.length - index);
            this.found = rest;
            this.controller.refresh();
        }
    }

    // L I S T E N E R: the addresses found by the search

    public final void onResults(ListItem2[] items, int count) {
        ((PoiListScreen) ((GameDisplay) this.controller).getScreen(605)).multiMode = false;
        this.found = new Record[count];
        for (int i = 0; i < count; i++) {
            this.found[i] = (Record) ((Record) items[i]).duplicate();
        }
        this.titleId = 166;
        this.needsRefresh = true;
        this.controller.showScreen(622, this);
    }

    public final void onLocationSet(ListItem2 place) {
    }

    public final int getStatus() {
        return 0;
    }

    public final int getCount() {
        return this.found == null ? 0 : this.found.length;
    }

    // 2: the search's results come here, not to the results page of places
    public final int getKind() {
        return 2;
    }

    public final String getTitle() {
        return this.query;
    }

    public final String getHint() {
        return null;
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void onPause() {
    }
}
