/*
 * Holds position, count and current index; reset clears all, index to -1.
 */
package unnamed;

public class RouteStatus extends Pack {
  public int position;
  public int count;
  public int currentIndex;

  public final void reset() {
    count = 0;
    position = 0;
    currentIndex = -1;
  }
}
