package unnamed;

import java.util.Vector;

/**
 * The SMS inbox (screen 702): places received by SMS, newest first, with what can be done with
 * each.
 */
public final class InboxScreen extends BaseScreen {
    static int unread;
    private final Vector items = new Vector();

    InboxScreen(Midlet controller) {
        super(702, controller);
    }

    public static boolean hasUnread() {
        return unread > 0;
    }

    public final synchronized void addItems(InboxItem[] received) {
        for (int i = 0; i < received.length; i++) {
            this.items.insertElementAt(received[i], 0);
            unread++;
        }
        this.controller.refresh();
    }

    /** Shows the inbox from its first message. */
    public final void showPage(int page) {
        this.controller.showScreen(602, this);
    }

    /** The messages; null when there are none, and the list stays empty. */
    public final synchronized InboxItem[] build() {
        if (this.items.isEmpty()) {
            return null;
        }
        InboxItem[] all = new InboxItem[this.items.size()];
        this.items.copyInto(all);
        return all;
    }

    public final synchronized InboxItem findInfo(int index) {
        return index >= 0 && index < this.items.size() ? (InboxItem) this.items.elementAt(index) : null;
    }

    /** Opens the message: the place it carries is shown, and the message counts as read. */
    public final void showDetails(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            if (m.mode == 0) {
                m.mode = 1;
                unread--;
            }
            this.controller.showEntry(m.entry, m.entry.getDisplayText(true), null, m.sender, null, this);
        }
    }

    public final void showRoute(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            ((GameDisplay) this.controller).navigateTo(m.entry);
        }
    }

    /** The place's position and the note that came with it. */
    public final void showMap(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            this.controller.showEntry(m.entry, m.text, null, m.details, null, this);
        }
    }

    /** Sends the place on by SMS. */
    public final void showSchedule(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            this.controller.shareEntry(m.entry.getDisplayText(true), m.details, m.entry);
        }
    }

    /** The message as it came, with its sender. */
    public final void showStops(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            ((GameDisplay) this.controller).dialogs.showMessage(m.sender, m.details);
        }
    }

    /** Alerts on new messages, on or off. */
    public final void toggleSms(boolean on) {
        ((GameDisplay) this.controller).clientState.muteLevel = on ? 0 : 1;
    }

    /** Keeps the place in the address book. */
    public final void showArrivals(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            ProfileRecord record = new ProfileRecord();
            record.timestamp = System.currentTimeMillis();
            record.name = m.text;
            record.email = m.sender;
            record.data = m.entry;
            AddressBookStore.addBook(record);
            AddressBookStore.saveIfDirty();
        }
    }

    /** Removes the message. */
    public final synchronized void sendMessage(int index) {
        InboxItem m = findInfo(index);
        if (m != null) {
            if (m.mode == 0) {
                unread--;
            }
            this.items.removeElementAt(index);
            this.controller.refresh();
        }
    }
}
