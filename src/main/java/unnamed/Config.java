package unnamed;

/**
 * Build-wide settings: fonts, look and the numbered entries that a build sets in its application
 * properties ("Config-<key>").
 */
public final class Config {
    public static String appName = "Navigator";
    // the title of the home menu
    public static String defaultFont = appName;
    public static Font font = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    // lists paint a highlight band behind their rows
    public static boolean enabled = true;
    public static boolean skinned = false;
    public static boolean popupEnabled = false;
    public static boolean rightToLeft = false;
    static MidletHandle midlet;

    public static boolean has(short key) {
        return getString(key) != null;
    }

    public static String getString(short key) {
        return midlet == null ? null : midlet.getAppProperty("Config-" + key);
    }
}
