/*
 * Builds the account menu: a header row with a configured label, then rows to upgrade, use a code,
 * reach online support, a row with id 4, and call support. The two support rows appear only when
 * their settings exist. A row's id picks what happens when it is focused: another screen of the
 * controller opens or starts, or the configured number is dialled. init must run before
 * refreshFocus, which relabels rows[0]; CanvasBase.rebuild calls them in that order.
 */
package unnamed;

/**
 * Main menu.
 *
 */
public final class AccountMenuScreen extends ScrollableItemList {
   /**
    * Items of the menu.
    */
   private Row[] rows;

   /**
    * Screen attached to.
    */
   private AddressBookScreen owner;


   public AccountMenuScreen(int menuId, BaseScreen controller) {
      super(menuId, StringTable.get(191), 2);
      // The cast throws ClassCastException unless the controller is an AddressBookScreen, whose
      // controller is later used for navigation.
      owner = (AddressBookScreen) controller;
   }

   public final void init() {
      super.init();

      super.layoutViewport();

      // Six slots, indexed by row id; slots 3 and 5 stay null when their settings are missing.
      rows = new Row[6];

      Row row1 = new Row(this, 0);
      row1.setFlag(16, true);
      row1.setFlag(15, true);
      row1.setFlag(8, true);

      if (Config.has((short) 2)) {
         row1.setLabel(Config.getString((short) 2), 20, 0);
      }

      rows[0] = row1;

      // Upgrade
      Row row2 = new Row(this, 1);
      row2.setMargins(1, 0, 0, 0);
      row2.setIcon(ImageLoader.load("/i/general/upgrade.png"), StringTable.get(540), 0);
      rows[1] = row2;

      // Use code
      row2 = new Row(this, 2);
      row2.setMargins(1, 0, 0, 0);
      row2.setIcon(ImageLoader.load("/i/general/use_code.png"), StringTable.get(528), 0);
      rows[2] = row2;

      // Online support
      if (Config.has((short) 24) && Config.has((short) 25)) {
         row2 = new Row(this, 3);
         row2.setMargins(1, 0, 0, 0);
         row2.setIcon(ImageLoader.load("/i/general/online_support.png"), StringTable.get(549), 0);
         rows[3] = row2;
      }

      row2 = new Row(this, 4);
      row2.setMargins(1, 0, 0, 0);
      row2.setIcon(ImageLoader.load("/i/polaris_icon.png"), StringTable.get(429), 0);
      rows[4] = row2;

      // Call support
      if (Config.has((short) 3)) {
         row2 = new Row(this, 5);
         row2.setMargins(1, 0, 0, 0);
         row2.setIcon(ImageLoader.load("/i/general/call_support.png"), StringTable.get(529), 0);
         rows[5] = row2;
      }

      // Only non-null rows are appended, in id order, so ids survive skipped rows: with settings
      // 24 and 25 but not 3, the list holds ids 0 to 4.
      int count = 6;
      for (int i = 0; i < count; ++i) {
         if (rows[i] != null) {
            appendItem(rows[i]);
         }
      }

      // Standard command 12 selects and 5 goes back, as CanvasBase.onCommand maps them.
      addCommandId(12);
      addCommandId(5);
   }

   protected final void refreshFocus() {
      super.refreshFocus();
      // Reads setting 2 again without the has check that init makes.
      rows[0].setLabel(Config.getString((short) 2), 20, 0);
      clearFocus(true);
      // Focus lands on the upgrade row, id 1, not on the header.
      selectItemById(1, false);
   }

   protected final void onItemFocused(ListItem item) {
      switch (item.id) {
         case 1:
            ListEditor.fromMenu = true;
            ListEditor account = (ListEditor) ((GameDisplay) owner.controller).getScreen(212);
            account.start();
            return;

         case 2:
            ListEditor.fromMenu = true;
            owner.controller.showScreen(206);
            return;

         case 3:
            owner.controller.showScreen(219);
            return;

         case 4:
            ListEditor screen = (ListEditor) ((GameDisplay) display).getScreen(212);
            screen.prepare(false);
            // Show screen
            display.showScreen(203, screen);
            break;

         case 5:
            GameDisplay player = (GameDisplay) owner.controller;
            // Setting 3 is present here, because row 5 exists only when init found it.
            player.dial(Config.getString((short) 3));
            return;

         // The header row, id 0, and any other id do nothing.
         default:
            break;
      }
   }
}
