package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * The trip's figures over the guidance screen: the distance and time left, the arrival time and
 * the speed. displayMode 0 hides it, 2 shows it as a box that the down key closes, 1 over the whole
 * screen; the up key shows it, then enlarges it.
 */
public final class DisplaySettingsPanel {
    public int displayMode;
    private final ClientState state;
    private final NavigationScreen2 screen;
    private final int width;
    private final String[] labels = {StringTable.get(330), StringTable.get(331), StringTable.get(297), StringTable.get(294)};
    private final String[] values = new String[4];
    private boolean dark;

    public DisplaySettingsPanel(ClientState state, NavigationScreen2 screen, int width) {
        this.state = state;
        this.screen = screen;
        this.width = width;
    }

    public final void reset() {
        this.displayMode = 0;
    }

    public final void show() {
        this.displayMode = this.displayMode == 2 ? 1 : 2;
        this.screen.repaint();
    }

    public final void hide() {
        this.displayMode = 0;
    }

    public final void setDarkMode(boolean dark) {
        this.dark = dark;
    }

    /** A new distance (bit 32) brings the figures up to date. */
    public final void update(int dirtyMask) {
        if ((dirtyMask & 32) == 0) {
            return;
        }
        Token t = this.state.token;
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date(System.currentTimeMillis() + t.time * 1000L));
        this.values[0] = new String(LayoutUtil.formatDistance(t.distance));
        this.values[1] = new String(LayoutUtil.formatDuration(t.time));
        this.values[2] = new String(LayoutUtil.formatClock(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        this.values[3] = new String(LayoutUtil.formatInt(this.state.buffer.speed / 1000, true, (byte) 1));
    }

    public final void paint(Graphics g) {
        if (this.displayMode == 0 || this.values[0] == null) {
            return;
        }
        Font font = Config.textFont;
        int rows = this.labels.length;
        int h = rows * (font.height + 2) + 6;
        int top = this.displayMode == 1 ? 0 : this.screen.height - h;
        g.setColor(this.dark ? 0xF6F6F8 : 0x000000);
        g.fillRect(0, top, this.width, this.displayMode == 1 ? this.screen.height : h);
        g.setColor(this.dark ? 0x000000 : 0xFFFFFF);
        g.drawLine(0, top, this.width, top);
        for (int i = 0; i < rows; i++) {
            int y = top + 4 + i * (font.height + 2);
            font.drawText(this.labels[i].toCharArray(), g, 4, y, Graphics.TOP | Graphics.LEFT);
            font.drawText(this.values[i].toCharArray(), g, this.width - 4, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
