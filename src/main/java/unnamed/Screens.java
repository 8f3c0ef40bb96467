package unnamed;

/**
 * The text of the last search, which the search screen offers again.
 */
final class Screens {
    static String lastQuery;

    static void openQuery(String query) {
        lastQuery = query;
    }
}
