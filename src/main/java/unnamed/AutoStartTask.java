/*
 * Holds a priority and an enabled flag, which construction always sets true.
 */
package unnamed;

final class AutoStartTask extends Bucket {
	int priority;  boolean enabled;
	private AutoStartTask(ObjectPool pool, int i, byte marker) {
		priority = i; enabled = true; }
	 AutoStartTask(ObjectPool pool, int i) {
		this(pool, i, (byte) 0); }
}
