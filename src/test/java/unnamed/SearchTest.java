/*
 * Drives the client's search screens end to end against the local server that Server.start
 * launches on a free port. Each screen test first starts the phone and the server and sets
 * Protocol.userName and Credentials.token. Steps move between screens by calling onItemFocused on
 * menu items, then poll with waitFor, because results arrive on other threads. The tests cover a
 * category search near a given place with paging, an address search that first rejects empty
 * fields, and a search that waits for a position fix. The last test reads one result record back
 * from bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SearchTest {

    /**
     * Polls up to 100 times at 50 ms, about five seconds, until the canvas shows an instance of
     * the given class. It then asserts, so a timeout fails with the class name as the message.
     */
    private static void waitFor(MainCanvas canvas, Class screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isInstance(canvas.getScreen()); i++) {
            Thread.sleep(50);
        }
        assertTrue(screen.getName(), screen.isInstance(canvas.getScreen()));
    }

    @Test
    public void aCategorySearchNearAPlaceListsItsPagesAndHandsOnThePlacePicked() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        // the home menu's points-of-interest row asks the place picker for one
        app.switchTo(1);
        MainMenuScreen home = (MainMenuScreen) canvas.getScreen();
        home.onItemFocused(home.findItemById(2));
        waitFor(canvas, SearchScreen.class);
        PoiListScreen poi = (PoiListScreen) app.getScreen(605);
        // The place to search near is set directly on screen 605 rather than picked through the
        // user interface.
        GenericItem dam = new GenericItem((byte) 12);
        dam.sortIndex = 52373100;
        dam.minPriority = 4892200;
        poi.setLocation(dam);
        // the category list goes down to Fuel, a leaf, which is then searched
        poi.category = PoiRepository.instance.getRoot();
        app.show(poi.searchLoader);
        ((CategoryMenu) canvas.getScreen()).onItemFocused(((CategoryMenu) canvas.getScreen()).findItemById(0));
        // Focusing item 0 of the root category menu moves the list down to category id 1, which is
        // then searched.
        assertEquals(1, poi.getCategory().id);
        poi.refreshLocation();
        waitFor(canvas, AddressMenu.class);
        // The server reports 27 results, and the first page holds indexes 0 up to 20.
        assertEquals(27, poi.totalResults);
        assertEquals(0, poi.firstIndex);
        assertEquals(20, poi.endIndex);
        assertEquals("Shell Prins Hendrikkade", poi.resultItems[0].title);
        // Results come nearest first, so the first distance is below the second.
        assertTrue(poi.resultItems[0].distance < poi.resultItems[1].distance);

        // scrollPage(false) fetches the next page asynchronously, so the loop waits until
        // firstIndex reaches 20. The second page then ends at 27 and holds the remaining 7.
        poi.scrollPage(false);
        for (int i = 0; i < 100 && poi.firstIndex != 20; i++) {
            Thread.sleep(50);
        }
        assertEquals(27, poi.endIndex);
        poi.selectedIndex = 1;
        Record picked = poi.resultItems[1];
        // Selecting row 1 hands that record to clientState.lastItem and returns to the main menu.
        poi.handleSelect();
        assertEquals(picked.title, app.clientState.lastItem.title);
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void anAddressSearchChecksTheCityListsTheAddressesFoundAndHandsOnTheOnePicked() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        Service service = (Service) app.getScreen(600);
        // Screen 100 is set as the listener that receives the chosen place, and openStops shows
        // the address form.
        service.choose((Listener) app.getScreen(100));
        service.openStops();
        MainMenuScreen2 form = (MainMenuScreen2) canvas.getScreen();
        // Item 6 is pressed while the form is still empty, so an alert with string 171 appears
        // instead of a search; closing it returns to the form.
        form.onItemFocused(form.findItemById(6));
        javax.microedition.lcdui.Alert notice = (javax.microedition.lcdui.Alert)
                javax.microedition.lcdui.Display.getDisplay(app.midlet).getCurrent();
        assertEquals(StringTable.get(171), notice.getString());
        app.dialogs.close();

        // Row 1 takes the city and row 2 the street before the search is pressed again.
        form.rows[1].setText("Amsterdam");
        form.rows[2].setText("dam");
        form.onItemFocused(form.findItemById(6));
        waitFor(canvas, NearbyMenu.class);
        NearbyScreen addresses = (NearbyScreen) app.getScreen(620);
        assertEquals(4, addresses.results().length);
        assertEquals("Damrak 1, Amsterdam", addresses.results()[0].title);
        // select(2) picks the third of the four addresses found.
        addresses.select(2);
        assertEquals("Dam 1, Amsterdam", app.clientState.lastItem.title);
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
    }

    @Test
    public void aSearchNearThePositionWaitsOnAThreadOfItsOwnForAFix() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        ((Service) app.getScreen(600)).search((Listener) app.getScreen(100));
        PoiListScreen poi = (PoiListScreen) app.getScreen(605);
        // no fix yet: the search returns at once and the wait goes on
        poi.refreshLocation();
        // app.busy stays true while the search waits for a position.
        assertTrue(app.busy);
        Phone.sendFix(app, "52.370000", "4.890000");
        waitFor(canvas, AddressMenu.class);
        assertEquals(16, poi.getLocation().kind);
        // The fix latitude 52.370000 is stored in sortIndex as 52370000, in millionths of a
        // degree.
        assertEquals(52370000, poi.getLocation().sortIndex);
    }

    @Test
    public void aResultPageIsReadIntoRecords() throws Exception {
        Phone.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // the reply's place: the common fields, without an address id
        GenericItem r = new GenericItem((byte) 0);
        r.title = "Cafe";
        r.sortIndex = 52000000;
        r.minPriority = 4000000;
        r.kind = 13;
        // After the common fields, the bytes hold the id 22, the address text, the distance 350
        // and the contact, in the order that Record.read consumes them here.
        r.writeFull(out, false, false);
        out.writeInt(22);
        out.writeUTF("Spui 18");
        out.writeInt(350);
        out.writeUTF("+3120");
        Record back = new Record();
        back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), false, 1);
        assertEquals("Cafe", back.title);
        assertEquals(22, back.id);
        assertEquals(350, back.distance);
        assertEquals("+3120", back.contact);
        assertEquals(52000000, back.sortIndex);
    }
}
