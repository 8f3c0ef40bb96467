package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The screens described by decks (screen 1000): the one open, what its items hold, and what it
 * sends to the server. A screen's entries are kept in "cdeck_history_<screen>".
 */
public final class AppState extends BaseScreen implements PacketHandler, Listener, CommandListener {
    static RecordStorage recordStore;
    // the deck screen being opened, read by the description's reader
    static AppState current;

    public String name = "";
    public Hashtable savedParams;
    public ListItem2 currentData;
    public String text;
    public Image pendingData;
    public String pendingValue;
    public String pendingKey;
    public String pendingLocation;
    public ListItem2 pendingDetail;
    public int targetId;
    public String error;
    public final Groups optionGroups = new Groups();
    private TextBox editor;

    /** The groups of choices that grouped items expand into, by key. */
    static final class Groups {
        final Hashtable groups = new Hashtable();
    }

    /** The screen that the deck describes under the name. */
    AppState(Midlet controller, String screen) {
        super(1000, controller);
        recordStore = RmsResourceUtil.store;
        this.name = screen;
        this.savedParams = new Hashtable();
    }

    public final void fillParams(Hashtable params) {
    }

    public final void setError(String error) {
        this.error = error;
        if (error != null) {
            this.controller.showAlert(null, error, 4, -1);
        }
    }

    /** Keeps the screen's entries for the next time it opens. */
    public static void saveParams(String screen, Hashtable params) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0);
            out.writeInt(params.size());
            Enumeration e = params.elements();
            while (e.hasMoreElements()) {
                ((ScreenParam) e.nextElement()).write(out, true);
            }
            recordStore.writeFirst("cdeck_history_" + screen, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Sends the screen's values to the server; its answer is shown. */
    public final void submit(ActionData action, ProfileData values, ListItem2 detail, int viewId, String screen, ListItem2 fallback) {
        saveParams(screen, values.entries);
        this.controller.busy = true;
        this.controller.showProgress(null, StringTable.get(135));
        ((GameDisplay) this.controller).getSender().send(values, this, 50);
    }

    public final byte getMode() {
        return 0;
    }

    /** The position, as a place. */
    public final ListItem2 getLocationData() {
        return ((GameDisplay) this.controller).clientState.lastLocation;
    }

    public final ListItem2 getCurrentData() {
        return this.currentData;
    }

    public final boolean isSpinnerOn() {
        return false;
    }

    public final Image loadImage(String path) {
        return path == null ? null : ImageLoader.load(path, true);
    }

    public final void clearPending() {
        this.pendingDetail = null;
        this.pendingValue = null;
        this.pendingKey = null;
    }

    /** Edits the text of a text item in the phone's text box. */
    final void editText() {
        this.editor = UiDialogs.textBox(this.pendingKey, this.pendingValue == null ? "" : this.pendingValue, 200, this);
        Display.getDisplay(this.controller.midlet).setCurrent(this.editor);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            this.pendingValue = this.editor.getString();
        }
        ((GameDisplay) this.controller).resume();
    }

    // P A C K E T   H A N D L E R

    public final void onText(Packet packet, byte code, String message) {
        if (UiDialogs.handleCommand(code, packet, this)) {
            return;
        }
        this.controller.setBusy(false);
        this.controller.showAlert(null, code < 0 ? UiDialogs.mapErrorMessage(code, message) : message, code < 0 ? 4 : 1, -1);
    }

    public final void onBinary(Packet packet, byte code, byte[] data) {
    }

    public final void onRetry() {
    }

    /** A reply without a text closes the progress; a text has closed it already. */
    public final void onRecord(Packet packet) {
        if (this.controller.busy) {
            this.controller.setBusy(false);
        }
    }

    // L I S T E N E R: the place picked for a location item

    public final void onLocationSet(ListItem2 place) {
        this.pendingDetail = place;
    }

    public final int getStatus() {
        return 0;
    }

    public final int getCount() {
        return 0;
    }

    public final int getKind() {
        return 0;
    }

    public final String getTitle() {
        return this.name;
    }

    public final String getHint() {
        return this.pendingLocation;
    }

    public final void onResults(ListItem2[] items, int n) {
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void onPause() {
    }
}
