/*
 * Checks that a toggled option is saved and read back on the next load, that the developer screen
 * advances the logging method by one, and that StringTable fills placeholders and switches between
 * English and Dutch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void aToggledSettingIsKeptAndReadBackAtTheNextStart() throws Exception {
        Phone.start();
        GameDisplay app = UiDialogs.display;
        app.showScreen(5);
        OptionsScreen options = (OptionsScreen) app.canvas.getScreen();
        int before = Protocol.flagMask;
        // Item 4 flips bit 0 of Protocol.flagMask and marks the settings dirty.
        options.onItemFocused(options.findItemById(4));
        assertEquals(before ^ 1, Protocol.flagMask);
        assertTrue(Protocol.dirty);
        ((Action) app.getScreen(5)).onConfirm();
        // The old value is restored in memory, so only Protocol.load can bring back the toggled
        // bit from storage.
        Protocol.flagMask = before;
        Protocol.load();
        assertEquals(before ^ 1, Protocol.flagMask);
    }

    @Test
    public void theDeveloperSettingsTakeANewLoggingMethod() throws Exception {
        MainCanvas canvas = Phone.start();
        UiDialogs.display.showScreen(-1);
        DeveloperSettingsScreen developer = (DeveloperSettingsScreen) canvas.getScreen();
        int before = Protocol.loggingMethod;
        developer.onItemFocused(developer.findItemById(4));
        // Choosing item 4 and then command 7 raises loggingMethod by one.
        developer.onCommand(canvas.commands[7]);
        assertEquals(before + 1, Protocol.loggingMethod);
    }

    @Test
    public void theTableFillsPlaceholdersAndSwitchesLanguage() throws Exception {
        assertTrue(StringTable.load("enuk"));
        assertEquals("Settings", StringTable.get(172));
        // An id with no text comes back as its number in brackets.
        assertEquals("[9999]", StringTable.textOrDefault(9999));
        assertEquals("Sign in to Navigator to go on.", StringTable.format(357, "<app_name>", "Navigator"));
        assertTrue(StringTable.load("nl"));
        assertEquals("Instellingen", StringTable.get(172));
        // English is loaded again so later tests see English strings.
        StringTable.load("enuk");
    }
}
