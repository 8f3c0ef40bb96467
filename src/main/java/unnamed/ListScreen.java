/*
 * Builds a list screen from parse callbacks, restores each item's last values from a per-screen
 * record store, and turns user choices into submissions through the shared AppState. During init,
 * Navigator.prepare is handed this screen, and onElementStart, onAttribute and onElementEnd then
 * fill a singly linked chain of ListItem objects (headItem to tailItem via sibling), the command
 * array and the screen parameters. loadHistory reads saved values into cachedHistory, and
 * rebuildItems then walks the chain and appends the rows that are actually shown, giving each its
 * display position. Selecting a row or running a command gathers item values with buildProfile and
 * passes them to state.submit; resetState saves persistent values for the next showing. A positive
 * timeout schedules a timer that onTimer answers, and releaseCursor or onBack cancels it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen is its own parse listener and is also the object passed as this to
 * SchedulerThread.schedule, so parsing, timeouts and key input all act on the same fields.
 */
public final class ListScreen extends ScrollableItemList
  implements ListCallbacks, Cancellable {

  // Controls
  private AppState state;              // Application state context
  private String screenName;           // Screen name/identifier
  private ActionData action;           // Default action data
  /**
   * Compared with item keys in rebuildItems; a matching row becomes initialFocus on the first
   * load.
   */
  private String selectedItem;         // Pre-selected item key
  /**
   * Set while rows are rebuilt or on return from the location picker, then used once and cleared
   * by restoreFocus.
   */
  private ListItem initialFocus;       // Initial focus item
  /**
   * Replaced with a fresh ProfileData on every buildProfile call, so each submission sees only
   * current values.
   */
  private ProfileData profile;         // Collected submit parameters

  // State
  private ListItem parentItem;         // Parent item for submenu state
  /**
   * Created with 10 slots when menucommands starts and grown by 10 when full; entries with no
   * label are nulled at the end of that element.
   */
  private ActionCommand[] commands;    // Menu command array
  /**
   * Stays -1 until init parses saved parameters or a menucommands element begins, both of which
   * set it to 0.
   */
  private byte commandCount;           // Number of parsed commands
  private ListItem headItem;           // First item in linked list
  private ListItem tailItem;           // Last item in linked list
  /**
   * Display position of the location row waiting for the picker's answer; -1 means nothing is
   * pending.
   */
  private int pendingItemIndex;        // Pending item selection index
  /**
   * The four colour fields hold 0xFF000000 as a "not set" mark; addItem copies a colour to new
   * items only when it differs from that mark.
   */
  private int focusBgColor;            // Focus item background color
  private int focusTextColor;          // Focus item text color
  private int frameColor;              // Item frame color
  private int focusFrameColor;         // Focus item frame color
  private String subtitle;             // Subtitle text
  private Image subtitleImage;         // Subtitle image
  /**
   * Takes 0, -1 for "center" or -2 for "right" from the subtitleimg alignment attribute; paint2
   * treats -1 and 0 specially and any other value as right.
   */
  private int alignment;               // Subtitle alignment mode
  private Font font;                   // Text font
  /**
   * Only a value above zero schedules a timer, so both -1 and 0 mean no timeout.
   */
  private int timeoutSeconds;          // Screen timeout
  /**
   * Kept so that releaseCursor, onBack and a new schedule call can cancel the running timer.
   */
  private ViewHandle timer;            // Timeout timer handle
  private Hashtable screenParams;      // Screen parameter collection
  /**
   * Maps an item key to the ScreenParam read from the record store; rebuildItems only looks up
   * keys of persistent items.
   */
  private Hashtable cachedHistory;     // Cached history data
  /**
   * Taken from state.currentData in init; when present, updateCommands uses it in place of the
   * focused row's detail.
   */
  private ListItem2 stateData;         // Current state data

  // Main constructor
  private ListScreen(int id, String screenName, BaseScreen parentScreen, int defaultStyleId) {
    // The style comes from Config.defaultStyle; defaultStyleId is not passed on.
    super(id, Config.defaultStyle, 2, false);
    // The parent screen must also be an AppState, or this cast throws ClassCastException.
    state = (AppState) parentScreen;
    this.screenName = screenName;
    parentItem = null;
    pendingItemIndex = -1;
    font = Config.font;
    alignment = 0;
    focusBgColor = 0xFF000000;
    focusTextColor = 0xFF000000;
    frameColor = 0xFF000000;
    focusFrameColor = 0xFF000000;
    timeoutSeconds = -1;
    initialFocus = null;
    layoutMode = 0;
    stretch = 0;
    headItem = null;
    tailItem = null;
    // -1 marks that no command list has been parsed yet.
    commandCount = -1;
    stateData = null;
    // Created here, not in loadHistory, so the table kept by the screen is the one loadHistory
    // clears and refills.
    cachedHistory = new Hashtable();
  }

  // Alternative constructor
  public ListScreen(int id, String screenName, BaseScreen parentScreen) {
    // Uses style id 2 for every screen made through this public constructor.
    this (id, screenName, parentScreen, 2);
  }

  // ListCallbacks implementation

  protected final void init() {
    super.init();
    super.layoutViewport();
    super.setTitleId(301);

    // Saved parameters are applied only when the state's current name matches this screen's name,
    // ignoring case; otherwise nothing is parsed here.
    Hashtable savedParams = state.name.equalsIgnoreCase (screenName) ? state.savedParams : null;
    screenParams = new Hashtable();
    // Filled before any parsing so that title, subtitle and subtitleimg attributes can be resolved
    // against these parameters in onAttribute.
    state.fillParams (screenParams);
    stateData = state.currentData;

    if (savedParams != null) {
      // Any exception from parsing is turned into a string error on the state instead of escaping
      // init, and the screen keeps the items built so far.
      try {
        commandCount = 0;
        Navigator.prepare (this);
        // Only the "bgcolor" key is read for the screen name, parsed as hexadecimal, so "1A2B3C"
        // gives 0x1A2B3C.
        applyAttributes ("screen", savedParams);
      } catch (Exception e) {
        state.setError (e.toString());
      }
    } else {
      // Clears any error left by an earlier screen when there is nothing to parse.
      state.setError (null);
    }
  }

  protected final void refreshFocus() {
    super.refreshFocus();
    // Rows are rebuilt from history on every focus refresh, before the timer starts, so the
    // timeout counts from a fully built list.
    loadHistory();
    if (timeoutSeconds > 0) {
      // The handle is kept so that releaseCursor or onBack can cancel this timer before it fires.
      timer = SchedulerThread.schedule (null, this, timeoutSeconds);
    }
  }

  protected final void resetState() {
    Hashtable params = new Hashtable();
    // Mode 0 collects only persistent items, and location items whose detail is kind 12 or 16 are
    // left out.
    collectState (params, (byte) 0);
    // Saved before the superclass reset and clearItems so that the values are read while the rows
    // still exist.
    AppState.saveParams (screenName, params);
    super.resetState();
    clearItems();
  }

  protected final void onLayoutReady() {
    super.onLayoutReady();
    updateCommands();
  }

  protected final void loadHistory() {
    super.loadHistory();
    cachedHistory.clear();

    // History lives in a record store named per screen, so screens with different names never
    // share saved values.
    String rmsName = "cdeck_history_" + screenName;
    Hashtable parsed = cachedHistory;
    int count = 0;
    RecordStoreHandle handle = null;

    // A null handle means no store was opened; the list is still rebuilt below, only without saved
    // values.
    if ((handle = AppState.recordStore.open (rmsName, false)) != null) {
      byte[] data = null;

      // Record 1 holds an int header, an int entry count, and then for each entry a UTF name, a
      // type byte and a value whose form depends on that byte.
      if ((data = handle.getRecord (1)) != null) {
        DataInputStream dis = new DataInputStream (new ByteArrayInputStream (data));

        try {
          // A non-zero header discards the stored history
          if (dis.readInt() != 0) {
            AppState.recordStore.delete (rmsName);
          } else {
            count = dis.readInt();
          }

          if (count > 0) {
            if (parsed == null) {
              parsed = new Hashtable();
            }

            // For example a count of 2 with entries ("city", 4, "Oslo") and ("sound", 1, true)
            // puts two ScreenParams in cachedHistory under "city" and "sound".
            for (int i = 0; i < count; i++) {
              ScreenParam param = new ScreenParam();

              param.name = dis.readUTF();
              param.type = dis.readByte();

              switch (param.type) {
                case 0:
                  param.value = new Integer (dis.readInt());
                  break;
                case 1:
                  param.value = new Boolean (dis.readBoolean());
                  break;
                case 2:
                  param.value = new Short (dis.readShort());
                  break;
                case 3:
                  param.value = new Byte (dis.readByte());
                  break;
                case 4:
                  param.value = new String (dis.readUTF());
                  break;
                case 5:
                  // A detail entry has a kind byte: 13 is read as a Kind13Item, 15 as a Kind15Item,
                  // and any other kind as a GenericItem of that kind.
                  byte kind = dis.readByte();
                  if (kind == 13) {
                    param.value = new Kind13Item();
                  } else if (kind == 15) {
                    param.value = new Kind15Item();
                  } else {
                    param.value = new GenericItem (kind);
                  }
                  ((ListItem2)param.value).readFrom (dis, true, 1);
                  break;
                default:
                  param.value = new String (dis.readUTF());
                  break;
              }
              // A repeated name replaces the earlier entry, so the last one in the record wins.
              parsed.put (param.name, param);
            }
          }
          dis.close();
        } catch (Exception ex) {
          // A read failure deletes the whole store, while entries parsed before the failure stay
          // in cachedHistory and are still applied below.
          AppState.recordStore.delete (rmsName);
        }
      }
      handle.close();
    }

    // The order matters: rows are rebuilt with firstLoad true so history and defaults apply, then
    // commands follow the new focus, location labels follow the state's mode, and focus is
    // restored last.
    clearItems();
    rebuildItems (true);
    updateCommands();
    updateSoftkeys();
    restoreFocus (true);
  }

  private void restoreFocus (boolean reset) {
    // Does nothing while shown is negative.
    if (shown >= 0) {
      // The preference order is a focus chosen earlier by rebuildItems or onResume, then the
      // current focus, then the first focusable row found by nextFocusable(null).
      initialFocus = initialFocus == null ? getFocusItem() : initialFocus;
      if (initialFocus == null) {
        initialFocus = nextFocusable ((ListItem)null);
      }
      if (reset) {
        clearFocus(true);
      }
      focusItem (initialFocus, false);
      // Cleared so the next restore starts again from the current focus.
      initialFocus = null;
    }
  }

  protected final void onCommand (ActionCommand action) {
    // The focused row is read before any state changes, because type 5 below may rebuild the rows
    // through onItemFocused.
    ListItem item = getFocusItem();

    if (action.action != null) {
      ListItem2 data = null;
      // Clears text and data left by an earlier command so that only type 6 submits them.
      state.text = "";
      state.pendingData = null;

      if (action.action.type != 1) {
        if (action.action.type == 25) {
          // For type 25, only a text item opens screen 1001, and it returns without submitting. On
          // any other item, or none, the button does nothing.
          if (item != null && item.hasFlag(21)) {
            state.pendingValue = item.getText();
            state.pendingKey = title;
            ((BaseScreen) state).controller.showScreen (1001, state);
            return;
          }
        } else {
          if (item != null) {
            data = item.detail;
            if (action.action.type == 5) {
              // Runs the row's own selection handling first and then still reaches the submit
              // below with the same command.
              onItemFocused (item);
            } else if (action.action.type == 6) {
              state.text = item.getText();
              state.pendingData = item.icon;
            }
          }

          // The command's target becomes the name of the profile that goes with the submission.
          buildProfile (action.action.target);
          ListItem2 detail = null;
          // When the focused row has no detail, or there is no focused row, the first detail found
          // in the chain is sent as an extra argument.
          if (data == null) {
            detail = findDetail();
          }
          state.submit (action.action, profile, data, id, screenName, detail);
        }
      } else {
        // Type 1 works as a back command, going up a submenu level when one is open.
        onBack();
      }
    } else {
      super.onCommand (action);
    }
  }

  protected final void releaseCursor() {
    // The timer is cancelled whenever the cursor is released, so a hidden screen does not time
    // out.
    SchedulerThread.cancel (timer);
    timer = null;
    super.releaseCursor();
  }

  protected final void onResume() {
    // Acts only when a location request from this screen is pending, checked by matching
    // state.targetId with this screen's id.
    if (pendingItemIndex >= 0 && state.targetId == id) {
      ListItem row = findItemByIndex(pendingItemIndex);
      // Cleared before the row is looked up, so a missing row still ends the pending request.
      pendingItemIndex = -1;

      if (row != null) {
        row.detail = state.pendingDetail;
        if (row.detail != null) {
          // The row's icon and text are refreshed from the returned detail; a null detail leaves
          // the old label and icon in place.
          row.icon = row.detail.getIcon (true);
          row.setText (row.detail.getDisplayText (true));
        }

        if (row.action != null) {
          buildProfile (row.action.target);
          // A row with its own action submits at once and returns, skipping focus restore and
          // command updates.
          state.submit (row.action, profile, row.detail, id, screenName, null);
          return;
        }

        initialFocus = row;
      }
    }

    updateSoftkeys();
    restoreFocus (false);
    updateCommands();
  }

  protected final void onItemFocused (ListItem item) {
    ListItem r;

    // A select row with children opens them as a submenu; one without children is taken as the
    // choice and closes the open submenu, which does nothing when none is open.
    if (item.hasFlag(17)) {
      if ((r = item) != null && r.child != null) {
        enterSubmenu (r);
      } else {
        exitSubmenu (r);
      }
    } else if (item.hasFlag(23) || item.hasFlag(24)) {
      ((Row)item).toggleSelected();
      repaint();
    } else if (item.hasFlag(20) || item.hasFlag(22)) {
      item.toggle();
      repaint();
    } else if (item.hasFlag(19)) {
      // The row's display position is remembered so onResume can find it when the picker returns.
      pendingItemIndex = item.position;
      RecentScreen tracker = (RecentScreen) ((GameDisplay)((BaseScreen)state).controller).getScreen (601);
      tracker.setRequest (((Row)item).index);
      state.pendingLocation = ((Row)item).locationName;
      state.targetId = id;
      RecentScreen t = (RecentScreen) ((GameDisplay)((BaseScreen)state).controller).getScreen (601);
      // The picker is started only when it reports ready; otherwise the request stays recorded and
      // pendingItemIndex stays set.
      if (t.isReady()) {
        t.start (state);
      }
    } else {
      // A row without its own action falls back to the screen's default action; with neither,
      // selecting the row does nothing.
      ActionData act = item.action != null ? item.action : action;

      if (act != null) {
        buildProfile (act.target);

        if (act.type == 1) {
          onBack();
          return;
        }

        if (act.type == 6) {
          state.text = item.getText();
          state.pendingData = item.icon;
        }

        ListItem2 detail = null;
        // As in onCommand, the first detail in the chain is sent only when the row has none of its
        // own.
        if (item.detail == null) {
          detail = findDetail();
        }
        state.submit (act, profile, item.detail, id, screenName, detail);
      }
    }
  }

  private ListItem2 findDetail() {
    ListItem2 itemDetail = null;

    // Walks the parsed chain, not the shown rows, so rows inside an unopened group are searched as
    // well.
    for (ListItem item = headItem; item != null; item = item.sibling) {
      if (item.detail != null) {
        itemDetail = item.detail;
        break;
      }
    }

    return itemDetail;
  }

  private void updateSoftkeys() {
    // The mode picks one of three label and icon pairs on each location row; a mode other than 0,
    // 1 or 2 changes nothing.
    byte modeType = state.getMode();

    for (ListItem item = headItem; item != null; item = item.sibling) {
      if (item != null && item.hasFlag(19)) {
        String label = null;
        Image icon = null;
        ListItem2 detail = item.detail;

        // Only rows without a real location, meaning no detail or detail kind 12 or 16, get the
        // mode label; a chosen location keeps its own text.
        if (detail == null || detail.kind == 12 || detail.kind == 16) {
          if (modeType == 2) {
            label = ((Row)item).labelMode2;
            icon = ((Row)item).iconMode2;
          } else if (modeType == 0) {
            label = ((Row)item).labelMode0;
            icon = ((Row)item).iconMode0;
          } else if (modeType == 1) {
            label = ((Row)item).labelMode1;
            icon = ((Row)item).iconMode1;
          }
          // A null label or icon leaves the current one in place, so one mode can change just the
          // text.
          if (icon != null) {
            item.icon = icon;
          }
          if (label != null) {
            item.setText (label);
          }
        }
      }
    }

    super.paintCursor();
  }

  public final void onFocusChanged() {
    ListItem2 data = state.getCurrentData();

    // Labels are refreshed only when the current data is missing or of kind 12, -1 or 16, matching
    // the rows that updateSoftkeys rewrites.
    if (data == null || data.kind == 12 || data.kind == -1 || data.kind == 16) {
      updateSoftkeys();
    }
  }

  /**
   * Mode 0 gathers only persistent items for saved history; any other mode gathers every shown
   * item for a submission.
   */
  private void collectState (Hashtable params, byte mode) {
    ListItem item;
    ScreenParam param;
    int count = getItemCount();

    // Walks the shown rows by display index, so rows hidden inside a closed submenu are not
    // collected.
    for (int i = 0; i < count; i++) {
      if ((item = findItemByIndex(i)) != null && (mode != 0 || item.persistent)) {
        if (item.hasFlag(17) || item.hasFlag(23)) {
          param = new ScreenParam();
          param.name = item.key;
          param.type = 4;
          // A select or radio item with no chosen child stores its own key as the value.
          param.value = new String (item.selectedChild == null ? item.key : item.selectedChild.key);
          // A later row with the same key replaces the earlier entry in the table.
          params.put (param.name, param);
        } else if (item.hasFlag(20) || item.hasFlag(22)) {
          param = new ScreenParam();
          param.name = item.key;
          param.value = new Boolean (item.isChecked());
          param.type = 1;
          params.put (param.name, param);
        } else if (item.hasFlag(19)) {
          if (item.detail == null || item.detail.kind == 12 || item.detail.kind == 16) {
            // Location rows with no real location take the state's current location data, and this
            // changes the row's detail as well as the collected value.
            item.detail = state.getLocationData();
          }
          // With mode 0, a location of kind 12 or 16 is not saved; a null detail is never
          // collected.
          if (item.detail != null && (mode != 0 || item.detail.kind != 12 && item.detail.kind != 16)) {
            param = new ScreenParam();
            param.name = item.key;
            param.type = 5;
            param.value = item.detail;
            params.put (param.name, param);
          }
        } else {
          param = new ScreenParam();
          param.name = item.key;
          param.type = 4;
          String cap = item.getText();
          // A row with no text is stored as an empty string, not skipped, so its key is always
          // present.
          param.value = cap == null ? new String() : new String (cap);
          params.put (param.name, param);
        }
      }
    }
  }

  private void buildProfile (String name) {
    String k;
    ScreenParam param;
    int count = 0;

    profile = new ProfileData();
    profile.count = 0;
    profile.name = name;
    // Item values go in first and screen parameters second, so a parameter with the same name as
    // an item replaces the item's value.
    collectState (profile.entries, (byte) 1);

    if (((count = screenParams == null ? 0 : screenParams.size())) > 0) {
      Enumeration e = screenParams.keys();

      while (e.hasMoreElements()) {
        k = (String) e.nextElement();
        if ((param = (ScreenParam) screenParams.get (k)) != null) {
          profile.entries.put (param.name, param);
          if (param.name.equals ("location")) {
            // The ScreenParam object in screenParams is changed in place, so the profile entry
            // already added and later profiles both see the current location data.
            param.value = state.getLocationData();
          }
        }
      }
    }

    // The count is taken after merging, so duplicate names count once.
    profile.count = (short) profile.entries.size();
  }

  public final void onElementEnd (String name) {
    if (name.equals ("screen")) {
      Navigator.end();
      // The subtitle band is the taller of the font height and the subtitle image, plus 3; with a
      // 14-pixel font and a 20-pixel image it is 23, and with neither nothing is reserved.
      int titleHeight = subtitle == null ? 0 : font.height;

      if (subtitleImage != null && subtitleImage.getHeight() > titleHeight) {
        titleHeight = subtitleImage.getHeight();
      }
      if (titleHeight > 0) {
        titleHeight += 3;
        updateOnScroll(titleHeight);
      }

      refreshCommands();
      clearFocus(true);
    } else if (name.equals ("menucommands")) {
      if (commands != null) {
        boolean hasCmd = false;

        for (int i = 0; i < commands.length; i++) {
          if (commands[i] != null) {
            // A type 1 command is shown as built-in command 6 and not as a parsed command.
            if (commands[i].action.type == 1) {
              addCommandId (6);
              hasCmd = true;
            } else if (commands[i] != null && commands[i].label != null
                       && commands[i].label.length() > 0) {
              commands[i].enabled = true;
              addCommand (commands[i]);
              hasCmd = true;
            } else {
              // Commands with no label are dropped from the array, so later loops over it skip
              // them.
              commands[i] = null;
            }
          }
        }
        // When nothing was added, command 6 is added so that the menu is not left empty.
        if (!hasCmd) {
          addCommandId (6);
        }
        refreshCommands();
      }
    }
  }

  public final void onDocumentEnd() {
  }

  public final void onElementStart (String name, Hashtable attrs) {
    if (name.equals ("items")) {
      applyAttributes (name, attrs);
    } else if (name.equals ("item")) {
      // An item without a type attribute is a plain list item; the type is matched in lower case,
      // and unknown types add nothing.
      String type = "listitem";
      if (attrs.containsKey ("type")) {
        type = ((String) attrs.get ("type")).toLowerCase();
      }
      if (type.equals ("listitem")) {
        addItem (1, name, attrs);
      } else if (type.equals ("text")) {
        addItem (21, name, attrs);
      } else if (type.equals ("button")) {
        addItem (2, name, attrs);
      } else if (type.equals ("select")) {
        addItem (17, name, attrs);
      } else if (type.equals ("checkbox")) {
        addItem (22, name, attrs);
      } else if (type.equals ("radiobutton")) {
        addItem (23, name, attrs);
      } else if (type.equals ("toggle")) {
        addItem (20, name, attrs);
      } else if (type.equals ("textbox")) {
        addItem (3, name, attrs);
      } else if (type.equals ("locationitem")) {
        addItem (19, name, attrs);
      }
    } else if (name.equals ("subtitleimg")) {
      String k;
      String v;
      Enumeration e = attrs.keys();
      byte align;

      // Only the alignment attribute is read here; the image itself is loaded when onAttribute
      // receives subtitleimg.
      while (e.hasMoreElements()) {
        k = (String) e.nextElement();
        v = (String) attrs.get (k);
        if (k.equals ("alignment")) {
          align = 0;
          if (v.equalsIgnoreCase ("right")) {
            align = -2;
          } else if (v.equalsIgnoreCase ("center")) {
            align = -1;
          }
          // Any value other than "right" or "center", ignoring case, sets alignment 0.
          alignment = align;
        }
      }
    } else if (name.equals ("menucommands")) {
      // Each menucommands element starts a fresh array, dropping commands parsed before it.
      commands = new ActionCommand[10];
      commandCount = 0;
    } else if (name.equals ("command")) {
      // A command outside a menucommands element is ignored, because the array does not exist yet.
      if (commands != null) {
        // Grows by 10 when full; the eleventh command moves the array from 10 to 20 slots.
        if (commandCount >= commands.length) {
          ActionCommand[] arr = new ActionCommand[commands.length + 10];
          System.arraycopy (commands, 0, arr, 0, commands.length);
          commands = arr;
        }
        ActionCommand cmd;
        (cmd = new ActionCommand (null)).load (name, attrs);
        commands[commandCount++] = cmd;
      }
    } else if (name.equals ("action")) {
      action = new ActionData();
      action.load (name, attrs);
    } else if (name.equals ("screenparameters")) {
      applyAttributes (name, attrs);
    } else if (name.equals ("screenparameter") && screenParams != null) {
      ScreenParam param = new ScreenParam();
      param.load (attrs);
      if (param.name != null) {
        screenParams.put (param.name, param);
      }
    }
  }

  public final void onAttribute (String name, String value) {
    ScreenParam param;
    String resolved;

    if (name.equals ("title")) {
      resolved = value;
      // The attribute value is first tried as a key into the screen parameters; with a string
      // parameter greeting = "Hello", title="greeting" shows "Hello", and without one the literal
      // "greeting" is shown.
      if (screenParams.containsKey (value)
          && ((param = (ScreenParam) screenParams.get (value)) != null)
          && param.type == 4) {
        resolved = (String) param.value;
      }
      setTitle (resolved, font);
    } else if (name.equals ("subtitle")) {
      resolved = value;
      if (screenParams.containsKey (value)
          && ((param = (ScreenParam) screenParams.get (value)) != null)
          && param.type == 4) {
        resolved = (String) param.value;
      }
      subtitle = resolved;
    } else if (name.equals ("timeout")) {
      // A non-numeric value throws NumberFormatException out of this callback.
      timeoutSeconds = Integer.parseInt (value);
    } else if (name.equals ("emptylistnotice")) {
      setTitle(value);
    } else if (name.equals ("autolayout")) {
      // 1 gives layout mode 3; 2 gives mode 3 with stretch 100; any other number resets both to 0.
      switch (Byte.parseByte (value)) {
        case 1:
          layoutMode = 3;
          break;
        case 2:
          layoutMode = 3;
          stretch = 100;
          break;
        default:
          layoutMode = 0;
          stretch = 0;
          break;
      }
    } else if (name.equals ("subtitleimg")) {
      resolved = value;
      if (screenParams.containsKey (value)
          && ((param = (ScreenParam) screenParams.get (value)) != null)
          && param.type == 4) {
        resolved = (String) param.value;
      }
      // The same lookup as title runs first, so the image path may come from a screen parameter.
      subtitleImage = ImageLoader.load (resolved);
    }
  }

  private void updateCommands() {
    int i;
    boolean enabled;
    ActionCommand cmd;
    ListItem currentItem;
    ListItem2 itemData = null;

    // Returns early when no menu commands were parsed.
    if (commands == null) {
      return;
    }

    currentItem = getFocusItem();

    // Screen-wide state data wins over the focused row's detail when both exist.
    if (stateData != null) {
      itemData = stateData;
    } else if (currentItem != null) {
      itemData = currentItem.detail;
    }

    for (i = 0; i < commands.length; i++) {
      // A command with no action falls through with enabled false and is shown disabled.
      enabled = false;

      if (commands[i] != null) {
        if ((cmd = commands[i]).action != null) {
          switch (cmd.action.type) {
            case 6:
              // Type 6 is enabled for kind-15 data, or whenever it has no target.
              enabled = (itemData != null && itemData.kind == 15) || cmd.action.target == null;
              break;
            case 7:
            case 8:
            case 9:
            case 11:
            case 14:
              enabled = itemData != null;
              break;
            case 12:
              if (itemData != null) {
                if (itemData.kind == 15) {
                  // Type 12 needs a non-empty details string on kind-15 or kind-13 data; any other
                  // kind leaves it disabled.
                  enabled = ((Kind15Item)itemData).details != null && ((Kind15Item)itemData).details.length() > 0;
                } else if (itemData.kind == 13) {
                  enabled = ((Kind13Item)itemData).details != null && ((Kind13Item)itemData).details.length() > 0;
                }
              }
              break;
            case 13:
              enabled = itemData != null && Flags.enabled;
              break;
            case 15:
              if (itemData != null && itemData.kind == 15
                  && ((Kind15Item)itemData).attributes.containsKey ("url")) {
                enabled = true;
              }
              if (!enabled && cmd.action.target != null) {
                enabled = true;
              }
              break;
            default:
              enabled = true;
              break;
          }
        }
        commands[i].enabled = enabled;
      }
    }

    refreshCommands();
  }

  private void addItem (int k, String name, Hashtable attrs) {
    ListItem item;
    switch (k) {
      case 1:
        // Kinds 1 and unknown kinds make a plain ListItem; the rest make Row or InputField
        // objects, and kinds 21 and 15 also set flag 15.
        item = new ListItem (this, -1);
        break;
      case 2:
      case 17:
      case 19:
      case 20:
      case 22:
      case 23:
        item = new Row (this, -1);
        break;
      case 3:
        item = new InputField (this, -1, -1);
        break;
      case 21:
        item = new Row (this, -1);
        item.setFlag(15, true);
        break;
      case 15:
        item = new Row (this, -1);
        item.setFlag(15, true);
        break;
      default:
        item = new ListItem (this, -1);
        break;
    }

    // The kind number doubles as a flag, which is how the rest of the class tells item types apart
    // through hasFlag.
    item.setFlag(k, true);

    // Colours still holding the 0xFF000000 mark are left as the item's own defaults.
    if (focusBgColor != 0xFF000000) {
      item.focusBgColor = focusBgColor;
    }
    if (focusTextColor != 0xFF000000) {
      item.focusTextColor = focusTextColor;
    }
    if (focusFrameColor != 0xFF000000) {
      item.focusFrameColor = focusFrameColor;
    }
    if (frameColor != 0xFF000000) {
      item.frameColor = frameColor;
    }

    // tailItem is non-null whenever headItem is, so the else branch can link through it.
    if (headItem == null) {
      headItem = item;
    } else {
      tailItem.sibling = item;
    }
    tailItem = item;
    // The item is linked before load runs, so it stays in the chain even if loading its attributes
    // throws.
    item.load (name, attrs);
  }

  private void applyAttributes (String name, Hashtable attrs) {
    String k;
    String v;
    Enumeration e = attrs.keys();

    while (e.hasMoreElements()) {
      k = (String) e.nextElement();
      v = (String) attrs.get (k);

      if (name.equals ("screen")) {
        if (k.equals ("bgcolor")) {
          // Hexadecimal parsing means "FF0000" gives 0xFF0000; an eight-digit value above 7FFFFFFF
          // throws NumberFormatException.
          backgroundColor = Integer.parseInt (v, 16);
        }
      } else if (name.equals ("items")) {
        if (k.equals ("selecteditem")) {
          selectedItem = v;
        } else if (k.equals ("focusbgcolor")) {
          focusBgColor = Integer.parseInt (v, 16);
        } else if (k.equals ("focustextcolor")) {
          focusTextColor = Integer.parseInt (v, 16);
        } else if (k.equals ("focusframecolor")) {
          focusFrameColor = Integer.parseInt (v, 16);
        } else if (k.equals ("framecolor")) {
          frameColor = Integer.parseInt (v, 16);
        } else if (k.equals ("shouldavoidcuttingitems")) {
          // Only "true", ignoring case, turns this on; any other text turns it off.
          avoidCutting = v.equalsIgnoreCase ("true");
        }
      }
    }
  }

  /**
   * firstLoad true applies history and defaults to each row; false keeps current values and only
   * rebuilds which rows are shown, as used when leaving a submenu.
   */
  private void rebuildItems (boolean firstLoad) {
    ListItem item;

    if (getItemCount() > 0) {
      clearItems();
    }

    for (item = headItem; item != null; item = item.sibling) {
      ScreenParam param = null;

      // Non-persistent items never read history, so they always start from their defaults.
      if (item.persistent) {
        param = (ScreenParam) cachedHistory.get (item.key);
      }

      if (item.hasFlag(23)) {
        ListItem child;
        String key = null;

        // A radio group is shown only when its first child is itself a radio row; the group row
        // comes first and its radio children follow.
        if ((child = item.child) != null && child.hasFlag(23)) {
          if (param != null && param.type == 4) {
            key = (String) param.value;
          }
          // The history value wins; otherwise the item's default key is used.
          key = key == null ? item.defaultKey : key;
          ((Row)child).setOptions (((Row)item).options, 0);
          item.position = (short) getItemCount();
          item.setFlag(4, true);
          appendItem(item);
          // A reload chooses anew from the history, not keeping the choice of the last showing.
          if (firstLoad) {
            item.selectedChild = null;
          }

          for (; child != null; child = child.sibling) {
            if (child.hasFlag(23)) {
              ((Row)child).setOptions (null, 0);
              child.position = (short) getItemCount();
              appendItem(child);

              if (firstLoad) {
                // Only the first child whose key matches is selected, so duplicate keys cannot
                // give two chosen rows.
                if (child.key.equals (key) && item.selectedChild == null) {
                  child.setSelected (true);
                  item.selectedChild = child;
                } else {
                  child.setSelected (false);
                }
              }
            }
          }

          // When no child matched, the first child is chosen so a group always has a selection
          // after a first load.
          if (firstLoad && item.selectedChild == null) {
            item.child.setSelected (true);
            item.selectedChild = item.child;
          }
        }
      } else if (item.hasFlag(17)) {
        ListItem child;
        String key = null;

        if ((child = item.child) != null) {
          if (param != null && param.type == 4) {
            key = (String) param.value;
          }
          key = key == null ? item.defaultKey : key;

          // A select row shows its chosen child's image and text on itself; the children are not
          // appended here and appear only through enterSubmenu.
          if (firstLoad) {
            for (; child != null; child = child.sibling) {
              if (child.key.equals (key)) {
                item.setImage (child.getImage());
                item.setText (child.getText());
                item.selectedChild = child;
                break;
              }
            }
            if (item.selectedChild == null) {
              item.selectedChild = child = item.child;
              item.setImage (child.getImage());
              item.setText (child.getText());
            }
          }

          item.position = (short) getItemCount();
          appendItem(item);
        }
      } else if (item.hasFlag(19)) {
        if (firstLoad) {
          // The detail is reset on each first load, so a location comes only from history or a
          // later pick.
          item.detail = null;

          if (param != null && param.type == 5) {
            item.detail = (ListItem2) param.value;
            item.setImage (item.detail.getIcon (false));
            item.setText (item.detail.getDisplayText (false));
          }

          // In mode 0 the first location row with no location takes the initial focus, unless a
          // focus was already chosen.
          if (initialFocus == null && state.getMode() == 0 && item.detail == null) {
            initialFocus = item;
          }
        }

        if (item.hasSpinner) {
          // Flag 4 on a spinner row follows the state's spinner setting each time the rows are
          // rebuilt.
          item.setFlag(4, state.isSpinnerOn());
        }

        item.setEnabled (true);
        item.position = (short) getItemCount();
        appendItem(item);
      } else if (item.hasFlag(3)) {
        if (firstLoad) {
          String text = null;

          if (param != null && param.type == 4) {
            text = (String) param.value;
          }

          item.setText (text);
        }

        item.position = (short) getItemCount();
        appendItem(item);
      } else if (item.hasFlag(22) || item.hasFlag(20)) {
        if (firstLoad) {
          boolean flag = item.isDefaultChecked();
          if (param != null && param.type == 1) {
            // A saved boolean overrides the item's default check state.
            flag = (Boolean) param.value;
          }

          item.setSelected (flag);
        }

        item.setEnabled (true);
        item.position = (short) getItemCount();
        appendItem(item);
      } else if (!item.grouped) {
        item.setEnabled (true);
        item.position = (short) getItemCount();

        // Text, list and button rows with neither text nor image are not shown; other ungrouped
        // rows always are.
        if (item.hasFlag(21) || item.hasFlag(1) || item.hasFlag(2)) {
          if (item.getText() != null || item.getImage() != null) {
            appendItem(item);
          }
        } else {
          appendItem(item);
        }
      } else if (firstLoad) {
        ListItem parent = item;

        if (parent != null) {
          if (parent.child != null) {
            for (ListItem child = parent.child; child != null; child = child.sibling) {
              child.setEnabled (true);
              child.position = (short) getItemCount();
              appendItem(child);
            }
          } else {
            String categoryKey = parent.labelKey;
            String categoryValue = parent.imageKey;
            String label = null;
            Image icon = null;
            ScreenParam param2;

            // With kind-15 state data, the label and icon come from that data's attributes, read
            // with the lowercased labelKey and imageKey, and screen parameters fill any gap.
            if (stateData != null && stateData.kind == 15) {
              parent.detail = stateData;

              label = categoryKey == null ? null :
                      (String) ((Kind15Item)parent.detail).attributes.get (categoryKey.toLowerCase());
              icon = state.loadImage (categoryValue == null ? null :
                                      (String) ((Kind15Item)parent.detail).attributes.get (categoryValue.toLowerCase()));
              if (label == null && categoryKey != null && screenParams != null
                  && screenParams.containsKey (categoryKey)
                  && ((param2 = (ScreenParam) screenParams.get (categoryKey)).type == 4)
                  && param2.value != null) {
                label = (String) param2.value;
              }

              if (icon == null && categoryValue != null && screenParams != null
                  && screenParams.containsKey (categoryValue)
                  && ((param2 = (ScreenParam) screenParams.get (categoryValue)).type == 4)
                  && param2.value != null) {
                icon = state.loadImage ((String) param2.value);
              }

              // A row that would have neither text nor icon is not shown.
              if ((label == null || label.length() <= 0) && icon == null) {
                parent = null;
              } else {
                if (icon == null && categoryValue != null) {
                  icon = parent.detail.getIcon (false);
                }

                parent.setImage (icon);
                parent.setText (label);
                parent.position = (short) getItemCount();
                appendItem(parent);
              }
            } else {
              OptionGroup groupData = null;
              Kind15Item[] options = null;

              // Options stored for this item's key
              if ((groupData = (OptionGroup) state.optionGroups.groups.get (parent.key.toLowerCase())) != null
                  && groupData.count > 0) {
                options = new Kind15Item[groupData.count];
                OptionNode opt = groupData.head;
                for (int idx = 0; opt != null && idx < groupData.count; opt = opt.next) {
                  options[idx++] = opt.item;
                }
              }

              // With no stored options, the label and icon come from screen parameters alone, and
              // the row is hidden when both are missing.
              if (options == null) {
                if (screenParams != null) {
                  if (categoryKey != null && screenParams.containsKey (categoryKey)
                      && ((param2 = (ScreenParam) screenParams.get (categoryKey)).type == 4)
                      && param2.value != null) {
                    label = (String) param2.value;
                  }
                  if (categoryValue != null && screenParams.containsKey (categoryValue)
                      && ((param2 = (ScreenParam) screenParams.get (categoryValue)).type == 4)
                      && param2.value != null) {
                    icon = state.loadImage ((String) param2.value);
                  }

                  if (label == null && icon == null) {
                    parent = null;
                  } else {
                    parent.setContent (icon, label, parent.getLayoutFlags (0));
                    parent.position = (short) getItemCount();
                    appendItem(parent);
                  }
                }
              } else if (options.length == 1 && categoryKey == null && categoryValue == null) {
                parent.setEnabled (true);
                parent.position = (short) getItemCount();
                appendItem(parent);
              } else if (categoryKey != null || categoryValue != null) {
                for (int idx = 0; idx < options.length; idx++) {
                  // Each option shows its own icon, not the one found for the option before it.
                  icon = null;
                  if (options[idx] != null) {
                    if (categoryKey != null) {
                      label = (String) options[idx].attributes.get (categoryKey.toLowerCase());
                    }
                    if (categoryValue != null) {
                      icon = state.loadImage ((String) options[idx].attributes.get (categoryValue.toLowerCase()));
                    }
                  }

                  if (label == null && categoryKey != null && screenParams != null
                      && screenParams.containsKey (categoryKey)
                      && ((param2 = (ScreenParam) screenParams.get (categoryKey)).type == 4)
                      && param2.value != null) {
                    label = (String) param2.value;
                  }

                  if (icon == null && categoryValue != null && screenParams != null
                      && screenParams.containsKey (categoryValue)
                      && ((param2 = (ScreenParam) screenParams.get (categoryValue)).type == 4)
                      && param2.value != null) {
                    icon = state.loadImage ((String) param2.value);
                  }

                  // When the attribute and the parameters give no icon, the option's own icon is
                  // used.
                  if (icon == null && options[idx] != null) {
                    icon = options[idx].getIcon (false);
                  }

                  // An option with neither text nor icon gets no row.
                  if ((label != null && label.length() > 0) || icon != null) {
                    ListItem newChild = parent.duplicate();
                    newChild.detail = options[idx];
                    parent.appendChild (newChild);

                    String shown = label;
                    if (shown == null) {
                      shown = "";
                    }
                    newChild.setContent (icon, shown, newChild.getLayoutFlags (0));
                    newChild.setSubIndex (0);
                    newChild.position = (short) getItemCount();
                    appendItem(newChild);

                    // Only the row of the first option is checked against selectedItem.
                    if (selectedItem != null && idx == 0 && initialFocus == null
                        && selectedItem.equals (newChild.key)) {
                      initialFocus = newChild;
                    }
                  }
                }

                parent = null;
              }
            }

            if (parent != null && selectedItem != null && initialFocus == null
                && selectedItem.equals (parent.key)) {
              initialFocus = parent;
            }
          }
        }
      }

      // This runs after the type-specific code, so a key match here overrides any focus chosen
      // earlier for the same load.
      if (firstLoad && selectedItem != null && selectedItem.equals (item.key)) {
        initialFocus = item;
      }
    }
  }

  private void enterSubmenu (ListItem item) {
    if (item != null && item.child != null) {
      // Only the outermost group row is kept, so exitSubmenu always returns to the top-level list.
      if (parentItem == null) {
        parentItem = item;
      }

      clearItems();

      for (ListItem child2 = item.child; child2 != null; child2 = child2.sibling) {
        if (child2 != null) {
          child2.position = (short) getItemCount();
          child2.setEnabled (true);
          appendItem(child2);
        }
      }

      // While a submenu is open the parsed commands are replaced by built-in commands 6 and 12.
      clearCommands();
      addCommandId (6);
      addCommandId (12);
      refreshCommands();
      // Focus goes to the group's chosen child; it may be null if nothing was chosen.
      focusItem (item.selectedChild, false);
      layoutViewport();
      repaint();
    }
  }

  private void exitSubmenu (ListItem selected) {
    // Does nothing when no submenu is open.
    if (parentItem != null) {
      boolean hasItems = false;
      int i;

      // With no row given, the group's earlier choice is kept and copied back.
      if (selected == null) {
        selected = parentItem.selectedChild;
      }

      if (selected != null) {
        parentItem.icon = selected.icon;
        parentItem.setText (selected.getText());
        parentItem.selectedChild = selected;
      }

      clearItems();
      // Rebuilt with firstLoad false so the choice just made is not replaced by history or
      // defaults.
      rebuildItems (false);
      clearCommands();

      if (commands != null) {
        for (i = 0; i < commands.length; i++) {
          if (commands[i] != null) {
            // The parsed commands are re-added as in onElementEnd; entries nulled there are
            // skipped, and command 6 is added when none remain.
            if (commands[i].action.type == 1) {
              addCommandId (6);
            } else {
              addCommand (commands[i]);
            }
            hasItems = true;
          }
        }
      }

      if (!hasItems) {
        addCommandId (6);
      }

      // Enabled states are worked out again for the row that will have focus.
      updateCommands();
      focusItem (parentItem, false);
      layoutViewport();
      repaint();
      super.releaseCursor();
      // Cleared last because the focus and layout steps above still use the group row.
      parentItem = null;
    }
  }

  protected final void paint2 (Graphics g) {
    g.drawLine (0, 0, width, 0);
    // The label width is 2 plus the image width plus the text width; the text is first fitted into
    // what remains of the screen width.
    int labelWidth = 2;
    int yOffset = 0 + (titleMargin >> 1);

    if (subtitleImage != null) {
      labelWidth += subtitleImage.getWidth();
    }

    Menu menu = null;
    if (subtitle != null) {
      menu = LayoutUtil.createMenu (subtitle, font, 1, width - labelWidth);
      labelWidth += font.textWidth (menu.getText (false));
    }

    int align = alignment;
    // Kept below the screen width; with width 176, a 16-pixel image and 60 pixels of text,
    // labelWidth is 78 and leftX is 49.
    labelWidth = labelWidth > width ? width - 2 : labelWidth;
    int leftX = width - labelWidth >> 1;

    // Centre mode draws only the image, at the middle of the screen; when the text overflows, it
    // falls through to the last branch instead.
    if (align == -1 && (menu == null || !menu.isOverflow())) {
      if (subtitleImage != null) {
        // Anchor 3 is HCENTER plus VCENTER, so the image's centre sits on this point.
        g.drawImage (subtitleImage, width / 2, yOffset, 3);
      }
    } else if (align == 0) {
      if (subtitleImage != null) {
        // Anchor 6 is VCENTER plus LEFT, and the text is passed leftX + labelWidth as its x.
        g.drawImage (subtitleImage, leftX, yOffset, 6);
      }
      if (menu != null) {
        menu.paintLine (g, font, leftX + labelWidth, yOffset - (font.height >> 1), 24);
      }
    } else {
      if (subtitleImage != null) {
        // Anchor 10 is VCENTER plus RIGHT, so the image ends at the right edge of the label area
        // and the text starts at leftX.
        g.drawImage (subtitleImage, leftX + labelWidth, yOffset, 10);
      }
      if (menu != null) {
        menu.paintLine (g, font, leftX, yOffset - (font.height >> 1), 20);
      }
    }
  }

  protected final void onBack() {
    if (parentItem != null) {
      boolean isNextLevel = true;
      ListItem current = getFocusItem();

      // When the focused row belongs to a deeper level than the outermost group, the view moves up
      // to its grandparent's children; otherwise the submenu closes.
      if (current != null && current.parent != null
          && current.parent.key != parentItem.key
          && current.parent.parent != null) {
        enterSubmenu (current.parent.parent);
        isNextLevel = false;
      }

      if (isNextLevel) {
        exitSubmenu ((ListItem) null);
      }
    } else {
      // Outside a submenu, the screen goes back, pending state is cleared and the timer is
      // cancelled, so a later timeout cannot act on it.
      super.onBack();
      state.clearPending();
      SchedulerThread.cancel (timer);
      timer = null;
    }
  }

  public final boolean onTimer (int keyCode) {
    // Cancel acts only when shown is 1. It always returns false.
    if (shown == 1) {
      if (parentItem != null) {
        // Any open submenu is closed first so that the rows are back to the top level before the
        // display is told about event 1.
        exitSubmenu ((ListItem) null);
      }
      state.clearPending();
      display.notifyEvent (1);
    }
    return false;
  }
}
