/*
 * Builds a menu screen whose nine action commands sit in a fixed array, with each slot's position
 * doubling as its menu item index. init creates the commands and updateButtons then rebuilds the
 * shown command list from screen state, protocol mode and flags. onButtonPressed maps a pressed
 * command back to its slot and forwards it, and paintContent draws a header band with the first
 * title that has lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RouteMenuScreen2 extends CommandScreen {

	private ActionCommand[] buttons;
	private ActionCommand exitButton;

	private boolean compactLabels = true;

	public RouteMenuScreen2(int id, BaseScreen parent) {
		super(id, parent, null);
		this.extraData = null;
	}

	public final void init() {
		// Content starts one label-font line plus 3 pixels down, leaving that band for the header.
		super.setContentArea(0, Config.labelFont.height + 3, ((CanvasBase) this).width, ((CanvasBase) this).height - (Config.labelFont.height + 3));

		buttons = new ActionCommand[9];
		buttons[0] = new ActionCommand((short) 398);
		buttons[1] = new ActionCommand((short) 428);
		buttons[3] = new ActionCommand((short) 402);
		buttons[2] = new ActionCommand((short) 470);
		buttons[4] = new ActionCommand((short) 368);
		buttons[5] = new ActionCommand((short) 369);
		buttons[6] = new ActionCommand((short) 421);
		buttons[7] = new ActionCommand((short) 424);
		buttons[8] = new ActionCommand((short) 422);

		// With full labels, slots 0 and 3 get longer label strings and slots 7 and 8 are replaced
		// by other commands.
		if (!this.compactLabels) {
			buttons[0].setLabel(StringTable.get(399));
			buttons[3].setLabel(StringTable.get(403));
			buttons[7] = new ActionCommand((short) 425);
			buttons[8] = new ActionCommand((short) 423);
		}
		// Slot 4 is dropped unless extras are both enabled and supported; the add loop skips null
		// slots.
		if (!Flags.extrasEnabled || !Flags.extrasSupported) {
			buttons[4] = null;
		}

		exitButton = new ActionCommand((short) 375, -1);
		updateButtons();
	}

	protected final void updateButtons() {
		clearCommands();
		// State 3 shows only command 7 and the exit command, and onButtonPressed handles that
		// state separately.
		if (state == 3) {
			addCommandId(7);
			addCommand(exitButton);
		} else {
			if (Protocol.extendedMode) {
				buttons[7].visible = false;
				buttons[8].visible = false;
				// In a non-zero layout mode slots 7 and 8 need a ready layout and a route; in mode
				// 0 only slot 7 can show.
				if (layout.getMode() != 0) {
					if (layout.isReady() && ((GameDisplay) display).clientState.hasRoute && (!Flags.limited || !Flags.restrictionEnabled || !Flags.restrictionActive)) {
						buttons[7].visible = true;
						buttons[8].visible = true;
					}
				} else if (layout.isReady() && (!Flags.limited || !Flags.restrictionEnabled || !Flags.restrictionActive)) {
					buttons[7].visible = true;
				}
			}

			buttons[3].visible = true;

			// When results exist, slot 6 shows with style 2 and slot 5 drops to style 0; otherwise
			// slot 5 takes style 2.
			if (this.results != null && this.results.length > 0) {
				buttons[6].visible = true;
				buttons[6].style = (byte) 2;
				buttons[5].style = (byte) 0;
			} else {
				buttons[6].visible = false;
				buttons[5].style = (byte) 2;
			}

			addCommandId(6);
			for (int i = 0; i < 9; i++) {
				if (buttons[i] != null) {
					addCommand(buttons[i]);
				}
			}
			addCommandId(11);
			addCommandId(0);
		}
	}

	public final void onButtonPressed(ActionCommand button) {
		if (state != 3) {
			int buttonIdx = -1;
			for (int i = 0; i < 9; i++) {
				if (button == buttons[i]) {
					buttonIdx = i;
					break;
				}
			}
			// A slot such as buttons[6] becomes onMenuItem(6); commands outside the array go to
			// the base handler.
			if (buttonIdx >= 0) {
				super.onMenuItem(buttonIdx);
			} else {
				super.onButtonPressed(button);
			}
		} else {
			int buttonId = getCommandId(button);
			if (buttonId == 7) {
				accept();
			} else if (button == exitButton) {
				close();
			}
		}
	}

	protected final void paintContent(Graphics g) {
		super.drawBackground(g);
		if (Flags.backgroundColor == -16777216) {
			g.setColor(Colors.headerDark);
		} else {
			g.setColor(Colors.header);
		}
		g.fillRect(0, 0, ((CanvasBase) this).width, headerHeight);
		g.setColor(Colors.title);
		int halfWidth = ((CanvasBase) this).width / 2;
		// first non-empty of the title labels is drawn centred at the top
		Menu focus = this.primaryTitle;
		if (focus.lineCount <= 0) {
			focus = secondaryTitle;
		}
		if (focus.lineCount <= 0) {
			focus = defaultTitle;
		}
		if (focus.hasText()) {
			// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so halfWidth is the text's centre
			// point.
			focus.paintLine(g, Config.labelFont, halfWidth, 0, 17);
		}
	}

	protected final void setActive(boolean active) {
		// Dismisses any open popup before passing the activation state on.
		super.showPopup((PopupMenu) null, 0);
		super.activate(active);
	}
}
