package unnamed;

import java.util.Vector;

/**
 * The recent places (screen 601): the places last acted on, newest first; picking one hands it to
 * whoever asked.
 */
public final class RecentScreen extends BaseScreen {
    static final int MAX = 10;
    static final Vector places = new Vector();
    Listener listener;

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

    public final void setListener(Listener listener) {
        this.listener = listener;
        this.controller.showScreen(601, this);
    }
}
