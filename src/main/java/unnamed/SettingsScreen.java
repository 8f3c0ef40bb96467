/*
 * Settings list of two rows: row 0 mirrors the owner's preference mode and row 1 is an icon row
 * whose focus triggers owner.apply.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SettingsScreen extends ScrollableItemList {
	private Row[] items;
	private RouteState owner;

	public SettingsScreen(int id, BaseScreen parent) {
		super(id, StringTable.get(426), 1);
		// The parent must be a RouteState, since it is cast here.
		this.owner = (RouteState) parent;
	}

	public final void init() {
		super.init();
		super.layoutViewport();
		addCommandId(6);

		items = new Row[2];

		items[0] = new Row(this, 0);
		items[0].setValue((byte) 127);
		items[0].setFlag(16, true);
		items[0].setFlag(15, true);
		items[0].setFlag(21, true);
		appendItem(items[0]);

		items[1] = new Row(this, 1);
		items[1].setMargins(1, 4, 4, 0);
		items[1].setIconSize(-1, -1);
		items[1].setIcon((Image) null, 426, 0);
		appendItem(items[1]);
	}

	/**
	 * Copies owner.preferences.mode into row 0, then focuses row 0 or row 1 depending on
	 * Config.focusFirstItem.
	 */
	public final void refreshFocus() {
		super.refreshFocus();
		items[0].setValue(owner.preferences.mode);
		if (Config.focusFirstItem) {
			selectItemById(items[0].id, false);
		} else {
			selectItemById(items[1].id, false);
		}
		paintCursor();
	}

	protected final void onItemFocused(ListItem item) {
		switch (item.id) {
			case 1:
				owner.apply();
				break;
			default:
				break;
		}
	}
}
