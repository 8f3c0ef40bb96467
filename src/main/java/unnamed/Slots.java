package unnamed;

/**
 * The links of one manoeuvre for the map, and the manoeuvre's point (start, end as x, y).
 */
public final class Slots {
    public Slot[] items = new Slot[8];
    public int count;
    public int start;
    public int end;

    public final void add(Slot slot) {
        if (count == items.length) {
            Slot[] grown = new Slot[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = slot;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }
}
