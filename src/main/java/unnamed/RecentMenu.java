package unnamed;

/**
 * The view of the recent places: picking one hands it to whoever asked.
 */
public final class RecentMenu extends ScrollableItemList {
    private final RecentScreen owner;

    public RecentMenu(int id, BaseScreen owner) {
        super(id, StringTable.get(495), 1);
        this.owner = (RecentScreen) owner;
    }

    protected final void init() {
        super.layoutViewport();
        setTitleId(302);
        addCommandId(12);
        addCommandId(6);
    }

    protected final void refresh() {
        clearItems();
        for (int i = 0; i < RecentScreen.places.size(); i++) {
            ListItem2 place = (ListItem2) RecentScreen.places.elementAt(i);
            appendItem(new ListItem(this, i, place.getIcon(false), place.getDisplayText(true), 3));
        }
        refreshAll();
    }

    protected final void onItemFocused(ListItem item) {
        Listener caller = this.owner.listener;
        if (caller != null) {
            this.owner.listener = null;
            this.display.back();
            caller.onLocationSet((ListItem2) RecentScreen.places.elementAt(item.id));
        }
    }
}
