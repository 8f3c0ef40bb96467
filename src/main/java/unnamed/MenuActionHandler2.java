package unnamed;

// Action handler for ListEditor
final class MenuActionHandler2 implements Action {
    private final ListEditor owner;

    MenuActionHandler2(ListEditor owner) {
        this.owner = owner;
    }

    public final void onSelect() {
        ListEditor.commitSelection(owner);
    }

    public final void onBack() {
        ListEditor.parentOf(owner).setVisible(false);
    }
}
