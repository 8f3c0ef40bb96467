/*
 * Packet of type 14, version 9, that serializes a route summary and can also write a fixed
 * two-route sample stream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteSampleData extends Packet {
	public boolean enabled = false;
	public byte flags;
	public byte routeCount;
	public byte trafficLevel;
	public short distance;
	public short duration;

	/**
	 * Writes 6 bytes, two shorts then two bytes, in an order that differs from the field
	 * declarations; enabled and flags are not written.
	 */
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeShort(this.distance);
		dos.writeShort(this.duration);
		dos.writeByte(this.trafficLevel);
		dos.writeByte(this.routeCount);
	}

	public final byte getType() { return 14; }
	public final byte getVersion() { return 9; }

	/**
	 * Emits constant demo data: route A with no events and route B followed by three event
	 * records, each a byte 3 and a numbered text.
	 */
	public final boolean writeRoutes(DataOutputStream dos) throws IOException {
		int i;
		dos.writeByte(33);
		dos.writeInt(30);
		dos.writeShort(0);
		dos.writeInt(20);
		dos.writeInt(300);
		dos.writeByte(2);
		dos.writeByte(0);
		dos.writeByte(0);
		dos.writeInt(0);
		dos.writeUTF("Route A: 50 Km, 20 Min, no traffic events on route");
		dos.writeByte(1);
		dos.writeShort(0);
		dos.writeByte(1);
		dos.writeByte(1);
		dos.writeInt(1);
		dos.writeUTF("Route B: 40 Km, 30 Min, 3 traffic events on route");
		dos.writeByte(0);
		dos.writeShort(3);
		for (i = 0; i < 3; i++) {
			dos.writeByte(3);
			dos.writeUTF("Traffic event # " + i);
		}
		return false;
	}
}
