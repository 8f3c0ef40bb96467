/*
 * Runs one worker loop per thread over a shared Credentials queue: a task is taken and activeCount
 * lowered while holding queue.lock, while execute itself runs outside the lock.
 */
package unnamed;

/**
 * Worker that takes tasks from the shared queue until stopped becomes true.
 */
public final class NetworkThread extends Thread {
    boolean stopped = false;
    private Credentials queue;
    NetworkTask currentTask;

    public NetworkThread(Credentials queue, int number) {
        super("Network thread #" + number);
        this.queue = queue;
    }

    public final void run() {
        while (!this.stopped) {
            synchronized (this.queue.lock) {
                this.currentTask = this.queue.nextTask();
            }

            if (this.currentTask != null) {
                this.currentTask.execute();
                this.currentTask = null;
                synchronized (this.queue.lock) {
                    --this.queue.activeCount;
                }
            } else {
                // With nothing queued, the thread sleeps on the lock until notified; an interrupt
                // is ignored and the loop checks stopped again.
                synchronized (this.queue.lock) {
                    try {
                        this.queue.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

    }
}
