package unnamed;

/**
 * The choices of a group, as a chain.
 */
public final class OptionGroup {
    public int count;
    public OptionNode head;
}
