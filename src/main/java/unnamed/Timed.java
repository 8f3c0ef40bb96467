package unnamed;

/**
 * Work a progress or message dialog waits on; the dialog's cancel command calls cancel.
 */
public interface Timed {
    void cancel(boolean byUser);
}
