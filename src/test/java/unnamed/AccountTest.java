/*
 * Drives the account flows through a phone started by Phone.start, reaching every screen through
 * UiDialogs.display. The first test opens the menu from screen 212, checks its rows and follows
 * two of them. The second starts screen 212 while unpaid and then while paid, and compares the
 * alert texts. The third handles command -61 twice, answering no and then yes, and checks which
 * screen shows and what argument it carries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class AccountTest {

    @Test
    public void theAccountMenuHasARowPerConfiguredServiceAndEachOpensItsScreen() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        ((ListEditor) app.getScreen(212)).open();
        AccountMenuScreen menu = (AccountMenuScreen) canvas.getScreen();
        // the account's row, upgrade, use a code, online support (entries 24 and 25), about, call support (entry 3)
        for (int id = 0; id <= 5; id++) {
            assertTrue("row " + id, menu.findItemById(id) != null);
        }
        // Focusing row 4 opens the about screen and row 3 opens SettingsScreen2. Each back()
        // returns to the menu before the next row is tried.
        menu.onItemFocused(menu.findItemById(4));
        assertTrue(canvas.getScreen() instanceof AboutScreen);
        app.back();
        menu.onItemFocused(menu.findItemById(3));
        assertTrue(canvas.getScreen() instanceof SettingsScreen2);
        app.back();
        app.navigate(100, 0);
        assertTrue(canvas.getScreen() instanceof MenuCanvas);
        assertEquals("Help", canvas.getScreen().title);
    }

    @Test
    public void theUpgradeIsAnsweredUnpaidAndOffersTheWayToUpgrade() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        Display display = Display.getDisplay(app.midlet);
        ((ListEditor) app.getScreen(212)).start();
        Alert asked = (Alert) display.getCurrent();
        // When unpaid the alert shows string 541, and confirming it opens the account menu.
        assertEquals(StringTable.get(541), asked.getString());
        new MenuActionHandler(app).onConfirm();
        assertTrue(canvas.getScreen() instanceof AccountMenuScreen);

        // Billing.paid is static and shared by every test, so it is set back to false once the
        // paid alert (string 542) is checked.
        Billing.paid = true;
        ((ListEditor) app.getScreen(212)).start();
        assertEquals(StringTable.get(542), ((Alert) display.getCurrent()).getString());
        Billing.paid = false;
    }

    @Test
    public void aRequestThatNeedsAnAccountAsksToOpenItOrIsGivenUp() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        Display display = Display.getDisplay(app.midlet);
        ProtocolMessage check = new ProtocolMessage();
        UiDialogs.handleCommand(-61, check, null);
        assertEquals(StringTable.get(29), ((Alert) display.getCurrent()).getString());
        // A no answer leaves the current screen without an argument. A yes answer opens the
        // account menu with the same message object as its argument.
        Phone.answer(app, false);
        assertEquals(null, UiDialogs.currentScreen.argument);
        UiDialogs.handleCommand(-61, check, null);
        Phone.answer(app, true);
        assertTrue(canvas.getScreen() instanceof AccountMenuScreen);
        assertTrue(UiDialogs.currentScreen.argument == check);
    }
}
