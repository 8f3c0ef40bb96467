package unnamed;

/**
 * The wait, up to 30 s, for a valid position fix, for a caller told whether one came; the
 * progress shown meanwhile cancels it. RefreshThread runs it, so that the caller returns at once.
 */
final class Refresher implements Timed {
    private final GameDisplay app;
    private final Refreshable caller;

    Refresher(GameDisplay app, Refreshable caller) {
        this.app = app;
        this.caller = caller;
    }

    public final void cancel(boolean byUser) {
        this.app.busy = false;
    }

    static void refresh(Refresher wait) {
        GameDisplay app = wait.app;
        Buffer fix = new Buffer();
        for (int i = 0; i < 60 && app.busy; i++) {
            app.clientState.read(fix, 60);
            if (fix.isValid()) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        if (app.busy) {
            wait.caller.onRefresh(fix.isValid());
        }
    }
}
