package unnamed;

/**
 * Switches of this build and of the user's choices.
 */
public final class Flags {
    // the order of the home menu's rows, 1 to 4
    public static int mode = 1;
    public static boolean inboxEnabled = true;
    public static boolean extraEnabled = false;
    public static boolean altStatusScreen = false;
    public static int barBackground = 0xFFFFFF;
    public static int barTextColor = 0x2B3B41;
    public static int trackColor = 0x8F9697;
    public static int thumbColor = 0x2B3B41;
}
