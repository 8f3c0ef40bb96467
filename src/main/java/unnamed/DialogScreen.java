/*
 * Holds a dialog's state and sends the choice made in a location list on to the next step of the
 * flow. The mode picks the hint, the title and what onLocationSet does with the chosen item. That
 * item is stored as the client state's kind or target. Then either another flow opens on the
 * display or this screen, id 300, closes.
 */
package unnamed;

/**
 * Base controller for different dialogs.
 * Used as a wrapper for sub-controller sequence and data holding.
 *
 */
public final class DialogScreen extends BaseScreen implements Listener {
   public int result;

   public int mode = 0;

   public RecentScreen focusedItem;

   public Buffer buffer;

   public ClientState clientState;

   public boolean pending = false;

   public DialogScreen(int handlerId, Midlet midlet) {
      // The base screen is given id 300, the same id onLocationSet passes to closeScreen.
      super(300, midlet);
      clientState = ((GameDisplay) controller).clientState;
      buffer = new Buffer();
   }

   public final void reset() {
      // A value of -1 means no result has been set yet.
      result = -1;
   }

   public final void open(int controllerId, boolean forward, boolean keep) {
      // Clean old data
      focusedItem = null;
      pending = false;
      ((GameDisplay) controller).openFlow(controllerId, forward, keep);
   }

   public final void save() {
      clientState.store(buffer);
   }

   public final int getStatus() {
      return mode;
   }

   public final int getCount() {
      return mode;
   }

   public final String getHint() {
      // Modes 2, 8, 9 and 10 share string 244 and mode 3 uses string 245. Any other mode leaves
      // the id at -1, so the method returns null.
      String label = null;

      int id = -1;
      switch (mode) {
         case 2:
         case 8:
         case 9:
         case 10:
            id = 244;
            break;

         case 3:
            id = 245;
            break;

         default:
            break;
      }

      if (id != -1) {
         label = StringTable.get(id);
      }

      return label;
   }

   public final int getKind() {
      return 0;
   }

   public final void onLocationSet(ListItem2 item) {
      // Modes 8, 14, 9 and 10 each store a copy of the item as the kind, clear the focus and open
      // another flow without closing this screen. Mode 8 opens flow 0 forward only when all three
      // package flags are on, and otherwise opens flow 2 forward. In any other mode, mode 2 stores
      // the kind, the rest store the target, and screen 300 closes.
      if (mode == 8) {
         clientState.kind = item.duplicate();
         focusedItem = null;

         if (FeatureFlags.packages && Flags.packageStep && Protocol.packageSupport) {
            ((GameDisplay) controller).openFlow(0, true, false);
            return;
         }
         ((GameDisplay) controller).openFlow(2, true, false);
         return;
      }

      if (mode == 14) {
         clientState.kind = item.duplicate();
         focusedItem = null;

         ((GameDisplay) controller).openFlow(2, false, false);
         return;
      }

      if (mode == 9) {
         clientState.kind = item.duplicate();
         focusedItem = null;

         ((GameDisplay) controller).openFlow(1, false, false);
         return;
      }

      if (mode == 10) {
         clientState.kind = item.duplicate();
         focusedItem = null;

         ((GameDisplay) controller).openFlow(0, false, false);
         return;
      }

      if (mode == 2) {
         clientState.kind = item.duplicate();
      } else {
         clientState.target = item.duplicate();
      }

      controller.closeScreen(300);
   }

   public final void onResults(ListItem2[] items, int length) {}

   public final void onEnter() {}

   public final void onExit() {}

   public final void onPause() {}

   public final String getTitle() {
      String title = null;

      // Mode 10 gets string 106 unless exactly one item is selected, in which case it gets 82.
      // Mode 9 gets 105, mode 8 gets 104, and any other mode gets null.
      if (mode == 10 && clientState.selection.count() != 1) {
         title = StringTable.get(106);
      } else if (mode == 9) {
         title = StringTable.get(105);
      } else if (mode == 10) {
         title = StringTable.get(82);
      }

      if (mode == 8) {
         title = StringTable.get(104);
      }

      return title;
   }
}
