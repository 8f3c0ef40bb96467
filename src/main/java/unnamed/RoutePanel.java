package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Behind the manoeuvre's picture: a bar that fills as the manoeuvre comes nearer, from 300 metres.
 */
public final class RoutePanel {
    private static final int RANGE = 300;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final ComponentState state;

    public RoutePanel(int x, int y, int width, int height, ComponentState state) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.state = state;
    }

    public final void paint(Graphics g) {
        // the field, not the getter, which would take the new distance from the screen
        int d = this.state.lineHeight;
        if (d < 0 || d > RANGE) {
            return;
        }
        int bar = this.width / 12;
        int filled = (this.height - 4) * (RANGE - d) / RANGE;
        g.setColor(0xFFFFFF);
        g.drawRect(this.x + this.width - bar - 3, this.y + 2, bar, this.height - 5);
        g.fillRect(this.x + this.width - bar - 3, this.y + this.height - 3 - filled, bar, filled);
    }
}
