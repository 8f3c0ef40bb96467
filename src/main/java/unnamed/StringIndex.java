package unnamed;

/**
 * Named byte strings that come with the category tree.
 */
final class StringIndex {
    String[] names;
    byte[][] data;

    StringIndex(PoiRepository repository) {
    }
}
