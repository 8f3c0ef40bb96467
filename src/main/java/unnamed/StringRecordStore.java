/*
 * Keeps an ordered list of string keys and a version string for one record store, next to
 * unrelated integer geometry helpers. The constructor opens the store, resets it through
 * RmsResourceUtil when it has no string data, and reads the version from record 1 or else from a
 * bundled .ver resource. saveRecord and putRecord write data under a key whose slot index is its
 * record position. save stores the keys in record 2 and the version in record 1, then closes the
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class StringRecordStore {
    public String name;
    public String version;
    public String[] records;
    public int recordCount;
    RecordStoreHandle store;
    // wiped and made again since it was opened
    boolean cleared;

    public StringRecordStore(String name) {
        this(name, true);
    }

    /**
     * With load false nothing is opened and records stays null.
     */
    public StringRecordStore(String name, boolean load) {
        this.version = "";
        this.cleared = false;
        this.name = name;
        if (load) {
            this.recordCount = 0;
            this.records = new String[20];

            try {
                this.store = RmsResourceUtil.store.open(this.name, true);
                if (!RmsResourceUtil.hasStringData(this.store)) {
                    RmsResourceUtil.clearResource(this);
                }

                String storedVersion = null;
                byte[] data;
                if ((data = this.store.getRecord(1)) != null) {
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                    storedVersion = stream.readUTF();
                    stream.close();
                }

                // Without a stored version the bundled .ver file is read; if neither exists,
                // version ends up null rather than empty.
                if (storedVersion == null) {
                    InputStream resource;
                    if ((resource = this.getClass().getResourceAsStream("/" + this.name + ".ver")) != null) {
                        DataInputStream stream = new DataInputStream(resource);
                        storedVersion = stream.readUTF();
                        resource.close();
                    }
                }

                this.version = storedVersion;
                return;
            } catch (Exception e) {
                this.records = new String[0];
                this.recordCount = 0;
                return;
            }
        }
    }

    /**
     * Returns false only when writing gives -3, which also sets ResourceLoader2.instance.finished.
     * Other failures, including -2 for an exception, still return true. The store is closed
     * whether or not write is set.
     */
    public final boolean save(boolean write) {
        boolean saved = true;
        int result = 0;
        if (write) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);

                int i;
                // Keys are written back to back with no count in front.
                for (i = 0; i < this.recordCount; ++i) {
                    out.writeUTF(this.records[i]);
                }

                out.close();
                byte[] data = bytes.toByteArray();
                i = this.store.setRecord(2, data, 0, data.length);
                // The version goes to record 1 only after record 2 was written with result 0.
                if (i == 0) {
                    bytes = new ByteArrayOutputStream();
                    out = new DataOutputStream(bytes);
                    out.writeUTF(this.version == null ? "" : this.version);
                    out.close();
                    byte[] versionData = bytes.toByteArray();
                    i = this.store.setRecord(1, versionData, 0, versionData.length);
                }

                result = i;
            } catch (Exception e) {
                result = -2;
            }

            if (result != 0 && result == -3) {
                ResourceLoader2.instance.finished = true;
                saved = false;
            }
        }

        this.store.close();
        return saved;
    }

    /**
     * A known key has its data overwritten at its slot. A new key is appended, and a full array
     * grows by 20, for example from 20 to 40 slots.
     */
    public final void saveRecord(String key, byte[] data) {
        int found = -1;

        int i;
        for (i = 0; i < this.recordCount; ++i) {
            if (key.equals(this.records[i])) {
                found = i;
                break;
            }
        }

        if (found != -1) {
            RmsResourceUtil.writeRecord(this.store, data, found);
        } else {
            if (this.recordCount == this.records.length) {
                found = this.records.length;
                String[] old = this.records;
                this.records = new String[found + 20];
                System.arraycopy(old, 0, this.records, 0, found);
            }

            this.records[this.recordCount] = key;
            RmsResourceUtil.writeRecord(this.store, data, this.recordCount);
            ++this.recordCount;
        }
    }

    /**
     * Indexes beyond the array are ignored. recordCount rises only when the slot was empty, so it
     * can fall below the highest used index.
     */
    public final void putRecord(String key, byte[] data, int index) {
        if (index < this.records.length) {
            if (this.records[index] == null) {
                ++this.recordCount;
            }

            this.records[index] = key;
            RmsResourceUtil.writeRecord(this.store, data, index);
        }

    }

    public StringRecordStore() {
    }

    /**
     * Returns the squared distance from the point to the segment. A degenerate segment, or a
     * projection before the first end or past the second, uses the distance to that end; otherwise
     * the cross product squared is divided by the squared length. For point (5,5) and segment
     * (0,0)-(10,0), dot 50 lies within 100, and cross -50 gives 2500 / 100 = 25.
     */
    public static int pointSegmentDistance(int px, int py, int x1, int y1, int x2, int y2) {
        long result;
        if (x1 == x2 && y1 == y2) {
            result = (long) (x1 - px);
            long dy = (long) (y1 - py);
            result = result * result + dy * dy;
        } else {
            long dot;
            if ((dot = (long) (y1 - py) * (y1 - y2) + (long) (x1 - px) * (x1 - x2)) < 0L) {
                result = (long) (x1 - px);
                long dy = (long) (y1 - py);
                result = result * result + dy * dy;
            } else {
                long lengthSquared = (long) (x1 - x2) * (x1 - x2) + (long) (y1 - y2) * (y1 - y2);
                if (dot > lengthSquared) {
                    result = (long) (x2 - px);
                    long dy = (long) (y2 - py);
                    result = result * result + dy * dy;
                } else {
                    long cross = (long) (y1 - py) * (x2 - x1) - (long) (x1 - px) * (y2 - y1);
                    result = cross * cross / lengthSquared;
                }
            }
        }

        return (int) result;
    }

    public static long squaredDistance(int x1, int y1, int x2, int y2) {
        long dx = (long) (x1 - x2);
        long dy = (long) (y1 - y2);
        return dx * dx + dy * dy;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = (long) (x1 - x2);
        long dy = (long) (y1 - y2);
        return FixedMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * Equal y values give 90, or 270 when x1 > x2, so identical points give 90. Otherwise the
     * slope is scaled by 100000 for FixedMath.atanDegrees. 180 is added when y1 > y2, or 360 when
     * only x1 > x2, and the result is brought below 360.
     */
    public static int bearing(int x1, int y1, int x2, int y2) {
        if (y1 == y2) {
            return x1 > x2 ? 270 : 90;
        } else {
            int angle = FixedMath.atanDegrees((long) (x2 - x1) * 100000 / (y2 - y1));
            if (y1 > y2) {
                angle += 180;
            } else if (x1 > x2) {
                angle += 360;
            }

            if (angle >= 360) {
                angle -= 360;
            }

            return angle;
        }
    }

    /**
     * Gives the smallest unsigned angle between two headings, 0 to 180 for inputs in 0 to 359; 350
     * to 10 and 10 to 350 both give 20.
     */
    public static int angleDifference(int from, int to) {
        int diff;
        if ((diff = to - from) < 0) {
            if (diff < -180) {
                diff += 360;
            } else {
                diff = -diff;
            }
        } else if (diff > 180) {
            diff = 360 - diff;
        }

        return diff;
    }

    /**
     * Gives the turn from one heading to the other counted in the positive direction; 350 to 10
     * gives 20, and 10 to 350 gives 340.
     */
    public static int positiveAngleDelta(int from, int to) {
        int diff;
        if ((diff = to - from) < 0) {
            diff += 360;
        }

        return diff;
    }

    /**
     * Returns how far along the segment from (x1, y1) the point projects, clamped to 0 and to the
     * segment length and rounded half up. Dot 40 with a FixedMath.sqrt length of 10 gives (40 + 5)
     * / 10 = 4.
     */
    public static int projectionRatio(int px, int py, int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) {
            return 0;
        } else {
            long dot;
            if ((dot = (long) (x1 - x2) * (x1 - px) + (long) (y1 - y2) * (y1 - py)) < 0) {
                return 0;
            } else {
                long lengthSquared;
                if ((lengthSquared = squaredDistance(x1, y1, x2, y2)) <= dot) {
                    return FixedMath.sqrt(lengthSquared);
                } else {
                    int length = FixedMath.sqrt(lengthSquared);
                    long rounded = dot + length / 2;
                    int divisor = FixedMath.sqrt(lengthSquared);
                    return (int) (rounded / divisor);
                }
            }
        }
    }

    /**
     * Walks the polyline forward from its first point, or backward from its last, adding distances
     * until the total passes limit. Returns the index reached, or minus the whole length when the
     * path is shorter than limit. Three 10 px segments with limit 15 give index 2 going forward;
     * limit 40 gives -30.
     */
    public static int findIndexAlongPath(int[] xs, int[] ys, int count, int limit, boolean forward) {
        int total = 0;
        int step;
        int start;
        int end;
        if (forward) {
            step = 1;
            start = 0;
            end = count - 1;
        } else {
            step = -1;
            start = count - 1;
            end = 0;
        }

        int index = start;
        while (index != end && limit >= total) {
            total += distance(xs[index], ys[index], xs[index + step], ys[index + step]);
            index += step;
        }

        if (limit > total) {
            return -total;
        }

        int result = index;
        if (forward) {
            // A walk that never left its start point is moved one point inward.
            if (result == 0) {
                result++;
            }
        } else if (result == count - 1) {
            result--;
        }

        return result;
    }
}
