package unnamed;

/**
 * Colours of popup menus, focus frames and menu screens' headers.
 */
public final class Colors {
    public static int text = 0x2B3B41;
    public static int selection = 0x2B3B41;
    public static int selectionText = 0xFFFFFF;
    // a menu screen's header band, on a light and on a black background, and its title
    public static int header = 0x2B3B41;
    public static int headerDark = 0x000000;
    public static int title = 0xFFFFFF;
}
