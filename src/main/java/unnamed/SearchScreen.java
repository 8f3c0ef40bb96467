package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Search form with four rows. Each row sits in the slot equal to its id: 0 category, 1 status, 2
 * query input, 3 search.
 */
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
		
		this.tabs = new Row[4];
		Row tab;
		
		InputField input = new InputField(this, 2, 2);
		input.setMargins(1, 0, 0, 0);
		input.setText(StringTable.getText(212), 0);
		input.offsetX += 7;
		this.tabs[2] = input;
		
		tab = new Row(this, 3);
		tab.setMargins(1, 0, 0, 0);
		tab.offsetX = 7;
		tab.index++;
		tab.setRegion(382, 0, -1);
		// The search row takes two fifths of the width, e.g. 240 gives 96.
		tab.setSize(this.width * 2 / 5, -1);
		this.tabs[3] = tab;
		
		tab = new Row(this, 1);
		tab.setMargins(1, 0, 0, 0);
		tab.offsetX = 7;
		this.tabs[1] = tab;
		
		tab = new Row(this, 0);
		tab.setMargins(1, 0, 0, 0);
		this.tabs[0] = tab;
		
		// Rows are added in array order 0 to 3, whatever order they were built in.
		this.addItems(this.tabs);
		
		// Slot 2 is left null here, and the loop below skips null slots.
		this.buttons = new ActionCommand[3];
		this.buttons[0] = new ActionCommand((short) 382, 9);

		this.buttons[1] = new ActionCommand((short) 418);

		this.addCommandId(6);
		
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
		PoiCategory category = this.controller.getCategory();
		// -1 stands for no category when the icon set is asked for an icon.
		int categoryId = (category == null ? -1 : category.id);
		icon = this.controller.controller.getIconSet().getIcon(categoryId, true);
		cat.setIcon(icon, true);
		cat.setText(PoiListScreen.describeCategory(this.controller.getCategory()));
		
		this.paintCursor();
	}
	
	public final void onShow() {
		super.onShow();

		Row query = (Row) this.tabs[2];
		query.setText((String) null);
		// The query field (id 2) gets focus when there is no location and dialing is allowed, or
		// when the location is kind 12 or 16 and either the pending check passes or dialing is
		// allowed. Otherwise the status row (id 1) gets focus.
		boolean focusQuery = false;
		ListItem2 location = this.controller.getLocation();
		if (location == null) {
			if (Protocol.allowDial) {
				focusQuery = true;
			}
		} else if (location.kind == 12 || location.kind == 16) {
			if (((GameDisplay) this.controller.controller).checkPending(false)) {
				focusQuery = true;
			} else if (Protocol.allowDial) {
				focusQuery = true;
			}
		}

		this.selectItemById((focusQuery ? 2 : 1), false);
		
		// Enabled on show. onLayoutReady then keeps it enabled only while the focused item has
		// action 2.
		this.buttons[1].enabled = true;
	}
	
	public final void onHide() {
		// multiMode is cleared before the superclass hides the screen.
		this.controller.multiMode = false;
		super.onHide();
	}
	
	protected final void onResume() {
		this.controller.openMap();
		fitItemsToSpace();
	}
	
	public final void onButtonClick( ActionCommand button ) {
		if (button == this.buttons[0]) {
			this.controller.setQuery(((InputField) this.tabs[2]).text);
			this.controller.refreshLocation();
		} else if (button == this.buttons[1]) {
			MenuHandler.show(this.menuHandler);
		} else if (button == this.buttons[2]) {
			this.display.navigate(610, 0);
		} else {
			super.onButtonClick(button);
		}
	}
	
	public final void onLayoutReady() {
		boolean middle = false;
		ListItem focusItem = super.getFocusItem();
		if (focusItem != null && focusItem.action == 2) {
			middle = true;
		}
		this.buttons[1].enabled = middle;
		super.finishLayout();
	}

	protected final void onItemFocused( ListItem item ) {
		switch (item.action) {
			case 0:
				PoiListScreen controller = this.controller;
				PoiCategory poi;
				// Nothing happens when there is no root category. pageOffset goes back to 0 so
				// loading starts on the first page.
				if ((poi = Session.get().getLocator().getRootCategory()) != null) {
					controller.category = poi;
					controller.pageOffset = 0;
					controller.controller.showLoader(controller.searchLoader);
				}
				break;
			case 1:
				// Status 6 is set before retryPending runs.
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
		// The status row is only repainted for a kind 12 location whose filter selection changed.
		// lastSelectedIndex holds the last selection seen.
		if (controller.getLocation() != null && controller.getLocation().kind == 12) {
			if (controller.lastSelectedIndex != controller.filter.selectedIndex) {
				controller.lastSelectedIndex = controller.filter.selectedIndex;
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

	public final void refresh() {
		fitItemsToSpace();
		this.paintCursor();
	}
	
}
