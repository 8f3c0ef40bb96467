package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The program's record stores by name; it answers with status codes, never exceptions.
 */
public final class RecordStorage {

    /** The store, created when asked; null when it is absent and not to be created, or on error. */
    public final RecordStoreHandle open(String name, boolean create) {
        try {
            return new RecordStoreHandle(RecordStore.openRecordStore(name, create));
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the data as the store's first record, making the store when needed; 0 when done. */
    public final int writeFirst(String name, byte[] data) {
        RecordStoreHandle h = open(name, true);
        if (h == null) {
            return -1;
        }
        int result = h.getNumRecords() == 0 ? h.addRecord(data, 0, data.length) : h.setRecord(1, data, 0, data.length);
        h.close();
        return result;
    }

    /** The store's place in the list of stores, -1 when there is none. */
    public final int find(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** 0 when deleted or already absent, -1 on error. */
    public final int delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
}
