/*
 * Callback for status packets with a code and text, plus a start signal.
 */
package unnamed;

public abstract interface StatusListener {
	public abstract void onStatus(Packet packet, byte code, String text);
	
    public abstract void onStart();
    
}
