package unnamed;

/**
 * One choice of a group.
 */
public final class OptionNode {
    public OptionNode next;
    public Kind15Item item;
}
