package unnamed;

import java.util.Vector;

/**
 * A screen whose commands are its menu, over the route session during guidance: each command's
 * slot acts in onMenuItem, and its header shows the first of its titles that has text. At the
 * destination (the guidance's state 3) it only takes the end of the guidance or leaves.
 */
public abstract class CommandScreen extends CanvasBase {
    protected final ServerSession session;
    // what the menu acts on besides the route
    protected Object extraData;
    // the guidance's state: 3 a message, as at the destination
    protected int state;
    // the route's steps
    protected Object[] results;
    // the route under guidance, and the mode of its service (getMode)
    protected final RetryTask layout;
    protected final Menu primaryTitle = new Menu();
    protected final Menu secondaryTitle = new Menu();
    protected final Menu defaultTitle = new Menu();
    protected int headerHeight;

    protected CommandScreen(int id, BaseScreen parent, Object extraData) {
        super(id, null);
        this.session = (ServerSession) parent;
        this.layout = this.session.retryTask;
        this.extraData = extraData;
    }

    /** The header's height; the content takes the rest. */
    protected final void setContentArea(int x, int y, int width, int height) {
        this.headerHeight = y;
    }

    protected abstract void updateButtons();

    /** The state of the guidance and the route's steps, and the commands that fit them. */
    protected final void activate(boolean active) {
        if (active) {
            this.state = this.session.getStatus();
            Vector steps = this.layout.steps();
            this.results = new Object[steps.size()];
            steps.copyInto(this.results);
            ListItem2 to = this.session.state.connectedTo;
            this.primaryTitle.setContent(to == null ? null : to.getDisplayText(false));
            this.defaultTitle.setContent(StringTable.get(437));
            LayoutUtil.layout(this.primaryTitle, Config.labelFont, 1, this.width);
            LayoutUtil.layout(this.defaultTitle, Config.labelFont, 1, this.width);
            updateButtons();
            refreshCommands();
        }
    }

    /** The text editor's popup, the one that may be open, is closed by null. */
    protected final void showPopup(PopupMenu popup, int x) {
        if (popup == null && this.keyHandler.popup != null) {
            this.keyHandler.popup.visible = false;
        }
    }

    protected void setActive(boolean active) {
    }

    protected void onResume() {
        setActive(true);
    }

    protected void onHide() {
        setActive(false);
    }

    protected final void onCommand(ActionCommand command) {
        onButtonPressed(command);
    }

    /** The standard commands: back, help on the screen, exit. */
    protected void onButtonPressed(ActionCommand command) {
        super.onCommand(command);
    }

    /**
     * The route again from the position; the other route offered; the routes offered again; the
     * home menu over the guidance; the destination sent by SMS and kept in the address book; the
     * route's steps, its traffic and its stops.
     */
    protected final void onMenuItem(int slot) {
        GameDisplay app = (GameDisplay) this.display;
        ListItem2 to = this.session.state.connectedTo;
        switch (slot) {
            case 0:
                this.session.resume(true);
                break;
            case 1:
                this.session.finishRequest((byte) (this.session.alternative ^ 1), (byte) 3, true);
                break;
            case 2:
                this.layout.resultScreen.request();
                break;
            case 3:
                app.showScreen(1, null);
                break;
            case 4:
                app.shareEntry(to.getDisplayText(false), "", to);
                break;
            case 5:
                app.keepPlace(to, to.getDisplayText(false), to instanceof Record ? ((Record) to).address : "");
                break;
            case 6:
                this.layout.openScreen(403);
                break;
            case 7:
                this.layout.openScreen(800);
                break;
            case 8:
                this.layout.showRouteInfo();
                break;
        }
    }

    /** At the destination: the guidance ends. */
    protected final void accept() {
        ((GameDisplay) this.display).close(false);
    }

    /** Back to the guidance. */
    protected final void close() {
        this.display.back();
    }
}
