package unnamed;

/**
 * A timer callback run by SchedulerThread; returning true schedules it again.
 */
public interface Cancellable {
    boolean onTimer(int id);
}
