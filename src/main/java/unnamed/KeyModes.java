package unnamed;

/**
 * What a navigation key types while a character is being composed: nothing on this keypad.
 */
public final class KeyModes {
    public static int current() {
        return 0;
    }
}
