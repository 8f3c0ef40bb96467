/*
 * Lets the user choose between the first two entries of the owning Tuning screen. It draws each
 * entry's name as a text block, highlights the selected one and shows the selected entry's group
 * image, or placeholder text, below them. Up and down (when the key code argument is 2) move the
 * choice between 0 and 1, re-run the layout and repaint. Command 2 passes the choice to
 * tuning.select, and back calls tuning.cancel. An image is taken from an entry's parent group only
 * once that group reports ready; refresh picks up images that became ready later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends CanvasBase {
    
    private Tuning tuning;
    private byte selectedIndex;
    private Image[] images;
    private int scrollOffset;
    private int iconY;
    private String[] titles;
    private Menu[] menus;
    private Font font;
    private char[] placeholderText;
    // Left, top, right and bottom of each drawn entry
    private int[][] itemBounds;

    /**
     * basescreen must be a Tuning, or the cast throws ClassCastException.
     */
    public ItemListScreen(int i, BaseScreen basescreen) {
        super(i, StringTable.get(196));
        font = Config.font;
        itemBounds = new int[2][4];
        tuning = (Tuning)basescreen;
    }

    protected final void init() {
        super.init();
        placeholderText = StringTable.getChars(139);
        scrollOffset = 0;
        // The image area starts below the entries. For example, top 20 and lineHeight 14 give 20 +
        // 24 + 42 + 2 = 88. Tuning is told the width and the remaining height.
        iconY = top + 16 + 8 + 3 * font.lineHeight + 2;
        tuning.viewWidth = width;
        tuning.viewHeight = height - iconY;
        addCommandId(5);
        addCommandId(12);
        header = null;
    }

    /**
     * Selection returns to the first entry. tuning.entries must hold at least two entries. Images
     * are loaded only when the first one is not yet available.
     */
    protected final void refreshFocus() {
        super.refreshFocus();
        selectedIndex = 0;
        titles = new String[2];
        menus = new Menu[2];
        images = new Image[2];
        for(int i = 0; i < titles.length; i++)
            menus[i] = new Menu();

        PoiEntry entries[] = tuning.entries;
        for(int k = 0; k < 2; k++) {
            titles[k] = entries[k].name;
            PoiGroup source;
            if((source = entries[k].parent) != null && source.ready)
                images[k] = source.getImage();
        }

        refreshItems();
        if(images[0] == null)
            tuning.loadImages();
    }

    /**
     * The per-display arrays are released here and recreated by refreshFocus.
     */
    protected final void onHide() {
        super.onHide();
        titles = null;
        menus = null;
        images = null;
    }

    /**
     * The selected entry is laid out with style 2 and the others with style 1, so the layout is
     * re-run whenever the selection moves.
     */
    private void refreshItems() {
        int maxWidth = width - 16;
        for(int k = 0; k < titles.length; k++) {
            int style = selectedIndex != k ? 1 : 2;
            menus[k].setContent(titles[k]);
            LayoutUtil.layout(menus[k], font, style, maxWidth);
        }

    }

    protected final void onCommand(ActionCommand menuitem) {
    }

    protected final void handleCommand(int i) {
        if(i == 2)
            tuning.select(selectedIndex);
    }

    /**
     * The selection is kept within 0 and 1; keys at either end are ignored.
     */
    protected final void handleUpKey(int i) {
        if(i == 2 && selectedIndex > 0) {
            selectedIndex--;
            refreshItems();
            repaint();
        }
    }

    protected final void handleDownKey(int i) {
        if(i == 2 && selectedIndex < 1) {
            selectedIndex++;
            refreshItems();
            repaint();
        }
    }

    protected final void onBack() {
        tuning.cancel();
        super.onBack();
    }

    protected final void refresh() {
        PoiEntry entries[] = tuning.entries;
        for(int i = 0; i < 2; i++) {
            PoiGroup source;
            if((source = entries[i].parent) != null && source.ready)
                images[i] = source.getImage();
        }

        repaint();
    }

    // Draws one entry starting at y, records its bounds and returns the y below it
    private int paintItem(Graphics g, Menu menu, boolean selected, int y, int index) {
        if(menu.begin()) {
            // The highlight box starts 4 pixels down and is two lines plus 8 pixels tall. Its
            // bounds are recorded from the box itself.
            if(selected) {
                y += 4;
                g.setColor(Flags.highlightColor);
                g.fillRect(4, y, width - 8, 2 * font.lineHeight + 8);
                itemBounds[index][0] = 4;
                itemBounds[index][1] = y;
                itemBounds[index][2] = width - 8 + 4;
                itemBounds[index][3] = y + 2 * font.lineHeight + 8;
            }
            // 20 and 24 are the Graphics LEFT|TOP and RIGHT|TOP anchors, so the text is aligned to
            // x at 8 from the left or 8 from the right edge.
            int anchor = Config.leftToRight ? 20 : 24;
            g.setColor(selected ? Flags.selectedTextColor : Flags.textColor);
            int lineHeight = font.lineHeight;
            int x = Config.leftToRight ? 8 : width - 4 - 4;
            y += 4;
            if(!selected) {
                itemBounds[index][0] = 4;
                itemBounds[index][1] = y - 4;
                itemBounds[index][2] = width - 8 + 4;
            }
            short lines = menu.lineCount;
            while(menu.hasNextLine()) {
                menu.paintLine(g, font, x, y, anchor);
                y += lineHeight;
            }
            y += 4;
            // Pads the block to two lines when selected and one line otherwise. For example, a
            // selected one-line entry gets one extra lineHeight, so its text fills the highlight
            // box. An unselected one-line entry with lineHeight 14 takes 4 + 14 + 4 = 22 pixels.
            y += ((selected ? 2 : 1) - lines) * lineHeight;
            if(selected)
                y += 4;
            else
                itemBounds[index][3] = y;
        }
        return y;
    }

    protected final void paint(Graphics g) {
        super.drawBackground(g);
        g.setColor(Flags.backgroundColor);
        // With that frame colour the background fill starts at 0 rather than at top.
        if(Flags.frameColor == 0xff000000)
            g.fillRect(0, 0, width, height - top);
        else
            g.fillRect(0, top, width, height - top);
        int y = top;
        for(int i1 = 0; i1 < menus.length; i1++) {
            Menu menu = menus[i1];
            y = paintItem(g, menu, selectedIndex == i1, y, i1);
            // Each entry is followed by a 1-pixel separator; only the last separator runs to the
            // full width.
            int lineEnd = i1 != menus.length - 1 ? width - 4 : width;
            g.setColor(0);
            g.drawLine(4, y, lineEnd, y);
            y++;
        }

        // The image for the selected entry is drawn top-left at iconY. Without one, the
        // placeholder text is centred in the image area unless Tuning hides it.
        if(images[selectedIndex] != null)
            g.drawImage(images[selectedIndex], 0, iconY, 20);
        else
        if(!tuning.placeholderHidden) {
            g.setColor(9410199);
            int centerX = width / 2;
            int centerY = iconY + tuning.viewHeight / 2;
            Config.font.drawText(placeholderText, g, centerX, centerY, 65);
        }
    }
}
