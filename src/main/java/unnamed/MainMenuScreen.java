/*
 * Builds the main menu as a list of icon rows plus soft-key commands, and passes row selections to
 * the owning ReconnectState. init creates up to seven rows, each stored at its own fixed id, and
 * some rows exist only when a flag or config value allows them. onResume clears the list and
 * refills it in an order chosen by Flags.mode. Command choices resolve to display calls, and
 * fitItemsToSpace switches the inbox icon to show unread mail.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends ScrollableItemList {

	/**
	 * This is the owner passed to the constructor, cast to ReconnectState. onItemFocused forwards
	 * every row action to it.
	 */
	private ReconnectState controller;

	/**
	 * The array is indexed by row id, 0 to 6. Slot 3 stays null unless the upgrade checks pass,
	 * and slot 5 stays null unless the inbox is enabled.
	 */
	private Row[] tabs;
	
	/**
	 * Slot 0 navigates and slot 1 switches view. Slot 2 is set only while busy, and slot 3 only
	 * when extras are enabled. onCommand finds a command's slot by reference.
	 */
	private ActionCommand[] buttons;
	
	public MainMenuScreen( int id, BaseScreen controller ) {
		super(id, Config.defaultFont, 2);
		this.controller = (ReconnectState) controller;
	}
	
	public final void init() {
		super.init();
		super.layoutViewport();

		this.tabs = new Row[7];
		Row tab;

		Image icon = ImageLoader.load("/i/general/plan_route.png", false);
		tab = new Row(this, 0);
		tab.setMargins(1, 0, 0, 0);
		tab.setIcon(icon, 485, 0);
		this.tabs[0] = tab;

		icon = ImageLoader.load("/i/general/my_location.png", true);
		tab = new Row(this, 1);
		tab.setMargins(1, 0, 0, 0);
		tab.setIcon(icon, 483, 0);
		this.tabs[1] = tab;
		
		icon = ImageLoader.load("/i/general/poi.png", true);
		tab = new Row(this, 2);
		tab.setMargins(1, 0, 0, 0);
		tab.setIcon(icon, 543, 0);
		this.tabs[2] = tab;
		
		icon = ImageLoader.load("/i/general/address_book.png", true);
		tab = new Row(this, 4);
		tab.setMargins(1, 0, 0, 0);
		tab.setIcon(icon, 486, 0);
		this.tabs[4] = tab;

		if (Flags.inboxEnabled) {
			icon = ImageLoader.load("/i/general/inbox.png", true);
			tab = new Row(this, 5);
			tab.setMargins(1, 0, 0, 0);
			tab.setIcon(icon, 525, 0);
			this.tabs[5] = tab;
		}

		// The upgrade row is built only in modes 3 and 4. Even then, config key 26 must be absent
		// or equal "true", ignoring case.
		if (Flags.mode == 4 || Flags.mode == 3) {
			if (!Config.has((short) 26) || (Config.has((short) 26) && Config.getString((short) 26).equalsIgnoreCase("true"))) {
				icon = ImageLoader.load("/i/general/upgrade.png", true);
				tab = new Row(this, 3);
				tab.setMargins(1, 0, 0, 0);
				tab.setIcon(icon, 539, 0);
				this.tabs[3] = tab;
			}
		}

		icon = ImageLoader.load("/i/general/preferences.png", true);
		tab = new Row(this, 6);
		tab.setMargins(1, 0, 0, 0);
		tab.setIcon(icon, 544, 0);
		this.tabs[6] = tab;

		// Commands are added in this order: the extra command if enabled, id 11, 593, 367, and
		// last either the busy command or id 0.
		this.buttons = new ActionCommand[4];

		if (Flags.extraEnabled) {
			this.buttons[3] = new ActionCommand((short) 389);
			this.addCommand(this.buttons[3]);
		}
		
		this.addCommandId(11);

		this.buttons[0] = new ActionCommand((short) 593);
		this.addCommand(this.buttons[0]);

		this.buttons[1] = new ActionCommand((short) 367);
		this.addCommand(this.buttons[1]);
		
		if (this.isBusy()) {
			this.buttons[2] = new ActionCommand((short) 410, 0, -97);
			this.addCommand(this.buttons[2]);
		} else {
			this.addCommandId(0);
		}
	}
	
	public final void onResume() {
		// In mode 4 the upgrade row gets flag 4 while there is no connection. The list is rebuilt
		// on each resume so the order follows the current mode. Modes 2 and 4 put the location row
		// first, and mode 4 adds the upgrade row just before preferences.
		resumed = true;
		
		if (Flags.mode == 4 && this.tabs[3] != null) {
			this.tabs[3].setFlag(4, !Protocol.connected);
		}
		
		clearItems();

		switch (Flags.mode) {
			case 3:
				appendItem(tabs[0]);
				appendItem(tabs[1]);
				appendItem(tabs[2]);
				appendItem(tabs[3]);
				appendItem(tabs[4]);
				appendItem(tabs[5]);
				appendItem(tabs[6]);
			case 1:
				// Rows are appended in id order, and null slots are skipped.
				for (int i = 0; i < 7; i++) {
					if (this.tabs[i] != null) {
						appendItem(tabs[i]);
					}
				}
				break;
			case 2:
				appendItem(tabs[1]);
				appendItem(tabs[2]);
				appendItem(tabs[0]);
				appendItem(tabs[4]);
				appendItem(tabs[5]);
				appendItem(tabs[6]);
				break;
			case 4:
				appendItem(tabs[1]);
				appendItem(tabs[2]);
				appendItem(tabs[0]);
				appendItem(tabs[4]);
				appendItem(tabs[5]);
				appendItem(tabs[3]);
				appendItem(tabs[6]);
				break;
		}
		
		fitItemsToSpace();
	}
	
	public final void onCommand( ActionCommand button ) {
		// The command is matched to its slot by reference. Slot 2, or any command not found in the
		// array, goes to the base handler.
		int index = -1;
		for (int i = 0; i < 4; i++) {
			if (button == this.buttons[i]) {
				index = i;
				break;
			}
		}
		switch (index) {
			case 0:
				display.navigate(100, 0);
				break;
			case 1:
				this.display.switchTo(1);
				break;
			case 3:
				if (Flags.extraEnabled) {
					((GameDisplay) display).openDialog(null);
				}
				break;
			default:
				super.onCommand(button);
		}
	}

	protected final void onItemFocused( ListItem item ) {
		// Row ids 0 to 5 each call one controller action. Id 6 shows screen 9 on the owner's
		// display, passing the owner along.
		switch (item.id) {
			case 0:
				this.controller.goSearch();
				break;
			case 1:
				this.controller.reconnect();
				break;
			case 2:
				this.controller.goPrompt();
				break;
			case 3:
				this.controller.showStatus();
				break;
			case 4:
				this.controller.goOnline();
				break;
			case 5:
				this.controller.goOffline();
				break;
			case 6:
				((GameDisplay) ((BaseScreen) this.controller).controller).showScreen(9, this.controller);
				break;
		}
	}

	public final void refresh() {
		fitItemsToSpace();
		refreshAll();
	}

	/**
	 * This only updates the inbox row icon: it uses the new-mail icon when InboxScreen reports
	 * unread mail and the plain one otherwise. The old icon stays if loading returns null. The
	 * inboxEnabled check guarantees that tabs[5] exists.
	 */
	private void fitItemsToSpace() {
		if (Flags.inboxEnabled) {
			Image icon;
			boolean hasMail = InboxScreen.hasUnread();
			if (hasMail) {
				icon = ImageLoader.load("/i/general/inbox_new.png", true);
			} else {
				icon = ImageLoader.load("/i/general/inbox.png", true);
			}
			if (icon != null) {
				this.tabs[5].setIcon(icon, true);
			}
		}
	}

	protected final void onBack() {
		this.display.back();
	}

	protected final void handleKey( int code, int game ) {
		super.handleKey(code, game);		
	}
	
}
