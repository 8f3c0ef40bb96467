package unnamed;

/**
 * The direction of text entry: reversed for right-to-left text, locked while no field is edited.
 */
public final class KeyMap {
    public boolean reversed;
    public boolean locked = true;
    boolean enabled;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
