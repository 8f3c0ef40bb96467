package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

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
        this.box = new TextBox(StringTable.get(170), "", 40, TextField.ANY);
        this.box.addCommand(new Command(StringTable.get(374), Command.OK, 1));
        this.box.addCommand(new Command(StringTable.get(375), Command.BACK, 2));
        this.box.setCommandListener(this);
    }

    static void show(MenuHandler handler) {
        InputField field = (InputField) handler.screen.tabs[2];
        handler.box.setString(field.text == null ? "" : field.text);
        Display.getDisplay(handler.screen.display.midlet).setCurrent(handler.box);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            this.screen.tabs[2].setText(this.box.getString());
        }
        ((GameDisplay) this.screen.display).resume();
    }
}
