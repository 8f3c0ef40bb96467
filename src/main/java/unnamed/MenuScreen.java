/*
 * Shows the content model's menu text centred inside a framed white panel below the title. The
 * panel geometry is computed in init and again in relayout. onResume, refresh and relayout reload
 * the menu from the content model. paintContent lays out the menu while it has no lines, then
 * draws it line by line until the menu signals the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen showing the content model's menu inside a bordered panel.
 */
public final class MenuScreen extends CanvasBase {
    
    private int panelX;
    private int panelBottom;
    private int panelWidth;

    private Menu menu;
    private ActionCommand closeCommand;
    private AppMidlet contentModel;
    
    public MenuScreen(int viewWidth, BaseScreen content) {
        super(viewWidth, Config.appName);
        this.contentModel = (AppMidlet) content;
        this.menu = new Menu();
        // Passed to showPanel only when the content model's hasClose is set.
        this.closeCommand = new ActionCommand((short) 410, 1);
    }
    
    public final void init() {
        super.init();

        // The horizontal margin is 6 percent of the width plus 8: width 240 gives 14 + 8 = 22, so
        // the panel is 196 wide.
        int panelMargin = 6 * super.width / 100;
        panelMargin += 8;
        this.panelX = panelMargin;
        this.panelWidth = super.width - panelMargin - panelMargin;
        // The panel bottom ends up 39 pixels above the canvas bottom.
        this.panelBottom = super.height - 8;
        this.panelBottom -= 31;
    }
    
    protected final void relayout(int newWidth, int newHeight) {
        // A showing screen is hidden during the size change and its panel is shown again with the
        // new geometry; a hidden screen is only measured again.
        boolean isActive = false;
        if (this.isShowing()) {
            isActive = true;
            this.setShowing(false);
        }
        
        super.relayout(newWidth, newHeight);
        
        int panelMargin = 6 * super.width / 100;
        panelMargin += 8;
        this.panelX = panelMargin;
        this.panelWidth = super.width - panelMargin - panelMargin;
        this.panelBottom = super.height - 8;
        this.panelBottom -= 31;
        
        if (isActive) {
            this.menu.setContent(this.contentModel.getModel());
            super.showPanel(this.contentModel.getTitleText(), this.panelX, this.panelBottom, this.panelWidth, this.contentModel.hasClose ? this.closeCommand : null, this.contentModel.getFooter());
        }
    }
    
    public final void onResume() {
        this.menu.setContent(this.contentModel.getModel());
        this.showPanel(this.contentModel.getTitleText(), this.panelX, this.panelBottom, this.panelWidth, this.contentModel.hasClose ? this.closeCommand : null, this.contentModel.getFooter());
    }
    
    public final void onCommand(ActionCommand command) {
        if (command == this.closeCommand) {
            // Close only unpauses the display; every other command goes to the base handler.
            this.display.setPaused(false);
        } else {
            super.onCommand(command);
        }
    }
    
    public final void refresh() {
        this.menu.setContent(this.contentModel.getModel());
        this.repaint();
    }
    
    protected final void paintContent(Graphics graphics) {
        this.drawBackground(graphics);
        int contentTop = 8 + this.titleHeight;
        graphics.setColor(0xFFFFFF);
        int panelRight = super.width - 6;
        int panelBottom = super.height - 8;
        graphics.fillRect(6, contentTop, panelRight - 6, panelBottom - contentTop);
        graphics.setColor(0x2B3B41);
        graphics.drawRect(6, contentTop, panelRight - 6 - 1, panelBottom - contentTop - 1);
        Font itemFont = Config.mediumFont;
        graphics.setColor(0x2B3B41);
        contentTop += 4;
        int listRight = super.width - 10;
        int listBottom = this.panelBottom - 4 - 4;
        int fontHeight = itemFont.lineHeight;
        // Number of lines that fit, counting each line as the font height plus 2 pixels; layout
        // runs only while the menu has no lines.
        int maxItems = (listBottom + 1 - contentTop - 2) / (fontHeight + 2);
        if (this.menu.lineCount == 0) {
            LayoutUtil.layout(this.menu, itemFont, maxItems, listRight - 10);
        }
        int scrollOffset = 0;
        // When the text fills exactly maxItems lines, it is pushed down by half a line.
        if (maxItems == this.menu.lineCount) {
            scrollOffset = fontHeight / 2;
        }
        if (this.menu.hasText()) {
            int textX = super.width / 2;
            int textY = scrollOffset + contentTop;
            // Centres the block vertically: listBottom 200, contentTop 40 and 5 lines of 16 give
            // (200 - 40 - 80) / 2 = 40 extra.
            textY += (listBottom - contentTop - this.menu.lineCount * fontHeight) / 2;
            int wrapResult;
            // paintLine returning a positive value advances a full line, zero advances half a
            // line, and a negative value ends the loop.
            do {
                wrapResult = this.menu.paintLine(graphics, itemFont, textX, textY, Graphics.HCENTER | Graphics.TOP);
                if (wrapResult > 0) {
                    textY += fontHeight;
                } else {
                    textY += fontHeight >> 1;
                }
            } while (wrapResult >= 0);
        }
    }
}
