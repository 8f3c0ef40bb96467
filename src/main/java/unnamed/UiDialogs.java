/*
 * Shows native MIDP dialogs over the game canvas and maps protocol error codes to text. An
 * instance tracks one dialog at a time: open records the Alert and any Timed work, and
 * commandAction serves only that dialog. commandAction cancels the work and passes a yes or no
 * answer to the stored Action. close returns to the canvas after a delay. The static handleCommand
 * serves command -61 by editing on screen 212, and -4 by blocking on a login form before
 * dispatching through Credentials.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// UI dialog helpers: error string mapping and the login dialog
public final class UiDialogs implements CommandListener {
    /**
     * Must be set before any dialog opens or handleCommand runs.
     */
    public static GameDisplay display;
    /**
     * Filled with the callback and argument before being handed to the editor on command -61, so
     * it must not be null.
     */
    public static DialogInfo currentScreen;
    // the dialog on screen: a message, or a progress whose cancel tells the work waited on
    private Alert shown;
    private Timed waiting;
    /**
     * Cleared in commandAction before it is called, so each answer reaches the action once.
     */
    private Action question;
    /**
     * Matched by identity to tell yes from any other command, and replaced by each ask.
     */
    private Command yes;

    /** Shows a message over the canvas until the user dismisses it. */
    public final void showMessage(String title, String text) {
        Alert a = new Alert(title, text, null, AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        open(a, null);
    }

    /** The dialog on screen says the text instead; without one, it is shown as a message. */
    public final void setText(String text) {
        if (this.shown != null) {
            this.shown.setString(text);
        } else {
            showMessage(null, text);
        }
    }

    /** Shows the text until the work ends; its cancel command calls work.cancel(true). */
    public final void showProgress(Timed work, String text) {
        Alert a = new Alert(null, text, null, null);
        a.setTimeout(Alert.FOREVER);
        // commandAction cancels the work on any command of this alert.
        a.addCommand(new Command(StringTable.get(375), Command.CANCEL, 1));
        open(a, work);
    }

    /** The phone's text box for a text, with an OK and a back command for the listener. */
    public static TextBox textBox(String title, String text, int size, CommandListener listener) {
        TextBox box = new TextBox(title, text, size, TextField.ANY);
        box.addCommand(new Command(StringTable.get(374), Command.OK, 1));
        box.addCommand(new Command(StringTable.get(375), Command.BACK, 2));
        box.setCommandListener(listener);
        return box;
    }

    /** A question with a yes and a no command; the answer goes to the action. */
    public final void ask(String text, Action action, String yes, String no) {
        Alert a = new Alert(null, text, null, AlertType.CONFIRMATION);
        a.setTimeout(Alert.FOREVER);
        this.yes = new Command(yes, Command.OK, 1);
        a.addCommand(this.yes);
        a.addCommand(new Command(no, Command.CANCEL, 2));
        // Opening replaces the tracked dialog and work, so work of an earlier progress dialog is
        // no longer cancelled from here.
        this.question = action;
        open(a, null);
    }

    private void open(Alert a, Timed work) {
        this.shown = a;
        this.waiting = work;
        a.setCommandListener(this);
        // The canvas is named as the screen to return to once the alert is gone.
        Display.getDisplay(display.midlet).setCurrent(a, display.canvas);
    }

    public final void commandAction(Command c, Displayable d) {
        // a dialog that another has replaced is gone already
        if (d != this.shown) {
            return;
        }
        // Read before close, which clears waiting.
        Timed work = this.waiting;
        Action action = this.question;
        this.question = null;
        // Closing before calling the action lets an action that opens a new dialog keep the
        // screen.
        close();
        if (work != null) {
            work.cancel(true);
        }
        if (action != null) {
            // Anything but the stored yes command, such as no, counts as a cancel.
            if (c == this.yes) {
                action.onConfirm();
            } else {
                action.onCancel();
            }
        }
    }

    /**
     * Closes the dialog, if one is open, back to the canvas. The device shows a new screen a
     * moment later, so a dialog opened right after this one takes the screen instead.
     */
    public final void close() {
        if (this.shown != null) {
            this.shown = null;
            this.waiting = null;
            SchedulerThread.schedule(null, new Cancellable() {
                public boolean onTimer(int id) {
                    // shown is read again when the task runs, so a dialog opened in between stays
                    // on screen.
                    if (UiDialogs.this.shown == null) {
                        display.showCanvas();
                    }
                    return false;
                }
            }, 100);
        }
    }

    /**
     * Codes map to string ids formatted with the app name; -115 gives string 37. -127 and -2 give
     * fixed strings 56 and 57 unformatted. -61, -34 and -9 keep defaultMsg. Any other negative
     * code gives string 28, and non-negative codes other than 81 keep defaultMsg.
     */
    public static String mapErrorMessage(byte errorCode, String defaultMsg) {
        int msgId = -1;
        String msg = defaultMsg;

        switch (errorCode) {
            case -127:
                msgId = -1;
                msg = StringTable.get(56);
                break;
            case -116:
            case -115:
            case -114:
                msgId = 37;
                break;
            case -101:
                msgId = 35;
                break;
            case -100:
                msgId = 34;
                break;
            case -90:
                msgId = 32;
                break;
            case -80:
                msgId = 31;
                break;
            case -71:
            case -70:
                msgId = 30;
                break;
            case -62:
                msgId = 29;
                break;
            case -61:
                break;
            case -60:
                msgId = 28;
                break;
            case -58:
                msgId = 27;
                break;
            case -57:
                msgId = 26;
                break;
            case -56:
                msgId = 25;
                break;
            case -55:
                msgId = 23;
                break;
            case -54:
                msgId = 22;
                break;
            case -53:
                msgId = 21;
                break;
            case -52:
                msgId = 20;
                break;
            case -51:
                msgId = 19;
                break;
            case -50:
                msgId = 18;
                break;
            case -42:
                msgId = 16;
                break;
            case -41:
                msgId = 15;
                break;
            case -40:
                msgId = 14;
                break;
            case -34:
                msgId = -1;
                break;
            case -33:
                msgId = 13;
                break;
            case -32:
                msgId = 12;
                break;
            case -31:
                msgId = 11;
                break;
            case -30:
                msgId = 10;
                break;
            case -21:
                msgId = 9;
                break;
            case -20:
                msgId = 8;
                break;
            case -14:
                msgId = 60;
                break;
            case -13:
                msgId = 59;
                break;
            case -12:
                msgId = 7;
                break;
            case -11:
            case -10:
                msgId = 28;
                break;
            case -9:
                msgId = -1;
                break;
            case -8:
                msgId = 3;
                break;
            case -7:
                msgId = 2;
                break;
            case -6:
                msgId = 1;
                break;
            case -5:
                msgId = 0;
                break;
            case -4:
                msgId = 6;
                break;
            case -3:
                msgId = 5;
                break;
            case -2:
                msgId = -1;
                msg = StringTable.get(57);
                break;
            case -1:
                msgId = 4;
                break;
            case 81:
                msgId = 33;
                break;
            default:
                if (errorCode < 0) {
                    msgId = 28;
                }
                break;
        }

        if (msgId >= 0) {
            msg = StringTable.format(msgId, "<app_name>", Config.appName);
        }

        return msg;
    }

    // Returns true when the command was handled here.
    public static boolean handleCommand(int cmd, Packet argument, PacketHandler callback) {
        boolean handled = false;

        switch (cmd) {
            case -61:
                currentScreen.callback = callback;
                currentScreen.argument = argument;
                ((ListEditor) display.getScreen(212)).edit(currentScreen);
                handled = true;
                break;
            case -4:
                // Shows the login form and waits on the lock handed to its listener
                handled = true;
                // A new lock for each call; it reaches only the form's listener, which must notify
                // it to release this thread.
                Object lock = new Object();
                // Counted before the check. From verified with 0 attempts, the first call skips
                // the form and the second shows it with prompt 358. A first-ever call shows it
                // with the app-name prompt 357.
                Credentials.attempts++;

                synchronized (lock) {
                    try {
                        if (!Credentials.verified || Credentials.attempts >= 2) {
                            // The form is also skipped when a pending credential exists and the
                            // client state is 4; verified is then set without asking.
                            if (Credentials.pending == null || display.clientState == null || display.clientState.state != 4) {
                                MidletHandle midlet = display.midlet;
                                Form form = new Form(StringTable.get(356));
                                TextField userField;
                                (userField = new TextField(StringTable.get(360), Protocol.userName, 25, 0)).setLayout(1);
                                TextField passwordField;
                                (passwordField = new TextField(StringTable.get(361), "", 25, 65536)).setLayout(1);
                                String prompt;
                                if (Credentials.attempts < 2) {
                                    prompt = StringTable.format(357, "<app_name>", Config.appName);
                                } else {
                                    prompt = StringTable.get(358);
                                }

                                form.append(prompt);
                                form.append("");
                                form.append(userField);
                                form.append(passwordField);

                                // Command types 4, 2 and 7 are OK, BACK and EXIT.
                                Command okCommand = new Command(StringTable.get(374), 4, 0);
                                Command backCommand = new Command(StringTable.get(375), 2, 1);
                                Command exitCommand = new Command(StringTable.get(410), 7, 2);
                                form.addCommand(okCommand);
                                form.addCommand(backCommand);
                                form.addCommand(exitCommand);

                                Display screen = Display.getDisplay(midlet);
                                Displayable previous = screen.getCurrent();
                                // Cleared before the form appears, so a value left from earlier
                                // can't skip the next check.
                                Credentials.pending = null;
                                form.setCommandListener(new InputFormListener(okCommand, userField, passwordField, lock, midlet, previous, backCommand, exitCommand));
                                screen.setCurrent(form);
                                // Blocks the calling thread until the listener notifies the lock.
                                lock.wait();
                                // Reached after any wake-up; an interrupt skips these two lines.
                                Credentials.attempts = 0;
                                Credentials.verified = true;
                            } else {
                                Credentials.verified = true;
                            }
                        } else {
                            Credentials.verified = true;
                        }
                    } catch (InterruptedException e) {
                    }
                }

                // Runs for every -4 call, whether or not the form was shown or the wait was
                // interrupted.
                Credentials.getInstance(null, null, -1, -1).dispatch(argument, callback, 50);
                break;
        }

        return handled;
    }
}
