/*
 * Keeps ints in the order they were added, in an array that doubles when full; count marks how
 * many leading slots are in use.
 */
package unnamed;

/**
 * A growable list of ints; items holds count of them.
 */
public final class IntList {
    public int[] items = new int[8];
    public int count;

    public final void add(int value) {
        // When the array is full, its size doubles: the ninth add copies the first eight values
        // into a 16-slot array.
        if (count == items.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = value;
    }

    /**
     * Only count resets, so the array keeps its size and later adds overwrite the old values.
     */
    public final void clear() {
        count = 0;
    }

    /** Appends this list to dest. */
    public final void copyTo(IntList dest) {
        for (int i = 0; i < count; i++) {
            dest.add(items[i]);
        }
    }

    public final int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (items[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(int value) {
        return indexOf(value) >= 0;
    }
}
