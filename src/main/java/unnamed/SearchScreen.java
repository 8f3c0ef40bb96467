/*
 * Shows the search form for a PoiListScreen: a category row, a status row, a query input and a
 * search row, kept in tabs. Picking a row or a command forwards to the controller, which holds the
 * query, category, location and status. fitItemsToSpace copies the controller's current icons and
 * texts into the rows, and the menu command is enabled only while the query input has focus.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchScreen extends ScrollableItemList {

	private PoiListScreen controller;
	
	Row[] tabs;
	private ActionCommand[] buttons;
	
	private MenuHandler menuHandler;
	
	public SearchScreen( int id, BaseScreen controller ) {
		super(id, StringTable.get(170), 2);
		this.controller = (PoiListScreen) controller;
		this.layoutMode = 0;
		this.stretch = 0;
	}
	
	public final void init() {
		super.init();
		super.layoutViewport();
		
		this.menuHandler = new MenuHandler(this);
		this.menuHandler.attach(this);
		
		// Each row's tabs index equals the number given to its constructor.
		this.tabs = new Row[4];
		Row tab;
		
		InputField input = new InputField(this, 2, 2);
		input.setMargins(1, 0, 0, 0);
		input.setLabel(StringTable.getText(212), 0);
		input.left += 7;
		this.tabs[2] = input;
		
		tab = new Row(this, 3);
		tab.setMargins(1, 0, 0, 0);
		tab.left = 7;
		tab.setTextId(382, 0, -1);
		// The search row takes two fifths of the width; 240 pixels give 96.
		tab.setSize(this.width * 2 / 5, -1);
		this.tabs[3] = tab;
		
		tab = new Row(this, 1);
		tab.setMargins(1, 0, 0, 0);
		tab.left = 7;
		this.tabs[1] = tab;
		
		tab = new Row(this, 0);
		tab.setMargins(1, 0, 0, 0);
		this.tabs[0] = tab;
		
		this.addItems(this.tabs);
		
		this.buttons = new ActionCommand[3];
		this.buttons[0] = new ActionCommand((short) 382, 9);

		this.buttons[1] = new ActionCommand((short) 418);

		this.addCommandId(6);
		
		// Only the first two command slots are filled, so null slots are skipped.
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i] != null) {
				this.addCommand(this.buttons[i]);
			}
		}

		this.addCommandId(9);
		this.addCommandId(8);
		this.addCommandId(11);

		this.addCommandId(0);
	}
	
	private void fitItemsToSpace() {
		Row tab;
		Image icon;
		tab = this.tabs[3];
		icon = ImageLoader.load("/i/general/search.png");
		tab.setIcon(icon, true);
		this.controller.openMap();
		ListItem state = this.tabs[1];
		icon = this.controller.getStatusIcon();
		String text = this.controller.getStatusText();
		state.setIcon(icon, true);
		state.setText(text);
		ListItem cat = this.tabs[0];
		PoiNode category = this.controller.getCategory();
		// With no category the icon is looked up with id -1.
		int categoryId = (category == null ? -1 : category.id);
		icon = ((GameDisplay) this.controller.controller).getResources().getIcon(categoryId, true);
		cat.setIcon(icon, true);
		cat.setText(PoiListScreen.describeCategory(this.controller.getCategory()));
		
		this.paintCursor();
	}
	
	protected final void refreshFocus() {
		super.refreshFocus();

		Row query = (Row) this.tabs[2];
		query.setText((String) null);
		// The query input is focused when there is no location and dialing is allowed, or when the
		// location kind is 12 or 16 and the network is up or dialing is allowed; otherwise the
		// status row is.
		boolean focusQuery = false;
		ListItem2 location = this.controller.getLocation();
		if (location == null) {
			if (Protocol.allowDial) {
				focusQuery = true;
			}
		} else if (location.kind == 12 || location.kind == 16) {
			if (((GameDisplay) this.controller.controller).hasNetwork(false)) {
				focusQuery = true;
			} else if (Protocol.allowDial) {
				focusQuery = true;
			}
		}

		this.selectItemById((focusQuery ? 2 : 1), false);
		
		this.buttons[1].enabled = true;
	}
	
	protected final void onHide() {
		// Leaving the screen turns the controller's multi mode off before the base hide runs.
		this.controller.multiMode = false;
		super.onHide();
	}
	
	protected final void onResume() {
		this.controller.openMap();
		fitItemsToSpace();
	}
	
	protected final void onCommand( ActionCommand button ) {
		if (button == this.buttons[0]) {
			this.controller.setQuery(((InputField) this.tabs[2]).text);
			this.controller.refreshLocation();
		} else if (button == this.buttons[1]) {
			MenuHandler.show(this.menuHandler);
		} else if (button == this.buttons[2]) {
			this.display.navigate(610, 0);
		} else {
			super.onCommand(button);
		}
	}
	
	protected final void onLayoutReady() {
		boolean middle = false;
		ListItem focusItem = super.getFocusItem();
		// Moving focus off the query input disables the menu command again.
		if (focusItem != null && focusItem.id == 2) {
			middle = true;
		}
		this.buttons[1].enabled = middle;
		super.onLayoutReady();
	}

	protected final void onItemFocused( ListItem item ) {
		// Category row opens the root POI category at offset 0 if one exists; status row sets
		// status 6 and retries; query input opens the menu; search row applies the query text and
		// refreshes the location.
		switch (item.id) {
			case 0:
				PoiListScreen controller = this.controller;
				PoiNode poi;
				if ((poi = PoiRepository.instance.getRoot()) != null) {
					controller.category = poi;
					controller.categoryOffset = 0;
					controller.controller.show(controller.searchLoader);
				}
				break;
			case 1:
				this.controller.status = 6;
				this.controller.retryPending();
				break;
			case 2:
				MenuHandler.show(this.menuHandler);
				break;
			case 3:
				this.controller.setQuery(((InputField) this.tabs[2]).text);
				this.controller.refreshLocation();
				break;
		}
	}
	
	public final void onDataChanged() {
		this.controller.openMap();
		PoiListScreen controller = this.controller;
		boolean statusDirty = false;
		// Only for a kind-12 location does a new filter level count: savedIndex 2 with level 3
		// becomes 3 and the status row is redrawn; otherwise nothing changes.
		if (controller.getLocation() != null && controller.getLocation().kind == 12) {
			if (controller.savedIndex != controller.filter.level) {
				controller.savedIndex = controller.filter.level;
				statusDirty = true;
			}
		}
		if (statusDirty) {
			Row tab = this.tabs[1];
			tab.setIcon(this.controller.getStatusIcon(), true);
			tab.setText(this.controller.getStatusText());
			this.paintCursor();
		}
	}

	protected final void refresh() {
		fitItemsToSpace();
		this.paintCursor();
	}
	
}
