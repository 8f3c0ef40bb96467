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

    public final void setListener(Listener listener) {
        this.listener = listener;
        this.controller.showScreen(601, this);
    }
}
