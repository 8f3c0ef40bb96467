/*
 * Holds the address book as one static array of ProfileRecord and persists it in the
 * "polaris_abook" record store. Record 1 holds a format number; record 2 holds the version
 * counter, the entry count and then each entry. setStore must run first. On its first call,
 * migrateIfNeeded reads that store or creates it. load rebuilds the book from "Inca_AddressBook"
 * and deletes that store and "Inca_QuickNav". addBook and removeAt change only the array and set
 * the dirty flag, and saveIfDirty writes the whole array back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AddressBookStore {

    /**
     * Every store call goes through this, so it must be set before migrateIfNeeded, load or a
     * save.
     */
    private static RecordStorage store;

    /**
     * Null until readBooks, clearBooks or load assigns it; getBook, addBook, indexOfId and
     * removeAt read its length, so one of those must have run first.
     */
    private static ProfileRecord[] books = null;
    /**
     * Set by addBook and removeAt, and cleared by saveBooks only when writing record 2 returns 0.
     */
    private static boolean dirty = false;
    private static boolean firstLoad = true;
    public static int version = 0;


    public static final void setStore(RecordStorage store) { AddressBookStore.store = store; }

    /**
     * Returns true when the book was written; a failed write leaves it dirty for the next call.
     * The handle saveBooks opened is closed here.
     */
    public static final boolean saveIfDirty() {
        boolean saved = false;
        RecordStoreHandle h = null;
        if (dirty) {
            h = saveBooks(null);
            // saveBooks reports success only by clearing dirty, so the result is read from the
            // flag.
            saved = !dirty;
        }
        if (h != null) h.close();

        return saved;
    }

    /**
     * Runs only on the first call. A store that opens is read, and if reading fails the book is
     * emptied and the store deleted. A store that won't open is created empty only when find
     * returns -1.
     */
    public static final void migrateIfNeeded() {
        if (firstLoad) {
            firstLoad = false;
            RecordStoreHandle handle = store.open("polaris_abook", false);
            if (handle == null) {
                int status = store.find("polaris_abook");
                // Any other status creates nothing and leaves books as it was, possibly null.
                if (status == -1) createEmpty();
            } else {
                boolean ok = readBooks(handle);
                // clearBooks deletes the store before this handle is closed on the next line.
                if (!ok) clearBooks();
                handle.close();
            }
        }
    }

    public static final ProfileRecord[] getBooks() {
        return books;
    }

    /**
     * Out-of-range indexes give null; with three entries, getBook(3) and getBook(-1) both return
     * null.
     */
    public static final ProfileRecord getBook(int idx) {
        ProfileRecord record = null;
        if (idx >= 0 && idx < books.length) {
            record = books[idx];
        }
        return record;
    }

    /**
     * Only a null or blank name is replaced, by the data's display text. Text over 50 characters
     * keeps its first 47 and gains ".. ", so a 60-character text becomes exactly 50.
     */
    public static final void fillDefaultTitle(ProfileRecord record) {
        String title = record.name;
        String text;
        if (title == null || title.trim().length() == 0) {
            text = record.data.getDisplayText(true);
            if (text.length() > 50) {
                text = text.substring(0, 47);
                text = new StringBuffer().append(text).append(".. ").toString();
            }
            record.name = text;
        }
    }

    /**
     * Returns the slot the record ends in. A nonzero timestamp equal to an existing entry's
     * replaces that entry in place. Any other record is inserted by lower-cased name into an array
     * one longer.
     */
    public static final int addBook(ProfileRecord record) {
        int lo;
        int hi;
        int index;
        fillDefaultTitle(record);
        index = -1;

        if (record.timestamp != 0L) {
            lo = 0;

            while (lo < books.length) {
                ProfileRecord other = books[lo];

                if (record.timestamp == other.timestamp) {
                    index = lo;
                    break;
                }
                ++lo;
            }
        }

        if (index < 0) {
            // binary search for the insertion point by lower-cased name
            index = 0;
            lo = 0;
            hi = books.length - 1;
            // With names "ann" and "cat", inserting "bob": index 0 compares greater, so index and
            // lo become 1. Index 1 compares less, so hi becomes 0 and the loop ends with index 1,
            // between them.
            while (hi >= lo) {
                index = (lo + hi) / 2;
                ProfileRecord other = books[index];
                int cmp;
                // An equal name stops here, so the new record goes in front of that entry and the
                // old one shifts up.
                if ((cmp = record.name.toLowerCase().compareTo(other.name.toLowerCase())) == 0) {
                    break;
                }
                if (cmp < 0) {
                    hi = index - 1;
                } else if (cmp > 0) {
                    index++;
                    lo = index;
                }
            }
            // Only an inserted record gets duplicate() data; a replacing record keeps the data
            // object passed in.
            record.data = record.data.duplicate();
            // Entries before index are copied as they are and the rest one slot up, leaving
            // grown[index] for the record set below.
            ProfileRecord[] grown = new ProfileRecord[books.length + 1];

            lo = 0;
            while (lo < index) {
                grown[lo] = books[lo];
                lo++;
            }
            lo = index + 1;
            while (lo < grown.length) {
                grown[lo] = books[lo - 1];
                lo++;
            }
            books = grown;
        }
        record.data.title = record.name;
        books[index] = record;
        dirty = true;
        return index;
    }

    public static final void removeById(long timestamp) {
        removeAt(indexOfId(timestamp));
    }

    /**
     * When several entries share the timestamp, the last one's index is returned; no match gives
     * -1, which removeAt ignores.
     */
    public static final int indexOfId(long timestamp) {
        int found = -1;
        int i = 0;
        while (i < books.length) {
            ProfileRecord record = books[i];
            if (record.timestamp == timestamp) found = i;

            ++i;
        }

        return found;
    }

    /**
     * An out-of-range index changes nothing and leaves dirty as it was.
     */
    public static final void removeAt(int index) {
        if (index >= 0 && index < books.length) {
            ProfileRecord[] shrunk = new ProfileRecord[books.length - 1];

            int i = 0;
            while (i < index) {
                shrunk[i] = books[i];
                ++i;
            }
            i = index + 1;
            while (i < books.length) {
                shrunk[i - 1] = books[i];
                ++i;
            }
            books = shrunk;
            dirty = true;
        }
    }

    /**
     * Returns false on any failure. Record 2 is read as a version int (only when the format is 3
     * or more), a count, then the entries. books is replaced before the entries are read, so a
     * failure leaves it partly filled for the caller to clear.
     */
    private static final boolean readBooks(RecordStoreHandle handle) {
        int fileVersion = readVersion(handle);
        try {
            byte[] data = handle.getRecord(2);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (fileVersion >= 3) version = in.readInt();

            int count;
            // Counts above 99 are read as 99, leaving later entries unread; a negative count fails
            // the allocation and so the read.
            if ((count = in.readInt()) > 99) count = 99;

             books = new ProfileRecord[count];

            for (int i = 0; i < count; ++i) {
                books[i] = new ProfileRecord();
                books[i].read(in, true);
            }

            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives 3 when record 1 can't be read, so such a store is read as having the version field.
     */
    private static int readVersion(RecordStoreHandle h) {
        byte[] buf = null;
        DataInputStream dis = null;
        int result = 3;

        try {
            buf = h.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(buf));
            result = dis.readInt();
        } catch (Exception e) {
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * The argument is replaced by a newly opened handle, returned for the caller to close. Null
     * means nothing was written and dirty is unchanged. The whole book is serialised first, then
     * record 1 and record 2 are written in that order.
     */
    private static final RecordStoreHandle saveBooks(RecordStoreHandle h) {
        try {
            h = store.open("polaris_abook", false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(version);
            out.writeInt(books.length);

            for (int i = 0; i < books.length; ++i) {
                books[i].write(out, true);
            }

            if (h != null) {
                h = writeVersion(h);
                // Cleared only once record 2 is written, so a failed write is tried again.
                dirty = h.setRecord(2, bytes.toByteArray(), 0, bytes.size()) != 0;
            }

            out.close();
        } catch (Exception e) {
        }

        return h;
    }

    /**
     * Always writes format 3 to record 1, opening the store when given null; errors are swallowed.
     */
    private static RecordStoreHandle writeVersion(RecordStoreHandle handle) {
        try {
            if (handle == null) handle = store.open("polaris_abook", false);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(3);
            if (handle != null) {
                handle.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            }

            out.close();
        } catch (Exception e) {
        }
        return handle;
    }

    /**
     * Deletes the store and recreates it with two records each holding the int 0. Read back, these
     * give format 0, so readBooks reads no version and a count of 0. If creating fails, the store
     * is deleted again.
     */
    private static final void createEmpty() {
        clearBooks();

        try {
            RecordStoreHandle h = store.open("polaris_abook", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            baos.reset();
            dos.writeInt(0);
            h.addRecord(baos.toByteArray(), 0, baos.size());
            h.addRecord(baos.toByteArray(), 0, baos.size());
            h.close();
        } catch (Exception ex) {
            try {
                store.delete("polaris_abook");
            } catch (Exception e) {
            }
        }

    }

    /**
     * Leaves dirty untouched.
     */
    private static void clearBooks() {
        books = new ProfileRecord[0];
        store.delete("polaris_abook");
    }

    /**
     * Replaces any existing book: createEmpty runs first, then up to 99 old records are parsed
     * and, if any parse, saved. The old store is deleted after. The first five "Inca_QuickNav"
     * records are read and their values dropped, then that store is deleted too.
     */
    public static void load() {
        createEmpty();
        int loaded = 0;

        RecordStoreHandle records = null;

        try {
            records = store.open("Inca_AddressBook", false);
            int count = records.getNumRecords();
            if (count > 99) count = 99;

            books = new ProfileRecord[count];

            for (int i = 0; i < count; ++i) {
                try {
                    byte[] buf = records.getRecord(i + 1);
                    DataInputStream dat = new DataInputStream(new ByteArrayInputStream(buf));
                    ProfileRecord record = new ProfileRecord();
                    dat.readInt();
                    record.name = dat.readUTF();
                    record.email = dat.readUTF();
                    record.token = dat.readUTF();
                    record.data = EntryData.read(dat);
                    // loaded advances only after every field parses, so a bad record leaves no
                    // gap; unused slots are trimmed below.
                    books[loaded++] = record;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        // Trims the array when some records failed to parse, down to none.
        if (loaded != books.length) {
            ProfileRecord[] all = books;
            books = new ProfileRecord[loaded];
            System.arraycopy(all, 0, books, 0, loaded);
        }

        // With nothing parsed, no save runs and the store keeps createEmpty's two records.
        if (loaded > 0) {
            RecordStoreHandle saved = saveBooks(null);
            if (saved != null) {
                saved.close();
            }
        }

        // The old store is deleted only if it opened, and only after its handle is closed.
        if (records != null) {
            try {
                records.close();
                store.delete("Inca_AddressBook");
            } catch (Exception e) {
            }

            records = null;
        }
        byte[] buf ;
        DataInputStream dat;
        int navCount;
        int j;
        try {
            records = store.open("Inca_QuickNav", false);
            navCount = records.getNumRecords();

            if (navCount > 5) {
                navCount = 5;
            }

            for (j = 0; j < navCount; ++j) {
                buf = records.getRecord(j + 1);
                if (buf != null){
                    dat = new DataInputStream(new ByteArrayInputStream(buf));
                    if (dat.available() > 0) {
                        dat.readInt();
                    }
                }

            }
        } catch (Exception e) {
        }

        if (records != null) {
            try {
                records.close();
                store.delete("Inca_QuickNav");
            } catch (Exception ex) {
            }

        }

    }
}
