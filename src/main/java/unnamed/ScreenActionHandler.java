package unnamed;

// Action handler for a ListEditor entry
final class ScreenActionHandler implements Action {
    private final ProfileRecord entry;
    private final ListEditor owner;

    ScreenActionHandler(ListEditor owner, ProfileRecord entry) {
        this.owner = owner;
        this.entry = entry;
    }

    /**
     * Select shows this entry's data through the owner's controller.
     */
    public final void onSelect() {
        ((GameDisplay) ListEditor.controllerOf(owner)).showData(entry.data);
    }

    /**
     * Back always goes to screen 1.
     */
    public final void onBack() {
        ((GameDisplay) ListEditor.displayOf(owner)).goToScreen(1);
    }
}
