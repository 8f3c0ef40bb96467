package unnamed;

import java.util.Vector;

/**
 * The place picker (screen 601): a place searched among the points of interest, or one of the
 * recent places, the places last acted on, newest first; the place picked goes to whoever asked.
 */
public final class RecentScreen extends BaseScreen {
    static final int MAX = 10;
    static final Vector places = new Vector();
    Listener listener;
    // the list's rows, made from the places when it is shown, and the one whose details are shown
    RecentEntry[] entries = new RecentEntry[0];
    Object selectedEntry;
    CanvasBase detailScreen;
    // the route wizard: a place gone to from the list is its destination
    DialogScreen state;

    RecentScreen(Midlet controller) {
        super(601, controller);
    }

    /** Puts the place first, dropping an earlier copy of it and the oldest past MAX. */
    public static void add(ListItem2 place) {
        for (int i = places.size() - 1; i >= 0; i--) {
            if (((ListItem2) places.elementAt(i)).isSameAs(place)) {
                places.removeElementAt(i);
            }
        }
        places.insertElementAt(place.duplicate(), 0);
        if (places.size() > MAX) {
            places.setSize(MAX);
        }
    }

    private int request;

    /** The row of a screen that asks for a place. */
    public final void setRequest(int row) {
        this.request = row;
    }

    public final boolean isReady() {
        return true;
    }

    /** Asks for a place for the screen's location row. */
    public final void start(AppState screen) {
        setListener(screen);
    }

    /** The picker: the place is searched among the points of interest, and goes to the listener. */
    public final void setListener(Listener listener) {
        ((Service) ((GameDisplay) this.controller).getScreen(600)).search(listener);
    }

    /** The recent places; the one picked goes to the listener. */
    public final void showRecent(Listener listener) {
        this.listener = listener;
        this.entries = new RecentEntry[places.size()];
        for (int i = 0; i < this.entries.length; i++) {
            this.entries[i] = new RecentEntry((ListItem2) places.elementAt(i));
        }
        setActive(true);
        this.controller.showScreen(601, this);
    }

    /** The place of the row picked goes to whoever asked. */
    public final void selectEntry(byte index) {
        Listener caller = this.listener;
        if (caller != null && index >= 0 && index < this.entries.length) {
            this.listener = null;
            this.controller.back();
            caller.onLocationSet((ListItem2) this.entries[index].payload);
        }
    }

    /** Whether the list is the one the route wizard takes its place from. */
    public final void setActive(boolean active) {
        this.state.focusedItem = active ? this : null;
    }
}
