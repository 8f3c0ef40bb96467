package unnamed;

/**
 * Colours of popup menus and focus frames.
 */
public final class Colors {
    public static int text = 0x2B3B41;
    public static int selection = 0x2B3B41;
    public static int selectionText = 0xFFFFFF;
}
