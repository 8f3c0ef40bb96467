package unnamed;

import java.util.Vector;

/**
 * The timed jobs of a route: they run while the queue is active, and go all at once.
 */
public final class JobQueue {
    private final Vector jobs = new Vector();
    boolean active = true;

    final ViewHandle add(Cancellable job, int delay) {
        ViewHandle h = SchedulerThread.schedule(null, job, delay);
        if (h != null) {
            this.jobs.addElement(h);
        }
        return h;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void cancelAll() {
        for (int i = 0; i < this.jobs.size(); i++) {
            SchedulerThread.cancel((ViewHandle) this.jobs.elementAt(i));
        }
        this.jobs.removeAllElements();
    }
}
