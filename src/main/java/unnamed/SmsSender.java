/*
 * Sends one text message on its own thread: run opens a message connection to the number, sends
 * the text, closes the connection even after a failure, then reports the outcome to the channel.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message to a number, on its own thread, and reports to the channel.
 */
final class SmsSender extends Thread {
    private final SmsChannel channel;
    private final boolean endNormally;
    private final String number;
    private final String text;

    SmsSender(SmsChannel channel, boolean endNormally, String number, String text) {
        this.channel = channel;
        this.endNormally = endNormally;
        this.number = number;
        this.text = text;
    }

    public final void run() {
        // Null after a successful send; otherwise the exception from opening or sending, which is
        // passed to the channel rather than thrown.
        Exception failure = null;
        MessageConnection c = null;
        try {
            c = (MessageConnection) Connector.open("sms://" + this.number + ":16792");
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(this.text);
            c.send(m);
        } catch (Exception e) {
            failure = e;
        } finally {
            // A failure while closing is dropped, so it never replaces the send's own result.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        SmsChannel.finishSend(this.channel, failure, this.endNormally);
    }
}
