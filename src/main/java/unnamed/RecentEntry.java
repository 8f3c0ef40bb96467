package unnamed;

/**
 * A row of the recent places' list: its label, its flags (2 for a place other than the phone's
 * position, which has an icon of its own) and the place.
 */
final class RecentEntry {
    final int flags;
    final String label;
    final Object payload;

    RecentEntry(ListItem2 place) {
        this.flags = place.kind == 12 || place.kind == 16 ? 0 : 2;
        this.label = place.getDisplayText(true);
        this.payload = place;
    }
}
