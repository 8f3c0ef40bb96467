/*
 * Serves images by id from the "images" record store through an index of ids to record numbers.
 * When an id isn't indexed or its record gives no data, it falls back to the application's bundled
 * resource. open reads the index and registers with ImageLoader, and openStream calls open itself
 * on first use.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ImageResourceLoader extends ResourceSource {
    public RecordStoreHandle imageStream;
    Hashtable imageIndex;

    public ImageResourceLoader(RecordStorage store) {
        super(store);
        this.storeName = "images";
        this.resourcePath = null;
    }

    public final boolean open() {
        this.imageStream = RmsResourceUtil.openRecord(this.storeName);
        // A missing index becomes an empty table, so every lookup then falls back to the bundled
        // resource.
        this.imageIndex = RmsResourceUtil.readIndex(this.imageStream);
        if (this.imageIndex == null) {
            this.imageIndex = new Hashtable(0);
        }

        ImageLoader.register(this);
        return true;
    }

    public final InputStream openStream(String resourceId) {
        if (this.imageIndex == null) {
            this.open();
        }

        InputStream resultStream = null;
        byte[] imageData = null;

        Integer recordId;
        if ((recordId = (Integer)this.imageIndex.get(resourceId)) != null) {
            imageData = RmsResourceUtil.readRecord(this.imageStream, recordId.intValue());
            resultStream = new ByteArrayInputStream(imageData);
        }

        // fall back to the bundled resource when the record store has no copy
        return imageData == null ? this.getClass().getResourceAsStream(resourceId) : resultStream;
    }

    protected final void readData(DataInputStream in) {
    }

    /**
     * Numeric ids always give null.
     */
    public final InputStream openStream(int id) {
        return null;
    }
    public final void close() {
        this.imageStream.close();
    }
}
