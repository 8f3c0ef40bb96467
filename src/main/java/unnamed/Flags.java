package unnamed;

/**
 * Switches of this build, and the language the user chose.
 */
public final class Flags {
    // the order of the home menu's rows, 1 to 4
    public static int mode = 4;
    public static boolean inboxEnabled = true;
    public static boolean extraEnabled = false;
    public static boolean altStatusScreen = false;
    // the route's stops: a stop left out is sent as its negated id; stops shown only get a box
    public static boolean negateIds = false;
    public static boolean extraRows = false;
    // a phone whose platform limits the route's traffic and stops, where the restriction is on
    public static boolean limited = false;
    public static boolean restrictionEnabled = false;
    public static boolean restrictionActive = false;
    public static boolean hasUpgrade = true;
    // the GPS screen, and its command that plans a route from the position
    public static boolean gpsEnabled = true;
    public static boolean gpsMenu = false;
    public static boolean hasDemo = false;
    // places can be sent by SMS from the lists
    public static boolean extrasEnabled = true;
    public static boolean extrasSupported = true;
    // received messages go to the inbox, with an alert; a failed send after the route warns
    public static boolean smsEnabled = true;
    // the address form has a postcode field: 0 none, 1 text, 2 digits
    public static int variant = 1;
    // places found near by can be sent on
    public static boolean hasNearby = true;
    public static boolean hasSearch = true;
    public static boolean secondaryEnabled = true;
    public static boolean smsInbox = true;
    public static boolean smsAlert = true;
    public static boolean smsRestoreWarning = true;
    // the options screen's optional rows
    public static boolean extraA = true;
    public static boolean extraB = true;
    public static boolean extraC = true;
    public static boolean showGroup = true;
    public static boolean showTop = true;
    public static boolean showAlt = true;
    public static int defaultFlags = 3;
    public static byte defaultLevel = 0;
    public static byte defaultMode = 3;
    // the languages this build offers, the one chosen, and whether the phone's is used instead
    public static String[] languages = LanguageConfig.LANGUAGE_CODES;
    public static String language = "enuk";
    public static boolean useSystemLanguage = false;
    public static boolean languageSwitch = true;
    public static boolean readOnly = false;
    // the route wizard asks for a package of maps after the start
    public static boolean packageStep = false;
    public static String platformName = "MIDP-2.0";
    // a place on a screen description can be shown on the map
    public static boolean enabled = true;
    // the map shows an arrow on the route ahead
    public static boolean showArrow = true;
    public static boolean trafficSupported = true;
    // the colours of the route alternatives; a frame colour of 0xFF000000 is none
    public static int backgroundColor = 0xFFFFFF;
    public static int frameColor = 0x2B3B41;
    public static int highlightColor = 0x2B3B41;
    public static int selectedTextColor = 0xFFFFFF;
    public static int textColor = 0x2B3B41;
    public static int barBackground = 0xFFFFFF;
    public static int barTextColor = 0x2B3B41;
    public static int trackColor = 0x8F9697;
    public static int thumbColor = 0x2B3B41;
}
