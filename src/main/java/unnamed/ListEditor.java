package unnamed;

/**
 * The account (screen 212): opened from the menus, or by the server when a request needs an
 * account, which is then sent again.
 */
public final class ListEditor extends BaseScreen {
    DialogInfo pending;

    ListEditor(Midlet controller) {
        super(212, controller);
    }

    public final void open() {
        this.controller.showScreen(203, this);
    }

    public final void edit(DialogInfo info) {
        this.pending = info;
        open();
    }
}
