package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The program's own settings (screen -1): the user's settings and the developer settings, kept
 * in the record stores.
 */
public final class AppMidlet extends BaseScreen {
    // the help topic on view, a screen id, and what it covers
    public int state;
    public int flags;
    // the route's status panel (view 101) can be closed
    public boolean hasClose = true;

    AppMidlet(Midlet controller) {
        super(-1, controller);
    }

    /**
     * The picture of a manoeuvre by its code, in day or night colours (the jar has one set), kept
     * in the cache when one is given.
     */
    public static Image loadImage(int code, Hashtable cache, boolean night) {
        Integer key = new Integer(code);
        Image image = cache == null ? null : (Image) cache.get(key);
        if (image == null) {
            image = ImageLoader.load("/i/maneuver/D" + code + ".png");
            if (cache != null && image != null) {
                cache.put(key, image);
            }
        }
        return image;
    }

    // T H E   R O U T E ' S   S T A T U S: the messages of the server's reply 18 in a panel

    public final String getModel() {
        String[] messages = ((GameDisplay) this.controller).clientState.messages;
        if (messages == null) {
            return StringTable.get(301);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < messages.length; i++) {
            text.append(i > 0 ? "\n" : "").append(messages[i]);
        }
        return text.toString();
    }

    public final String getTitleText() {
        return StringTable.get(365);
    }

    /** Where the route goes. */
    public final String getFooter() {
        ListItem2 to = ((GameDisplay) this.controller).clientState.connectedTo;
        return to == null ? null : to.getDisplayText(false);
    }

    /** The settings as saved last, again. */
    public final void apply() {
        Protocol.load();
    }

    public final void save() {
        Protocol.save(400);
    }

    public final void saveDeveloperSettings(String server, String userName, int debugLevel, int loggingMethod,
            boolean logGps, int speedFactor, int repositoryMaxSize, boolean israel, boolean noTraffic,
            boolean testDrive, boolean profiling) {
        Protocol.serverUrl = server;
        Protocol.userName = userName;
        Protocol.debugLevel = debugLevel;
        Protocol.loggingMethod = loggingMethod;
        Protocol.logGps = logGps;
        Protocol.demoSpeedFactor = speedFactor;
        Protocol.repositoryMaxSize = repositoryMaxSize;
        Config.israelMode = israel;
        Protocol.trafficDisabled = noTraffic;
        Protocol.testDriveMode = testDrive;
        Protocol.profilingEnabled = profiling;
        save();
    }

    /** Deletes every record store of the program: settings, places and downloads. */
    public final void deleteRms() {
        String[] names = RecordStore.listRecordStores();
        RecordStorage rms = new RecordStorage();
        for (int i = 0; names != null && i < names.length; i++) {
            rms.delete(names[i]);
        }
    }
}
