/*
 * Device stand-in for the phone's SMS, for the emulator, which looks up "sms://" connections here.
 * A message sent to sms://<number>[:port] is appended to the outbox file (system property
 * sms.outbox, default sms-outbox.txt): the number, a tab and the text with its line breaks
 * written as "\n". A server connection sms://:<port> receives the messages that stubs/sms.py
 * sends as datagrams to that UDP port on this machine: the sender's number and the text, each a
 * Java UTF string.
 */
package org.microemu.cldc.sms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;
    private DatagramSocket inbox;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        this.address = name;
        String rest = name.substring("sms://".length());
        if (rest.startsWith(":")) {
            this.inbox = new DatagramSocket(Integer.parseInt(rest.substring(1)), InetAddress.getByName("localhost"));
        }
        return this;
    }

    public Message newMessage(String type) {
        Text m = new Text();
        m.setAddress(this.address);
        return m;
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress().substring("sms://".length());
        int colon = to.indexOf(':');
        if (colon >= 0) {
            to = to.substring(0, colon);
        }
        Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
        out.write(to + "\t" + ((TextMessage) message).getPayloadText().replace("\n", "\\n") + "\n");
        out.close();
    }

    public Message receive() throws IOException {
        if (this.inbox == null) {
            throw new IOException("not a server connection");
        }
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        this.inbox.receive(p);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
        Text m = new Text();
        m.setAddress("sms://" + in.readUTF() + this.address.substring("sms://".length()));
        m.setPayloadText(in.readUTF());
        return m;
    }

    public void close() {
        if (this.inbox != null) {
            this.inbox.close();
        }
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return this.text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
