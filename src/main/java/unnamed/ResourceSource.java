package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A set of resources kept in a record store of its own, with the jar's resources as fallback.
 */
public abstract class ResourceSource {
    protected final RecordStorage storage;
    // the record store's name and the jar path that stands in for it
    protected String storeName;
    protected String resourcePath;

    protected ResourceSource(RecordStorage storage) {
        this.storage = storage;
    }

    /** Opens the record store's index; false when it cannot be used. */
    public boolean open() {
        return true;
    }

    /** The named resource from the record store, or from the jar, or null. */
    public abstract InputStream openStream(String name);

    public abstract InputStream openStream(int id);

    /** Reads the whole set from its stream. */
    protected void readData(DataInputStream in) throws IOException {
    }

    public void close() {
    }

    /** Reads the set from the record store, else from the jar. */
    public final void load() {
        InputStream in = openStream(this.resourcePath);
        if (in == null) {
            in = getClass().getResourceAsStream(this.resourcePath);
        }
        if (in != null) {
            try {
                readData(new DataInputStream(in));
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
