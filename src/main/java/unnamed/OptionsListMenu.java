/*
 * Pick-list that fills one row of a MainMenuScreen2. loadLabels stores the target slot, loads
 * labels from NearbyScreen.optionLabels, adds one row per label and shows the list. Choosing a row
 * copies its label into the owner's row for that slot and goes back. bind must run before a
 * choice, since the owner is set only there.
 */
package unnamed;

final class OptionsListMenu extends ScrollableItemList {
    private MainMenuScreen2 owner;
    private int selectedIndex;
    private String[] labels;

    /**
     * Both arguments are ignored; the owner comes from bind.
     */
    private OptionsListMenu(MainMenuScreen2 menu, byte tag) {
        super(2003, null, 1);
        this.addCommandId(12);
    }

    void bind(MainMenuScreen2 menu) {
        super.layoutViewport();
        super.setTitleId(301);
        this.owner = menu;
        this.addCommandId(5);
    }

    protected final void onItemFocused(ListItem item) {
        String label = this.labels[item.id];
        MainMenuScreen2 menu = this.owner;
        int slot = this.selectedIndex;
        ListItem target = null;
        // Only slots 0 to 6 are written; any other slot skips the write but still goes back.
        if (slot >= 0 && slot < 7) {
            target = menu.rows[slot];
        }

        if (target != null) {
            target.setText(label);
        }

        super.onBack();
    }


    /**
     * Rows are dropped on hide, so each loadLabels call starts from an empty list.
     */
    protected final void onHide() {
        super.clearItems();
    }

    OptionsListMenu(MainMenuScreen2 menu) {
        this(menu, (byte) 0);
    }

    static void loadLabels(OptionsListMenu list, int slot) {
        list.selectedIndex = slot;
        // Slots 2 and 3 request the alternate label set by passing true.
        list.labels = NearbyScreen.optionLabels(slot == 2 || slot == 3);
        list.setHeader(StringTable.get(182), -1);
        if (list.labels != null) {
            ListItem[] rows = new ListItem[list.labels.length];

            for (int i = 0; i < list.labels.length; ++i) {
                // Row id is the label's index, which onItemFocused uses to look the text up.
                rows[i] = new ListItem(list, i, null, list.labels[i], 1);
            }

            list.addItems(rows);
        }

        list.display.show(list);
    }
}
