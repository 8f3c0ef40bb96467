package unnamed;

/**
 * Who asked for a place: the place picked, or the places found, come back here.
 */
public interface Listener {
    int getStatus();

    int getCount();

    // 1 shows the place's details, 2 keeps the results page closed
    int getKind();

    String getTitle();

    String getHint();

    void onLocationSet(ListItem2 item);

    void onResults(ListItem2[] items, int count);

    void onEnter();

    void onExit();

    void onPause();
}
