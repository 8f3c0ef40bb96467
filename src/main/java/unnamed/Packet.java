package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request to the server: its type, its version and the body it writes.
 */
public abstract class Packet {
    // set once the whole reply has been handed to the handler
    public boolean completed;

    public abstract byte getType();

    public abstract byte getVersion();

    public abstract void writeTo(DataOutputStream out) throws IOException;
}
