package unnamed;

/**
 * Decimal text to fixed point.
 */
public final class Codec {

    /** Reads a signed decimal from text[offset..length) scaled by 10^decimals: "-4.5" with 6 gives -4500000. */
    public static int encode(char[] text, short length, int offset, int decimals) {
        int pos = offset;
        boolean negative = pos < length && text[pos] == '-';
        if (negative || (pos < length && text[pos] == '+')) {
            pos++;
        }
        int value = 0;
        while (pos < length && text[pos] != '.') {
            value = value * 10 + (text[pos++] - '0');
        }
        if (pos < length) {
            pos++;
        }
        for (int i = 0; i < decimals; i++) {
            value *= 10;
            if (pos < length) {
                value += text[pos++] - '0';
            }
        }
        return negative ? -value : value;
    }
}
