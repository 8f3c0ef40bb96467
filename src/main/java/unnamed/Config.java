package unnamed;

/**
 * Build-wide settings: fonts, look and the numbered entries that a build sets in its application
 * properties ("Config-<key>").
 */
public final class Config {
    public static String appName = "Navigator";
    // the title of the home menu
    public static String defaultFont = appName;
    // the title of "choose a place", in the language in use
    public static String menuTitle = "";
    // the title of the addresses found
    public static String defaultTitle = "";
    // the title of a screen until its description gives one
    public static String defaultStyle = "";
    // the address form shows a test region
    public static boolean showTestLabel = false;
    public static Font font = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    // the fonts of texts, titles, menus, lists, soft keys, dialogs and digits
    public static Font textKeyMap = font;
    public static Font titleKeyMap = font;
    public static Font menuKeyMap = font;
    public static Font listKeyMap = font;
    public static Font softKeyMap = font;
    public static Font dialogKeyMap = font;
    public static Font digitsKeyMap = font;
    // lists label their rows on one line with the value
    public static boolean compactLabels = false;
    // how often a route is refreshed while it is followed, in ms, as the server says
    public static int refreshInterval = 300000;
    // the country choice shows Israel's data rather than the country list
    public static boolean israelMode = false;
    public static Font mediumFont = font;
    public static Font textFont = font;
    public static Font labelFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font valueFont = font;
    public static Font largeFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
    // a screen of two rows takes the focus on its first
    public static boolean focusFirstItem = false;
    public static Font smallFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    // the GPS screen shows the speed beside its icon; layouts run right to left
    public static boolean showIcon = true;
    public static boolean mirrored = false;
    // lists paint a highlight band behind their rows
    public static boolean enabled = true;
    public static boolean skinned = false;
    public static boolean popupEnabled = false;
    public static boolean rightToLeft = false;
    public static boolean leftToRight = true;
    static MidletHandle midlet;

    public static boolean has(short key) {
        return getString(key) != null;
    }

    public static String getString(short key) {
        return midlet == null ? null : midlet.getAppProperty("Config-" + key);
    }
}
