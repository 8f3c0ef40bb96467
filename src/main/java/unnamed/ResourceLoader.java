/*
 * Serves resource streams from an index stored in the record store "cdeck" and falls back to the
 * classpath. open loads the index, which maps prefixed paths to record ids, and registers the
 * loader. openStream opens on first use, normalizes the path, reads the record when the index has
 * it and otherwise asks the class loader. close releases the record store handle.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader extends ResourceSource {
    Hashtable index;
    public RecordStoreHandle archive;

    public ResourceLoader(RecordStorage storage) {
        super(storage);
        this.storeName = "cdeck";
        this.resourcePath = null;
    }

    public final boolean open() {
        this.archive = RmsResourceUtil.openRecord(this.storeName);
        this.index = RmsResourceUtil.readIndex(this.archive);
        // With no stored index, an empty table makes every lookup miss and fall back to the
        // classpath.
        if (this.index == null) {
            this.index = new Hashtable(0);
        }

        ResourceRegistry.register(this);
        return true;
    }

    public final InputStream openStream(String path) {
        if (this.index == null) {
            this.open();
        }

        byte[] data = null;
        // Example: "img\a.png" becomes "/img/a.png" and is looked up as "/cdeck/img/a.png". A path
        // that already starts with "/" keeps any backslashes.
        if (!path.startsWith("/")) {
            path = (new StringBuffer()).append("/")
                .append(path.replace('\\', '/')).toString();
        }

        Integer recordId;
        if ((recordId = (Integer)this.index.get((
            new StringBuffer()).append("/cdeck").append(path)
            .toString())) != null) {
            data = RmsResourceUtil.readRecord(this.archive, 
                recordId.intValue());
        }

        InputStream stream;
        if (data != null) {
            stream = new ByteArrayInputStream(data);
        } else {
            if ((stream = this.getClass().getResourceAsStream(
                path)) != null) {
                try {
                    // An empty classpath stream is treated as missing; if available throws, the
                    // stream is kept.
                    if (stream.available() <= 0) {
                        stream = null;
                    }
                } catch (IOException e) {
                }
            }
        }

        return stream;
    }

    protected final void readData(DataInputStream stream) {
    }

    /**
     * Numeric ids are not served by this source and always return null.
     */
    public final InputStream openStream(int id) {
        return null;
    }

    public final void close() {
        RecordStoreHandle handle = this.archive;
        this.archive = null;
        handle.close();
    }
}
