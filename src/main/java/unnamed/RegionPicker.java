/*
 * Lists regions from the owning menu's names and images, lets the user pick one, and narrows the
 * list by a typed letter. Items are rebuilt only when the menu's selected index or name array has
 * changed since the last build; otherwise the existing rows are just re-enabled. Picking a normal
 * row writes menu.selectedIndex, passes the name to NearbyScreen and leaves. Picking a group row
 * (kind 1) asks NearbyScreen to expand it and reloads the names, images and selection. Back first
 * clears an active letter filter and only then leaves.
 */
package unnamed;

/**
 * Displays all regions in a list that can be filtered by a typed letter.
 *
 */
final class RegionPicker extends ScrollableItemList {
   /**
    * This is set by attach. The region data itself is read from menu.
    */
   private MainMenuScreen2 owner;

   private ListItem selectedItem;

   // Cache
   private int lastKey, cycleIndex;
   /**
    * This holds the last typed character. lastKey and cycleIndex track repeated presses of one key
    * so the picker can step through that key's characters.
    */
   private char letter;

   /**
    * savedIndex and savedNames hold the menu's index and name array at the last rebuild. onResume
    * compares them with the menu to decide whether to rebuild.
    */
   private int savedIndex;
   private String[] savedNames;
   // Set when the typed letter hid some items
   private boolean noMatch;

   private ListItem[] items;

   private final MainMenuScreen2 menu;


   /**
    * The byte parameter only tells this constructor apart from the package-level one.
    */
   private RegionPicker(MainMenuScreen2 menu, String title, byte unused) {
      super(2001, title, 1);
      this.menu = menu;

      this.savedIndex = -1;

      addCommandId(12);
   }

   void attach(MainMenuScreen2 menu) {
      super.layoutViewport();

      super.setTitleId(301);

      menuType = 3;

      this.owner = menu;

      addCommandId(5);
   }

   protected final void onResume() {
      noMatch = false;
      lastKey = 0;
      cycleIndex = -1;
      letter = '\0';

      // The names are compared by reference, so a new array causes a rebuild even when its
      // contents are equal.
      if (savedIndex == menu.selectedIndex && savedNames == menu.flagNames) {
         // Recycle only if data has not been modified
         for (int i = 0; i < items.length; i++) {
            setItemEnabled(i, true);
         }

         clearFocus(false);

      } else {
         // Construct lists, or re-construct it
         rebuildItems();
      }

      // This refocuses the remembered selection, which is null when the menu had no selected index
      // at the last rebuild.
      focusItem(selectedItem, false);
   }

   protected final void onItemFocused(ListItem flag) {
      // Kind 1 marks the group rows that rebuildItems creates.
      if (flag.kind != 1) {
         selectedItem = flag;
         String flags[] = menu.flagNames;

         menu.selectedIndex = flag.id;

         String text = flags [ menu.selectedIndex ];
         NearbyScreen.selectRegion(text);

         if (flag.id == 0) {
            selectItemById(1, false);
         }

         // Exit right after selection
         super.onBack();

      } else {
         if (NearbyScreen.expandRegion(menu.flagNames [flag.id])) {
            // Refresh region list
            menu.selectedIndex = NearbyScreen.getSelectedIndex();
            menu.flagNames = NearbyScreen.getRegionNames();
            menu.flagImages = NearbyScreen.getRegionImages();

            rebuildItems();

            clearFocus(true);
         }

         focusItem(selectedItem, false);
      }
   }

   protected final void handleKey(int keyIndex, int keyState) {
      // The low 16 bits hold the key code and the byte above them holds a modifier. Pressing the
      // same key again advances cycleIndex; a different key starts over, and one zero character is
      // stepped past. A printable letter disables every row whose name doesn't start with it, and
      // sets noMatch if any row was hidden. Key index 2 is ignored, and anything else goes to
      // onBack.
      repeater.cancel();

      if (keyIndex == 2) {
         return;
      }

      int modifier = keyState & 0xff0000;
      int keyCode = keyState & 0xffff;

      if (modifier != 5242880) {
         if (keyCode != lastKey) {
            cycleIndex = -1;
         }
         lastKey = keyCode;

         int c = LayoutUtil.keyChar(lastKey, 0, ++ cycleIndex, true);
         if (c == 0) {
            c = LayoutUtil.keyChar(lastKey, 0, ++ cycleIndex, true);
         }
         letter = (char) c;
         if (letter > ' ') {
            noMatch = false;

            setHeader(String.valueOf(letter), 2);

            for (int i = 0; i < menu.flagNames.length; ++i) {
               char first = menu.flagNames [i] == null ? '\0' : menu.flagNames [i].charAt(0);
               if (LayoutUtil.sameLetter(letter, first)) {
                  setItemEnabled(i, true);

               } else {
                  setItemEnabled(i, false);
                  noMatch = true;
               }
            }

            clearFocus(true);

            return;
         }
      }

      onBack();
   }

   protected final void onBack() {
      // While a filter is active, this clears the header and reruns onResume, which re-enables
      // every row or rebuilds if the menu data changed. Otherwise it leaves the screen.
      if (noMatch) {
         // Clear the filter first
         noMatch = false;
         cycleIndex = -1;

         setHeader(null, 0);

         onResume();

         refreshAll();

      } else {
         super.onBack();
      }
   }

   private void rebuildItems() {
      // Creates one row per name. At a null name, every earlier row gets string 240 with its own
      // name and is marked kind 1, while the null slot keeps an empty row. Example: the names {A,
      // B, null, C} give group rows A and B, an empty row at index 2, and C as a normal row.
      clearItems();

      items = new ListItem[menu.flagNames.length];
      for (int i = 0; i < menu.flagNames.length; i++) {
         ListItem listItem = new ListItem(this, i);

         if (menu.flagNames[i] == null) {
            // Entries before a null name get a group label
            for (int c = 0; c < i; c++) {
               char[] text = StringTable.formatChars(240, "<region>", menu.flagNames[c]);
               items[c].setText(text, 2, -1);
               items[c].kind = 1;
            }

         } else {
            // Normal entry
            listItem.padding += 6;
            listItem.setContent(menu.flagImages[i], menu.flagNames[i], 0);
         }

         items[i] = listItem;
      }

      super.addItems(items);

      // This records what onResume compares against. A selected index of -1 leaves nothing to
      // refocus.
      selectedItem = menu.selectedIndex >= 0 ? items[menu.selectedIndex] : null;
      savedIndex = menu.selectedIndex;
      savedNames = menu.flagNames;
   }

   RegionPicker(MainMenuScreen2 menu, String title) {
      this(menu, title, (byte) 0);
   }
}
