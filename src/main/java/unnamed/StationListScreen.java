/*
 * Lists the stored address books and runs commands on the focused one, sharing its state with the
 * AddressBookScreen passed in. refresh copies names and icons from AddressBookStore into that
 * screen, clamps its selection and enables commands by count and editability. onCommand maps a
 * command to its slot in items by identity, so slot positions must stay in step with the switch.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StationListScreen extends ScrollableItemList {
  private AddressBookScreen settings;
  /**
   * Slot order is fixed: 0 choose, 1 navigate, 2 show, 3 share, 4 add, 5 edit, 6 remove; null
   * slots are skipped everywhere.
   */
  private ActionCommand[] items;

  public StationListScreen(int id, BaseScreen screen) {
    super(id, StringTable.get(168), 1, false);
    this.settings = (AddressBookScreen) screen;
  }

  public final void init() {
    super.init();
    super.layoutViewport();
    super.setTitleId(300);
    short[] commandIds = {470, 388, 371, 368, 379, 380, 381, 593};
    // Slot i is built from commandIds[i].
    items = new ActionCommand[7];
    for (int i = 0; i < items.length; i++) {
      items[i] = new ActionCommand(commandIds[i]);
    }
    if (!Flags.extrasEnabled || !Flags.extrasSupported) {
      // Sharing exists only when extras are both enabled and supported; otherwise slot 3 stays
      // null.
      items[3] = null;
    } else {
      items[3].style = 1;
    }
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        if (i == 0) {
          addCommand(items[i]);
        } else if (i == 4) {
          addCommand(items[i]);
        } else {
          addCommand(items[i]);
        }
      }
    }
    addCommandId(11);
    addCommandId(0);
    addCommandId(6);
  }

  protected final void onResume() {
    super.onResume();
    // Stores the focused entry's index, or -1 when nothing has focus.
    this.settings.focusIndex = getFocusId();
    if (settings.getMode() == 4) {
      this.setTitleId(300);
    } else {
      this.setTitleId(301);
    }
  }

  protected final void refresh() {
    super.clearItems();
    AddressBookScreen s = this.settings;
    ProfileRecord[] records = AddressBookStore.getBooks();
    s.count = records.length;
    // The arrays are reallocated only when the count changes; otherwise they are overwritten in
    // place.
    if ((s.names == null) || (s.names.length != s.count)) {
      s.names = new String[s.count];
      s.icons = new Image[s.count];
    }
    for (int i = 0; i < s.count; i++) {
      String nameStr = records[i].toString();
      // An empty name falls back to string 237.
      s.names[i] = (nameStr.length() > 0) ? nameStr : StringTable.get(237);
      s.icons[i] = records[i].data.getIcon(true);
    }
    // Clamps the selection into range: count 3 with index 5 gives 2; count 0 gives -1, so no book
    // is fetched.
    if (s.selectedIndex < 0) {
      s.selectedIndex = 0;
    } else if (s.selectedIndex >= s.count) {
      s.selectedIndex = (s.count - 1);
    }
    if (s.selectedIndex >= 0) {
      s.selected = AddressBookStore.getBook(s.selectedIndex);
    }
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        // Every command is disabled while the list is empty.
        this.items[i].enabled = (this.settings.count > 0);
      }
    }
    this.items[4].enabled = true;
    // Adding depends only on editability, even with no books.
    this.items[4].enabled = this.settings.editable;
    if (this.settings.count > 0) {
      this.items[6].enabled = this.settings.editable;
      this.items[5].enabled = this.settings.editable;
    }
    // With no books the list stays empty after clearItems.
    if (this.settings.count <= 0) {
      return;
    }
    ListItem[] listItems = new ListItem[this.settings.count];
    for (int i = 0; i < this.settings.count; i++) {
      String title = this.settings.names[i];
      Image icon = this.settings.icons[i];
      listItems[i] = new ListItem(this, i, icon, title, 3);
    }
    super.addItems(listItems);
  }

  protected final void releaseCursor() {
    clearItems();
  }

  protected final void onCommand(ActionCommand cmd) {
    int focusId = this.getFocusId();
    int cmdIndex = -1;
    // Commands are matched by reference; a command with no slot goes to the default branch.
    for (int i = 0; i < items.length; i++) {
      if (cmd == items[i]) {
        cmdIndex = i;
        break;
      }
    }
    switch (cmdIndex) {
      case 0:
        this.settings.chooseEntry(focusId);
        break;
        
      case 1: {
        AddressBookScreen s = this.settings;
        int index = focusId;
        // Navigation needs a focused item; the show command fetches the focused index without this
        // check.
        if (index >= 0) {
          s.selected = AddressBookStore.getBook(index);
          s.selectedIndex = index;
          ListItem2 info = s.selected.data;
          ((GameDisplay) s.controller).navigateTo(info);
        }
        break;
      }
        
      case 2: {
        AddressBookScreen s = this.settings;
        int index = focusId;
        s.selected = AddressBookStore.getBook(index);
        s.selectedIndex = index;
        ListItem2 info = s.selected.data;
        s.controller.showEntry(info, s.selected.name, info.getIcon(true), s.selected.email, s.selected.token, s);
        break;
      }
        
      case 3: {
        AddressBookScreen s = this.settings;
        int index = focusId;
        // Without focus, sharing falls back to the stored selectedIndex.
        if (index >= 0) {
          s.selectedIndex = index;
        }
        ProfileRecord record = AddressBookStore.getBook(s.selectedIndex);
        s.controller.shareEntry(record.name, record.email, record.data);
        break;
      }
        
      case 4: {
        AddressBookScreen s = this.settings;
        // Adding is ignored when the book list is full; addPending is set before the editor opens.
        if (!s.isFull()) {
          s.addPending = true;
          ((GameDisplay) s.controller).openEditor(s);
        }
        break;
      }
        
      case 5:
        this.settings.editEntry(focusId);
        break;
        
      case 6:
        this.settings.removeEntry(focusId);
        break;
        
      default:
        super.onCommand(cmd);
    }
  }

  protected final void onItemFocused(ListItem item) {
    // In mode 4 a focused item is chosen directly; in other modes it is selected and then shown or
    // handed to the picker.
    if (this.settings.getMode() == 4) {
      this.settings.chooseEntry(item.index);
    } else {
      AddressBookScreen s = this.settings;
      short index = item.index;
      s.selected = AddressBookStore.getBook(index);
      s.selectedIndex = index;
      ListItem2 info = s.selected.data;
      // an active picker takes the entry instead of the controller
      if ((s.picker != null) && (s.picker.getStatus() != 1)) {
        s.picker.onLocationSet(info);
        return;
      }
      s.controller.showEntry(info, s.selected.name, info.getIcon(true), s.selected.email, s.selected.token, s);
    }
  }

  protected final int getFocusId() {
    ListItem focus = getFocusItem();
    // -1 when nothing has focus.
    return (focus == null) ? -1 : focus.index;
  }
}
