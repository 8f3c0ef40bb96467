package unnamed;

/**
 * The scheduler's handles, kept in order of due time.
 */
final class TimerQueue {
    final SchedulerThread owner;
    final Object lock;
    ViewHandle head;

    TimerQueue(SchedulerThread owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    /** Queues the handle one interval from now; wake tells the scheduler thread. */
    void add(ViewHandle h, boolean wake) {
        synchronized (lock) {
            if (h.link != null) {
                unlink(h);
            }
            h.dueTime = System.currentTimeMillis() + h.interval;
            ViewHandle prev = null;
            ViewHandle cur = head;
            while (cur != null && cur.dueTime <= h.dueTime) {
                prev = cur;
                cur = cur.next;
            }
            h.next = cur;
            if (prev == null) {
                head = h;
            } else {
                prev.next = h;
            }
            h.link = this;
            h.scheduled = true;
            if (wake) {
                lock.notifyAll();
            }
        }
    }

    void remove(ViewHandle h, boolean wake) {
        synchronized (lock) {
            unlink(h);
            if (wake) {
                lock.notifyAll();
            }
        }
    }

    private void unlink(ViewHandle h) {
        ViewHandle prev = null;
        for (ViewHandle cur = head; cur != null; prev = cur, cur = cur.next) {
            if (cur == h) {
                if (prev == null) {
                    head = h.next;
                } else {
                    prev.next = h.next;
                }
                break;
            }
        }
        h.next = null;
        h.link = null;
    }

    /**
     * Waits until the first handle is due or the queue changes, then returns the first handle
     * (null when the queue is empty).
     */
    ViewHandle nextDue(long now) {
        synchronized (lock) {
            try {
                if (head == null) {
                    lock.wait();
                } else if (head.dueTime - now > 1) {
                    lock.wait(head.dueTime - now);
                }
            } catch (InterruptedException e) {
            }
            return head;
        }
    }
}
