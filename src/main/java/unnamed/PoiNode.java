package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A category of points of interest in the tree of /poi.bin: id, label, then its subcategories.
 */
public final class PoiNode {
    public int id;
    public String label;
    // null on a leaf
    public PoiNode[] children;
    private final PoiRepository repository;

    PoiNode(PoiRepository repository) {
        this.repository = repository;
    }

    final void read(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.label = in.readUTF();
        int n = in.readShort();
        if (n > 0) {
            this.children = new PoiNode[n];
            for (int i = 0; i < n; i++) {
                this.children[i] = new PoiNode(this.repository);
                this.children[i].read(in);
            }
        }
    }

    public final PoiNode child(int index) {
        return this.children[index];
    }

    public final String toString() {
        return this.label;
    }
}
