package unnamed;

/**
 * The network manager: it queues packets by priority (the higher first, in order of arrival
 * within one priority) and runs them on its network threads. Its statics hold the login.
 */
public final class Credentials {
    // the login's name is Protocol.userName, kept with the settings
    public static String token;
    // login forms shown since the last one was answered
    public static int attempts;
    public static boolean verified;
    public static Object pending;
    private static Credentials instance;

    public final Object lock = new Object();
    public int activeCount;
    private NetworkTask head;
    private final NetworkThread[] threads;

    private Credentials(int threadCount) {
        this.threads = new NetworkThread[threadCount];
    }

    /** The manager, made with its threads on the first call; later arguments are ignored. */
    public static synchronized Credentials getInstance(Object owner, Object unused, int threadCount, int unused2) {
        if (instance == null) {
            instance = new Credentials(threadCount > 0 ? threadCount : 2);
            for (int i = 0; i < instance.threads.length; i++) {
                instance.threads[i] = new NetworkThread(instance, i + 1);
                instance.threads[i].start();
            }
        }
        return instance;
    }

    public final void send(Packet packet, PacketHandler handler, int priority) {
        packet.completed = false;
        queue(new NetworkTask(packet, handler, priority));
    }

    /** Queues the task again five seconds from now. */
    final void retryLater(final NetworkTask task) {
        SchedulerThread.schedule(null, new Cancellable() {
            public boolean onTimer(int id) {
                queue(task);
                return false;
            }
        }, 5000);
    }

    private void queue(NetworkTask task) {
        int priority = task.priority;
        synchronized (this.lock) {
            NetworkTask prev = null;
            NetworkTask cur = this.head;
            while (cur != null && cur.priority >= priority) {
                prev = cur;
                cur = cur.next;
            }
            task.next = cur;
            if (prev == null) {
                this.head = task;
            } else {
                prev.next = task;
            }
            this.lock.notifyAll();
        }
    }

    public final void dispatch(Packet packet, PacketHandler handler, int priority) {
        send(packet, handler, priority);
    }

    /** Queues a packet not sent yet again, at the priority. */
    public final void reschedule(Packet packet, int priority) {
        NetworkTask task = null;
        synchronized (this.lock) {
            for (NetworkTask cur = this.head; cur != null; cur = cur.next) {
                if (cur.packet == packet) {
                    task = cur;
                }
            }
        }
        if (task != null) {
            remove(packet);
            send(packet, task.handler, priority);
        }
    }

    /** Takes a packet that has not been sent yet off the queue. */
    public final void remove(Packet packet) {
        synchronized (this.lock) {
            NetworkTask prev = null;
            for (NetworkTask cur = this.head; cur != null; prev = cur, cur = cur.next) {
                if (cur.packet == packet) {
                    if (prev == null) {
                        this.head = cur.next;
                    } else {
                        prev.next = cur.next;
                    }
                    break;
                }
            }
        }
    }

    /** The next task to run, counted as active; null when the queue is empty. Called under lock. */
    public final NetworkTask nextTask() {
        NetworkTask t = this.head;
        if (t != null) {
            this.head = t.next;
            t.next = null;
            this.activeCount++;
        }
        return t;
    }
}
