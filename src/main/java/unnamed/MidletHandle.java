package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the device starts. It holds the controller and hands the life-cycle calls to it.
 */
public final class MidletHandle extends MIDlet {
    // the phone's language, used when the user keeps the system language
    public static String language;
    public GameDisplay view;

    protected void startApp() {
        if (this.view == null) {
            language = System.getProperty("microedition.locale");
            this.view = new GameDisplay(this);
            this.view.start();
        } else {
            this.view.resume();
        }
    }

    /** Opens the address with the phone (a web page or a call) and tells the user. */
    void request(String url, String message) {
        try {
            platformRequest(url);
        } catch (Exception e) {
        }
        this.view.dialogs.showMessage(null, message);
    }

    protected void pauseApp() {
        this.view.pause();
    }

    protected void destroyApp(boolean unconditional) {
        if (this.view != null) {
            this.view.pause();
        }
        SchedulerThread.shutdown();
    }
}
