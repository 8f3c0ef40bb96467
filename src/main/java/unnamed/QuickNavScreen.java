/*
 * A list over the entries of the RecentScreen that created it, one row per entry, with an icon
 * chosen by the entry's flags. Focusing a row selects that entry in the owner. The first command
 * opens the owner's detail screen, created from id 505 on first use. The second sets the owner's
 * mode to 1 and shows the entry's payload on screen 499. Hiding sets the mode back to 0 and
 * deactivates the owner.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Command menu over the entries of an EntryListScreen
public final class QuickNavScreen extends ScrollableItemList {
    /**
     * The constructor casts the parent, so it must be a RecentScreen.
     */
    private RecentScreen owner = null;
    private ActionCommand[] commands = null;
    /**
     * Private and never changed here, so the second command is always built with id 506.
     */
    private boolean defaultMode = true;

    public QuickNavScreen(int id, BaseScreen parent) {
        super(id, StringTable.get(197), 1);
        this.owner = (RecentScreen)parent;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        this.commands = new ActionCommand[2];

        this.commands[0] = new ActionCommand((short)371);

        if (this.defaultMode) this.commands[1] = new ActionCommand((short)506);
        else this.commands[1] = new ActionCommand((short)507);

        int i;
        for (i = 0; i < 2; ++i) {
            if (commands[i] != null) {
                addCommand(commands[i]);
            }
        }

        addCommandId(11);
        addCommandId(0);
        addCommandId(6);
        super.setTitleId(300);
    }

    public final void refreshFocus() {
        super.clearItems();
        int count = owner.entries.length;
        ListItem[] items = new ListItem[count];

        for (int i = 0; i < count; ++i) {
            Image icon;
            // Mask 14 tests values 2, 4 and 8: flags 4 gives image 81, flags 1 gives image 80.
            if ((owner.entries[i].flags & 14) > 0) {
                icon = ((GameDisplay)display).getImage(81);
            } else {
                icon = ((GameDisplay)display).getImage(80);
            }

            String label = owner.entries[i].label;

            // Each item's index is the entry's position, which getFocusId returns and onCommand
            // uses to index entries.
            items[i] = new ListItem(this, i, icon, label, 3);
        }

        super.addItems(items);
        super.refreshFocus();
    }

    public final void onCommand(ActionCommand command) {
        int focusId = getFocusId();
        int found = -1;
        int i = 0;

        // Commands are matched by identity against the two built in init.
        while (i < this.commands.length) {
            if (command == this.commands[i]) {
                found = i;
                break;
            }

            ++i;
        }

        // Both commands act on the focused entry, so with none (an empty list) they do nothing.
        if (found >= 0 && focusId < 0) {
            return;
        }

        RecentScreen list;
        switch (found) {
            case 0:
                list = this.owner;
                i = focusId;
            list.selectedEntry = list.entries[i];
            if (list.detailScreen == null) {
                list.detailScreen = ((BaseScreen)list).controller.createScreen(505, list);
            }
            ((BaseScreen)list).controller.show(list.detailScreen);
            break;
            case 1:
                list = this.owner;
                i = focusId;
                list.state.mode = 1;
                ((EntryScreen)((GameDisplay)((BaseScreen)list).controller).getScreen(499)).showEntry(list.entries[i].payload);
                break;
            default:
                // Commands not made here go to the superclass, even with nothing focused.
                super.onCommand(command);
                break;
        }
    }

    protected final void onItemFocused(ListItem item) {
        owner.selectEntry((byte)item.index);
    }

    protected final int getFocusId() {
        ListItem focused;
        // -1 when no item has focus.
        return (focused = getFocusItem()) == null ? -1 : focused.index;
    }

    protected final void onHide() {
        // The owner is reset before the superclass hides the screen.
        owner.state.mode = 0;
        owner.setActive(false);
        super.onHide();
    }
}
