/*
 * Shows the entry picked in the owner's list of recent places. refreshFocus takes the title from
 * that entry's label, and paint wraps the place's text and coordinates to the view's width in the
 * program font. The area below the wrapped lines is left to paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The details of the recent place picked in its list (view 505): its name, its address and where
 * it is.
 */
public final class EntryDetailScreen extends FormScreen {
    private final RecentScreen owner;

    public EntryDetailScreen(int id, BaseScreen owner) {
        super(id, null);
        this.owner = (RecentScreen) owner;
    }

    protected final void init() {
        super.init();
        addCommandId(6);
    }

    protected final void refreshFocus() {
        super.refreshFocus();
        this.title = ((RecentEntry) this.owner.selectedEntry).label;
    }

    protected final void paint(Graphics graphics) {
        int y = 6;
        // When beginPaint returns false, y stays at its top margin of 6, so the content still
        // starts one font line lower.
        if (super.beginPaint(graphics)) {
            ListItem2 place = (ListItem2) ((RecentEntry) this.owner.selectedEntry).payload;
            graphics.setColor(this.textColor);
            Menu lines = LayoutUtil.createMenu(place.getDisplayText(true) + "\n"
                    + Protocol.formatCoordinates(place.sortIndex, place.minPriority), Config.font, Integer.MAX_VALUE, this.width - 18 - 12 - 2);
            y = this.drawMenu(lines, Config.font, 6, 6, Config.font.height);
        }
        this.paintContent(graphics, y + Config.font.height);
    }
}
