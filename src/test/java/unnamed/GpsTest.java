/*
 * Builds fix records as ten writeUTF strings and checks how the program reads them. The first test
 * sends one over UDP to localhost port 5002 while screen 214 is shown, and the second hands one
 * straight to UdpReceiver.parseRecord.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class GpsTest {

    /**
     * Field order: latitude, longitude, heading, speed, time, satellites, three empty strings,
     * then validity.
     */
    private static byte[] fix(String lat, String lon, String heading, String speed, String time, String sats, String valid) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] f = {lat, lon, heading, speed, time, sats, "", "", "", valid};
        for (int i = 0; i < f.length; i++) {
            out.writeUTF(f[i]);
        }
        return bytes.toByteArray();
    }

    @Test
    public void aFixSentToThePhoneReachesTheGpsScreenAndJunkLeavesIt() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        app.showScreen(214);
        Alert gps = (Alert) app.getScreen(214);
        // the feed reports 1 once it listens
        for (int i = 0; i < 100 && app.locator.getSequence() != 1; i++) {
            Thread.sleep(50);
        }
        DatagramSocket socket = new DatagramSocket();
        byte[] data = fix("52.370216", "4.895168", "90", "18000.00", "120000.000", "7", "1");
        // The count is read before sending so that the wait ends on the update this datagram
        // causes.
        int before = app.locator.getUpdateCount();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("localhost"), 5002));
        for (int i = 0; i < 100 && app.locator.getUpdateCount() == before; i++) {
            Thread.sleep(50);
        }
        ((GpsScreen) canvas.getScreen()).refresh();
        assertEquals(52370216, gps.data.lat);
        assertEquals(4895168, gps.data.lon);
        assertEquals(90, gps.data.heading);
        // Speed is the text value times 100/36: 18000.00 gives 50000, and -360.00 in the next test
        // gives -1000.
        assertEquals(50000, gps.data.speed);
        assertEquals(7, gps.data.level);
        assertEquals(1, gps.data.quality);

        byte[] junk = "not a fix".getBytes();
        socket.send(new DatagramPacket(junk, junk.length, InetAddress.getByName("localhost"), 5002));
        // Junk changes no count to wait on, so a fixed pause is used instead; the unchanged
        // latitude shows the record was dropped.
        Thread.sleep(300);
        ((GpsScreen) canvas.getScreen()).refresh();
        assertEquals(52370216, gps.data.lat);
        socket.close();
    }

    @Test
    public void negativeValuesAndInvalidFixesAreParsed() throws Exception {
        UdpReceiver feed = new UdpReceiver();
        byte[] data = fix("-33.868800", "-151.209300", "-90", "-360.00", "123456.789", "3", "0");
        feed.parseRecord(data, data.length);
        Buffer b = new Buffer();
        assertEquals(1, feed.readFix(b));
        assertEquals(-33868800, b.lat);
        assertEquals(-151209300, b.lon);
        // -90 comes back as 270, and the time 123456.789 comes back as 12 h 34 min 56.789 s, that
        // is 45296789 ms.
        assertEquals(270, b.heading);
        assertEquals(-1000, b.speed);
        assertEquals(45296789, b.fixTime);
        assertEquals(2, b.quality);
    }
}
