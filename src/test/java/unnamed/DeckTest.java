/*
 * Drives screen 206 in the running emulator: it types a code into the "code" item, ticks
 * "remember" and fires "send". It then waits for the acceptance Alert and reopens the screen to
 * see both values restored. The second test spells each Navigator.read callback into one string so
 * their order can be checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class DeckTest {

    /**
     * Scans the items by index and returns the first whose key matches, or null, in which case the
     * caller's next call throws.
     */
    private static ListItem byKey(ListScreen screen, String key) {
        for (int i = 0; i < screen.getItemCount(); i++) {
            ListItem item = screen.findItemByIndex(i);
            if (item != null && key.equals(item.key)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theUseCodeDeckTakesACodeSendsItAndShowsItAgainLater() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        app.showScreen(206);
        ListScreen deck = (ListScreen) canvas.getScreen();
        assertEquals("Use a code", deck.title);
        byKey(deck, "code").setText("2026");
        ListItem keep = byKey(deck, "remember");
        deck.onItemFocused(keep);
        assertTrue(keep.isChecked());
        deck.onItemFocused(byKey(deck, "send"));
        Display display = Display.getDisplay(app.midlet);
        // Polls up to 100 times at 50 ms, about 5 s, until the current displayable is an Alert
        // mentioning "accepted"; on a timeout the cast below fails.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof Alert
                && ((Alert) display.getCurrent()).getString().indexOf("accepted") >= 0); i++) {
            Thread.sleep(50);
        }
        assertEquals("The code 2026 is accepted.", ((Alert) display.getCurrent()).getString());
        app.dialogs.close();

        // the entries come back from the screen's history when it is opened again
        app.back();
        app.showScreen(206);
        ListScreen again = (ListScreen) canvas.getScreen();
        // The reopened screen is a new object, so the restored code and tick can only come from
        // what the first screen left behind.
        assertTrue(again != deck);
        assertEquals("2026", ((InputField) byKey(again, "code")).text);
        assertTrue(byKey(again, "remember").isChecked());
    }

    @Test
    public void aDescriptionIsReadIntoItsParts() {
        final StringBuffer seen = new StringBuffer();
        Navigator.read("<screen title=\"T\"><items><item type=\"textbox\" key=\"a\"/></items>"
                + "<menucommands><command label=\"Go\" type=\"10\"/></menucommands></screen>", new ListCallbacks() {
            public void onElementStart(String name, Hashtable attrs) {
                seen.append("<" + name + (attrs.isEmpty() ? "" : " " + attrs.get("key") + attrs.get("label")) + ">");
            }

            public void onAttribute(String name, String value) {
                seen.append(name + "=" + value);
            }

            public void onElementEnd(String name) {
                seen.append("</" + name + ">");
            }

            public void onDocumentEnd() {
                seen.append(".");
            }
        });
        // The root gets no start call and its title goes to onAttribute. Child elements get
        // onElementStart with their attributes, and an absent key or label prints as null, as in
        // "anull" and "nullGo". Every element, the root too, gets an end call, and the document
        // end adds the final dot.
        assertEquals("title=T<items><item anull></item></items><menucommands><command nullGo></command></menucommands></screen>.", seen.toString());
    }
}
