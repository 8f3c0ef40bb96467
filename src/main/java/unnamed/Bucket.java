package unnamed;

/**
 * One road record: its polyline in metres and its names. The four cursors are the record's name
 * slots (0 the street name); atoms hold the signpost texts, typed 4 to 15.
 */
public class Bucket extends Pack {
    public int[] xs = new int[4];
    public int[] ys = new int[4];
    public int size;
    public CursorState[] atoms = new CursorState[0];
    public int count;
    /** The name table the cursors point into. */
    public String[] store;
    private final CursorState[] cursors = new CursorState[4];

    public Bucket() {
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = new CursorState(this);
        }
    }

    public final CursorState cursorAt(int i) {
        return cursors[i];
    }

    public final void copyTo(Bucket dest) {
        if (dest.xs.length < size) {
            dest.xs = new int[size];
            dest.ys = new int[size];
        }
        System.arraycopy(xs, 0, dest.xs, 0, size);
        System.arraycopy(ys, 0, dest.ys, 0, size);
        dest.size = size;
        dest.type = type;
        dest.kind = kind;
        dest.group = group;
        dest.store = store;
        dest.atoms = atoms;
        dest.count = count;
        for (int i = 0; i < cursors.length; i++) {
            dest.cursors[i].page = cursors[i].page;
            dest.cursors[i].pos = cursors[i].pos;
        }
    }

    public final void reset() {
        size = 0;
        count = 0;
        type = 0;
        kind = 0;
        group = 0;
        for (int i = 0; i < cursors.length; i++) {
            cursors[i].reset();
        }
    }
}
