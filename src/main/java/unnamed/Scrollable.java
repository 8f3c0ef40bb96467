package unnamed;

/**
 * What the key-repeat timer drives: a repeated key (0 more to come, 1 handled, -1 stop), the
 * release of a held key and a repeated fire or animation tick.
 */
public interface Scrollable {
    int dispatchKey(int key);

    void onKeyReleased(int key);

    int repeatFire();
}
