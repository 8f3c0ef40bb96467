/*
 * Action for a ListEditor dialog: confirm commits the editor's selection and cancel hides the
 * editor's parent.
 */
package unnamed;

// Action handler for ListEditor
final class MenuActionHandler2 implements Action {
    private final ListEditor owner;

    MenuActionHandler2(ListEditor owner) {
        this.owner = owner;
    }

    public final void onConfirm() {
        ListEditor.commitSelection(owner);
    }

    public final void onCancel() {
        ListEditor.parentOf(owner).setVisible(false);
    }
}
