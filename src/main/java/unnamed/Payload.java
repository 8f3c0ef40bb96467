package unnamed;

/**
 * The links a map query found: their ids and flags (the road class in the low 4 bits; 0x10 and
 * 0x20 one-way bits, 0x40 a chain, 0x80 no side labels; the map marks 0x100000 highlighted,
 * 0x1000000 drawn and 0x2000000 on the route).
 */
final class Payload {
    int count;
    int[] ids = new int[16];
    int[] flags = new int[16];
    // what is asked: 2 roads, 11 icons
    int query;
    int detail;

    void clear() {
        this.count = 0;
    }

    void setQuery(int query, int detail) {
        this.query = query;
        this.detail = detail;
        this.count = 0;
    }

    void add(int id, int flag) {
        if (this.count == this.ids.length) {
            int[] ni = new int[this.count * 2];
            int[] nf = new int[this.count * 2];
            System.arraycopy(this.ids, 0, ni, 0, this.count);
            System.arraycopy(this.flags, 0, nf, 0, this.count);
            this.ids = ni;
            this.flags = nf;
        }
        this.ids[this.count] = id;
        this.flags[this.count++] = flag;
    }

    int indexOf(int id) {
        for (int i = 0; i < this.count; i++) {
            if (this.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    int indexOfInClass(int id, int roadClass) {
        int i = indexOf(id);
        return i >= 0 && (this.flags[i] & 0xF) == roadClass ? i : -1;
    }

    void markFlags(int index, int bits) {
        this.flags[index] |= bits;
    }
}
