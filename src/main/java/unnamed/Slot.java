package unnamed;

/**
 * A route link that the map highlights for the next manoeuvre. startType 3 marks where the
 * highlight begins on it (startValue), endType 1 or 2 where it ends (endValue); 1 is the
 * destination's link.
 */
public final class Slot {
    public int id;
    public short startValue;
    public int startType;
    public short endValue;
    public int endType;
}
