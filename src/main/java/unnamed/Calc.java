package unnamed;

/**
 * Lengths and points along a record's polyline.
 */
final class Calc {
    static int total(Bucket record) {
        int sum = 0;
        for (int i = 1; i < record.size; i++) {
            sum += StringRecordStore.distance(record.xs[i - 1], record.ys[i - 1], record.xs[i], record.ys[i]);
        }
        return sum;
    }

    /** The point key metres from the record's start (from its end when not forward), or null past its end. */
    static int[] range(Bucket record, boolean forward, int key) {
        int n = record.size;
        for (int k = 1; k < n; k++) {
            int a = forward ? k - 1 : n - k;
            int b = forward ? k : n - k - 1;
            int len = StringRecordStore.distance(record.xs[a], record.ys[a], record.xs[b], record.ys[b]);
            if (key <= len) {
                int x = record.xs[a] + (len == 0 ? 0 : (record.xs[b] - record.xs[a]) * key / len);
                int y = record.ys[a] + (len == 0 ? 0 : (record.ys[b] - record.ys[a]) * key / len);
                return new int[]{x, y};
            }
            key -= len;
        }
        return null;
    }
}
