package unnamed;

/**
 * The route session's timing: its timers, and the ids and options sent with a route request.
 */
public final class Scheduler {
    public final JobQueue timers = new JobQueue();
    public int primaryId;
    public int secondaryId;
    public int options;

    public final JobQueue createQueue() {
        return new JobQueue();
    }
}
