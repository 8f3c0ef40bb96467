package unnamed;

/**
 * The server's address and what the program knows of its connection and service.
 */
public final class Protocol {
    // the navigation server; the application property "Nav-Server" sets it
    public static String serverUrl = "http://localhost:8080/nav";
    public static String clientId = "1.0";
    public static boolean canResume;
    public static boolean online = true;
    public static boolean roaming;
    public static boolean connected;

    /** Millionths of a degree as "52.370216, 4.895168". */
    public static String formatCoordinates(int lat, int lon) {
        return degrees(lat) + ", " + degrees(lon);
    }

    private static String degrees(int v) {
        String sign = v < 0 ? "-" : "";
        v = Math.abs(v);
        String frac = String.valueOf(1000000 + v % 1000000).substring(1);
        return sign + (v / 1000000) + "." + frac;
    }
}
