package unnamed;

/**
 * Counts what the user did with routes, by event (7 asked again, 8 a new route, 10 and 11 the
 * alternatives, 12 asked from the position), for a build that reports usage.
 */
public final class Tracker {
    private final int[] counts = new int[16];

    public final void reset() {
        for (int i = 0; i < this.counts.length; i++) {
            this.counts[i] = 0;
        }
    }

    public final void record(int event) {
        this.counts[event]++;
    }

    public final void record(int event, int detail) {
        this.counts[event]++;
    }
}
