/*
 * Lists inbox entries from the parent InboxScreen as icon rows, with eight commands that act on
 * the focused entry. fitItemsToSpace rebuilds the rows from menu.build() on refresh and resume,
 * restores the selection and sets which commands are enabled. onLeave clears the rows. Commands
 * map by array index to InboxScreen calls that receive the focused row's id, which equals the
 * entry's index in the built array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SmsMenuScreen extends ScrollableItemList
{
    /**
     * Rows with entry mode 0 get this icon; any other mode gets smsOpenIcon.
     */
    private Image smsIcon = null;
    private Image smsOpenIcon = null;

    private InboxScreen menu;

    private ActionCommand[] menuItems;


    public SmsMenuScreen(int id, BaseScreen parent)
    {
        super(id, StringTable.get(173), 1, false);
        this.menu = (InboxScreen)parent;
    }


    protected final void init ()
    {
        super.init();
        super.layoutViewport();

        // set screen title
        super.setTitleId(301);

        // load images
        smsIcon = ImageLoader.load("/i/general/sms.png");
        smsOpenIcon = ImageLoader.load("/i/general/sms_open.png");

        // create menu items
        menuItems = new ActionCommand[8];
        // Parallel to menuItems; onCommand's switch gives each index its action, so ids and switch
        // cases must be reordered together.
        short[] ids = new short[]
        {
            470, 388, 371, 368, 391, 438, 369, 381
        };

        for (int i = 0; i < 8; i++)
            menuItems[i] = new ActionCommand(ids[i]);

        // Command 3 exists only when both flags are set; otherwise its slot is null, and null
        // slots are skipped when adding and enabling and never match in onCommand.
        if (Flags.smsEnabled && Flags.secondaryEnabled)
            menuItems[3].style = 1;
        else
            menuItems[3] = null;

        // add the menu items
        for (int i = 0; i < 8; i++)
        {
            if (menuItems[i] != null)
                if (i == 0)
                    addCommand(menuItems[i]);
                else if (i == 5)
                    addCommand(menuItems[i]);
                else
                    addCommand(menuItems[i]);
        }

        // common menu items
        addCommandId(11);
        addCommandId(0);
        addCommandId(6);
    }


    protected final void refresh()
    {
        // refresh message list
        fitItemsToSpace();

        super.refresh();
    }


    protected final void onLeave(int key)
    {
        clearItems();
    }


    protected final void onResume()
    {
        // refresh message list
        fitItemsToSpace();
        repaint();
    }


    protected final void onLayoutReady()
    {
        super.onLayoutReady();
        // Runs once layout is ready so command states match the first focused row.
        updateMenuItems(true);
    }


    private void updateMenuItems (boolean refresh)
    {
        // With no focus or no matching entry, command states are left unchanged.
        ListItem item = getFocusItem();
        if (item == null)
            return;

        InboxItem msg = menu.findInfo(item.id);
        if (msg == null)
            return;

        // item 4 is only available for entries with a description
        if (menuItems[4] != null)
            menuItems[4].enabled = (msg.details != null && msg.details.length() > 0);

        if (refresh)
            refreshAll();
    }


    protected final void onCommand (ActionCommand cmd)
    {
        // Stays -1 when the command is none of the eight, which sends it to the base class.
        int index = -1;
        for (int i = 0; i < 8; i++)
        {
            if (cmd == menuItems[i])
            {
                index = i;
                break;
            }
        }

        // get focus item
        ListItem item = getFocusItem();

        switch (index)
        {
            case 0:
                this.menu.showDetails(item.id);
                break;

            case 1:
                this.menu.showRoute(item.id);
                break;

            case 2:
                this.menu.showMap(item.id);
                break;

            case 3:
                menu.showSchedule(item.id);
                break;

            case 4:
                this.menu.showStops(item.id);
                break;

            case 5:
                menu.toggleSms(true);
                break;

            case 6:
                menu.showArrivals(item.id);
                break;

            case 7:
                menu.sendMessage(item.id);
                break;

            // forward the event to parent
            default:
                super.onCommand(cmd);
                break;
        }
    }


    public final void onItemFocused (ListItem item)
    {
        // Focusing a row opens that entry's details.
        menu.showDetails(item.id);
    }


    private void fitItemsToSpace()
    {
        // Row count before the rebuild, used below to shift the selection.
        int total = getItemCount();

        // get the focused row
        short id = -1;
        ListItem focus;
        if ((focus = getFocusItem()) != null)
            id = focus.id;

        // clear existing objects
        super.clearItems();

        // disable all items
        for (int i = 0; i < 8; i++)
            if (menuItems[i] != null)
                menuItems[i].enabled = false;

        // enable sms inbox
        menuItems[5].enabled = true;

        // build messages
        InboxItem[] msgs;
        if ((msgs = menu.build()) != null)
        {
            // define rows
            ListItem[] rows = new ListItem[msgs.length];
            int rowCount = msgs.length;

            for (int i = 0; i < rowCount; i++)
            {
                // define row
                InboxItem msg = msgs[i];

                // pick the icon by the entry state
                Image icon = (msg.mode != 0 ? smsOpenIcon : smsIcon);

                // select title text
                String title;
                // An empty or null text falls back to the entry's display text.
                if ((title = msg.text) == null || title.length() == 0)
                    title = msg.entry.getDisplayText(false);

                // initialize row item
                rows[i] = new ListItem(this, i, icon, title, 3);
            }

            // add rows to screen
            super.addItems(rows);

            // restore selection
            if (id >= 0)
            {
                int index = (int)id;
                int itemCount = getItemCount();

                // Growth moves the index by the number of added rows, e.g. focus id 2 with 5 rows
                // before and 7 after gives 4; the result is clamped to the last row.
                if (itemCount > total)
                    index += (itemCount - total);

                if (index >= 0)
                {
                    if (index >= rowCount)
                        index = rowCount - 1;

                    // select the referenced item
                    selectItemById(index, false);
                }
            }

            // enable menu items
            for (int i = 0; i < 8; i++)
                if (menuItems[i] != null)
                    menuItems[i].enabled = true;

            // Re-applies the details check after the blanket enable; refresh is false because
            // refreshAll follows.
            updateMenuItems(false);
        }

        // refresh item visibility and layout
        refreshAll();
    }
}
