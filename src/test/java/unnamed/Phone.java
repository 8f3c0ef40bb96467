package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.microemu.app.Headless;

/**
 * Starts the program in MicroEmulator without a window, as the device would, and waits for its
 * canvas.
 */
final class Phone {
    static MainCanvas start() throws Exception {
        if (MainCanvas.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "unnamed.MidletHandle", "--propertiesjad", "src/main/resources/unnamed.jad"});
            for (int i = 0; i < 100 && (MainCanvas.instance == null || !MainCanvas.instance.isShown()); i++) {
                Thread.sleep(50);
            }
        }
        return MainCanvas.instance;
    }

    /** Picks a command from the screen's popup, as the keys do: the left soft key, down, fire. */
    static void pick(MainCanvas canvas, int downs) throws Exception {
        canvas.keyPressed(-6);
        canvas.keyReleased(-6);
        Thread.sleep(1000);
        int down = canvas.getKeyCode(javax.microedition.lcdui.Canvas.DOWN);
        for (int i = 0; i < downs; i++) {
            canvas.keyPressed(down);
            canvas.keyReleased(down);
        }
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
    }

    /** Answers the question on screen with its yes or its no, as its commands would. */
    static void answer(GameDisplay app, boolean yes) throws Exception {
        javax.microedition.lcdui.Displayable asked = javax.microedition.lcdui.Display.getDisplay(app.midlet).getCurrent();
        java.lang.reflect.Field ok = UiDialogs.class.getDeclaredField("yes");
        ok.setAccessible(true);
        app.dialogs.commandAction(yes ? (javax.microedition.lcdui.Command) ok.get(app.dialogs)
                : new javax.microedition.lcdui.Command("no", javax.microedition.lcdui.Command.CANCEL, 2), asked);
    }

    /** Sends a fix to the program's GPS port, as the GPS stand-in does, and waits until it is read. */
    static void sendFix(GameDisplay app, String lat, String lon) throws Exception {
        for (int i = 0; i < 100 && app.locator.getSequence() != 1; i++) {
            Thread.sleep(50);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] f = {lat, lon, "0", "0.00", "120000.000", "7", "", "", "", "1"};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        int before = app.locator.getUpdateCount();
        DatagramSocket s = new DatagramSocket();
        s.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getByName("localhost"), 5002));
        s.close();
        for (int i = 0; i < 100 && app.locator.getUpdateCount() == before; i++) {
            Thread.sleep(50);
        }
    }
}
