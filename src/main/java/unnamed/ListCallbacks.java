package unnamed;

import java.util.Hashtable;

/**
 * Told the parts of a screen description as it is read.
 */
public interface ListCallbacks {
    void onElementStart(String name, Hashtable attrs);

    void onAttribute(String name, String value);

    void onElementEnd(String name);

    void onDocumentEnd();
}
