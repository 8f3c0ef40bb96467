/*
 * Dialog action. Confirm switches the display to mode 1, then shows the message for config key 13
 * if present, else the reconnect status screen 100 when key 2 is set, else opens list editor
 * screen 212. Cancel returns to screen 0.
 */
package unnamed;

final class MenuActionHandler implements Action {
    private final GameDisplay owner;

    MenuActionHandler(GameDisplay owner) {
        this.owner = owner;
    }

    public final void onConfirm() {
        if (Config.has((short) 13)) {
            this.owner.setMode(1);
            this.owner.dialogs.showMessage(Config.getString((short) 13),
                    StringTable.get(4));
        } else if (Config.has((short) 2)) {
            this.owner.setMode(1);
            ReconnectState screen = (ReconnectState) this.owner.getScreen(100);
            screen.showStatus();
        } else {
            this.owner.setMode(1);
            ListEditor screen = (ListEditor) this.owner.getScreen(212);
            screen.open();
        }
    }

    public final void onCancel() {
        this.owner.setMode(1);
        this.owner.showScreen(0, false, false);
    }
}
