package unnamed;

/**
 * The program's own settings (screen -1): the user's settings and the developer settings, kept
 * in the record stores.
 */
public final class AppMidlet extends BaseScreen {

    AppMidlet(Midlet controller) {
        super(-1, controller);
    }

    public final void save() {
        Protocol.save(400);
    }
}
