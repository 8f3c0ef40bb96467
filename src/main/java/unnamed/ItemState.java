/*
 * Per-item state with three parallel arrays, values, checked and expanded, of which the first size
 * entries are in use. copyTo copies one state into another, growing the destination's arrays when
 * needed. Equality compares itemId only.
 */
package unnamed;

public class ItemState {
    public int itemId;
    public int rowCount;
    public int[] values;
    public boolean hasRow;
    public int size;
    public boolean[] checked;
    public boolean[] expanded;
    public int mark;
    private byte flagBits;
    public int level;
    public int order;
    public boolean dirtyFlag;
    public boolean visible;
    public boolean enabled;
    public boolean selected;
    public boolean pinned;

    /**
     * reset runs before the arrays exist and never touches them; they start with room for 4.
     */
    public ItemState() {
        this.reset();
        this.values = new int[4];
        this.checked = new boolean[4];
        this.expanded = new boolean[4];
    }

    public final void copyTo(ItemState dest) {
        if (dest != null) {
            dest.rowCount = this.rowCount;
            dest.itemId = this.itemId;
            dest.size = this.size;
            int i;
            // New arrays are sized exactly to size: copying size 6 into arrays of 4 gives arrays
            // of 6.
            if (this.size > dest.values.length) {
                i = this.size;
                dest.values = new int[i];
                dest.checked = new boolean[i];
                dest.expanded = new boolean[i];
            }

            for(i = 0; i < this.size; ++i) {
                dest.values[i] = this.values[i];
                dest.checked[i] = this.checked[i];
                dest.expanded[i] = this.expanded[i];
            }

            // hasRow and pinned are not copied.
            dest.mark = this.mark;
            dest.flagBits = this.flagBits;
            dest.level = this.level;
            dest.order = this.order;
            dest.dirtyFlag = this.dirtyFlag;
            dest.visible = this.visible;
            dest.enabled = this.enabled;
            dest.selected = this.selected;
        }
    }

    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof ItemState) {
            if (this.itemId == ((ItemState)other).itemId) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Clears ids and flags but keeps size, the arrays, level, order, flagBits and pinned.
     */
    public final void reset() {
        this.rowCount = 0;
        this.hasRow = false;
        this.itemId = 0;
        this.mark = 0;
        this.visible = false;
        this.enabled = false;
        this.dirtyFlag = false;
        this.selected = false;
    }
}
