package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a place stored by the older address book: its kind, then the common fields without the
 * extended ones.
 */
final class EntryData {

    static ListItem2 read(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        ListItem2 item;
        if (kind == 13) {
            item = new Kind13Item();
        } else if (kind == 15) {
            item = new Kind15Item();
        } else {
            item = new GenericItem(kind);
        }
        item.readFrom(in, false, 0);
        return item;
    }
}
