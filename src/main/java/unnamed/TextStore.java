package unnamed;

/**
 * The names of a map's records, as one table the records point into.
 */
final class TextStore {
    /** The name at pos from its from-th character, in capitals when upper; null when there is none. */
    static char[] getChars(String[] names, int pos, int from, boolean upper) {
        if (names == null || pos >= names.length || names[pos] == null) {
            return null;
        }
        String name = names[pos].substring(from);
        return (upper ? name.toUpperCase() : name).toCharArray();
    }
}
