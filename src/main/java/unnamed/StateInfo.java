package unnamed;

/**
 * The position saved with the account, as the coordinates of a request.
 */
final class StateInfo {
    int sortIndex;
    int minPriority;

    final void load(Buffer account) {
        this.sortIndex = account.lat;
        this.minPriority = account.lon;
    }
}
