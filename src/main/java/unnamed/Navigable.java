/*
 * A contract to start in a mode, read fixes from a buffer, stop and destroy.
 */
package unnamed;

public interface Navigable {
   public void start(int mode);

   public void stop();

   public int getUpdateCount();

   public int readFix(Buffer data);

   public int getSequence();

   public int getPriority();

   public void onDestroy();
}
