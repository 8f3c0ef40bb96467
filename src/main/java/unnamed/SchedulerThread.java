/*
 * Runs timer callbacks on one background thread held in a static singleton. Callers put
 * ViewHandles into the thread's TimerQueue; run repeatedly takes the next due handle, removes it,
 * calls onTimer and re-adds it when the callback returns true. ensureStarted must run first, since
 * schedule and scheduleWithId return null until then, and shutdown stops the loop and waits for it
 * to exit.
 */
package unnamed;

public final class SchedulerThread extends Thread {
	private static SchedulerThread instance;
	private static int idCounter = 0;
	private TimerQueue queue;
	private Object lock;
	private boolean running = true;

	/**
	 * Reuses a given handle or makes one with a new negative id (-1, -2, ...); delays below 5 are
	 * raised, so a delay of 2 becomes 5.
	 */
	public static final ViewHandle schedule(ViewHandle handle, Cancellable cancellable, int delay) {
		if (instance == null) {
			return null;
		}
		if (handle == null) {
			handle = new ViewHandle(--idCounter);
		}
		handle.callback = cancellable;
		handle.interval = delay < 5 ? 5 : delay;
		instance.queue.add(handle, true);
		return handle;
	}

	public static final ViewHandle scheduleWithId(int id, Cancellable cancellable, int delay) {
		ViewHandle handle = null;
		if (instance != null) {
			handle = new ViewHandle(id);
			handle.callback = cancellable;
			handle.interval = delay < 5 ? 5 : delay;
			instance.queue.add(handle, true);
		}
		return handle;
	}

	/**
	 * Only handles still linked into the queue are removed.
	 */
	public static final void cancel(ViewHandle handle) {
		if (instance != null && handle != null && handle.link != null) {
			instance.queue.remove(handle, true);
			handle.scheduled = false;
		}
	}

	public static final void ensureStarted(int unused) {
		if (instance == null) {
			instance = new SchedulerThread();
			instance.setPriority(7);
			instance.start();
		}
	}

	public static final boolean shutdown() {
		boolean wasRunning = false;
		if (instance != null && instance.isAlive()) {
			wasRunning = true;
			instance.running = false;
			SchedulerThread thread = instance;
			TimerQueue q = thread.queue;
			// Clearing head and notifying wakes the loop; the wait ends when run exits and
			// notifies the same lock.
			synchronized (q.lock) {
				q.head = null;
				q.lock.notifyAll();
				SchedulerThread st = q.owner;
				if (st.running) {
					try {
						q.lock.wait();
					} catch (Exception e) { }
				}
			}
			instance = null;
		}
		return wasRunning;
	}

	private SchedulerThread() {
		this.lock = new Object();
		this.queue = new TimerQueue(this, this.lock);
		this.running = true;
	}

	public final void run() {
		while (this.running) {
			try {
				long now = System.currentTimeMillis();
				ViewHandle next = this.queue.nextDue(now);
				if (next != null) {
					long delay = next.dueTime - now;
					// A handle fires once it is due within 1 ms; any throwable is swallowed so the
					// loop keeps running.
					if (delay <= 1 && this.running) {
						this.queue.remove(next, false);
						// a callback returning true asks to be rescheduled
						boolean alive = next.callback.onTimer(next.id);
						if (alive) {
							this.queue.add(next, false);
						} else {
							next.scheduled = false;
						}
					}
				}
			} catch (Throwable t) {
			}
		}
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
	}
}
