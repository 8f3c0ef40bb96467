/*
 * Writes global Protocol settings and has the controller refresh after each change. Confirm saves
 * through the application midlet before returning to screen 1; cancel returns without saving.
 */
package unnamed;

public final class SettingsToggleScreen extends BaseScreen implements Action {
    public SettingsToggleScreen(int id, Midlet midlet) {
        super(id, midlet);
    }

    /** The service is blocked or back: the options that need it follow. */
    public final void setEnabled(boolean enabled) {
        Protocol.available = enabled;
        this.controller.refresh();
    }

    public final void setFlagValue(boolean value) {
        Protocol.trafficOn = value;
        this.controller.refresh();
    }

    /**
     * XOR flips only the masked bits, e.g. 0b0101 with mask 0b0001 becomes 0b0100, and the same
     * mask again restores it.
     */
    public final void toggleFlags(int mask) {
        Protocol.flagMask = Protocol.flagMask ^ mask;
        this.controller.refresh();
    }

    public final void toggleOtherFlags(int mask) {
        Protocol.routeMask = Protocol.routeMask ^ mask;
        this.controller.refresh();
    }

    /**
     * Saving comes first, so the settings are stored before screen 1 shows.
     */
    public final void onConfirm() {
        ((AppMidlet) ((GameDisplay) this.controller).getScreen(-1)).save();
        ((GameDisplay) this.controller).switchTo(1);
    }

    public final void onCancel() {
        ((GameDisplay) this.controller).switchTo(1);
    }
}
