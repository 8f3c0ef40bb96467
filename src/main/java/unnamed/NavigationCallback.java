/*
 * Confirm starts navigation and prints and swallows any exception; cancel switches the display to
 * 1.
 */
package unnamed;

final class NavigationCallback implements Action {
    private final GameDisplay owner;

    NavigationCallback(GameDisplay owner) {
        this.owner = owner;
    }

    public final void onConfirm() {
        try {
            this.owner.startNavigation(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onCancel() {
        this.owner.switchTo(1);
    }
}
