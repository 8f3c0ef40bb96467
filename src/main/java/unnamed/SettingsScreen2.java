/*
 * Form screen under a ReconnectState parent that paints config text 24 wrapped to the screen
 * width. It adds a command built from string 477 and the command id 6. Any command it receives
 * sends config text 25 with string 4 through the midlet's request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Screen showing a wrapped text with a single action
public final class SettingsScreen2 extends FormScreen {
    private ReconnectState owner;
    private String caption;
    private ActionCommand footerItem;

    public SettingsScreen2(int id, BaseScreen parent) {
        super(id, StringTable.get(207));
        this.owner = (ReconnectState)parent;
    }

    protected final void init() {
        super.init();
        this.caption = Config.getString((short)24);
        this.addCommandId(6);
        this.footerItem = new ActionCommand(StringTable.get(477));
        this.addCommand(this.footerItem);
    }

    protected final void onCommand(ActionCommand command) {
        String text = Config.getString((short)25);
        ((GameDisplay) this.owner.controller).midlet.request(text, StringTable.get(4));
    }

    protected final void paint(Graphics graphics) {
        int y = 6;
        if (super.beginPaint(graphics)) {
            graphics.setColor(textColor);
            // Margins total 32 pixels, so a width of 240 wraps at 208.
            int wrapWidth = this.width - 18 - 12 - 2;
            Menu lines = LayoutUtil.createMenu(this.caption, Config.font, Integer.MAX_VALUE, wrapWidth);
            // y becomes the height drawMenu reached; when beginPaint fails it stays 6, and the
            // content starts one font height below.
            y = this.drawMenu(lines, Config.font, 6, 6, Config.font.height);
        }

        this.paintContent(graphics, y + Config.font.height);
    }
}
