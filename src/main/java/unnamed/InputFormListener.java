/*
 * Handles the commands of an input form holding a name field and a token field. OK copies both
 * field strings into static fields of Protocol and Credentials, wakes one thread waiting on the
 * shared lock, returns the display to the previous screen and shows a message. Cancel returns to
 * the previous screen and wakes the waiter without storing anything. Reset calls
 * UiDialogs.display.reset(false).
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class InputFormListener implements CommandListener {
    private final Command okCommand;
    private final TextField nameField;
    private final TextField tokenField;
    private final Object lock;
    private final MidletHandle midlet;
    private final Displayable previous;
    private final Command cancelCommand;
    private final Command resetCommand;

    InputFormListener(Command okCommand, TextField nameField, TextField tokenField, Object lock, MidletHandle midlet, Displayable previous, Command cancelCommand, Command resetCommand) {
        this.okCommand = okCommand;
        this.nameField = nameField;
        this.tokenField = tokenField;
        this.lock = lock;
        this.midlet = midlet;
        this.previous = previous;
        this.cancelCommand = cancelCommand;
        this.resetCommand = resetCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity, so only the instances given to the constructor count;
        // any other command does nothing.
        if (command == okCommand) {
            Protocol.userName = nameField.getString();
            Credentials.token = tokenField.getString();

            // The strings are stored before notify, so the woken thread reads the new values;
            // notify must run inside the lock's monitor or it throws IllegalMonitorStateException.
            synchronized (lock) {
                lock.notify();
            }

            Display.getDisplay(midlet).setCurrent(previous);
            UiDialogs.display.showMessage(3, StringTable.get(359));
        } else {
            if (command == cancelCommand) {
                Display.getDisplay(midlet).setCurrent(previous);
                synchronized (lock) {
                    lock.notify();
                }
            } else if (command == resetCommand) {
                UiDialogs.display.reset(false);
            }

        }
    }
}
