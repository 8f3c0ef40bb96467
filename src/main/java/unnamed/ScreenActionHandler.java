/*
 * Action bound to one ProfileRecord of a ListEditor: confirm shows the record's data with its name
 * and email through the editor's controller, and cancel calls switchTo(1) on its display.
 */
package unnamed;

// Action handler for a ListEditor entry
final class ScreenActionHandler implements Action {
    private final ProfileRecord entry;
    private final ListEditor owner;

    ScreenActionHandler(ListEditor owner, ProfileRecord entry) {
        this.owner = owner;
        this.entry = entry;
    }

    public final void onConfirm() {
        ((GameDisplay) ListEditor.controllerOf(owner)).showEntry(entry.data, entry.name, null, entry.email, null, null);
    }

    public final void onCancel() {
        ((GameDisplay) ListEditor.displayOf(owner)).switchTo(1);
    }
}
