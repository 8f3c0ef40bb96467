/*
 * Shows the map during guidance. init sets up a header band two text lines tall and a RouteCanvas
 * for the area below it, and it must run before onLayout or paint, which use both. On each new
 * position, onLayout reads the status and route update while holding gpsInfo, then gives the
 * guide's route and hints to the map and starts its frame at the current token. paint draws the
 * header, then the map's pixels, the street labels and the settings panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map during guidance (view 400): under the instruction's header, the roads around the
 * position, the route on top with the next manoeuvre highlighted, the position's arrow and the
 * street names, turned the way the position goes.
 */
public final class MapView extends NavigationScreen2 {
    private RouteCanvas map;
    private int top;

    public MapView(int id, BaseScreen screen) {
        super(id, screen);
    }

    public final void init() {
        super.init();
        this.rowHeight = 1;
        // The header holds the direction line and the distance text, which paint draws one font
        // height plus 2 down, with a few pixels to spare.
        this.top = this.font.height * 2 + 4;
        this.layout = new Viewport(0, this.top, this.width - 1, this.height - 1, 2);
        this.areaWidth = this.width;
        this.panelHeight = this.height - 1;
        this.iconX = 3;
        this.scrollBase = this.width - 6;
        this.scrollOffset = this.scrollBase;
        this.markerOffset = this.width - 6;
        this.trackX = this.width / 2;
        this.trackY = this.height - this.font.height - 2;
        // The buffer covers only the area under the header; paint copies it with a scanlength of
        // the view's width, so both widths must match.
        this.map = new RouteCanvas(this.width, this.height - this.top);
        this.map.reset();
        this.map.settings = ((GameDisplay) this.display).settings;
        this.map.computeLimits(false, this.width);
        this.displaySettings = new DisplaySettingsPanel(this.navState, this, this.width);
        super.initLayout();
    }

    public final void refreshFocus() {
        super.refreshFocus();
        clearCommands();
        createButtons();
        // the map itself, and the overlay switch, which this view has not
        removeCommand(this.buttons[10]);
        removeCommand(this.buttons[8]);
    }

    /** A new position: the texts, then the map's frame. */
    protected final void onLayout() {
        synchronized (this.gpsInfo) {
            this.state = this.app.getStatus();
            updateRoute(this.gpsInfo.dirtyMask);
        }
        RetryTask guide = this.app.retryTask;
        Token at = this.navState.token;
        // With no route or a token not of type 1, the map keeps the frame from the last position.
        if (guide == null || guide.route == null || at.type != 1) {
            return;
        }
        this.map.source = guide.route;
        this.map.applyHints(guide.hints());
        this.map.begin(at, null, false, false);
    }

    protected final void onUpdate(int flags) {
        // Bit 32 of the flags means the distance changed; other updates leave line1 as it is.
        if ((flags & 32) != 0) {
            this.line1 = LayoutUtil.wrap(LayoutUtil.formatDistance(this.gpsInfo.getLineHeight()));
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(this.headerColor);
        g.fillRect(0, 0, this.width, this.top);
        drawDirection(g, this.textColor);
        if (this.line1 != null) {
            g.setColor(this.textColor);
            this.font.drawText(this.line1, g, this.width / 2, this.font.height + 2, Graphics.TOP | Graphics.HCENTER);
        }
        // Row r of the map's buffer starts at pixels[r * width] and lands at y = top + r.
        g.drawRGB(this.map.renderer.pixels, 0, this.width, 0, this.top, this.width, this.height - this.top, false);
        Planner labels = this.map.planner;
        g.setColor(0x202020);
        for (int i = 0; i < labels.placed(); i++) {
            if (labels.texts[i] != null) {
                // Label positions are relative to the map area, so top is added; with the bottom
                // anchor the text sits just above its point.
                Config.smallFont.drawText(labels.texts[i].toCharArray(), g, labels.screenX[i], this.top + labels.screenY[i],
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (this.displaySettings != null) {
            this.displaySettings.paint(g);
        }
    }

    protected final void handleUpKey(int type) {
        // MainCanvas sends type 2 on a key's release, so the panel opens once per press.
        if (type == 2) {
            this.displaySettings.show();
        }
    }

    protected final void handleDownKey(int type) {
        // The panel is hidden only when its displayMode is 2.
        if (type == 2 && this.displaySettings.displayMode == 2) {
            this.displaySettings.hide();
            repaint();
        }
    }
}
