package unnamed;

/**
 * One instruction: the route links it covers (indices, limit the offset bound on the last), the
 * manoeuvre's remaining route distance (end), the position's (base), the first link of each
 * chained manoeuvre (codes) and its entries: texts, voice prompts, map slots and the manoeuvre.
 */
public final class Segment {
    public int count;
    public int[] indices = new int[16];
    public int limit;
    public boolean ready;
    public int end;
    public int base;
    public int[] codes = new int[Params.maxSteps];
    public ScrollState[] entries = new ScrollState[0];
    public int entryCount;

    /** Empties the instruction before it is computed again; the entries are kept for reuse. */
    public final void clear() {
        count = 0;
        limit = -1;
        ready = false;
        entryCount = 0;
        for (int i = 0; i < entries.length; i++) {
            entries[i].reset();
        }
    }
}
