/*
 * Reads and writes keyed resources in record stores reached through the shared store field. Each
 * store keeps a UTF string in record 1, a list of key names in record 2, and one entry per key
 * from record 3 on, so key i, counted from zero, maps to record i + 3. buildIndex turns record 2
 * into a key-to-record table used by readIndex and readEntry, writeRecord pads a store up to its
 * target record, and clearResource recreates a store with its three leading records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class RmsResourceUtil {
	public static RecordStorage store;

	/**
	 * Returns null when rs is null or the index cannot be built, since every exception is
	 * swallowed.
	 */
	public static Hashtable readIndex(RecordStoreHandle rs) {
		Hashtable index = null;
		try {
			if (rs != null) {
				index = buildIndex(rs);
			}
		} catch (Exception e) {
		}
		return index;
	}

	public static RecordStoreHandle openRecord(String name) {
		RecordStoreHandle rs = null;
		try {
			rs = store.open(name, false);
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Opens without creating, looks the key up, and closes the store whether or not the lookup
	 * worked; yields null for a missing store, key or record.
	 */
	public static byte[] readEntry(String rsName, String key) {
		byte[] result = null;
		RecordStoreHandle rs = null;
		try {
			rs = store.open(rsName, false);
			if (rs != null) {
				Hashtable index = buildIndex(rs);
				Integer recNum = (Integer) index.get(key);
				if (recNum != null) {
					result = rs.getRecord(recNum.intValue());
				}
			}
		} catch (Exception e) {
		}
		if (rs != null) {
			rs.close();
		}
		return result;
	}

	public static byte[] readRecord(RecordStoreHandle rs, int index) {
		byte[] data = null;
		if (rs != null) {
			data = rs.getRecord(index);
		}
		return data;
	}

	// record 2 holds the key names; entries start at record 3
	private static Hashtable buildIndex(RecordStoreHandle rs) throws IOException {
		// One key per record from 3 to the last, e.g. 5 records give 3 keys mapped to records 3, 4
		// and 5; a capacity of total * 10 / 7 keeps the fill ratio near 0.7, under Hashtable's
		// default 0.75 load factor.
		int total = rs.getNumRecords() - 3 + 1;
		Hashtable index = new Hashtable((total * 10) / 7);

		byte[] data = rs.getRecord(2);
		if (data != null) {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			int i = 0;
			while (i < total) {
				index.put(dis.readUTF(), new Integer(i + 3));
				i++;
			}
			dis.close();
		}
		return index;
	}

	public static void writeRecord(RecordStoreHandle rs, byte[] data, int recIdx) {
		// recIdx counts entries from zero, so recIdx 0 targets record 3; a store holding 2 records
		// gets one padding record before the set.
		int needed = recIdx + 3;
		int idx = rs.getNumRecords();
		int result = 0;
		// pad the store with empty records until the target record exists
		while (idx < needed && (result = rs.addRecord(null, 0, 0)) == 0) {
			idx++;
		}
		// A failed padding add leaves result non-zero and skips the write.
		if (result == 0) {
			result = rs.setRecord(needed, data, 0, data.length);
		}
		// A -3 result from either call marks the shared ResourceLoader2 instance finished.
		if (result != 0 && result == -3) {
			ResourceLoader2.instance.finished = true;
		}
	}

	public static boolean hasContent(String rsName) {
		boolean result = false;
		RecordStoreHandle rs = null;
		try {
			rs = store.open(rsName, false);
			if (rs != null) {
				result = hasStringData(rs);
			}
		} catch (Exception e) {
		}
		if (rs != null) {
			rs.close();
		}
		return result;
	}

	static boolean hasStringData(RecordStoreHandle rs) {
		boolean result = false;
		try {
			byte[] data = rs.getRecord(1);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				String firstField = dis.readUTF();
				dis.close();
				if (firstField.length() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Does nothing once res is cleared; otherwise closes, deletes and reopens the store with
	 * creation allowed, then adds three empty records so records 1 to 3 exist again, and throws if
	 * any step fails.
	 */
	public static void clearResource(StringRecordStore res) {
		if (!res.cleared) {
			boolean success = false;
			if (res.store.close() == 0 && store.delete(res.name) == 0) {
				res.store = store.open(res.name, true);
				if (res.store != null) {
					res.store.addRecord(null, 0, 0);
					res.store.addRecord(null, 0, 0);
					res.store.addRecord(null, 0, 0);
					res.cleared = true;
					success = true;
				}
			}
			if (!success) {
				throw sneakyThrow(new Exception("ResourceStoreManager.clearResourceRMS: RMS " + res.name + " failed to clear"));
			}
		}
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
