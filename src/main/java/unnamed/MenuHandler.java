/*
 * Lets the user edit the text of the search screen's third tab in the phone's own text box. attach
 * builds the box. show fills it from the tab and puts it on the display, so attach must run first.
 * commandAction writes the text back on OK.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Edits the search text of a search screen in the phone's own text box.
 */
final class MenuHandler implements CommandListener {
    private final SearchScreen screen;
    private TextBox box;

    MenuHandler(SearchScreen screen) {
        this.screen = screen;
    }

    final void attach(SearchScreen screen) {
        this.box = UiDialogs.textBox(StringTable.get(170), "", 40, this);
    }

    static void show(MenuHandler handler) {
        InputField field = (InputField) handler.screen.tabs[2];
        // A tab with no text opens the box empty.
        handler.box.setString(field.text == null ? "" : field.text);
        Display.getDisplay(handler.screen.display.midlet).setCurrent(handler.box);
    }

    public final void commandAction(Command c, Displayable d) {
        // Any other command drops the edit, and either way the canvas comes back.
        if (c.getCommandType() == Command.OK) {
            this.screen.tabs[2].setText(this.box.getString());
        }
        ((GameDisplay) this.screen.display).resume();
    }
}
