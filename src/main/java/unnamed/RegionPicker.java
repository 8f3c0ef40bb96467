package unnamed;

/**
 * Displays all regions in a list that can be filtered by a typed letter.
 *
 */
final class RegionPicker extends ScrollableItemList {
   private RegionSelector owner;

   private ListItem selectedItem;

   // Cache
   private int lastKey, cycleIndex;
   private char letter;

   private int savedIndex;
   private String[] savedNames;
   // Set when the typed letter hid some items
   private boolean noMatch;

   private ListItem[] items;

   private final RegionSelector menu;


   private RegionPicker(RegionSelector menu, String title, byte unused) {
      super(2001, title, 1);
      this.menu = menu;

      this.savedIndex = -1;

      addCommand(12);
   }

   void attach(RegionSelector menu) {
      super.initialize();
      super.layoutViewport();

      super.setBackTarget(301);

      listMode = 3;

      this.owner = menu;

      addCommand(5);
   }

   public final void onResume() {
      noMatch = false;
      lastKey = 0;
      cycleIndex = -1;
      letter = '\0';

      // Reuses the list only when the selection and the same names array (by reference) are
      // unchanged since the last build.
      if (savedIndex == menu.selectedIndex && savedNames == menu.flagNames) {
         // Recycle only if data has not been modified
         for (int i = 0; i < items.length; i++) {
            setItemVisible(i, true);
         }

         clearFocus(false);

      } else {
         // Construct lists, or re-construct it
         rebuildItems();
      }

      focusItem(selectedItem, false);
   }

   protected final void onItemFocused(ListItem flag) {
      // Type 0 items are regions to pick; group items (type 1) expand and rebuild the list
      // instead.
      if (flag.type == 0) {
         selectedItem = flag;
         String flags[] = menu.flagNames;

         menu.selectedIndex = flag.id;

         String text = flags [ menu.selectedIndex ];
         DirectoryScreen.selectRegion(text);

         if (flag.id == 0) {
            selectItemById(1, false);
         }

         // Exit right after selection
         super.goBack();

      } else {
         if (DirectoryScreen.expandRegion(menu.flagNames [flag.id])) {
            // Refresh region list
            menu.selectedIndex = DirectoryScreen.getSelectedIndex();
            menu.flagNames = DirectoryScreen.getRegionNames();
            menu.flagImages = DirectoryScreen.getRegionImages();

            rebuildItems();

            clearFocus(true);
         }

         focusItem(selectedItem, false);
      }
   }

   protected final void handleKey(int keyIndex, int keyState) {
      repeater.cancel();

      if (keyIndex == 2) {
         return;
      }

      // The upper byte carries the modifier and the low 16 bits carry the key code.
      int modifier = keyState & 0xff0000;
      int keyCode = keyState & 0xffff;

      if (modifier != 5242880) {
         // Pressing the same key again cycles through its letters; a different key restarts the
         // cycle. If a lookup gives 0, the next index is tried once.
         if (keyCode != lastKey) {
            cycleIndex = -1;
         }
         lastKey = keyCode;

         int c = LayoutUtil.keyChar(lastKey, 0, ++ cycleIndex, true);
         if (c == 0) {
            c = LayoutUtil.keyChar(lastKey, 0, ++ cycleIndex, true);
         }
         letter = (char) c;
         // Only characters above space filter the list; anything else falls through to goBack.
         if (letter > ' ') {
            noMatch = false;

            setHeaderText(2, String.valueOf(letter));

            for (int i = 0; i < menu.flagNames.length; ++i) {
               char first = menu.flagNames [i] == null ? '\0' : menu.flagNames [i].charAt(0);
               if (LayoutUtil.sameLetter(letter, first)) {
                  setItemVisible(i, true);

               } else {
                  setItemVisible(i, false);
                  // While any item is hidden, goBack clears the filter instead of leaving.
                  noMatch = true;
               }
            }

            clearFocus(true);

            return;
         }
      }

      goBack();
   }

   protected final void goBack() {
      if (noMatch) {
         // Clear the filter first
         noMatch = false;
         cycleIndex = -1;

         setHeaderText(0, null);

         // Names and selection are unchanged, so this only makes every item visible again.
         onResume();

         layoutItems();

      } else {
         super.goBack();
      }
   }

   private void rebuildItems() {
      clearItems();

      items = new ListItem[menu.flagNames.length];
      for (int i = 0; i < menu.flagNames.length; i++) {
         ListItem listItem = new ListItem(this, i);

         // A null name turns every earlier entry into a type 1 group label with formatted text.
         if (menu.flagNames[i] == null) {
            // Entries before a null name get a group label
            for (int c = 0; c < i; c++) {
               char[] text = StringTable.formatChars(240, "<region>", menu.flagNames[c]);
               items[c].setText(text, 2, -1);
               items[c].type = 1;
            }

         } else {
            // Normal entry
            listItem.padding += 6;
            listItem.setContent(menu.flagImages[i], menu.flagNames[i], 0);
         }

         items[i] = listItem;
      }

      super.setItems(items);

      // A negative selectedIndex leaves nothing selected.
      selectedItem = menu.selectedIndex >= 0 ? items[menu.selectedIndex] : null;
      savedIndex = menu.selectedIndex;
      savedNames = menu.flagNames;
   }

   RegionPicker(RegionSelector menu, String title) {
      this(menu, title, (byte) 0);
   }
}
