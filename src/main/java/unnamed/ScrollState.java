/*
 * Scroll and focus state with a Slots buffer and a 20-entry row-height table, both created once in
 * the constructor and kept across reset.
 */
package unnamed;

public final class ScrollState {
    public int minY;
    public int maxY;
    public int selectedIndex;
    public int topIndex;
    public int count;
    public short flags;
    public byte mode;
    public String title;
    public int offset;
    public Slots buffer;
    public int focusRow;
    public int focusCol;
    public int anchor;
    public int lastRow;
    public int lastCol;
    public boolean active;
    public boolean locked;
    public int[] rowHeights;
    public int pending;

    public ScrollState() {
        this.buffer = new Slots();
        this.rowHeights = new int[20];
        this.reset();
    }

    /**
     * minY starts at the largest int and maxY at the smallest, so any first value lies between
     * them. The -1 fields mean no position. count, rowHeights and pending are left as they are.
     */
    public final void reset() {
        this.minY = Integer.MAX_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.selectedIndex = -1;
        this.topIndex = -1;
        this.flags = 0;
        this.mode = 0;
        this.title = null;
        this.offset = 0;
        this.anchor = -1;
        this.focusRow = -1;
        this.focusCol = -1;
        this.lastRow = -1;
        this.lastCol = -1;
        this.active = true;
        this.locked = false;
        this.buffer.clear();
    }
}
