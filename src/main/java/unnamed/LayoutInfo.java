package unnamed;

/**
 * Where a popup menu opens: mode 2 hangs it from the top, otherwise it rises from the soft-key
 * bar, whose height is size.
 */
public final class LayoutInfo {
    public int mode;
    public int size;
}
