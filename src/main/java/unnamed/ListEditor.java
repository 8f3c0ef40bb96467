package unnamed;

/**
 * The account (screen 212): its menu, the upgrade of the subscription, and the editing state of
 * the about screen. The server opens it when a request needs an account, and the request is sent
 * again from here.
 */
public final class ListEditor extends BaseScreen {
    // the account menu was opened from the preferences, not by the server
    public static boolean fromMenu;
    DialogInfo pending;
    boolean editing;

    ListEditor(Midlet controller) {
        super(212, controller);
    }

    /** The account menu. */
    public final void open() {
        this.controller.showScreen(211, ((GameDisplay) this.controller).getScreen(210));
    }

    /** A request needs an account: the user is asked to open it, the request waiting on it. */
    public final void edit(DialogInfo info) {
        this.pending = info;
        fromMenu = false;
        this.controller.showConfirm(StringTable.get(29), new MenuActionHandler2(this), true, (short) 374, (short) 375);
    }

    /** A place kept in the address book: the user is asked whether to see it. */
    public final void saved(ProfileRecord entry) {
        this.controller.showConfirm(StringTable.get(369) + ": " + entry.name, new ScreenActionHandler(this, entry), true, (short) 371, (short) 375);
    }

    // the answers' way to the account, its request and its controller

    static void commitSelection(ListEditor editor) {
        editor.open();
    }

    static DialogInfo parentOf(ListEditor editor) {
        return editor.pending;
    }

    static Midlet controllerOf(ListEditor editor) {
        return editor.controller;
    }

    static Midlet displayOf(ListEditor editor) {
        return editor.controller;
    }

    /**
     * The upgrade is bought from the store; unpaid, the user is asked whether to see how to
     * upgrade.
     */
    public final void start() {
        GameDisplay app = (GameDisplay) this.controller;
        if (Billing.purchase("upgrade")) {
            app.dialogs.showMessage(null, StringTable.get(542));
            resend();
        } else {
            app.showConfirm(StringTable.get(541), new MenuActionHandler(app), true, (short) 374, (short) 375);
        }
    }

    public final void prepare(boolean editing) {
        setEditing(editing);
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** A request that waited on the account is sent again. */
    private void resend() {
        if (this.pending != null && this.pending.argument != null) {
            ((GameDisplay) this.controller).getSender().send(this.pending.argument, this.pending.callback, 50);
            this.pending = null;
        }
    }
}
