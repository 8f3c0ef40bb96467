package unnamed;

/**
 * The search near a place: the place picked last in a result list is where the next search
 * looks around, and a search that waits for a place is handed the one the list gives.
 */
public final class NearbyScreen extends BaseScreen {
    static Record lastSelected;
    // a search waits for its place
    boolean waiting;
    ListItem2 near;

    NearbyScreen(Midlet controller) {
        super(620, controller);
    }

    public static void setLastSelected(Record place) {
        lastSelected = place;
    }

    public final boolean isReady() {
        return this.waiting;
    }

    public final void refresh(PoiListScreen list) {
        this.waiting = false;
        this.near = list.getLocation();
        this.controller.refresh();
    }
}
