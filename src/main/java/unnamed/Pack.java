package unnamed;

/**
 * A map record's road attributes: its form of way (type), its kind and its road class (group, 1
 * for the fastest roads to 6).
 */
public class Pack {
    public int type;
    public int kind;
    public byte group;
}
