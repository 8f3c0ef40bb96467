/*
 * Shows one page of search results from a PoiListScreen as a scrollable list and turns menu
 * commands into actions on the chosen result. refresh builds a row for each result between
 * poiList.firstIndex and poiList.endIndex and adds "previous" and "next" rows when more results
 * lie before or after the page. It then clears poiList.pendingRequest. Before acting, the row ids
 * of result rows are copied into poiList.selectedIndex, so the list screen works on the row the
 * user is on. Paging goes through poiList.scrollPage, and the rows are rebuilt when the owner sets
 * pendingRequest and this screen regains focus or resumes.
 */
package unnamed;

public final class AddressMenu extends ScrollableItemList
{

    /**
     * Twenty rows are created once in init, and row k carries id k. refresh fills rows by position
     * on the page, so a page must not hold more than 20 results.
     */
    private ListItem[] items;
    /**
     * onCommand dispatches by slot: 0 selects, 1 shows the item, 2 dials, 3 sends, 4 shows the
     * point on the map view, 5 opens the point, 6 pages back and 7 pages forward. Slot 3 can be
     * null.
     */
    private ActionCommand[] commands;
    /**
     * The owning screen. It supplies the results and page bounds and receives the selected index.
     */
    private PoiListScreen poiList;
    /**
     * The previous row and its spacer both carry id -1, and the next row and its spacer carry -2.
     * Focusing either row of a pair pages, because only the id is checked.
     */
    private ListItem previousItem;
    private ListItem previousSpacer;
    private ListItem nextItem;
    private ListItem nextSpacer;

    /**
     * basescreen must be a PoiListScreen, or the cast throws ClassCastException.
     */
    public AddressMenu(int i, BaseScreen basescreen)
    {
        super(i, StringTable.get(165), 1, false);
        poiList = (PoiListScreen)basescreen;
    }

    protected final void init()
    {
        super.init();
        super.layoutViewport();
        super.setTitleId(260);
        // Label ids are in the same order as the slots that onCommand switches on, so reordering
        // this array changes what each command does.
        commands = new ActionCommand[8];
        short ids[] = {
            470, 371, 389, 368, 388, 369, 419, 420
        };
        for(int i = 0; i < 8; i++)
            commands[i] = new ActionCommand(ids[i]);

        // The send command exists only when both extras flags are set. Otherwise its slot stays
        // null, and every loop over commands skips it.
        if(Flags.extrasEnabled && Flags.extrasSupported)
            commands[3].style = 1;
        else
            commands[3] = null;
        // Both branches call addCommand, so every non-null command is added in slot order.
        for(int j = 0; j < 8; j++)
            if(commands[j] != null)
            	if (j==0)
            		addCommand(commands[j]);else
                	addCommand(commands[j]);

        // These shared commands come after the eight result commands and are not touched by
        // refresh or fitItemsToSpace.
        addCommandId(11);
        addCommandId(6);
        addCommandId(0);
        // These are the rows used for results; ids 0 to 19 are result positions within the page.
        items = new ListItem[20];
        for(int k = 0; k < 20; k++)
            items[k] = new ListItem(this, k);

        // Index -1 pages back, -2 pages forward
        previousItem = new ListItem(this, -1);
        previousSpacer = new ListItem(this, -1);
        nextItem = new ListItem(this, -2);
        nextSpacer = new ListItem(this, -2);
        // Only the previous and next rows get text; the spacers stay blank.
        char label[] = StringTable.getChars(419, "...");
        previousItem.setLabel(label, 1, -1);
        label = StringTable.getChars(420, "...");
        nextItem.setLabel(label, 1, -1);
    }

    /**
     * The rows are rebuilt only when poiList has flagged new data, so coming back without a new
     * request keeps the current rows and focus.
     */
    protected final void refreshFocus()
    {
        super.refreshFocus();
        if(poiList.pendingRequest)
            refresh();
    }




    /**
     * After any rebuild, the commands are re-enabled to match the focused row.
     */
    protected final void onResume()
    {
        if(poiList.pendingRequest)
            refresh();
        fitItemsToSpace();
    }

    /**
     * The rows are dropped while the screen is hidden; refresh adds them again from poiList.
     */
    protected final void onHide()
    {
        clearItems();
    }

    /**
     * Every command is disabled first, so an empty result leaves them all off.
     */
    protected final void refresh()
    {
        clearItems();
        for(int i = 0; i < 8; i++)
            if(commands[i] != null)
                commands[i].enabled = false;

        int k;
        // k is the number of results on this page. For example, firstIndex 20 and endIndex 35 give
        // 15 rows and a header reporting 15.
        if((k = poiList.endIndex - poiList.firstIndex) > 0)
        {
            setHeader(StringTable.format(163, "<ADDRS_FOUND>", String.valueOf(k)), -1);
            StringBuffer text = new StringBuffer();
            // resultItems is read from index 0, relative to the page. Name, address, distance and
            // note are joined with ", ". A blank address or note and a distance of -1 are skipped.
            for(int j = 0; j < k; j++)
            {
                Record point = poiList.resultItems[j];
                text.setLength(0);
                text.append(point.formatName(false));
                if(point.address != null && point.address.trim().length() > 0)
                {
                    text.append(", ");
                    text.append(point.address);
                }
                if(point.distance != -1)
                {
                    text.append(", ");
                    text.append(new String(LayoutUtil.formatDistance(point.distance)));
                }
                if(point.note != null && point.note.trim().length() > 0)
                {
                    text.append(", ");
                    text.append(point.note);
                }
                items[j].setContent(poiList.iconFor(point), text.toString(), 0);
            }

            // Every command is enabled, then each paging command with nothing to page to is turned
            // off again.
            for(int l = 0; l < 8; l++)
                if(commands[l] != null)
                    commands[l].enabled = true;
            // The previous row and its spacer go above the results only when earlier results
            // exist. Otherwise the page-back command is disabled.
            if(poiList.firstIndex > 0)
            {
                appendItem(previousItem);
                appendItem(previousSpacer);
            } else
            {
                commands[6].enabled = false;
            }
            k = poiList.endIndex - poiList.firstIndex;
            // This adds the first k result rows, after any previous rows.
            addItemsRange(items, 0, k);
            // The next rows follow the results only when results remain past endIndex. Otherwise
            // the page-forward command is disabled.
            if(poiList.endIndex < poiList.totalResults)
            {
                appendItem(nextSpacer);
                appendItem(nextItem);
            } else
            {
                commands[7].enabled = false;
            }
        } else
        {
            setHeader(StringTable.get(166), -1);
        }
        // Focus is put on the first result rather than on the previous row. When there are no
        // results, k is zero or less and nothing is focused.
        refreshCommands();
        clearFocus(false);
        if(k > 0)
            focusItem(items[0], false);
        // Clearing the flag stops refreshFocus and onResume from rebuilding again until poiList
        // asks.
        poiList.pendingRequest = false;
        super.refresh();
    }

    /**
     * The command's slot is found by identity. Commands outside the eight leave i at -1 and go to
     * the superclass through default.
     */
    protected final void onCommand(ActionCommand menuitem)
    {
        int i = -1;
        for(int j = 0; j < 8; j++)
            if(menuitem == commands[j])
            {
                i = j;
                break;
            }

        // flag is true only when a result row (id 0 or above) has focus; the point actions below
        // do nothing otherwise. Paging rows and no focus leave flag false.
        boolean flag = false;
        ListItem listitem;
        if((listitem = getFocusItem()) != null && listitem.id >= 0)
        {
            flag = true;
            poiList.selectedIndex = listitem.id;
        }
        switch(i)
        {
        // The paging commands run whatever row has focus.
        case 7:
            poiList.scrollPage(false);
            break;

        case 6:
            poiList.scrollPage(true);
            break;

        // Each point action first adds the point to RecentScreen, then hands it to the GameDisplay
        // controller.
        case 5:
            if(flag)
            {
                PoiListScreen screen = poiList;
                BaseScreen base = screen;
                Record point;
                if((point = screen.getSelectedItem()) != null)
                {
                    RecentScreen.add(point);
                    GameDisplay overlayManager = (GameDisplay)base.controller;
                    overlayManager.openPoint(point, 612);
                }
            }
            break;

        case 4:
            if(flag)
            {
                PoiListScreen screen = poiList;
                BaseScreen base = screen;
                Record point;
                if((point = screen.getSelectedItem()) != null)
                {
                    RecentScreen.add(point);
                    GameDisplay overlayManager = (GameDisplay)base.controller;
                    overlayManager.showPoint(point);
                }
            }
            break;

        // Sends the point with its formatted name and its contact field.
        case 3:
            if(flag)
            {
                PoiListScreen screen = poiList;
                BaseScreen base = screen;
                Record point;
                if((point = screen.getSelectedItem()) != null)
                {
                    RecentScreen.add(point);
                    GameDisplay overlayManager = (GameDisplay)base.controller;
                    overlayManager.sendPoint(point.formatName(false), point.contact, point);
                }
            }
            break;

        // Dials only when the contact is non-empty. Otherwise it shows the alert for string 74.
        case 2:
            if(flag)
            {
                PoiListScreen screen = poiList;
                BaseScreen base = screen;
                Record point;
                if((point = screen.getSelectedItem()) != null)
                {
                    RecentScreen.add(point);
                    if(point.contact != null && point.contact.length() > 0)
                    {
                        GameDisplay overlayManager = (GameDisplay)base.controller;
                        overlayManager.dial(point.contact);
                    } else
                    {
                        base.controller.showAlert(null, StringTable.get(74), 4, -1);
                    }
                }
            }
            break;

        case 1:
            if(flag)
                poiList.showSelectedItem();
            break;

        // Selecting returns at once when a result row has focus; with no result row it does
        // nothing.
        case 0:
            if(flag)
            {
                poiList.handleSelect();
                return;
            }
            break;
        
        // Commands not owned by this menu fall through to the superclass.
        default:
            super.onCommand(menuitem);
            break;
        }
        return;
    }

    /**
     * Sets each command's enabled state from the focused row and the page bounds. The paging
     * commands follow the same tests as refresh; the others are enabled only while a result row,
     * not a paging row, has focus. With no focused row it returns and leaves the states unchanged.
     */
    private void fitItemsToSpace()
    {
        ListItem listitem;
        if((listitem = getFocusItem()) == null)
            return;
        for(int i = 0; i < 8; i++)
        {
            ActionCommand menuitem;
            if((menuitem = commands[i]) != null)
            {
                boolean flag = false;
                if(i == 6)
                {
                    if(poiList.firstIndex > 0)
                        flag = true;
                } else
                if(i == 7)
                {
                    if(poiList.endIndex < poiList.totalResults)
                        flag = true;
                } else
                {
                    // Ids -1 and -2 mark the paging rows, so point actions are disabled while one
                    // of them has focus.
                    flag = listitem.id != -1 && listitem.id != -2;
                }
                menuitem.enabled = flag;
            }
        }

        refreshCommands();
    }

    protected final void onLayoutReady()
    {
        fitItemsToSpace();
    }

    /**
     * Id -1 pages back and -2 pages forward. Any other id is a result position and is selected
     * through poiList.handleSelect.
     */
    protected final void onItemFocused(ListItem listitem)
    {
        short index;
        if((index = listitem.id) == -1)
        {
            poiList.scrollPage(true);
            return;
        }
        if(index == -2)
        {
            poiList.scrollPage(false);
            return;
        } else
        {
            poiList.selectedIndex = index;
            poiList.handleSelect();
            return;
        }
    }

    /**
     * The focused result's position is stored in poiList.selectedIndex before leaving.
     */
    protected final void onBack()
    {
        ListItem listitem;
        if((listitem = getFocusItem()) != null && listitem.id >= 0)
            poiList.selectedIndex = listitem.id;
        super.onBack();
    }
}
