/*
 * Receives the outcomes of a sent packet: a text reply, binary reply, retry request or record.
 */
package unnamed;

public abstract interface PacketHandler
{

    public abstract void onText(Packet packet, byte code, String text);

    public abstract void onBinary(Packet packet, byte code, byte data[]);
    
    public abstract void onRetry();
    
    public abstract void onRecord(Packet packet);
}
