package unnamed;

/**
 * A place to go to (screen 499): the route wizard takes it as its destination, and the route to
 * it is asked.
 */
public final class EntryScreen extends BaseScreen {
    EntryScreen(Midlet controller) {
        super(499, controller);
    }

    public final void showEntry(Object payload) {
        ((DialogScreen) ((GameDisplay) this.controller).getScreen(300)).onLocationSet((ListItem2) payload);
    }
}
