package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The user's settings, kept in the record store "settings" by save and read again at start, and
 * what the program knows of the server and its connection.
 */
public final class Protocol {
    // the navigation server; the application property "Nav-Server" or the developer settings set it
    public static String serverUrl = "http://localhost:8080/nav";
    public static String clientId = "1.0";
    public static boolean canResume;
    public static boolean online = true;
    public static boolean roaming;
    public static boolean connected;

    // settings
    public static boolean alertsOn = true;
    public static boolean warningsOn = true;
    public static boolean trafficOn = true;
    public static boolean notifyOn = true;
    public static boolean enabledState = true;
    public static boolean lockedFlag;
    // guidance: spoken prompts, night colours, the traffic overlay
    public static boolean soundOn = true;
    public static boolean nightMode;
    public static boolean overlayOn = true;
    // speed mode 0, 1 or 3; view mode 0 or 2; zoom in percent
    public static byte speedMode;
    public static byte viewMode = 2;
    public static int zoomLevel = 100;
    public static byte optionIndex;
    public static int level;
    // toggles of the options screen: bits 1 to 16, and route bits 1, 2 and 4
    public static int flagMask = Flags.defaultFlags;
    public static int routeMask = 7;
    // changed since the last save
    public static boolean dirty;

    // developer settings
    public static String userName = "";
    public static boolean logGps;
    public static int countryId;
    public static int repositoryMaxSize = 100000;
    // 0 none to 5 debug; 0 none, 1 console, 2 http, 3 memory, 4 record store
    public static int debugLevel;
    public static int loggingMethod;
    public static boolean trafficDisabled;
    public static boolean testDriveMode;
    public static boolean profilingEnabled;
    // the speed of the test drive, in percent
    public static int demoSpeedFactor = 100;

    // what the service allows
    public static boolean hintsOn = true;
    public static boolean locked = true;
    public static boolean trafficAllowed = true;
    public static boolean available = true;
    public static boolean smsAvailable = true;
    // the search text may be typed before a position is known
    public static boolean allowDial = true;
    // the route service: kept offline, extended with traffic, and the server's own switches
    public static boolean offline;
    public static boolean extendedMode = true;
    public static boolean packageSupport;
    public static boolean serviceAvailable = true;
    public static boolean serviceBlocked;
    public static boolean directMode;
    public static boolean relayMode;
    public static boolean pushMode;
    public static String clientInfo = "MIDP-2.0";
    // what the client sends with the values of a screen
    public static byte protocolVersion = 1;
    // the markers in a saved record (packet 21): after its two places, before its list
    public static final byte RECORD_END = -1;
    public static final byte LIST_START = 1;
    // the units' names, in the language in use
    public static String[] optionLabels;

    /** Writes the settings; size is the first guess of their length in bytes. */
    public static void save(int size) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(alertsOn);
            out.writeBoolean(warningsOn);
            out.writeBoolean(trafficOn);
            out.writeBoolean(notifyOn);
            out.writeBoolean(enabledState);
            out.writeBoolean(lockedFlag);
            out.writeByte(speedMode);
            out.writeByte(viewMode);
            out.writeInt(zoomLevel);
            out.writeByte(optionIndex);
            out.writeInt(level);
            out.writeInt(flagMask);
            out.writeInt(routeMask);
            out.writeUTF(Flags.language);
            out.writeUTF(serverUrl);
            out.writeUTF(userName);
            out.writeBoolean(logGps);
            out.writeInt(countryId);
            out.writeInt(repositoryMaxSize);
            out.writeByte(debugLevel);
            out.writeByte(loggingMethod);
            out.writeBoolean(trafficDisabled);
            out.writeBoolean(testDriveMode);
            out.writeBoolean(profilingEnabled);
            out.writeInt(demoSpeedFactor);
            out.writeBoolean(Config.israelMode);
            out.writeBoolean(soundOn);
            out.writeBoolean(nightMode);
            out.writeBoolean(overlayOn);
            if (RmsResourceUtil.store.writeFirst("settings", bytes.toByteArray()) == 0) {
                dirty = false;
            }
        } catch (Exception e) {
        }
    }

    /** Reads the settings saved last; without any the defaults stay. */
    static void load() {
        RecordStoreHandle h = RmsResourceUtil.store.open("settings", false);
        if (h == null) {
            return;
        }
        byte[] data = h.getRecord(1);
        h.close();
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            alertsOn = in.readBoolean();
            warningsOn = in.readBoolean();
            trafficOn = in.readBoolean();
            notifyOn = in.readBoolean();
            enabledState = in.readBoolean();
            lockedFlag = in.readBoolean();
            speedMode = in.readByte();
            viewMode = in.readByte();
            zoomLevel = in.readInt();
            optionIndex = in.readByte();
            level = in.readInt();
            flagMask = in.readInt();
            routeMask = in.readInt();
            Flags.language = in.readUTF();
            serverUrl = in.readUTF();
            userName = in.readUTF();
            logGps = in.readBoolean();
            countryId = in.readInt();
            repositoryMaxSize = in.readInt();
            debugLevel = in.readByte();
            loggingMethod = in.readByte();
            trafficDisabled = in.readBoolean();
            testDriveMode = in.readBoolean();
            profilingEnabled = in.readBoolean();
            demoSpeedFactor = in.readInt();
            Config.israelMode = in.readBoolean();
            soundOn = in.readBoolean();
            nightMode = in.readBoolean();
            overlayOn = in.readBoolean();
        } catch (Exception e) {
        }
    }

    /** The text id of the speed alert setting, for the help on the settings. */
    public static short getRetryCode() {
        return (short) (speedMode == 3 ? 577 : speedMode == 1 ? 578 : 576);
    }

    /** The units numbers are shown in: 0 metric, 1 imperial, as chosen on the options screen. */
    public static int formatter() {
        return optionIndex;
    }

    /** What the GPS screen asks of its receiver: the latest fix. */
    public static Object buildRequest() {
        return "fix";
    }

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
