/*
 * Builds a search form as a scrollable list: a region row, city, street, cross-street, optional
 * postcode and house-number input fields, and a search button row, plus menu commands. init
 * creates the rows and commands once. onResume runs only after needsRefresh is set; it reloads the
 * region name and flag from NearbyScreen, picks the postcode input type, then calls updateEnabled.
 * updateEnabled enables rows and commands for the current mode (number or crossing) and online
 * state, and stores the mode in search.difficulty. Choosing the search row collects the field
 * texts the mode uses and hands them to search.saveSettings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen2 extends ScrollableItemList {

    /**
     * Mode values equal the indices of their commands in the commands array, so onCommand can
     * assign the matched index straight to mode.
     */
    private static final int MODE_NUMBER = 4;
    private static final int MODE_CROSSING = 5;

    private NearbyScreen           search;
    Row[]          rows;
    private ActionCommand[]    commands;
    private OptionsListMenu         labelList;
    String[]                flagNames;
    Image[]                flagImages;
    private RegionPicker      regionPicker;
    int                    selectedIndex;
    private String               streetText;
    private String               cityText;
    private String               numberText;
    private String               postcodeText;
    private String               crossText;
    private int                    mode;

    /**
     * Set by refreshFocus and before opening the region picker; onResume acts on it and then
     * clears it.
     */
    private boolean                needsRefresh;

    private char[] titleChars;
    private Font font;

    /**
     * Creates the Main Menu (Title Menu)
     */
    public MainMenuScreen2(int screenId, BaseScreen controller) {
        // The controller argument is cast to NearbyScreen, so any other BaseScreen subtype fails
        // here with a ClassCastException.
        super(screenId, null, 2);
        search = (NearbyScreen) controller;
        mode = MODE_NUMBER;

        // Add title
        setHeader(StringTable.get(162), -1);
        
        titleChars = LayoutUtil.toChars(StringTable.getString(314));
        font = Config.font;
        
        // The title text height plus 3 pixels; with a font height of 12 this passes 15.
        updateOnScroll(font.height + 2 + 1);
    }

    protected final void init() {
    	super.init();
    	super.layoutViewport();
        regionPicker = new RegionPicker(this, StringTable.get(224));
        regionPicker.attach(this);
		labelList = new OptionsListMenu(this);
		labelList.bind(this);

        // Each row is stored at the index given as its second constructor argument, and
        // onItemFocused reads that value back as c.id.
        rows = new Row[7];

        Row regionRow;
        (regionRow = new Row(this, 0)).setMargins(1, 2, 1, 6);
        rows[0] = regionRow;

        Row cityField;
        (cityField = new InputField(this, 1, 0)).setMargins(1, 2, 1, 0);
        cityField.setLabel(StringTable.getString(222), 0);
        rows[1] = cityField;

        Row streetField;
        (streetField = new InputField(this, 2, 1)).setMargins(1, 2, 1, 0);
        rows[2] = streetField;
        streetField.setLabel(StringTable.getString(219), 0);

        InputField numberField;
        (numberField = new InputField(this, 5, -1)).setMargins(1, 2, 1, 0);
        numberField.inputType = 11;
        numberField.setLabel(StringTable.getString(218), 0);
        rows[5] = numberField;

        InputField crossField;
        (crossField = new InputField(this, 3, 1)).setMargins(1, 2, 1, 0);
        crossField.setLabel(StringTable.getString(221), 0);
        crossField.setFlag(4, true);
        rows[3] = crossField;

        InputField postcodeField;
        (postcodeField = new InputField(this, 4, -1)).setMargins(1, 2, 1, 0);
        postcodeField.setLabel(StringTable.getString(217), 0);

        // postcodeField is always built but only listed when the variant is non-zero.
        if (Flags.variant != 0) {
            // With variant 0, slot 4 stays null, so every later use of rows[4] checks for null
            // first.
            rows[4] = postcodeField;
            if (Flags.variant == 2) {
                postcodeField.inputType = 11;
            }
        }

        Row searchRow;
        (searchRow = new Row(this, 6)).setMargins(1, 0, 0, 0);
        // Adds half the font height plus one to the gap; a 12-pixel font gives 7.
        searchRow.gap += (Config.font.height >> 1) + 1;
        searchRow.setLabel(StringTable.get(382), 1, -1);
        searchRow.setFlag(8, true);
        searchRow.setSize(width >> 2, -1);
        rows[6] = searchRow;

        // Appending in index order skips the empty slot, giving region, city, street, cross,
        // postcode (if present), number, then search.
        for (int i = 0; i < rows.length; ++i) {
            if (rows[i] != null) appendItem(rows[i]);
        }

        // Enlarge the last row by the free space, at most 30
        int freeSpace;
        // Free space is measured after all rows are appended; for example, 45 pixels free adds 30
        // to the search row's gap, while 1 or less adds nothing.
        if ((freeSpace = getFreeSpace()) > 1) {

            if (freeSpace > 30) freeSpace = 30;
            rows[6].gap += freeSpace;
        }

        // Creates Commands...
        commands = new ActionCommand[8];
        commands[0] = new ActionCommand((short) 382);
        commands[1] = new ActionCommand((short) 418);
        commands[2] = new ActionCommand((short) 462);

        commands[MODE_NUMBER] = new ActionCommand((short) 413);
        commands[MODE_CROSSING] = new ActionCommand((short) 414);
        commands[6] = new ActionCommand((short) 461);

        addCommandId(6);
        for (int i = 0; i < 8; ++i) {

            // Slots 3 and 7 are left empty; at slot 3 the command ids 9 and 8 are added instead,
            // so the menu order follows the array.
            if (commands[i] == null) {
            	if(i==3) {
           			addCommandId(9);
            		addCommandId(8);
            	}
            	continue;
            }

            addCommand(commands[i]);
        }

        addCommandId(0);
    }

    protected final void paint2(Graphics g) {
    	// Draws a separator at the top edge, then the title centred horizontally 2 pixels below
    	// it.
    	g.drawLine(0, 0, width, 0);
    	int x = width >> 1;
    	font.drawText(titleChars, g, x, 2, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Enables the items and commands that fit the current mode. If reset is
     * set, the range and selection are moved back to the start.
     */
    private void updateEnabled(boolean reset) {
        // Enable all menu items
        for (int i = 0; i < 8; ++i) {

            // Re-enables everything first so that disables from an earlier online state or mode do
            // not carry over.
            setItemEnabled(i, true);
        }

        // Online, rows 2 to 5 and both mode commands are locked.
        if (search.isOnline()) {
            setItemEnabled(5, false);
            setItemEnabled(2, false);
            setItemEnabled(3, false);
            setItemEnabled(4, false);

            commands[MODE_NUMBER].enabled = false;

            if (commands[MODE_CROSSING] != null) {
            	commands[MODE_CROSSING].enabled = false;
            }
        } else {
            // Flag 4 goes to the field the current mode does not read in onItemFocused: the cross
            // field in number mode and the number field in crossing mode.
            switch (mode) {
                case MODE_NUMBER:

                	commands[MODE_NUMBER].enabled = false;

                    if (commands[MODE_CROSSING] != null) {

                    	commands[MODE_CROSSING].enabled = true;
                    }

    					rows[3].setFlag(4, true);

                	if (rows[5] != null) {
        					rows[5].setFlag(4, false);
                	}

                    // Number mode maps to difficulty 0 and crossing mode to 1.
                    search.difficulty = 0;
                    break;

                case MODE_CROSSING:

                	commands[MODE_CROSSING].enabled = false;

                    if (commands[MODE_NUMBER] != null) {

                    	commands[MODE_NUMBER].enabled = true;
                    }

        				rows[3].setFlag(4, false);
                	if (rows[5] != null) {
        					rows[5].setFlag(4, true);
                	}
                    search.difficulty = 1;
                    break;
            }
        }

        // Runs after the command enabled flags change, so the soft keys show the new state.
        refreshCommands();
        super.clearFocus(false);

        if (reset) {

            // Resets to the first range and selects item 1, the city field.
            super.setRangeById(0, false);
            super.selectItemById(1, true);
        }
    }

	/**
	 * Updates the softkey state.
	 */
	protected final void onLayoutReady() {
		// Command 1 is enabled only when the focused item is an input field (kind 3) with columns
		// from 0 to 3 and resolveCountry returns non-null; for example, a field with columns 1
		// calls resolveCountry(true).
		boolean enabled = false; 
		ListItem item;
		if((item = getFocusItem()) != null) {
			if(item.kind == 3) {
				int columns;
				if((columns = ((InputField) item).columns) > -1) {
					if( columns < 4) {
						enabled = true;
					    if(NearbyScreen.resolveCountry(columns == 1) == null) {
					    	enabled = false;
					    }
					}
				}
			}
		}
		commands[1].enabled = enabled;
		// the soft keys show the change
		refreshCommands();
	}

    /**
     * Clears the texts of the input fields and marks the screen for refresh.
     */
    protected final void refreshFocus() {
    	super.refreshFocus();
    	
        Row menuItem;
        // Clears only input fields (kind 3); the region and search rows keep their text.
        for (int i = 0; i < 7; ++i) {

            if ((menuItem = rows[i]) != null) {

                if(menuItem.kind == 3){
                	menuItem.setText(null);
                }
            }
        }

        // The next onResume reloads the region and resets mode, range and selection.
        needsRefresh = true;
    }

    /**
     * Refreshes the rows and the mode when the screen is marked for refresh.
     */
    protected final void onResume() {
        if (needsRefresh) {

            // The test label replaces the region lookup, so row 0 gets neither a flag icon nor a
            // region name from NearbyScreen.
            if (Config.showTestLabel) {

                rows[0].setText("** Israel **");
            } else {

                this.selectedIndex = NearbyScreen.getSelectedIndex();
                this.flagNames = NearbyScreen.getRegionNames();
                this.flagImages = NearbyScreen.getRegionImages();
                // A negative index means no region is selected, and row 0 keeps whatever it showed
                // before.
                if (this.selectedIndex >= 0) {

                    rows[0].setIcon(this.flagImages[selectedIndex], true);
                    rows[0].setText(this.flagNames[selectedIndex]);
                }
                
                if (rows[4] != null) {
                	String iso=NearbyScreen.getCountryCode();

                	InputField countryField = (InputField) rows[4];
                	final int textInputType;
                	// The country code decides the postcode field's input type; other codes fall
                	// back to the type set by the variant.
                	if( iso.equals("DE--") || iso.equals("FR--") || iso.startsWith("US")) {
                    	textInputType = 11;                		
                	} else {
                    	textInputType = Flags.variant == 2 ? 11 : 1;
                    }
                    countryField.inputType = textInputType;                		
                }
            }

            // Can (re)set mode, if required...
            this.updateEnabled(needsRefresh);
            needsRefresh = false;
        }
    }

    protected final void onHide() {
    	super.onHide();
        // Same value as MODE_NUMBER. This does not set needsRefresh.
        mode = 4;

        Row menuItem;
        for (int i = 0; i < 7; ++i) {

            if ((menuItem = rows[i]) != null) {

            	if(menuItem.kind == 3){
            		menuItem.setText(null);
            	}
            }
        }

    }

    /**
     * Executes an action from the Menu...
     */
    protected final void onCommand(ActionCommand command) {
        // Finds the command's slot in commands; a command not in the array leaves id at -1 and
        // goes to the superclass.
        int id = -1;
        for (int i = 0; i < 8; i++) {
            if (command == commands[i]) {
                id = i;
                break;
            }
        }
    	ListItem item;
        switch (id) {
            case 0:
	            onItemFocused(rows[6]);          	
                break;
            case 1:
                if((item = getFocusItem())!=null ) {
	            	if(item.kind == 3) {
	        			int columnIndex;
	        			if((columnIndex = ((InputField)item).columns) > -1){
	        				if(columnIndex < 4) {
	        					// Opens the same label list that selecting rows 1 to 3 opens
	        					// through onItemFocused.
	        					OptionsListMenu.loadLabels(this.labelList, item.id);
	        				}
	        			}
	        	   }
                } else {
                	super.restoreFocus();
                }
                break;
            case 2:
                // Marks the screen so that returning from the picker reloads the region row in
                // onResume.
                this.needsRefresh = true;
                display.show(regionPicker);
                break;
            case 4:
            case MODE_CROSSING:

                // Choosing the mode already in use keeps the current range and selection.
                if (id != this.mode) {
                    this.mode = id;

                    this.updateEnabled(true);
                }
                super.restoreFocus();
                break;
            case 6: {
            	// The focused item is kept so that focus can return to it after the fields are
            	// cleared and redrawn.
            	ListItem c = this.getFocusItem();
            	this.clearFocus(false);
            	((InputField)rows[1]).setText(null);
            	((InputField)rows[2]).setText(null);
	            if(rows[5] != null) ((InputField)rows[5]).setText(null);
	            if(rows[4] != null) ((InputField)rows[4]).setText(null);
	            ((InputField)rows[2]).setText(null);
	            ((InputField)rows[3]).setText(null);
	            refreshAll();
                focusItem(c, true);
            }
                break;
            case 7:
                display.showScreen(601);
                break;
            default:
                super.onCommand(command);
            	break;
        }
    }

    /**
     * Handles the selection of a row.
     */
    protected final void onItemFocused(ListItem c) {
        switch (c.id) {
            case 0:
                this.needsRefresh = true;
                display.show(regionPicker);
                break;
            case 1:
            case 2:
            case 3:
                OptionsListMenu.loadLabels(this.labelList, c.id);
                break;
            case 6: 
            	{
            		// Every text is reset first, so fields the current mode does not read reach
            		// saveSettings as null.
            		this.postcodeText = null;
            		this.crossText = null;
            		this.numberText = null;
            		this.streetText = null;
            		this.cityText = null;
                this.cityText = ((InputField) this.rows[1]).text;
                // Read only for a non-zero variant, which is the only case in which rows[4]
                // exists.
                if (Flags.variant != 0) this.postcodeText = ((InputField) this.rows[4]).text;
                switch (this.mode) {

                    case MODE_NUMBER:
                        this.streetText = ((InputField) this.rows[2]).text;
                        if(this.rows[5] != null) this.numberText = ((InputField) this.rows[5]).text;
                        break;
                    case MODE_CROSSING:
                        this.streetText = ((InputField) this.rows[2]).text;
                        this.crossText = ((InputField) this.rows[3]).text;
                        break;
                }

                // For example, crossing mode passes city, street, null for number, the cross text
                // and the postcode.
                search.saveSettings(this.cityText, this.streetText, this.numberText, this.crossText, this.postcodeText);
            	}
                break;
        }
    }
}
