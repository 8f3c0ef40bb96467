package unnamed;

/**
 * The traffic on the route (view 800, over the route session): each event of reply 30 with its
 * icon, its text and its delay.
 */
public final class TrafficListScreen extends ScrollableItemList {
    private final ServerSession owner;

    public TrafficListScreen(int id, BaseScreen owner) {
        super(id, StringTable.get(424), 1);
        this.owner = (ServerSession) owner;
    }

    protected final void init() {
        super.layoutViewport();
        setTitleId(301);
        addCommandId(6);
    }

    protected final void refresh() {
        clearItems();
        java.util.Vector events = this.owner.retryTask.events();
        for (int i = 0; i < events.size(); i++) {
            TrafficEvent event = (TrafficEvent) events.elementAt(i);
            String text = event.description + ", "
                    + StringTable.format(345, "<minutes>", String.valueOf(event.delay / 60));
            appendItem(new ListItem(this, i, ImageLoader.load(TrafficEvent.getIconPath(event.kind), true), text, 3));
        }
        refreshAll();
    }
}
