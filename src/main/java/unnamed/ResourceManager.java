package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Reads one entry of a downloaded resource set by its name.
 */
final class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    static ResourceManager getInstance() {
        return instance;
    }

    /** The entry of the set, or null when the set does not hold it. */
    final InputStream open(String store, String key) {
        byte[] data = RmsResourceUtil.readEntry(store, key);
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
