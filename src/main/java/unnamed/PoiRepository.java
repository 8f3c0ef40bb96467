/*
 * Holds the POI category tree and a table of named byte blobs, configured with store name "poi"
 * and path "/poi.bin" for the inherited loader. The last constructed repository is exposed through
 * the static instance. getRoot and getNodeById call the inherited load() while root is still null,
 * and readData parses the stream into root and stringTable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PoiRepository extends ResourceSource {
    // the category tree the searches use
    static PoiRepository instance;
    PoiNode root;

    public StringIndex stringTable;

    PoiRepository(RecordStorage storage) {
        super(storage);
        this.storeName = "poi";
        this.resourcePath = "/poi.bin";
        instance = this;
    }

    public final PoiNode getNodeById(int id) {
        if (this.root == null) {
            load();
        }
        return findNode(this.root, id);
    }

    /**
     * Depth-first preorder search: returns the first node with the id, or null when nothing in the
     * subtree matches.
     */
    private PoiNode findNode(PoiNode node, int id) {
        if (node.id == id) {
            return node;
        }

        PoiNode[] children = node.children;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                PoiNode result = findNode(children[i], id);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    protected final void readData(DataInputStream stream)
            throws IOException {
        this.root = new PoiNode(this);
        this.stringTable = new StringIndex(this);

        // The leading short is read and discarded so the tree read starts at the right position.
        stream.readShort();

        this.root.read(stream);

        short count = stream.readShort();
        // A zero or negative count leaves names and data null; otherwise each entry is a UTF name,
        // a short length and then that many bytes.
        if (count > 0) {
            this.stringTable.names = new String[count];
            this.stringTable.data = new byte[count][];
            for (int i = 0; i < count; i++) {
                this.stringTable.names[i] = stream.readUTF();
                short length = stream.readShort();
                this.stringTable.data[i] = new byte[length];
                stream.readFully(this.stringTable.data[i]);
            }
        }
    }

    public final PoiNode getRoot() {
        if (this.root == null) {
            load();
        }
        return this.root;
    }

    public final InputStream openStream(String name) {
        return ResourceManager.getInstance().open(this.storeName,
                name);
    }

    /**
     * Always returns null, so only opening by name yields a stream.
     */
    public final InputStream openStream(int id) {
        return null;
    }
}
