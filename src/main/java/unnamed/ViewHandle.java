package unnamed;

/**
 * One entry of the scheduler's queue: the callback, its interval and when it is due next.
 */
public class ViewHandle {
    public int id;
    public Cancellable callback;
    public int interval;
    public long dueTime;
    public boolean scheduled;
    // the queue while this handle is linked into it, null otherwise
    Object link;
    ViewHandle next;

    public ViewHandle(int id) {
        this.id = id;
    }
}
