/*
 * Runs Refresher.refresh on the given loader in its own thread.
 */
package unnamed;

final class RefreshThread extends Thread {

	private final Refresher loader;

	RefreshThread( Refresher loader ) {
		this.loader = loader;
	}

	public final void run() {
		Refresher.refresh(loader);
	}

}
