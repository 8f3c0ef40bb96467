/*
 * Builds the main menu list of icon rows and forwards selections to the parent Service. init
 * creates a header row plus eight icon rows. refresh pulls row texts and enabled states from the
 * service each time, and on the first refresh after refreshFocus it moves focus past the header.
 * Selecting a row calls the matching Service open method, exit closes the service, and closing
 * resets it.
 */
package unnamed;

public final class ServiceMenuScreen extends ScrollableItemList
{
    /**
     * Parallel to menuIconIds and indexed by row id minus one; both must hold the eight entries
     * the init loop reads.
     */
    private static final String[] menuIconPaths = new String[]
    {
        "/i/general/near_me.png",
            "/i/general/address.png",
            "/i/general/poi.png",
            "/i/general/recent_locations.png",
            "/i/general/address_book.png",
            "/i/general/inbox.png",
            "/i/general/contacts.png",
            "/i/general/call_in_address.png"
    };

    private static int[] menuIconIds = new int[]
    {
        526, 493, 494, 495, 486, 525, 487, 548
    };

    private Service service;

    private Row[] menuItems;

    private boolean needsReload;


    public ServiceMenuScreen(int id, BaseScreen parent)
    {
        super(id, Config.menuTitle, 2);
        this.service = (Service)parent;
        // The array is static, so this write affects every instance.
        menuIconIds[2] = 494;
    }


    protected final void init ()
    {
        super.init();
        super.layoutViewport();

        super.layoutMode = 0;
        super.stretch = 0;

        // Slot 0 is the header row and slots 1 to 8 hold rows whose ids equal their slot index.
        menuItems = new Row[9];

        // header row
        Row currentLocation = new Row(this, 0);
        currentLocation.setFlag(16, true);
        currentLocation.setFlag(15, true);
        currentLocation.setFlag(8, true);
        currentLocation.setFlag(4, true);
        menuItems[0] = currentLocation;

        // add menu items
        for (int i = 0; i < 8; i++)
        {
            Row row = new Row(this, i + 1);
            row.setMargins(1, 0, 0, 0);
            row.setIcon(ImageLoader.load(menuIconPaths[i]), menuIconIds[i], 0);
            menuItems[i + 1] = row;
        }

        // Row 8 is appended first; row 6 is appended only when SMS is enabled, and row 7 is never
        // appended here.
        appendItem(menuItems[8]);
        appendItem(menuItems[0]);
        appendItem(menuItems[1]);
        appendItem(menuItems[2]);
        menuItems[3].setText(StringTable.get(543));
        appendItem(menuItems[3]);
        appendItem(menuItems[4]);
        appendItem(menuItems[5]);
        if (Flags.smsEnabled)
            appendItem(menuItems[6]);

        // add screen action
        addCommandId(12);
        addCommandId(5);
    }


    protected final void refreshFocus()
    {
        super.refreshFocus();
        // Marks the next refresh to reposition focus once.
        this.needsReload = true;
    }


    protected final void refresh()
    {
        // The service's remembered focus is applied first; the needsReload block below can
        // override it.
        super.selectItemById(this.service.getFocusId(), false);

        // update menu items
        menuItems[1].setText(service.getLocationName());

        // enable context items
        super.setItemEnabled(2, service.canOpenStops());
        super.setItemEnabled(3, service.canOpenSearch());
        super.setItemEnabled(1, service.canOpenRoute());
        super.setItemEnabled(4, service.canOpenFavorites());
        super.setItemEnabled(5, service.canOpenHistory());
        super.setItemEnabled(6, service.canOpenContacts());

        // Row 7 is always disabled.
        super.setItemEnabled(7, false);

        super.setItemEnabled(8, service.hasDestination());

        // show target location (if any)
        String target = this.service.getTarget();
        // The header shows the target text when one exists; otherwise it is disabled.
        if (target != null)
        {
            Row row = (Row) findItemById(0);
            row.setText(target);
            row.setFlag(4, false);
        }
        else
            super.setItemEnabled(0, false);

        if (this.needsReload)
        {
            super.selectItemById(0, false);

            // move focus past the header row
            ListItem nextChild = super.nextFocusable(this.menuItems[0]);
            // Focus skips past the header unless config key 20 is present; that key also supplies
            // the number row 8 dials.
            if (nextChild != null && !Config.has((short) 20))
                super.selectItemById(nextChild.id, false);

            // reset flag
            this.needsReload = false;
        }
    }


    protected final void onExit()
    {
        super.onExit();

        this.service.close();
    }


    protected final void onItemFocused (ListItem item)
    {
        // reset flags
        this.service.awaitingResult = false;

        switch (item.id)
        {
            case 1:
                this.service.openRoute();
                break;

            case 2:
                this.service.openStops();
                break;

            case 3:
                this.service.openSearch();
                break;

            case 4:
                this.service.awaitingResult = true;
                this.service.openFavorites();
                break;

            case 5:
                this.service.openHistory();
                break;

            case 6:
                this.service.openContacts();
                break;

            case 7:
                break;
            case 8:
                if (Config.has((short) 20))
                {
                    GameDisplay dislay = (GameDisplay) this.display;
                    dislay.dial(Config.getString((short) 20));
                }
                break;
        }
    }


    protected final void onCommand (ActionCommand cmd)
    {
        // A null command opens screen 600; every other command goes to the base class.
        if (cmd == null)
            // open help screen
            this.display.navigate(600, 0);
        else
            super.onCommand(cmd);
    }


    protected final void onClose()
    {
        // The service is reset before the base close runs.
        this.service.reset();
        super.onClose();
    }
}
