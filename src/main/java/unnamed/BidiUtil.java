package unnamed;

/**
 * Right-to-left text: the characters put in the order they are drawn.
 */
final class BidiUtil {
    static void reverse(char[] c, int offset, int length) {
        for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
            char t = c[i];
            c[i] = c[j];
            c[j] = t;
        }
    }
}
