package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * The address book (screen 210): the places the user keeps. It lists them, adds the place the
 * user picks, renames and removes them, and hands one to whoever asked for a place.
 */
public final class AddressBookScreen extends BaseScreen implements Listener, CommandListener {
    public int focusIndex;
    public int count;
    public String[] names;
    public Image[] icons;
    public int selectedIndex;
    public ProfileRecord selected;
    public boolean editable = true;
    // a place picked now is added to the book
    public boolean addPending;
    // who asked for a place from the book; mode 4 while one waits
    public Listener picker;
    private int mode;
    private TextBox nameBox;
    private int editing;

    AddressBookScreen(Midlet controller) {
        super(210, controller);
    }

    public final int getMode() {
        return this.mode;
    }

    /** Opens the book for the caller to pick a place from. */
    public final void pickFor(Listener caller) {
        this.picker = caller;
        this.mode = 4;
        this.controller.showScreen(650, this);
    }

    public final boolean isFull() {
        return this.count >= 99;
    }

    public final void chooseEntry(int index) {
        ProfileRecord record = AddressBookStore.getBook(index);
        if (record != null && this.picker != null) {
            Listener caller = this.picker;
            this.picker = null;
            this.mode = 0;
            this.controller.back();
            caller.onLocationSet(record.data);
        }
    }

    /** Asks for the entry's new name. */
    public final void editEntry(int index) {
        ProfileRecord record = AddressBookStore.getBook(index);
        if (record == null) {
            return;
        }
        this.editing = index;
        this.nameBox = UiDialogs.textBox(StringTable.get(380), record.name, 50, this);
        Display.getDisplay(((GameDisplay) this.controller).midlet).setCurrent(this.nameBox);
    }

    public final void commandAction(Command c, Displayable d) {
        ProfileRecord record = AddressBookStore.getBook(this.editing);
        if (c.getCommandType() == Command.OK && record != null) {
            AddressBookStore.removeAt(this.editing);
            record.name = this.nameBox.getString();
            this.selectedIndex = AddressBookStore.addBook(record);
            AddressBookStore.saveIfDirty();
        }
        ((GameDisplay) this.controller).resume();
        this.controller.refresh();
    }

    public final void removeEntry(int index) {
        AddressBookStore.removeAt(index);
        AddressBookStore.saveIfDirty();
        this.controller.refresh();
    }

    // L I S T E N E R: the place picked for adding

    public final void onLocationSet(ListItem2 place) {
        if (this.addPending) {
            this.addPending = false;
            ProfileRecord record = new ProfileRecord();
            record.timestamp = System.currentTimeMillis();
            record.data = place;
            this.selectedIndex = AddressBookStore.addBook(record);
            AddressBookStore.saveIfDirty();
            this.controller.refresh();
        }
    }

    public final int getStatus() {
        return this.addPending ? 0 : 1;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getKind() {
        return 0;
    }

    public final String getTitle() {
        return StringTable.get(168);
    }

    public final String getHint() {
        return null;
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
