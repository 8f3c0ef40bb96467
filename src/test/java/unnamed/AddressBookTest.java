/*
 * Checks the address book through its screens and through AddressBookStore's static list. The
 * first test adds a recent place from the picker and removes it again. The second test sorts,
 * replaces by id, saves and reads back through reflection. The third imports and deletes the older
 * store. The last keeps a place opened from a search and answers the question that follows. The
 * store outlives each Phone.start, so the second test empties it before building its own entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class AddressBookTest {

    /**
     * The timestamp acts as the entry's id, which addBook matches when it replaces an entry.
     */
    private static ProfileRecord record(String name, long id) {
        ProfileRecord r = new ProfileRecord();
        r.name = name;
        r.timestamp = id;
        r.data.sortIndex = 52000000;
        r.data.minPriority = 4000000;
        return r;
    }

    @Test
    public void aPlacePickedFromTheListIsAddedListedAndRemoved() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        app.openOnline(null);
        StationListScreen list = (StationListScreen) canvas.getScreen();
        int before = list.getItemCount();
        AddressBookScreen book = (AddressBookScreen) app.getScreen(210);
        // no recent place yet: the list's commands have no entry to act on
        app.openEditor(book);
        QuickNavScreen empty = (QuickNavScreen) canvas.getScreen();
        // With no recent place yet, the list's first command leaves the same screen showing.
        empty.onCommand(empty.getCommands()[0]);
        assertTrue(canvas.getScreen() == empty);
        app.back();
        GenericItem place = new GenericItem((byte) 12);
        place.title = "Harbour";
        RecentScreen.add(place);
        // With addPending set, focusing the first recent row adds the place to the book. The
        // station list then grows by one and selectedIndex points at the new entry.
        book.addPending = true;
        app.openEditor(book);
        QuickNavScreen recent = (QuickNavScreen) canvas.getScreen();
        recent.onItemFocused(recent.findItemById(0));
        assertEquals(before + 1, list.getItemCount());
        assertEquals("Harbour", AddressBookStore.getBook(book.selectedIndex).name);
        book.removeEntry(book.selectedIndex);
        assertEquals(before, list.getItemCount());
    }

    @Test
    public void theBookIsSortedReplacesByIdAndSurvivesSaveAndLoadWithAPlaceFound() throws Exception {
        Phone.start();
        while (AddressBookStore.getBooks().length > 0) {
            AddressBookStore.removeAt(0);
        }
        AddressBookStore.addBook(record("beta", 2));
        AddressBookStore.addBook(record("Alpha", 1));
        // a place found by a search, kept as its list retags it (kind 13)
        ProfileRecord found = record("gamma", 3);
        Record cafe = new Record();
        cafe.kind = 13;
        found.data = cafe;
        // The entries are kept ordered by name: Alpha, beta, gamma. So the found place lands at
        // index 2, and addBook returns that index.
        assertEquals(2, AddressBookStore.addBook(found));
        assertEquals("Alpha", AddressBookStore.getBook(0).name);
        // the same id replaces the entry where it stands
        assertEquals(1, AddressBookStore.addBook(record("zeta", 2)));
        assertEquals(3, AddressBookStore.getBooks().length);
        AddressBookStore.removeById(1);
        assertEquals("zeta", AddressBookStore.getBook(0).name);
        assertNull(AddressBookStore.getBook(5));
        AddressBookStore.saveIfDirty();

        RecordStoreHandle h = new RecordStorage().open("polaris_abook", false);
        java.lang.reflect.Method read = AddressBookStore.class.getDeclaredMethod("readBooks", RecordStoreHandle.class);
        read.setAccessible(true);
        AddressBookStore.removeAt(0);
        // The private readBooks reads the saved store back after one entry was removed in memory.
        // A count of 2 rather than 3 shows that it replaces the list instead of adding to it.
        read.invoke(null, h);
        h.close();
        assertEquals(2, AddressBookStore.getBooks().length);
        assertEquals("zeta", AddressBookStore.getBook(0).name);
        assertEquals(52000000, AddressBookStore.getBook(0).data.sortIndex);
        assertEquals(13, AddressBookStore.getBook(1).data.kind);
    }

    @Test
    public void theOlderStoreIsImportedAndDeleted() throws Exception {
        Phone.start();
        RecordStorage rms = new RecordStorage();
        RecordStoreHandle old = rms.open("Inca_AddressBook", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // An old record holds an int, the name, two more strings and the full place. The second,
        // two-byte record cannot be read, and only the first one is imported.
        out.writeInt(0);
        out.writeUTF("Home");
        out.writeUTF("home@example.org");
        out.writeUTF("");
        GenericItem place = new GenericItem((byte) 12);
        place.sortIndex = 51500000;
        place.writeFull(out, false, false);
        old.addRecord(bytes.toByteArray(), 0, bytes.size());
        old.addRecord(new byte[] {1, 2}, 0, 2);
        old.close();

        AddressBookStore.load();
        assertEquals(1, AddressBookStore.getBooks().length);
        assertEquals("Home", AddressBookStore.getBook(0).name);
        assertEquals(51500000, AddressBookStore.getBook(0).data.sortIndex);
        // After loading, the old store no longer exists.
        assertEquals(-1, rms.find("Inca_AddressBook"));
    }

    @Test
    public void aPlaceFoundIsKeptAndTheQuestionAfterShowsItOrGoesHome() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(app.midlet);
        Record cafe = new Record();
        cafe.kind = 13;
        cafe.title = "Cafe";
        cafe.address = "Spui 18";
        int before = AddressBookStore.getBooks().length;
        // Opening a kind 13 place with 612 adds it to the book and asks with string 369 plus its
        // title. Yes shows an alert titled with the place's name, and no returns to the main menu.
        app.openPoint(cafe, 612);
        assertEquals(before + 1, AddressBookStore.getBooks().length);
        assertEquals(StringTable.get(369) + ": Cafe", ((javax.microedition.lcdui.Alert) display.getCurrent()).getString());
        Phone.answer(app, true);
        assertEquals("Cafe", ((javax.microedition.lcdui.Alert) display.getCurrent()).getTitle());
        app.dialogs.close();
        app.openPoint(cafe, 612);
        Phone.answer(app, false);
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
    }
}
