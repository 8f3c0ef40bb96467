package unnamed;

/**
 * A street name for the map's labels, and how much it matters (rank).
 */
final class NameInfo {
    final String text;
    int rank;

    NameInfo(String text) {
        this.text = text;
    }
}
