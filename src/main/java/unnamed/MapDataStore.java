/*
 * Declares what a map data store must offer: indexing bytes, records, images and route entries at
 * an offset, reading, writing and appending byte ranges, and reporting counts, flags, versions and
 * open or locked state. It also matches traffic events and candidates and looks up cursors. Only
 * signatures are fixed here, so what offsets, flags and returned indexes mean is left to each
 * implementation.
 */
package unnamed;

public interface MapDataStore {
    void setFlag(int index, boolean enabled);

    int indexBytes(int offset, byte[] data);

    int indexRecord(int offset, Bucket bucket);

    int findRecord(int offset, Bucket bucket);

    void register(Bucket bucket);

    char[] readChars(int length);

    int indexImage(int offset, ItemState state);

    int indexEntry(int offset, RouteStatus status);

    void setEnabled(boolean enabled);

    int getCount();

    int getCapacity();

    int getOffset();

    int getLength();

    int getStatus();

    int getVersion();

    int[] getIds();

    boolean hasFlag(int flag);

    int[] getKeys();

    boolean isReady();

    boolean isOpen();

    void setOpen(boolean open);

    boolean isLocked();

    int getSize();

    int getItemAt(int position);

    void setIndex(int index);

    void setLevel(int level);

    void setMode(int mode);

    void write(byte[] data, int offset, int length);

    void read(byte[] data, int offset, int length);

    void append(byte[] data, int offset, int length);

    int indexOf(byte[] data, int offset);

    boolean matches(TrafficEvent event, int index);

    boolean matchesAny(TrafficEvent event, int index);

    long getTimestamp();

    boolean contains(Candidate candidate, int type);

    Candidate[] getRange(int offset, int length);

    CursorState getCursor();

    int indexOfKey(CursorState cursor);

    int lookup(CursorState cursor);

    byte getByte(int index);

    byte getTypeAt(int offset);

    byte[] getBlock(int offset);
}
