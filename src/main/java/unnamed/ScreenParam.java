package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A named value of a screen: 0 int, 1 boolean, 2 short, 3 byte, 4 text, 5 a place. It is kept in
 * the screen's history and sent with what the screen submits.
 */
public final class ScreenParam {
    public String name;
    public byte type = 4;
    public Object value;

    public final void load(Hashtable attrs) {
        this.name = (String) attrs.get("name");
        String t = (String) attrs.get("type");
        if (t != null) {
            this.type = Byte.parseByte(t);
        }
        this.value = attrs.get("value");
    }

    /** Name, type and value, as the history keeps them. */
    public final void write(DataOutputStream out, boolean unused) throws IOException {
        out.writeUTF(this.name);
        out.writeByte(this.type);
        switch (this.type) {
            case 0:
                out.writeInt(((Integer) this.value).intValue());
                break;
            case 1:
                out.writeBoolean(((Boolean) this.value).booleanValue());
                break;
            case 2:
                out.writeShort(((Short) this.value).shortValue());
                break;
            case 3:
                out.writeByte(((Byte) this.value).byteValue());
                break;
            case 5:
                ((ListItem2) this.value).writeFull(out, true, false);
                break;
            default:
                out.writeUTF(String.valueOf(this.value));
                break;
        }
    }
}
