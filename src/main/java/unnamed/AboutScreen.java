/*
 * Shows an about page: an icon centred at the top with a formatted text block laid out beneath it,
 * plus a close command that ends editing on the ListEditor passed in as controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends FormScreen {

	private Menu infoBuilder;

	private ActionCommand okButton;
	private ActionCommand cancelButton;

	private ActionCommand closeButton;
	
	private ListEditor host;
	
	public AboutScreen( int id, BaseScreen controller ) {
		super(id, null);
		this.host = (ListEditor) controller;
		this.infoBuilder = new Menu();
	}
	
	protected final void init() {
		super.init();
		this.closeButton = new ActionCommand((short) 408);
		this.addCommand(this.closeButton);
	}
	
	protected final void refreshFocus() {
		super.refreshFocus();
		// The text width leaves out the 18-pixel strip also left out when centring the icon, then
		// another 12; on a 240-pixel screen the text wraps at 210.
		int width = this.width - 18 - 12;
		char[] text = StringTable.formatChars(62, "<MIDLET_NAME>", Config.defaultFont);
		this.infoBuilder.setText(text);
		LayoutUtil.layout(this.infoBuilder, Config.textFont, 30, width);
	}

	protected final void paint( Graphics g ) {
		int topOffset = 0;

		if (super.beginPaint(g)) {
			int textOffset = 0;
			int textHeight = Config.textFont.lineHeight - 1;
			g.setColor(this.textColor);
			// When the icon loads, the text starts just below its height; without it the text
			// starts at the top.
			Image wm = ImageLoader.load("/i/polaris_icon.png");
			if (wm != null) {
				g.drawImage(wm, (this.width - 18 - wm.getWidth()) / 2, 0, 0);
				textOffset = wm.getHeight();
			}
			topOffset = super.drawMenu(this.infoBuilder, Config.textFont, 6, textOffset, textHeight);
		}

		// paintContent runs either way, with topOffset left at 0 when beginPaint returns false.
		super.paintContent(g, topOffset);
	}
	
	protected final void onCommand( ActionCommand button ) {
		if (button == this.okButton) {
			this.host.setEditing(true);
		} else if (button == this.cancelButton || button == this.closeButton) {
			this.host.setEditing(false);
		}
	}
	
}
