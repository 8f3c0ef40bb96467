package unnamed;

/**
 * Told whether the position asked for was found.
 */
public interface Refreshable {
    void onRefresh(boolean found);
}
