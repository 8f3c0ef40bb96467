package unnamed;

/**
 * Where the screen decks are read from: the "cdeck" set, once it is opened.
 */
final class ResourceRegistry {
    static ResourceLoader decks;

    static void register(ResourceLoader loader) {
        decks = loader;
    }
}
