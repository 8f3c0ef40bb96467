/*
 * Lists the results held by a NearbyScreen and turns its seven commands into calls back on that
 * screen. refresh reads the owner's query, title and results, rebuilds the rows, and enables the
 * commands only when a result array exists. onCommand finds the command's slot and passes the
 * focused row's id, which is its index in the results, to the matching owner method. onResume
 * rebuilds the visible command set and runs a refresh that the owner has deferred through
 * needsRefresh.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NearbyMenu extends ScrollableItemList {
    private NearbyScreen owner;
    /**
     * Slot order matters: onCommand and onResume pick behaviour by array index, and slot 4 may be
     * null.
     */
    private ActionCommand[] items;

    public NearbyMenu(int id, BaseScreen screen) {
        super(id, Config.defaultTitle, 1, false);
        this.owner = (NearbyScreen) screen;
        this.menuType = 3;
    }

    protected final void init() {
        super.init();
        super.layoutViewport();
        // Position i of this table becomes command slot i, so reordering it changes which owner
        // method each command calls.
        short[] labelIds = new short[]{470, 388, 446, 371, 368, 369, 381};
        this.items = new ActionCommand[labelIds.length];

        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = new ActionCommand(labelIds[i]);
        }

        // Slot 4, which onCommand routes to openPhone, is kept only when both flags are set;
        // otherwise it is nulled and every later loop skips it.
        if (Flags.hasNearby && Flags.hasSearch) {
            this.items[4].style = 1;
        } else {
            this.items[4] = null;
        }
    }


    /**
     * Focus changes rebuild the whole list, not just the highlight.
     */
    protected final void refreshFocus() {
        super.refreshFocus();
        this.refresh();
    }

    protected final void onHide() {
        this.clearItems();
    }

    protected final void refresh() {
        this.clearItems();
        // The query is the default header; the formatted count below can replace it.
        this.setHeader(this.owner.query, -1);
        super.setTitleId(this.owner.titleId);
        ListItem2[] results;
        if ((results = this.owner.results()) != null) {
            // Only for the query matching string 165, the header becomes string 163 with the
            // placeholder replaced by the count, e.g. 4 results give "4" in place of
            // <ADDRS_FOUND>.
            if (this.owner.query.equals(StringTable.get(165))) {
                char[] subtitle = StringTable.formatChars(163, "<ADDRS_FOUND>", String.valueOf(results.length));
                this.setHeader(new String(subtitle), -1);
            }

            ListItem[] rows = new ListItem[results.length];

            for (int i = 0; i < results.length; ++i) {
                ListItem2 result;
                String text = (result = results[i]).getDisplayText(false);
                Image icon = result.getIcon(true);
                // Row id is the result's array index, which onCommand later hands to the owner.
                rows[i] = new ListItem(this, i, icon, text, 0);
            }

            this.addItems(rows);

            // An empty but non-null result array still enables every non-null command.
            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i] != null) {
                    this.items[i].enabled = true;
                }
            }
        } else {
            // A null result array shows string 166 and disables every command left in the table.
            this.setHeader(StringTable.get(166), -1);

            for (int i = 0; i < this.items.length; ++i) {
                if (this.items[i] != null) {
                    this.items[i].enabled = false;
                }
            }
        }

        // Focus is reset before the base refresh so no row stays focused on the replaced list.
        this.clearFocus(true);
        super.refresh();
    }

    protected final void onCommand(ActionCommand command) {
        ListItem focused = this.getFocusItem();
        int action = -1;

        // Commands are matched by identity against the slots; anything else leaves action at -1
        // and goes to the base handler.
        for (int i = 0; i < this.items.length; ++i) {
            if (command == this.items[i]) {
                action = i;
                break;
            }
        }

        // With nothing focused the owner receives -1 as the index.
        short index = -1;
        if (focused != null) {
            index = focused.id;
        }

        switch (action) {
            case 0:
                this.owner.select(index);
                return;
            case 1:
                this.owner.openRoute(index);
                return;
            // Slot 2 is accepted but triggers nothing.
            case 2:
                return;
            case 3:
                this.owner.openWebsite(index);
                return;
            case 4:
                this.owner.openPhone(index);
                return;
            case 5:
                this.owner.openReviews(index);
                return;
            case 6:
                this.owner.openHours(index);
                return;
            default:
                super.onCommand(command);
                return;
        }

    }

    protected final void onResume() {
        super.clearCommands();

        // Slot 0 is always added, slot 2 never, slot 6 only in the owner's multiMode, and a nulled
        // slot 4 is skipped.
        for (int i = 0; i < this.items.length; ++i) {
            if (i == 0) {
                this.addCommand(this.items[i]);
            } else if (i == 2 || i == 6 || this.items[i] == null) {
                if (i == 6 && this.owner.multiMode) {
                    this.addCommand(this.items[i]);
                }
            } else {
                this.addCommand(this.items[i]);
            }
        }

        // Three fixed commands follow the item commands on every resume.
        this.addCommandId(11);
        this.addCommandId(0);
        this.addCommandId(6);
        // The owner asks for a rebuild through this flag; it is cleared only after the refresh
        // runs.
        if (this.owner.needsRefresh) {
            this.refresh();
            this.owner.needsRefresh = false;
        }

    }

    protected final void onBack() {
        this.display.switchTo(1);
    }

    /**
     * Focusing a row selects it on the owner by its result index.
     */
    protected final void onItemFocused(ListItem item) {
        this.owner.select(item.id);
    }

}
