/*
 * Developer settings list screen. refreshFocus copies the current values from Protocol and Config
 * into fields and clamps them, and refresh writes those fields into the rows. onItemFocused cycles
 * the choice rows in place, and the save command reads back the text fields and passes everything
 * to the owner's saveDeveloperSettings. Each row's id equals its slot in items, which is what
 * every switch keys on. A separate command scans string-table text against the loaded fonts and
 * lists characters that have no glyph.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeveloperSettingsScreen extends ScrollableItemList
{
  /**
   * Indexed by debugLevel; refreshFocus clamps the stored level into 0..5 so refresh can index it
   * directly.
   */
  private static final String[] levelNames = { "NONE", "FATAL", "ERROR", "WARN", "INFO", "DEBUG" };
  
  /**
   * Indexed by loggingMethod, which is clamped the same way into 0..4.
   */
  private static final String[] loggingMethodNames = new String[] { "None", "Console", "Http", "Memory", "RMS" };

  private Row[] items;
  
  private String navServer;
  
  private String userName;
  
  private int debugLevel;
  
  private int loggingMethod;
  
  private boolean logGps;
  
  private int countryId;
  
  /**
   * Shown as "Israel" or "Country list"; read from Config.israelMode and saved as a flag,
   * separately from countryId.
   */
  private boolean israelCountry = false;

  private boolean disableTraffic = false;
  
  private boolean testDrive = false;
  
  private boolean doProfiling = false;
  
  private int bufferSize;
  
  private int httpBufferSize;
  
  private AppMidlet owner;

  private int repoMaxSize;
  
  /**
   * Demo speed percentage, kept within 25..400 and stepped by 25 when cycled.
   */
  private int speedFactor;
  
  /**
   * Four slots matched by identity in onCommand; slot 2 stays null and its index is taken by
   * command id 7.
   */
  private ActionCommand[] buttons;
  
  public DeveloperSettingsScreen(int id, BaseScreen owner)
  {
    super(id, "Developer", 2);
    this.owner = ((AppMidlet)owner);
  }
  
  protected void init()
  {
    super.init();
    
    super.layoutViewport();
    
    // Thirteen rows whose ids match their slots; slot 10 is filled only when traffic is supported,
    // so every loop over items skips null slots.
    items = new Row[13];
    // Label style is 0 with compact labels, otherwise -2.
    int labelStyle = Config.compactLabels ? 0 : -2;
    Row row;
    InputField field;
    (row = new InputField(this, 0, -1)).setMargins(3, 0, 0, 0);
    row.setLabel("Nav Server".toCharArray(), labelStyle);
    items[0] = row;
    (field = new InputField(this, 1, -1)).setLabel("User Name".toCharArray(), labelStyle);
    items[1] = field;
    
    (row = new Row(this, 2)).setLabel("Log GPS".toCharArray(), labelStyle);
    items[2] = row;
    
    (row = new Row(this, 3)).setLabel("Debug Level".toCharArray(), labelStyle);
    items[3] = row;
    
    (row = new Row(this, 4)).setLabel("Logging Method".toCharArray(), labelStyle);
    items[4] = row;
    
    (row = new Row(this, 5)).setLabel("Demo Mode Speed Factor".toCharArray(), labelStyle);
    items[5] = row;
    
    (field = new InputField(this, 6, -1)).setLabel("Logger buffer size".toCharArray(), labelStyle);
    // Fields 6, 7 and 8 get input type 11, and their text is later parsed with Integer.parseInt.
    field.inputType = 11;
    items[6] = field;

    (field = new InputField(this, 7, -1)).setLabel("Logger HTTP buffer size".toCharArray(), labelStyle);
    field.inputType = 11;
    items[7] = field;

    (field = new InputField(this, 8, -1)).inputType = 11;
    field.setLabel("Repository Max Size".toCharArray(), labelStyle);
    items[8] = field;
    (row = new Row(this, 9)).setLabel("Country".toCharArray(), labelStyle);
    items[9] = row;

    if (Flags.trafficSupported) {
      (row = new Row(this, 10)).setLabel("Disable traffic".toCharArray(), labelStyle);
      items[10] = row;
    }

    (row = new Row(this, 11)).setLabel("Test drive mode".toCharArray(), labelStyle);
    items[11] = row;

    (row = new Row(this, 12)).setLabel("Do Profiling".toCharArray(), labelStyle);
    items[12] = row;

    for (int i = 0; i < items.length; ++i) {
      if (items[i] != null) {
        appendItem(items[i]);
      }
    }
    
    buttons = new ActionCommand[4];
    
    buttons[0] = new ActionCommand("Copy Jar->RMS");
    buttons[1] = new ActionCommand("Delete RMS");
    buttons[3] = new ActionCommand("UnSupported Chars");
    
    // Command ids 5 and 7 are added before the buttons and 9 and 8 after them; id 7 is the one
    // onCommand treats as save.
    addCommandId(5);
    addCommandId(7);
    for (int i = 0; i < 4; ++i) {
      if (buttons[i] != null) {
        addCommand(buttons[i]);
      }
    }
    addCommandId(9);
    addCommandId(8);
  }
  
  protected void refreshFocus()
  {
    super.refreshFocus();
    // Reloads each edited value from Protocol, overwriting any unsaved changes made since the last
    // refreshFocus.
    navServer = Protocol.serverUrl;
    userName = Protocol.userName;
    logGps = Protocol.logGps;
    countryId = Protocol.countryId;
    repoMaxSize = Protocol.repositoryMaxSize;
    
    debugLevel = Protocol.debugLevel;
    // Out-of-range levels are clamped rather than reset: 9 becomes 5 (DEBUG) and -2 becomes 0
    // (NONE).
    if (debugLevel < 0) {
      debugLevel = 0;
    } else if (debugLevel >= levelNames.length) {
      debugLevel = levelNames.length - 1;
    }
    
    loggingMethod = Protocol.loggingMethod;
    if (loggingMethod < 0) {
      loggingMethod = 0;
    } else if (loggingMethod >= loggingMethodNames.length) {
      loggingMethod = loggingMethodNames.length - 1;
    }
    
    speedFactor = Protocol.demoSpeedFactor;
    // Unlike the clamps above, an out-of-range factor falls back to 100, so both 10 and 500 give
    // 100.
    if (speedFactor < 25 || speedFactor > 400) {
      speedFactor = 100;
    }
    
    israelCountry = Config.israelMode;
    disableTraffic = Protocol.trafficDisabled;
    testDrive = Protocol.testDriveMode;
    doProfiling = Protocol.profilingEnabled;
  }

  protected void refresh()
  {
	  ListItem item;
	  // Pushes the cached fields into each row by id; choice rows use the three-argument setValue
	  // and text fields the one-argument form, and the cursor is repainted and focus cleared
	  // afterwards.
	  for(int i=0 ; i<items.length ; i++){
		  if((item=items[i])==null) continue;
		  switch (item.id) {
		 default:
          break;
		case 0:
			item.setValue(navServer);
			break;
		case 1:
			item.setValue(this.userName);
			break;
		case 2:
			item.setValue(logGps?"YES":"NO", 1, -1);
			break;
		case 3:
			item.setValue(levelNames[debugLevel], 1, -1);
			break;
		case 4:
			item.setValue(loggingMethodNames[loggingMethod], 1, -1);
			break;
		case 5:
			item.setValue(Integer.toString(speedFactor)+"%", 1, -1);
			break;
		case 6:
			item.setValue(Integer.toString( bufferSize ));
			break;
		case 7:
			item.setValue(Integer.toString( this.httpBufferSize ));
			break;
		case 8:
			item.setValue(Integer.toString( repoMaxSize ));
			break;
		case 9:
			item.setValue(israelCountry?"Israel":"Country list", 1, -1);
			break;
		case 10:
			item.setValue(disableTraffic?"YES":"NO", 1, -1);
			break;
		case 11:
			item.setValue(testDrive?"ON":"OFF", 1, -1);
			break;
		case 12:
			item.setValue(doProfiling?"ON":"OFF", 1, -1);
			break;
		}
	  }
	  paintCursor();
	  clearFocus(false);
  }
  
  protected void onItemFocused(ListItem item)
  {
    // Selecting a choice row advances it one step and updates only that row's text; input-field
    // ids match no case and change nothing.
    switch (item.id) {
    case 2:
      logGps = !logGps;
      item.setValue(logGps ? "YES" : "NO");
      break;
    
    case 5:
        // Wraps past 400 back to 25, so 400 gives 425, which becomes 25; a stored 110 steps
        // through 135, 160 and so on to 385, then wraps to 25.
        speedFactor += 25;
        if (speedFactor > 400) {
          speedFactor = 25;
        }
        item.setValue(Integer.toString(speedFactor) + "%");
        break;
      
    case 9:
      israelCountry = !israelCountry;
      item.setValue(israelCountry ? "Israel" : "Country list");
      break;
    
    case 3:
      // Cycles NONE through DEBUG and wraps DEBUG back to NONE.
      ++debugLevel;
      if (debugLevel >= levelNames.length) {
        debugLevel = 0;
      }
      item.setValue(levelNames[debugLevel]);
      break;
    
    case 4:
      // Wraps past RMS back to None.
      ++loggingMethod;
      if (loggingMethod >= loggingMethodNames.length) {
        loggingMethod = 0;
      }
      item.setValue(loggingMethodNames[loggingMethod]);
      break;
    
    case 10:
      disableTraffic = !disableTraffic;
      item.setValue(disableTraffic ? "YES" : "NO");
      break;
    
    case 11:
      testDrive = !testDrive;
      item.setValue(testDrive ? "ON" : "OFF");
      break;
    
    case 12:
      doProfiling = !doProfiling;
      item.setValue(doProfiling ? "ON" : "OFF");
      break;
    }
    super.paintCursor();
  }

  protected void paint(Graphics g)
  {
    super.paint(g);
  }
  
  protected void onCommand(ActionCommand command)
  {
    int buttonIndex = -1;
    // Finds the button index by identity; command id 7 is then mapped to index 2 for save, and
    // anything left at -1 goes to the superclass.
    for (int i = 0; i < 4; ++i) {
      if (command == buttons[i]) {
        buttonIndex = i;
        break;
      }
    }
    
    // command 7 saves the settings
    if (buttonIndex < 0 && getCommandId(command) == 7) {
      buttonIndex = 2;
    }
    
    switch (buttonIndex) {
    case 0:
      break;
    
    case 1:
      // Delegates RMS deletion to the owning midlet.
      owner.deleteRms();
      break;
      

    default:
      super.onCommand(command);
      break;
    case 3:
    	// The last map, digitsKeyMap, is checked separately below; the main scan covers only the
    	// first six maps.
    	Font cmaps[] = new Font[]{ 
    			Config.textKeyMap,
    			Config.titleKeyMap,
    			Config.menuKeyMap,
    			Config.listKeyMap,
    			Config.softKeyMap,
    			Config.dialogKeyMap, 
    			Config.digitsKeyMap };
    	StringBuffer[] cStrs = new StringBuffer[cmaps.length];
    	for (int i = 0; i < cStrs.length; i++) {
			cStrs[i]=new StringBuffer();
		}
    	// Checks each non-whitespace character of string-table entries 0..606 against the first
    	// six maps and records each missing glyph as the character plus its hex code; a character
    	// missing in several maps is listed under each map, and every repeat is listed again.
    	for (int i = 0; i < 607; i++) {
			String string = StringTable.get(i);
			for (int j = 0; j < string.length(); j++) {
				char c=string.charAt(j);
				if( c==' '||c=='\r'||c=='\n'||c=='\t') 
					;// skip whitespace
				else			
			for (int k = 0; k < cmaps.length-1; k++) {
				if(null==cmaps[k].getGlyph( c ))
					cStrs[k].append( "" + (char)c + " 0x" +Integer.toHexString((int)c)+"\n");
			}
			}
		}
    	// The digit map is checked only against 0..9 and the string-table entries listed in
    	// numCodes.
    	StringBuffer NumStr = new StringBuffer();
    	NumStr.append("0123456789");
    	short[] numCodes=
        	{ 323, 565, 566, 567, 568, 569, 570, 571, 572,
          573, 574, 575, 576, 577, 578, 579, 580 };
    	for (int i = 0; i < numCodes.length; i++)
			NumStr.append(StringTable.get(numCodes[i]));
		for (int i = 0; i < NumStr.length(); i++) {
			char ci=NumStr.charAt(i);
			if( ci==' '||ci=='\r'||ci=='\n'||ci=='\t') 
				;// skip whitespace
			else
			if(null==cmaps[cmaps.length-1].getGlyph( ci ))
				cStrs[cmaps.length-1]
				      	.append( "" + (char)ci + " 0x" +Integer.toHexString((int)ci)+"\n");
		}
		StringBuffer sum=new StringBuffer();
		sum.append("List of unsupported chars from TxtKeys:\n");
		boolean printed=false;
		// Each map with misses gets a section numbered by its 1-based position and headed by its
		// name; if no map had misses, the whole text is replaced by one line.
		for (int k = 0; k < cmaps.length; k++) {
			if(cStrs[k].toString().length()!=0){
				sum.append(""+(k+1)+") "+cmaps[k].name+":\n");
				sum.append(cStrs[k].toString());
				sum.append("\n");
				printed=true;
			}
		}
		if(!printed)sum=new StringBuffer("All chars are supported");
		((GameDisplay) display).dialogs.showMessage( "UnSupported Chars", sum.toString() );
		break;
    
    case 2:
    	{
    		// Save: reads text back only from rows whose kind is 3, casting them to InputField,
    		// then passes all cached values to the owner.
    		for (int i = 0; i < items.length; i++) {
				ListItem item;
				if((item=items[i])!=null&&item.kind == 3)
				{
					String it2;
					InputField inp=(InputField)item;
					it2=inp.text;
					switch (item.id) {
		            
		            case 0: 
		              navServer = inp.text;
		              break;
		              
		            case 1: 

		              userName = inp.text;
		              break;
		              
		            default:
		              break;
		            case 6: 
		              // A null text keeps the previous number; non-numeric text makes
		              // Integer.parseInt throw NumberFormatException, which is not caught here, so
		              // saveDeveloperSettings is then not reached.
		              if (it2!=null)
		              bufferSize = Integer.parseInt(it2);
		              break;
		            case 7: 
		              if (it2!=null)
			              httpBufferSize = Integer.parseInt(it2);
		              break;
		            case 8: 
		              if (it2!=null)
		            	repoMaxSize=Integer.parseInt(it2);
		              break;
		          }
					
				}
			}
    	}
        Protocol.countryId = countryId;
        
        // Arguments are positional ints and booleans, so their order must match
        // saveDeveloperSettings' parameters or values would be saved into the wrong settings
        // without a compile error.
        owner.saveDeveloperSettings(
        		navServer, userName, 
        		debugLevel, loggingMethod,
        		logGps, speedFactor,
        		repoMaxSize, israelCountry,
        		disableTraffic, 
        		testDrive,
        		doProfiling
        		);
        break;
    }
  }
}
