package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * An open record store. Writes answer 0 when done, -3 when the store is full and -1 on other
 * errors; reads answer null for an empty or absent record.
 */
public final class RecordStoreHandle {
    private final RecordStore rs;

    RecordStoreHandle(RecordStore rs) {
        this.rs = rs;
    }

    public final byte[] getRecord(int id) {
        try {
            return this.rs.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    public final int setRecord(int id, byte[] data, int offset, int length) {
        try {
            this.rs.setRecord(id, data, offset, length);
            return 0;
        } catch (RecordStoreFullException e) {
            return -3;
        } catch (Exception e) {
            return -1;
        }
    }

    public final int addRecord(byte[] data, int offset, int length) {
        try {
            this.rs.addRecord(data, offset, length);
            return 0;
        } catch (RecordStoreFullException e) {
            return -3;
        } catch (Exception e) {
            return -1;
        }
    }

    public final int getNumRecords() {
        try {
            return this.rs.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    public final int close() {
        try {
            this.rs.closeRecordStore();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Writes are kept at once by the device; nothing is left to write here. */
    public final void flush() {
    }
}
