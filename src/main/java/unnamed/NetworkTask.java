package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One queued packet: posted to the server on a network thread, its reply handed to the handler.
 * The framing is in the README.
 */
final class NetworkTask {
    final Packet packet;
    final PacketHandler handler;
    final int priority;
    NetworkTask next;
    // failed tries so far: the manager tries again twice, then reports no network
    int failures;

    NetworkTask(Packet packet, PacketHandler handler, int priority) {
        this.packet = packet;
        this.handler = handler;
        this.priority = priority;
    }

    /** The request: login name, token, type, version, body length and body. */
    static byte[] frame(Packet packet) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(new DataOutputStream(body));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        out.writeUTF(Protocol.userName == null ? "" : Protocol.userName);
        out.writeUTF(Credentials.token == null ? "" : Credentials.token);
        out.writeByte(packet.getType());
        out.writeByte(packet.getVersion());
        out.writeInt(body.size());
        body.writeTo(out);
        return all.toByteArray();
    }

    /**
     * Reads the reply's messages: 0 is a text (code, text), 1 a binary message (type, length,
     * bytes); the end of the stream ends the reply.
     */
    static void dispatch(Packet packet, PacketHandler handler, DataInputStream in) throws IOException {
        boolean refused = false;
        while (true) {
            int kind;
            try {
                kind = in.readByte();
            } catch (EOFException e) {
                break;
            }
            if (kind == 0) {
                byte code = in.readByte();
                refused |= code == -4;
                handler.onText(packet, code, in.readUTF());
            } else {
                byte type = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                handler.onBinary(packet, type, data);
            }
        }
        packet.completed = true;
        // the server took the login (resource sets, type 10, need none): the client is signed in
        if (!refused && packet.getType() != 10 && UiDialogs.display != null) {
            UiDialogs.display.clientState.state = 4;
        }
        handler.onRecord(packet);
    }

    final void execute() {
        HttpConnection c = null;
        DataInputStream in = null;
        try {
            byte[] request = frame(this.packet);
            c = (HttpConnection) Connector.open(Protocol.serverUrl);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = c.openOutputStream();
            out.write(request);
            out.close();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            in = c.openDataInputStream();
        } catch (Exception e) {
            close(c, in);
            failed();
            return;
        }
        try {
            dispatch(this.packet, this.handler, in);
        } catch (IOException e) {
            failed();
        } finally {
            close(c, in);
        }
    }

    private void failed() {
        if (++this.failures < 3) {
            this.handler.onRetry();
            Credentials.getInstance(null, null, -1, -1).retryLater(this);
        } else {
            this.handler.onText(this.packet, (byte) -127, "");
        }
    }

    private static void close(HttpConnection c, DataInputStream in) {
        try {
            if (in != null) {
                in.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }
}
