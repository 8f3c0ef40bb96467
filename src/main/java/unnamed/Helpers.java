package unnamed;

/**
 * The guidance engine's questions about links and manoeuvres, answered from the map store.
 */
final class Helpers {
    // the engine runs on one thread at a time, so one record buffer does
    private static final Bucket scratch = new Bucket();
    // a prompt said this far before a manoeuvre is its last
    private static final int LEAD = 30;

    /** The link's length in metres; 0 when the store has no record of it. */
    static synchronized int nodeCost(MapDataStore store, ItemState item) {
        return store.indexRecord(item.itemId, scratch) == 1 ? Calc.total(scratch) : 0;
    }

    /** How far the route bends from the link onto its successor, 0 to 180; -1 at the route's end. */
    static synchronized int edgeAngle(ItemState item, ObjectPool pool, MapDataStore store) {
        if (item.mark == 0 || store.indexRecord(item.itemId, scratch) != 1) {
            return -1;
        }
        int n = scratch.size;
        int b1 = item.itemId > 0 ? StringRecordStore.bearing(scratch.xs[n - 2], scratch.ys[n - 2], scratch.xs[n - 1], scratch.ys[n - 1])
                : StringRecordStore.bearing(scratch.xs[1], scratch.ys[1], scratch.xs[0], scratch.ys[0]);
        if (store.indexRecord(item.mark, scratch) != 1) {
            return -1;
        }
        n = scratch.size;
        int b2 = item.mark > 0 ? StringRecordStore.bearing(scratch.xs[0], scratch.ys[0], scratch.xs[1], scratch.ys[1])
                : StringRecordStore.bearing(scratch.xs[n - 1], scratch.ys[n - 1], scratch.xs[n - 2], scratch.ys[n - 2]);
        return Math.abs(StringRecordStore.angleDifference(b1, b2));
    }

    /** Whether the link is a road of class 1 or 2, a motorway. */
    static boolean isBlocked(int id, MapDataStore store) {
        return isBlockedAt(id, store, 2);
    }

    /** Whether the link's road class is mode or faster. */
    static boolean isBlockedAt(int id, MapDataStore store, int mode) {
        int type = store.getTypeAt(id);
        return type > 0 && type <= mode;
    }

    /** The id of the link's name record, Integer.MIN_VALUE for no link. */
    static int itemCost(ItemState item, MapDataStore store) {
        return item.itemId == 0 ? Integer.MIN_VALUE : item.rowCount;
    }

    /** Whether the manoeuvre lies on a fast road, where prompts and run-outs reach further. */
    static boolean isSteep(EdgeFollower follower) {
        return follower.stepLimit <= 2;
    }

    /** How much of the route around a manoeuvre the map highlights. */
    static int spanOf(EdgeFollower follower) {
        if (follower.stepLimit <= 2) {
            return Params.shortSpan;
        }
        return follower.stepLimit <= 4 ? Params.mediumSpan : Params.longSpan;
    }

    /** Whether the record has no street name of its own, only the names of its route. */
    static boolean isLeafOnly(Bucket record) {
        return record.cursorAt(0).pos == -1;
    }

    /** The names and the text, joined with slashes; "" when there are none. */
    static String joinNames(CursorState first, CursorState second, String text) {
        StringBuffer sb = new StringBuffer();
        CursorState[] names = {first, second};
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].pos != -1) {
                sb.append(sb.length() > 0 ? "/" : "").append(names[i].getText());
            }
        }
        if (text != null && text.length() > 0) {
            sb.append(sb.length() > 0 ? "/" : "").append(text);
        }
        return sb.toString();
    }

    /** Where the last prompt before the manoeuvre is said. */
    static int measure(EdgeFollower follower) {
        return follower.leftBound + 2 * LEAD;
    }

    /** Where the prompt of the manoeuvre is said; earlier when another follows closely. */
    static int measure(EdgeFollower follower, boolean chained) {
        return follower.leftBound + (chained ? 2 * LEAD : LEAD);
    }

    /** A flagged manoeuvre is not spoken. */
    static void clear(ScrollState entry) {
        entry.offset = 0;
    }

    /**
     * Writes a spoken prompt: the distance phrase, then the manoeuvre's (arrival 22; a turn 23
     * or 24 by its side; straight on 25; back 26; a roundabout's exit 30 + its number). A later
     * manoeuvre is added to the prompt before it with phrase 27, "then".
     */
    static void fillRow(int state, int kind, int turnType, int phrase, boolean then, ScrollState entry, CursorState primary,
            byte group, CursorState secondary, CursorState special, int cursor, boolean sameName) {
        int turn = state == 5 ? 22 : state == 2 && turnType <= 12 ? 30 + turnType : turnType == 14 ? 23
                : turnType == 15 ? 24 : turnType == 16 ? 26 : 25;
        if (!then) {
            entry.offset = 0;
        }
        entry.rowHeights[entry.offset++] = Codes.encode(then ? 27 : phrase);
        entry.rowHeights[entry.offset++] = Codes.encode(turn);
    }
}
