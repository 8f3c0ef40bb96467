/*
 * Lists a route's waypoints as focusable rows, grouped by leg, with guide, route-action and close
 * soft keys that depend on the focused row. recomputeLayout builds the rows from navState.route,
 * choosing the row style from each leg's kind. fitItemsToSpace then rebuilds the command set for
 * the focused row, and it runs after resume, layout, refresh and focus changes. Row roles are
 * carried by numeric flags: 24 marks children of a group row, 22 toggleable rows, 26 plain rows,
 * and 15 together with 21 rows that initial focus skips. onCommand maps each soft key to a call on
 * navState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RouteMenuScreen extends ScrollableItemList {

   protected RouteState navState;
   /**
    * The order is fixed: onCommand maps a pressed key to its index 0 to 3, and fitItemsToSpace
    * takes the last entry as the key shown when not editing.
    */
   protected ActionCommand[] softKeys;

   private Font font;

   public RouteMenuScreen(int viewWidth, BaseScreen params) {
      super(viewWidth, ((RouteState)params).title, 1);
      this.navState = (RouteState)params;
   }
   
   public void init() {
      super.init();

      // A header band one small-font line plus 3 pixels tall is reserved only for a real route
      // name, not for "NA" or an empty name.
      if (!this.navState.routeName.equalsIgnoreCase("NA") && 
          this.navState.routeName.length() > 0 && 
          this.navState.routeName != null) {
         
         this.font = Config.smallFont;
         this.updateOnScroll(this.font.lineHeight + (2 + 1));
      }

      super.layoutViewport();

      this.softKeys = new ActionCommand[4];
      this.softKeys[0] = new ActionCommand((short) 371, 9);
      this.softKeys[1] = new ActionCommand((short) 471, 9);
      this.softKeys[2] = new ActionCommand((short) 426, 9);
      this.softKeys[3] = new ActionCommand((short) 410, 0);
   }

   public void onResume() {
      super.onResume();
      
      // Rows are rebuilt from navState on every resume.
      this.clearItems();
      this.recomputeLayout();
      
      this.paintCursor();
      
      ListItem currentItem;
      // skip leading items that carry both flag 15 and flag 21
      for (currentItem = this.nextFocusable(null); 
           currentItem != null && currentItem.hasFlag(15) && 
           currentItem.hasFlag(21); 
           currentItem = this.nextFocusable(currentItem)) {
      }
      
      // Focus goes to the first focusable row not marked with both 15 and 21, or to null when
      // every row is so marked.
      this.focusItem(currentItem, false);
      this.fitItemsToSpace();
   }
   
   protected final void onLayoutReady() {
      this.fitItemsToSpace();
   }

   protected final void refresh() {
      super.refresh();
      this.fitItemsToSpace();
      this.refreshCommands();
   }

   protected void fitItemsToSpace() {
      this.clearCommands();
      ListItem currentItem;
      // Falls back to the first focusable row when nothing is focused; the code below assumes a
      // row with Waypoint data.
      if ((currentItem = this.getFocusItem()) == null) {
         currentItem = this.nextFocusable(null);
      }

      boolean canGuide = false;
      if ((((Waypoint)currentItem.data).address.length() > 0) && 
          (!((Waypoint)currentItem.data).address.equalsIgnoreCase("NA"))) {
         canGuide = true;
      }

      // For a group child, the choice between keys 1 and 2 follows the group's selected child, not
      // the focused row, and is made only when flag 10 is clear; addRouteItem sets flag 10 to the
      // waypoint's not-disabled state.
      if (currentItem.hasFlag(24)) {
         if (canGuide) {
            this.addCommand(this.softKeys[0]);
         }
         
         if (!currentItem.hasFlag(10)) {
            if (((Waypoint)currentItem.parent.selectedChild.data).active) {
               this.addCommand(this.softKeys[2]);
            } else {
               this.addCommand(this.softKeys[1]);
            }
         }
      } else if (currentItem.hasFlag(22)) {
         if (canGuide) {
            this.addCommand(this.softKeys[0]);
         }

         if (((Waypoint)currentItem.data).active && currentItem.isSelectable()) {
            this.addCommand(this.softKeys[2]);
         } else if (!((Waypoint)currentItem.data).active && currentItem.isSelectable()) {
            this.addCommand(this.softKeys[1]);
         }
      } else if (currentItem.hasFlag(26)) {
         if (canGuide) {
            this.addCommand(this.softKeys[0]);
         }

         if (((Waypoint)currentItem.data).active && 
             "false".equalsIgnoreCase(Config.getString((short) 17))) {
            this.addCommand(this.softKeys[2]);
         }
      }

      // Config string 17 set to "true" removes key 2 whatever the branches above chose.
      if ("true".equalsIgnoreCase(Config.getString((short) 17))) {
         this.removeCommand(this.softKeys[2]);
      }

      // While the key handler is editing, standard command 6 replaces the close key.
      if (this.keyHandler.editing) {
         this.addCommandId(6);
      } else {
         this.addCommand(this.softKeys[this.softKeys.length - 1]);
      }
      
      this.refreshCommands();
   }

   protected final void paint2(Graphics canvas) {
      this.navState.routeName.equalsIgnoreCase("NA");

      int linePositionY = 0;
      // Draws a separator at the top of the header band and the route name centred 2 pixels below
      // it.
      canvas.drawLine(0, linePositionY, this.width, linePositionY);
      
      int centerX = this.width >> 1;
      char[] cachedRouteName;
      cachedRouteName = LayoutUtil.wrap(this.navState.routeName.toCharArray());
      this.font.drawText(cachedRouteName, canvas, centerX, linePositionY + 2, 
            Graphics.HCENTER | Graphics.TOP);
   }
   
   protected void recomputeLayout() {
      int sequenceNum = 0;

      // sequenceNum gives each row a consecutive id from 0 across all legs, which
      // collectSelectedIds relies on when it looks rows up by ids 0 to count - 1.
      for (int legIndex = 0; legIndex < this.navState.route.legs.length; legIndex++) {
         RouteLeg leg = this.navState.route.legs[legIndex];
         Waypoint[] waypoints = leg.waypoints;

         // kind 1 takes the mode from the client state
         byte legMode = (byte) (leg.kind != 1 ? 
                         leg.kind : ((GameDisplay)this.display).clientState.mode);

         boolean labelPending = true;
         
         // Kind 2 builds one group row with every waypoint as a child; kinds 3, 4 and 5 build one
         // flat row per waypoint with different flags; any other kind adds no rows.
         switch (legMode) {
            case 2: {
               Row subBranch;
               subBranch = new Row(this, sequenceNum++);
               subBranch.setFlag(23, true);
               subBranch.setFlag(4, true);

               this.appendItem(subBranch);

               // Threaded through addRouteItem, so the leg label lands on at most one waypoint of
               // the leg.
               boolean firstItem = true;
               for (int i = 0; i < waypoints.length; i++) {
                  Row leaf = new Row(this, sequenceNum++);
                  leaf.setKind((byte) 127);
                  leaf.setFlag(24, true);
                  leaf.setFlag(16, true);
                  
                  subBranch.addChild(leaf, waypoints[i].name, waypoints[i].active);
                  this.appendItem(leaf);

                  firstItem = addRouteItem(leaf, waypoints[i], leg.label, firstItem);
               }

               // If no child ended up selected, the group defaults to subBranch.child.
               if (subBranch.selectedChild == null) {
                  subBranch.selectedChild = subBranch.child;
               }
               break;
            }
            case 3: {
               for (int i = 0; i < waypoints.length; i++) {
                  Row placeholder = new Row(this, sequenceNum++);
                  placeholder.setKind((byte) 127);
                  placeholder.setFlag(22, true);
                  placeholder.setFlag(16, true);
                  
                  placeholder.setEntry((byte) 0, waypoints[i].name, waypoints[i].active);
                  this.appendItem(placeholder);

                  labelPending = addRouteItem(placeholder, waypoints[i], leg.label, labelPending);
               }
               break;
            }
            case 4: {
               for (int i = 0; i < waypoints.length; i++) {
                  Row placeholder = new Row(this, sequenceNum++);
                  placeholder.setKind((byte) 127);
                  placeholder.setFlag(26, true);
                  placeholder.setValue(waypoints[i].name);
                  
                  this.appendItem(placeholder);

                  labelPending = addRouteItem(placeholder, waypoints[i], leg.label, labelPending);
               }
               break;
            }
            case 5: {
               for (int i = 0; i < waypoints.length; i++) {
                  Row selectable = new Row(this, sequenceNum++);
                  selectable.setKind((byte) 127);
                  selectable.setFlag(15, true);
                  selectable.setFlag(21, true);

                  // With extraRows, kind-5 rows also get flag 16, like the rows of kinds 2 and 3.
                  if (Flags.extraRows) {
                     selectable.setFlag(16, true);
                  }

                  selectable.setValue(waypoints[i].name);
                  this.appendItem(selectable);

                  labelPending = addRouteItem(selectable, waypoints[i], leg.label, labelPending);
               }
               break;
            }
         }
      }
      this.clearFocus(false);
   }

   /**
    * Sets the shared row state and attaches the waypoint. While ignoreHeader is true, the first
    * waypoint with an address whose leg label is non-empty and not "NA" gets the label, and false
    * is returned so later rows of the leg skip it. For example, with waypoints having no address,
    * an address, an address, the label lands on the second.
    */
   protected static boolean addRouteItem(Row listItem, Waypoint waypoint,
         String routeName, boolean ignoreHeader) {
      boolean skipHeader = ignoreHeader;
      listItem.setKind((byte) 127);
      
      // Flag 10 is set for enabled waypoints and flag 4 for waypoints without an address.
      listItem.setFlag(10, !waypoint.disabled);
      listItem.setFlag(4, !waypoint.hasAddress);

      if ((ignoreHeader) && (waypoint.hasAddress) && (routeName.length() > 0) && 
          (routeName != null) && (!routeName.equalsIgnoreCase("NA"))) {
         
         listItem.setLabel(routeName.toCharArray(), 0);
         skipHeader = false;
      }

      listItem.data = waypoint;
      listItem.refresh(true);

      return skipHeader;
   }

   public void onCommand(ActionCommand option) {
      int navChoice = -1;
      // Finds the soft-key index of the pressed command; any other command leaves -1 and matches
      // no case.
      for (int i = 0; i < 4; i++) {
         if (option == this.softKeys[i]) {
            navChoice = i;
            break;
         }
      }

      switch (navChoice)  {
         case 0: {
            this.navState.waypoint = (Waypoint)this.getFocusItem().data;
            this.navState.selectedId = this.getFocusItem().id;
            this.navState.select(this.getFocusItem());
            break;
         }
         case 1: {
            ListItem selectedItem;
            // Passes true when the row stored as selectedId is a group child (flag 24).
            if (((selectedItem = this.findItemById(this.navState.selectedId)) != null)
                && (selectedItem.hasFlag(24))) {
               this.navState.setRoute(this.collectSelectedIds(), true);
            } else {
               this.navState.setRoute(this.collectSelectedIds(), false);
            }
            break;
         }
         case 2: {
            // Without negateIds this only commits. With it, the focused waypoint is stored and
            // negated ids are sent: just the focused waypoint's id for a flag-26 row, otherwise
            // every selected id, so 5 and 9 become -5 and -9.
            if (!Flags.negateIds) {
               this.navState.commit();
            } else {
               this.navState.waypoint = (Waypoint)this.getFocusItem().data;
               this.navState.selectedId = this.getFocusItem().id;

               RouteState state;
               state = this.navState;
               RouteMenuScreen currentScreen;
               currentScreen = this;
               int[] tempIds;
               ListItem item;

               // ids are passed on negated
               if ((item = currentScreen.getFocusItem()).hasFlag(26)) {
                  int routeId = ((Waypoint)item.data).id;
                  tempIds = new int[]{-routeId};
               } else {
                  tempIds = currentScreen.collectSelectedIds();
                  for (int i = 0; i < tempIds.length; i++) {
                     tempIds[i] = -tempIds[i];
                  }
               }
               state.setRoute(tempIds, true);
            }

            break;
         }
         case 3: {
            this.display.setPaused(false);
            break;
         }
      }
   }

   protected final void onItemFocused(ListItem currentItem) {
      // A toggleable row flips its selection; a group child becomes active and is stored as the
      // selection; a plain row without flag 21 is selected on navState at once.
      if (currentItem.hasFlag(22)) {
         ((Row)currentItem).toggleSelected();
         this.fitItemsToSpace();
      } else if (currentItem.hasFlag(24)) {
         this.navState.waypoint = (Waypoint)currentItem.data;
         this.navState.selectedId = currentItem.id;

         ((Row)currentItem).activate();
         this.fitItemsToSpace();
      } else if (!currentItem.hasFlag(21) && 
                currentItem.hasFlag(26)) {
         this.navState.waypoint = (Waypoint)currentItem.data;
         this.navState.selectedId = currentItem.id;
         this.navState.select(currentItem);
      }

      this.repaint();
   }

   /**
    * Makes two passes over rows by id 0 to count - 1. The first counts qualifying rows (flag 22 or
    * 24, selectable, with data) to size the array exactly, and the second fills their waypoint ids
    * in row order. Both passes must use the same test, or the size and the fill disagree.
    */
   private int[] collectSelectedIds() {
      int optionCount = this.getItemCount();
      int routeLength = 0;
      
      for (int i = 0; i < optionCount; i++) {
         ListItem item;
         if ((item = this.findItemById(i)).hasFlag(22) || 
             item.hasFlag(24)) {
            if (item.isSelectable() && item.data != null) {
               routeLength++;
            }
         }
      }

      int[] tempIds = new int[routeLength];
      for (int i = 0, tempIndex = 0; i < optionCount; i++) {
         ListItem item;
         if ((item = this.findItemById(i)).hasFlag(22)
             || item.hasFlag(24)) {
            if (item.isSelectable() && item.data != null) {
               tempIds[tempIndex++] = ((Waypoint)item.data).id;
            }
         }
      }

      return tempIds;
   }
}
