/*
 * Listens for UDP datagrams on the port field in a background thread and passes each payload to
 * the inherited parseRecord. start launches a thread only while stopped; stop sets the flag,
 * closes the connection and forgets the thread. The parent's lastUpdate is 1 while a receive is
 * pending and 0 once the connection closes.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class UdpReceiver extends PoiFeed implements Runnable {

	private int port;

	private Thread thread = null;

	private boolean stopped = true;

	private DatagramConnection connection;

	private UdpReceiver(int port) {
		this.port = 5002;
	}

	public UdpReceiver() {
		this(5002);
	}

	/**
	 * Does nothing while a thread is already running.
	 */
	public final void start(int mode) {
		if (!this.stopped)
			return;
		this.stopped = false;
		this.thread = new Thread(this);
		this.thread.setPriority(5);
		this.thread.start();
	}

	public final void stop() {
		this.stopped = true;
		this.closeConnection();
		this.thread = null;
	}

	public final void run() {
		try {
			this.connection = (DatagramConnection) Connector.open("datagram://:"
					+ this.port);
		} catch (Exception e) {
			this.closeConnection();
			return;
		}

		// One 1024-byte buffer is reused for every packet.
		byte[] buffer = new byte[1024];

		Datagram datagram;
		try {
			datagram = this.connection.newDatagram(buffer, buffer.length);
		} catch (Exception e) {
			this.closeConnection();
			return;
		}

		// A stop followed at once by a start leaves this loop to the new thread.
		while (!this.stopped && this.thread == Thread.currentThread()) {
			try {
				datagram.reset();
				// A receive shrinks the datagram's length to the packet size, so it is set back to
				// the full buffer each time.
				datagram.setLength(1024);
				super.lastUpdate = 1;
				this.connection.receive(datagram);
				// Errors are swallowed, so a failed receive or parse only skips that packet.
				this.parseRecord(datagram.getData(), datagram.getLength());
			} catch (Throwable e) {
			}
		}

		// The connection is the new thread's once one has started.
		if (this.thread == null || this.thread == Thread.currentThread()) {
			this.closeConnection();
		}
	}

	private void closeConnection() {
		if (this.connection != null) {
			try {
				this.connection.close();
			} catch (Exception e) {
			}

			this.connection = null;
		}

		super.lastUpdate = 0;
	}

	public final int getPriority() {
		return 5;
	}

	public final void onDestroy() {
		this.stop();
	}
}
