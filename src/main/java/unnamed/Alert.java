package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * The GPS status (screen 214): the latest fix, and a watcher that shows each new fix while the
 * screen is on view.
 */
public final class Alert extends BaseScreen implements Timed {
    public final Buffer data = new Buffer();
    public final GpsWatcher receiver;

    Alert(Midlet controller) {
        super(214, controller);
        this.receiver = new GpsWatcher(controller, ((GameDisplay) controller).locator);
    }

    /** The route asked from the GPS screen was cancelled. */
    public final void cancel(boolean byUser) {
        ((GameDisplay) this.controller).setBusy(false);
    }
}

/**
 * Refreshes the screen on view whenever the position source has a new fix.
 */
final class GpsWatcher implements Runnable {
    private final Midlet controller;
    private final Navigable source;
    private Displayable watched;

    GpsWatcher(Midlet controller, Navigable source) {
        this.controller = controller;
        this.source = source;
    }

    final synchronized void start(Displayable d) {
        if (this.watched == null) {
            this.watched = d;
            new Thread(this).start();
        }
        this.watched = d;
    }

    final synchronized void stop(Displayable d) {
        this.watched = null;
    }

    /** Shows the latest fix at once. */
    final void send(Object request) {
        this.controller.refresh();
    }

    public final void run() {
        int seen = -1;
        while (this.watched != null) {
            int count = this.source.getUpdateCount();
            if (count != seen) {
                seen = count;
                this.controller.refresh();
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
    }
}
