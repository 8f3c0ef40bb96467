/*
 * Downloads named resource bundles from the server into record stores. load builds one store per
 * name, sends a LoadRequest through the Credentials sink and blocks on lock until onRecord or
 * onText notifies. Meanwhile onBinary fills the stores and marks loaded flags, and any failure
 * sets status to 0, so load returns 2 only when nothing failed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceLoader2 implements PacketHandler {

	private GameDisplay midlet;
	
	private StringRecordStore[] entries;
	private String[] names;
	private boolean[] loaded;

	public int status;
	public Object lock;
	public Credentials sink;
	public LoadRequest request;
	public boolean finished;

	public ResourceLoader2( Midlet midlet ) {
		this.midlet = (GameDisplay) midlet;
		this.lock = new Object();
		ResourceLoader2.instance = this;
	}

	public final int load( Credentials sink, String[] names, boolean urgent, String prefix ) {
		this.sink = sink;
		// Within this class status is only ever lowered to 0 after this point.
		this.status = 2;
		this.finished = false;

		int length = names.length;
		this.names = names;
		this.entries = new StringRecordStore[length];
		this.loaded = new boolean[length];
		
		for (int i = 0; i < length; i++) {
			this.entries[i] = new StringRecordStore(this.names[i]);
		}
		
		this.request = new LoadRequest(this.entries);
		this.request.protocol = Protocol.serverUrl;
		this.request.title = prefix;
		this.request.version = Protocol.clientId;
		this.request.device = (this.midlet.midlet.getAppProperty("Build-Device") == null ? "" : this.midlet.midlet.getAppProperty("Build-Device"));
		synchronized (lock) {
			for (int i = 0; i < this.loaded.length; i++) {
				this.loaded[i] = false;
			}
			// Sending while holding lock means a notify from a callback on another thread waits
			// until lock.wait releases the lock, so it cannot slip in before the wait; urgent
			// requests go with 50, others with 10.
			this.sink.send(this.request, this, (urgent ? 50 : 10));
			try {
				lock.wait();
			} catch (InterruptedException e) {}
		}
		
		return this.status;
	}
	
	private int indexOf( String tag ) {
		int index = -1;
		for (int i = 0; i < this.entries.length; i++) {
			// Gives the first position whose name equals tag, or -1.
			if (tag.equals(this.names[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	public final void onBinary( Packet request, byte command, byte[] buf ) {
		// Once a failure has set status to 0, later packets are ignored.
		if (status == 0) {
			return;
		}
		switch (command) {
			// Command 15 holds a count, then per entry a tag, a version string and a short; stores
			// for known tags are cleared and take the new version. A second counted list follows,
			// each with a string, an int and a string.
			case 15:
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));

					int count = in.readShort();
					String[] updatedTags = new String[count];

					for (int i = 0; i < count; i++) {
						String tag = in.readUTF();
						String version = in.readUTF();
						short resVersion = in.readShort();
						int index = this.indexOf(tag);
						if (index >= 0) {
							RmsResourceUtil.clearResource(this.entries[index]);
							this.entries[index].version = version;
						}
						updatedTags[i] = tag;
					}
					
					int delCount = in.readShort();
					String[] deletedTags = new String[delCount];
					for (int i = 0; i < delCount; i++) {
						deletedTags[i] = in.readUTF();
						int version = in.readInt();
						String resource = in.readUTF();
					}
				} catch (Exception e) {
					this.status = 0;
				}
			break;
			case 16:
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
					String tag = in.readUTF();
					String path = in.readUTF();
					byte type = in.readByte();
					if (type == 1 || type == 3) {
						String version = in.readUTF();
						int size = in.readInt();
						// The declared size must fit in the remaining bytes, so a bad length fails
						// as an IOException before any array is allocated.
						if (size < 0 || size > in.available()) {
							throw new IOException();
						}
						byte[] resource = new byte[size];
						in.read(resource);
						int index = this.indexOf(tag);
						if (index >= 0) {
							String fileName = "/" + path;
							// In the sounds bundle, sound.bin is parsed into Codes and stored at
							// record 0, with the records array grown to one slot per code plus
							// that one (3 codes give 4 slots, copying the first recordCount).
							// Other sound files go to their code index plus one; names Codes does
							// not know are dropped.
							if (tag.equals("sounds")) {
								if ("/s/sound.bin".equals(fileName)) {
									Codes.load(resource);
									int soundCount = Codes.count() + 1;
									if (soundCount > this.entries[index].recordCount) {
										String[] array = this.entries[index].records;
										this.entries[index].records = new String[soundCount];
										System.arraycopy(array, 0, this.entries[index].records, 0, this.entries[index].recordCount);
									}
									this.entries[index].putRecord(fileName, resource, 0);
								} else {
									int codeIndex = Codes.indexOfName(fileName);
									if (codeIndex > -1) {
										this.entries[index].putRecord(fileName, resource, codeIndex + 1);
									}
								}
							} else {
								this.entries[index].saveRecord(fileName, resource);
							}
							this.loaded[index] = true;
						}
					} else if (type == -1) {
						in.readInt();
						in.readUTF();
					}
				} catch (IOException e) {
					this.status = 0;
				}
				// A chunk that arrives after finished was set marks the whole load as failed.
				if (this.finished) {
					this.status = 0;
				}
			break;
			default:
				this.status = 0;
			break;
		}
	}
		
	/**
	 * Saves each store with its loaded flag and stops at the first failed save; the arrays are
	 * then dropped and the waiting load is woken even on failure.
	 */
	public final void onRecord( Packet packet ) {
		boolean saved = true;
		if (this.loaded != null && this.entries != null) {
			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] != null) {
					saved = this.entries[i].save(this.loaded[i]);
					if (!saved) {
						this.status = 0;
						break;
					}	
				}
			}
			this.entries = null;
			this.names = null;
			this.loaded = null;
		}
		synchronized (lock) {
			lock.notify();
		}
	}
	
	/**
	 * A text reply counts as failure and ends the wait.
	 */
	public final void onText( Packet packet, byte command, String text ) {
		status = 0;
		synchronized (lock) {
			lock.notify();
		}
	}
	
	public final void onRetry() {
		if (this.entries != null) {
			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] != null) {
					this.entries[i].store.flush();
				}
			}
		}
	}

	/**
	 * Most recently created instance.
	 */
	static ResourceLoader2 instance;
	
}
