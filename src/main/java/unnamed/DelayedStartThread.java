/*
 * Background thread that, after a 20 ms pause, pauses the engine and cancels the scheduled job
 * keyed by data, then ticks the engine with -99 and closes its dialogs.
 */
package unnamed;

final class DelayedStartThread extends Thread {
    private final ViewHandle data;
    private final GameDisplay engine;

    DelayedStartThread(GameDisplay engine, ViewHandle data) {
        this.engine = engine;
        this.data = data;
    }

    public final void run() {
        try {
            Thread.sleep(20);
            this.engine.pause();
            SchedulerThread.cancel(this.data);
            Thread.sleep(20);
        } catch (Exception ex) {
        }
        // Runs even when the first block threw, since each block swallows its own exceptions.
        try {
            this.engine.tick(-99);
            this.engine.dialogs.close();
        } catch (Exception ex) {
        }
    }
}
