package unnamed;

/**
 * The views' settings: the kind of route asked last, and day or night colours.
 */
public final class Settings {
    public byte lastMode;
    public boolean nightMode;

    public final void setNightMode(boolean night) {
        this.nightMode = night;
    }
}
