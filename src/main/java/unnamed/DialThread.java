/*
 * Makes a platform request on its own thread, prefixing "tel:" when type is 0; on success it can
 * report the call as finished to the view, and on any exception it shows the given error text.
 */
package unnamed;

final class DialThread extends Thread {

	private final byte type;
	private final String number;
	private final boolean confirm;
	private final String errorMessage;
	
	private final MidletHandle owner;

	DialThread( MidletHandle owner, byte type, String number, boolean confirm, String errorMessage ) {
		this.owner = owner;
		this.type = type;
		this.number = number;
		this.confirm = confirm;
		this.errorMessage = errorMessage;
	}

	public final void run() {
		try {
			// An interrupt only cuts the pause short; the request still goes ahead.
			Thread.sleep(300);
		} catch (InterruptedException ie) {}
		try {
			this.owner.platformRequest( (this.type == 0 ? "tel:" : "") + number);
			if (this.confirm) {
				this.owner.view.finishCall(true);
			}
		} catch (Exception ce) {
			if (this.errorMessage != null) {
				this.owner.view.showAlert(null, this.errorMessage, 4);
			}
		}
	}

}
