/*
 * Checks the request layer from the queue up. A Credentials object built through its private
 * constructor orders queued packets, and NetworkTask.dispatch splits a reply into handler calls.
 * The later tests run against a started server for the status check, the sign-in form and a
 * resource download. Recorder logs each call as a string, so a whole exchange compares as one
 * toString.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NetworkTest {

    /** Writes down what the manager hands back, in order. */
    static final class Recorder implements PacketHandler {
        final Vector calls = new Vector();
        byte[] data;

        /**
         * Only this and onRecord notify, which is enough because await waits just for the "end"
         * entry.
         */
        public synchronized void onText(Packet p, byte code, String text) {
            this.calls.addElement("text " + code);
            notifyAll();
        }

        public synchronized void onBinary(Packet p, byte code, byte[] data) {
            this.calls.addElement("binary " + code);
            this.data = data;
        }

        public synchronized void onRetry() {
            this.calls.addElement("retry");
        }

        public synchronized void onRecord(Packet p) {
            this.calls.addElement("end");
            notifyAll();
        }

        /**
         * Waits up to 50 times 200 ms; wait releases the lock so that callbacks on other threads
         * can record. A timeout returns quietly and leaves the assertions to fail.
         */
        synchronized void await() throws InterruptedException {
            for (int i = 0; i < 50 && !this.calls.contains("end"); i++) {
                wait(200);
            }
        }
    }

    @Test
    public void theQueueRunsHigherPrioritiesFirstAndEqualOnesInOrder() throws Exception {
        Constructor c = Credentials.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        Credentials manager = (Credentials) c.newInstance(new Integer(0));
        ProtocolMessage low1 = new ProtocolMessage();
        ProtocolMessage high = new ProtocolMessage();
        ProtocolMessage low2 = new ProtocolMessage();
        manager.send(low1, null, 10);
        manager.send(high, null, 50);
        manager.send(low2, null, 10);
        // low2 is removed before anything is taken, so the order shows 50 before 10, equal
        // priorities first in first out, and no trace of the removed packet.
        manager.remove(low2);
        assertTrue(manager.nextTask().packet == high);
        assertTrue(manager.nextTask().packet == low1);
        assertTrue(manager.nextTask() == null);
        // Two packets were handed out and the count is 2, so the removed one is not counted.
        assertEquals(2, manager.activeCount);
    }

    @Test
    public void aReplyIsHandedOnMessageByMessage() throws Exception {
        byte[] reply = {0, -4, 0, 2, 'h', 'i', 1, 35, 0, 0, 0, 1, 5};
        Recorder r = new Recorder();
        ProtocolMessage p = new ProtocolMessage();
        // The expected log reads a text message with code -4, then a binary one with code 35 whose
        // first byte is 5, then the end call; the packet is then marked completed.
        NetworkTask.dispatch(p, r, new DataInputStream(new ByteArrayInputStream(reply)));
        assertEquals("[text -4, binary 35, end]", r.calls.toString());
        assertEquals(5, r.data[0]);
        assertTrue(p.completed);
    }

    @Test
    public void theStatusCheckGoesOutOnceTheLoginIsTakenAndTheStandInAsksForSignIn() throws Exception {
        Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        // the home menu's timer sends no check before the server has taken the login
        ReconnectState timer = (ReconnectState) UiDialogs.display.getScreen(100);
        UiDialogs.display.clientState.state = 1;
        // With state 1 forced, the timer answers true before any check has gone through and false
        // once the reply has come back.
        assertTrue(timer.onTimer(0));
        ProtocolMessage check = new ProtocolMessage();
        check.status = 1;
        Recorder r = new Recorder();
        UiDialogs.display.getSender().send(check, r, 10);
        r.await();
        assertEquals("[binary 35, end]", r.calls.toString());
        assertEquals(5, r.data[0]);
        assertTrue(!timer.onTimer(0));

        // The same check with a changed token gets a text reply and no data.
        Credentials.token = "wrong";
        Recorder r2 = new Recorder();
        UiDialogs.display.getSender().send(check, r2, 10);
        r2.await();
        assertEquals("[text -4, end]", r2.calls.toString());
    }

    @Test
    public void aRequestWithoutSignInShowsTheFormAndGoesThroughAfterIt() throws Exception {
        Phone.start();
        Server.start();
        Protocol.userName = null;
        Credentials.token = null;
        ReconnectState status = (ReconnectState) UiDialogs.display.getScreen(100);
        UiDialogs.display.clientState.state = 4;
        assertTrue(!status.onTimer(0));
        Display display = Display.getDisplay(UiDialogs.display.midlet);
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof Form); i++) {
            Thread.sleep(50);
        }
        Form form = (Form) display.getCurrent();
        ((TextField) form.get(2)).setString("driver");
        ((TextField) form.get(3)).setString("1234");
        // The form's command listener and its OK command are private, so both are read by
        // reflection and the command is fired directly.
        java.lang.reflect.Field f = javax.microedition.lcdui.Displayable.class.getDeclaredField("listener");
        f.setAccessible(true);
        java.lang.reflect.Field ok = InputFormListener.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        InputFormListener listener = (InputFormListener) f.get(form);
        listener.commandAction((javax.microedition.lcdui.Command) ok.get(listener), form);
        assertEquals("driver", Protocol.userName);
        // The user name is set during the command itself, but verification finishes later, so it
        // is polled.
        for (int i = 0; i < 100 && !Credentials.verified; i++) {
            Thread.sleep(50);
        }
        assertTrue(Credentials.verified);
    }

    @Test
    public void aResourceSetIsDownloadedIntoItsRecordStore() throws Exception {
        Phone.start();
        Server.start();
        int result = new ResourceLoader2(UiDialogs.display).load(UiDialogs.display.getSender(), new String[] {"cdeck"}, true, "");
        // Loading "cdeck" stores version "2" in the record store, together with a usecode.xml
        // entry whose text starts with the screen element that Navigator.read takes.
        assertEquals(2, result);
        assertEquals("2", new StringRecordStore("cdeck").version);
        byte[] deck = RmsResourceUtil.readEntry("cdeck", "/cdeck/cdeck/usecode.xml");
        assertTrue(new String(deck).startsWith("<screen"));
    }
}
