/*
 * Sends a shared place by SMS and checks the line written to the outbox file. The same text is
 * then fed back as a received datagram to check that the inbox rebuilds the place. Further tests
 * check title shortening on the compose screen and the refusal of recipients without digits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class SmsTest {

    @Test
    public void aPlaceSentBySmsArrivesBackAsTheSamePlaceInTheInbox() throws Exception {
        File outbox = new File("target/sms-outbox.txt");
        outbox.delete();
        // The outbox path is set before the phone starts, and any old file is deleted so the first
        // line read belongs to this test.
        System.setProperty("sms.outbox", outbox.getPath());
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        // a place the search found, as its list retags it
        Record place = new Record();
        place.kind = 13;
        place.title = "Dam";
        place.addressId = 77;
        place.sortIndex = 52373000;
        place.minPriority = 4893000;
        app.shareEntry("Dam square", "", place);
        NameEditScreen compose = (NameEditScreen) canvas.getScreen();
        ((InputField) compose.findItemById(1)).setText("+31 (6) 12-34");
        compose.onItemFocused(compose.findItemById(2));
        for (int i = 0; i < 100 && !outbox.exists(); i++) {
            Thread.sleep(50);
        }
        // The file can exist before its line is fully written, so the test waits a little longer
        // before reading.
        Thread.sleep(100);
        BufferedReader r = new BufferedReader(new FileReader(outbox));
        String line = r.readLine();
        r.close();
        // the recipient keeps its digits and the leading '+'
        assertEquals("+3161234", line.substring(0, line.indexOf('\t')));
        // Line breaks are written to the outbox as backslash-n, and this turns them back into real
        // line breaks.
        String payload = line.substring(line.indexOf('\t') + 1).replace("\\n", "\n");
        // The last line carries the place as kind 13, address id 77, then minPriority and
        // sortIndex, separated by semicolons.
        assertEquals("TLM \nDam square\n\n\n\n13;77;4893000;52373000;2", payload);

        // the same text received from a number comes into the inbox as the place
        InboxScreen inbox = (InboxScreen) app.getScreen(702);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The sender's number and the payload go as two Java UTF strings in one datagram to UDP
        // port 16792 on this machine.
        out.writeUTF("+31699");
        out.writeUTF(payload);
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getByName("localhost"), 16792));
        socket.close();
        // The datagram is handled on another thread, so the test polls until the inbox holds its
        // first item.
        for (int i = 0; i < 100 && inbox.findInfo(0) == null; i++) {
            Thread.sleep(50);
        }
        InboxItem got = inbox.findInfo(0);
        assertEquals("+31699", got.sender);
        assertEquals("Dam square", got.text);
        // The received entry is rebuilt as a Kind13Item carrying address id 77.
        assertEquals(77, ((Kind13Item) got.entry).addressId);
        assertEquals(52373000, got.entry.sortIndex);
        assertEquals(4893000, got.entry.minPriority);
        assertTrue(InboxScreen.hasUnread());
    }

    @Test
    public void aLongTitleWithoutASpaceAfterItsStartKeepsItsFirstCharacters() throws Exception {
        MainCanvas canvas = Phone.start();
        UiDialogs.display.shareEntry(",Rijksmuseumamsterdamnederland", "", new GenericItem((byte) 12));
        NameEditScreen compose = (NameEditScreen) canvas.getScreen();
        // The 30-character title has no space to cut at, so it keeps its first 26 characters
        // followed by "...".
        assertEquals(",Rijksmuseumamsterdamneder...", ((InputField) compose.findItemById(0)).text);
    }

    @Test
    public void anEmptyRecipientIsRefused() throws Exception {
        Phone.start();
        SmsChannel sms = (SmsChannel) UiDialogs.display.getScreen(700);
        sms.item = new GenericItem((byte) 12);
        File outbox = new File("target/sms-outbox-empty.txt");
        System.setProperty("sms.outbox", outbox.getPath());
        sms.send("", "x");
        // Neither an empty recipient nor one with no digits creates the outbox file, even after
        // waiting 300 ms.
        sms.send("abc", "x");
        Thread.sleep(300);
        assertTrue(!outbox.exists());
    }
}
