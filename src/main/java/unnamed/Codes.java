package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The table of voice prompts from /s/sound.bin: a count, then each prompt's file name.
 */
public final class Codes {
    private static String[] names = new String[0];

    public static void load(byte[] table) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
            String[] n = new String[in.readShort()];
            for (int i = 0; i < n.length; i++) {
                n[i] = in.readUTF();
            }
            names = n;
        } catch (Exception e) {
            names = new String[0];
        }
    }

    /**
     * A spoken phrase's prompt: phrase n is the table's n-th sound, which is stored in record n + 1;
     * -1 when the table has no such sound.
     */
    public static int encode(int phrase) {
        return phrase < names.length ? phrase : -1;
    }

    /**
     * Says the first count prompts one after another, on a thread of its own; each is the sound
     * its name keeps in the resource set "sounds". A prompt without its sound is left out.
     */
    public static void speak(final int[] prompts, final int count) {
        new Thread() {
            public void run() {
                for (int i = 0; i < count; i++) {
                    byte[] sound = prompts[i] < 0 || prompts[i] >= names.length ? null
                            : RmsResourceUtil.readEntry("sounds", names[prompts[i]]);
                    if (sound != null) {
                        try {
                            Player p = Manager.createPlayer(new ByteArrayInputStream(sound), "audio/x-wav");
                            p.start();
                            while (p.getState() == Player.STARTED) {
                                Thread.sleep(50);
                            }
                            p.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }.start();
    }

    public static int count() {
        return names.length;
    }

    /** The prompt's number, or -1 for a file the table does not name. */
    public static int indexOfName(String path) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
