/*
 * Builds the settings list and keeps it in step with the global values in Protocol. init creates
 * one Row per setting and stores it at the slot that equals its id. Rows that depend on Flags or
 * FeatureFlags are left null when their condition is false. fitItemsToSpace rewrites every present
 * row's icon, text and flags from Protocol, and it runs on refresh and onResume. onItemFocused
 * flips the Protocol value that belongs to a row id and asks the controller to refresh. onCommand
 * handles the defaults and navigation commands, and onKeyPressed watches for a digit sequence.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OptionsScreen extends ScrollableItemList {
    private ActionCommand[] buttons;
    private Row[] entries;
    private String keyBuffer;
    private Image checkedIcon;
    private Image uncheckedIcon;
    /**
     * Cast from the screen given to the constructor; the toggle helpers and the refresh calls go
     * through it.
     */
    private SettingsToggleScreen controller;

    public OptionsScreen(int id, BaseScreen screen) {
        super(id, StringTable.getString(172), 2);
        this.controller = (SettingsToggleScreen)screen;
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        // Starts empty on each init so digits from an earlier session cannot complete the key
        // sequence.
        this.keyBuffer = "";
        this.checkedIcon = 
            ImageLoader.load("/i/general/check_box_full.png");
        this.uncheckedIcon = 
            ImageLoader.load("/i/general/check_box_empty.png");
        // Eighteen slots indexed by row id. A null slot is a row that the build or the runtime
        // flags leave out, so every later access checks for null, except slot 0, which init always
        // fills.
        this.entries = new Row[18];
        Row optionRow;
        (optionRow = new Row(this, 0)).setMargins(1, 0, 5, 0);
        optionRow.setText(StringTable.getText(225), 0);
        this.entries[0] = optionRow;
        Row speedRow;
        (speedRow = new Row(this, 1)).setMargins(1, 0, 5, 0);
        // Gets no text here; fitItemsToSpace sets its text id from Protocol.speedMode.
        this.entries[1] = speedRow;
        Row enabledRow;
        (enabledRow = new Row(this, 3)).setMargins(1, 0, 0, 0);
        // The checked icon is only a starting value; fitItemsToSpace replaces it from
        // Protocol.enabledState.
        enabledRow.setIcon(this.checkedIcon, true);
        this.entries[3] = enabledRow;
        Row firstFlagRow;
        (firstFlagRow = new Row(this, 4)).setMargins(1, 0, 0, 0);
        firstFlagRow.setIcon(this.checkedIcon, true);
        firstFlagRow.setTextId(502, 2, 0);
        this.entries[4] = firstFlagRow;
        Row secondFlagRow;
        (secondFlagRow = new Row(this, 5)).setMargins(1, 0, 0, 0);
        secondFlagRow.setIcon(this.checkedIcon, true);
        secondFlagRow.setTextId(503, 2, 0);
        this.entries[5] = secondFlagRow;
        // The language row exists only when more than one language is configured, switching is
        // allowed and the build is not read-only.
        if (Flags.languages.length > 1 && Flags.languageSwitch
                && !Flags.readOnly) {
            Row languageRow;
            (languageRow = new Row(this, 16)).setMargins(1, 0, 5, 0);
            languageRow.setText(StringTable.getText(200), 0);
            this.entries[16] = languageRow;
        }

        Row flagRow;
        // Rows 2, 6 and 7 each need both a build feature and a runtime flag.
        if (FeatureFlags.hasFeatureC && Flags.extraA) {
            (flagRow = new Row(this, 2)).setMargins(1, 0, 0, 0);
            flagRow.setIcon(this.checkedIcon, true);
            flagRow.setTextId(451, 2, 0);
            this.entries[2] = flagRow;
        }

        if (FeatureFlags.hasFeatureA && Flags.extraB) {
            (flagRow = new Row(this, 6)).setMargins(1, 0, 0, 0);
            flagRow.setIcon(this.checkedIcon, true);
            flagRow.setTextId(504, 2, 0);
            this.entries[6] = flagRow;
        }

        if (FeatureFlags.hasFeatureB && Flags.extraC) {
            (flagRow = new Row(this, 7)).setMargins(1, 0, 0, 0);
            flagRow.setIcon(this.checkedIcon, true);
            flagRow.setTextId(450, 2, 0);
            this.entries[7] = flagRow;
        }

        // Adds rows 8 and 9 together; only row 8 gets the text 232.
        if (Flags.showGroup) {
            Row groupRow;
            (groupRow = new Row(this, 8)).setMargins(1, 0, 0, 0);
            groupRow.setText(StringTable.getText(233), 0);
            this.entries[8] = groupRow;
            (groupRow = new Row(this, 9)).setMargins(1, 0, 0, 0);
            this.entries[9] = groupRow;
        }

        // the last of the optional rows 11 and 10 carries the section heading
        Row headerRow = null;
        if (Flags.showTop) {
            (headerRow = new Row(this, 11)).setMargins(1, 0, 0, 0);
            headerRow.setText(StringTable.getString(531), 3, 0);
            this.entries[11] = headerRow;
        }

        if (Flags.showAlt) {
            (headerRow = new Row(this, 10)).setMargins(1, 0, 0, 0);
            this.entries[10] = headerRow;
        }

        // Example: showTop true and showAlt false leave row 11 in headerRow, so row 11 also
        // receives text 449; with both true, row 10 receives it.
        if (headerRow != null) {
            headerRow.setText(StringTable.getText(449), 0);
        }

        Row row;
        (row = new Row(this, 12)).setMargins(1, 0, 0, 0);
        row.setText(StringTable.getText(232), 0);
        this.entries[12] = row;
        (row = new Row(this, 13)).setMargins(1, 0, 0, 0);
        this.entries[13] = row;
        (row = new Row(this, 14)).setMargins(1, 0, 0, 0);
        this.entries[14] = row;
        (row = new Row(this, 15)).setMargins(1, 0, 5, 0);
        row.setText(StringTable.getText(214), 0);
        this.entries[15] = row;

        // Rows are appended in slot order, not creation order, so row 16 shows after row 15
        // although it was built earlier.
        for(int i = 0; i < 18; ++i) {
            if (this.entries[i] != null) {
                this.appendItem(this.entries[i]);
            }
        }

        this.buttons = new ActionCommand[3];
        // onCommand finds these commands by identity in buttons: slot 0 restores defaults and slot
        // 1 navigates.
        this.buttons[0] = new ActionCommand((short)393);
        this.addCommand(this.buttons[0]);
        this.buttons[1] = new ActionCommand((short)593);
        this.addCommand(this.buttons[1]);
        // The two command ids go to the superclass, and their handling is left to it.
        super.addCommandId(0);
        super.addCommandId(6);
    }

    public final void refreshFocus() {
        super.refreshFocus();
        // Moves the selection to row 0 after the base refresh.
        super.selectItemById(0, false);
    }

    protected final void refresh() {
        this.fitItemsToSpace();
    }

    /**
     * Every present row takes its icon from a Protocol boolean or mask bit. Flag 4 follows
     * Protocol.hintsOn, and flag 10 is the negation of locked, trafficAllowed or available,
     * depending on the row.
     */
    private void fitItemsToSpace() {
        int textId = -1;
        ListItem item8;
        if ((item8 = this.entries[8]) != null) {
            item8.setIcon(Protocol.alertsOn ? this.checkedIcon 
                : this.uncheckedIcon, true);
            item8.setTextId(467, 3, 0);
            item8.setFlag(4, Protocol.hintsOn);
            item8.setFlag(10, !Protocol.locked);
        }

        ListItem item9;
        if ((item9 = this.entries[9]) != null) {
            item9.setIcon(Protocol.warningsOn ? this.checkedIcon 
                : this.uncheckedIcon, true);
            item9.setTextId(468, 3, 0);
            item9.setFlag(4, Protocol.hintsOn);
            item9.setFlag(10, !Protocol.locked);
        }

        ListItem item10;
        if ((item10 = this.entries[10]) != null) {
            item10.setIcon(Protocol.trafficOn ? this.checkedIcon 
                : this.uncheckedIcon, true);
            item10.setText(StringTable.getString(447), 2, 0);
            if (item10 != null) {
                item10.setFlag(4, Protocol.hintsOn);
                item10.setFlag(10, !Protocol.trafficAllowed);
            }
        }

        ListItem item11;
        if ((item11 = this.entries[11]) != null) {
            item11.setIcon(Protocol.notifyOn ? this.checkedIcon 
                : this.uncheckedIcon, true);
        }

        ListItem item1;
        if ((item1 = this.entries[1]) != null) {
            // speedMode 3 gives 577, 1 gives 578 and 0 gives 576; any other value leaves textId at
            // its initial -1.
            if (Protocol.speedMode == 3) {
                textId = 577;
            } else if (Protocol.speedMode == 1) {
                textId = 578;
            } else if (Protocol.speedMode == 0) {
                textId = 576;
            }

            item1.setTextId(textId, 0, 0);
        }

        ListItem item15;
        if ((item15 = this.entries[15]) != null) {
            int viewTextId;
            // viewMode 0 gives 491, and every other value gives 492.
            switch(Protocol.viewMode) {
                case 0:
                    viewTextId = 491;
                    break;
                default:
                    viewTextId = 492;
            }

            item15.setTextId(viewTextId, 2, 0);
        }

        ListItem item16;
        if ((item16 = this.entries[16]) != null) {
            item16.setTextId(LayoutUtil.getTextId(true), 2, 0);
        }

        ListItem item17;
        if ((item17 = this.entries[17]) != null) {
            int zoomTextId;
            // Example: zoomLevel 100, the value onCommand restores, is above 80 and gives 523; 61
            // to 80 gives 522.
            if (Protocol.zoomLevel <= 60) {
                zoomTextId = 521;
            } else if (Protocol.zoomLevel <= 80) {
                zoomTextId = 522;
            } else {
                zoomTextId = 523;
            }

            item17.setTextId(zoomTextId, 0, 0);
        }

        // optionIndex is only ever set to 0 or 1 in this class, so optionLabels is read at one of
        // its first two slots.
        this.entries[0].setText(Protocol.optionLabels[Protocol.optionIndex], 2, 0);
        ListItem item4;
        if ((item4 = this.entries[4]) != null) {
            // The flagMask bits match the toggleFlags calls in onItemFocused: 1 row 4, 2 row 5, 4
            // row 6, 8 row 7, 16 row 2.
            item4.setIcon((Protocol.flagMask & 1) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
        }

        ListItem item5;
        if ((item5 = this.entries[5]) != null) {
            item5.setIcon((Protocol.flagMask & 2) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
        }

        ListItem item6;
        if ((item6 = this.entries[6]) != null) {
            item6.setIcon((Protocol.flagMask & 4) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
        }

        ListItem item7;
        if ((item7 = this.entries[7]) != null) {
            item7.setIcon((Protocol.flagMask & 8) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
        }

        ListItem item2;
        if ((item2 = this.entries[2]) != null) {
            item2.setIcon((Protocol.flagMask & 16) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
        }

        ListItem item3;
        if ((item3 = this.entries[3]) != null) {
            item3.setIcon(Protocol.enabledState ? this.checkedIcon 
                : this.uncheckedIcon, true);
            item3.setTextId(547, 2, 0);
        }

        ListItem item12;
        if ((item12 = this.entries[12]) != null) {
            // The routeMask bits match onItemFocused: 1 row 12, 4 row 13, 2 row 14.
            item12.setIcon((Protocol.routeMask & 1) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
            item12.setTextId(463, 2, 0);
            item12.setFlag(10, !Protocol.available);
        }

        ListItem item13;
        if ((item13 = this.entries[13]) != null) {
            item13.setIcon((Protocol.routeMask & 4) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
            item13.setTextId(464, 2, 0);
            item13.setFlag(10, !Protocol.available);
        }

        ListItem item14;
        if ((item14 = this.entries[14]) != null) {
            item14.setIcon((Protocol.routeMask & 2) 
                == 0 ? this.uncheckedIcon : this.checkedIcon, true);
            item14.setTextId(465, 2, 0);
            item14.setFlag(10, !Protocol.available);
        }

        // Repaints the cursor after every row has been updated.
        super.paintCursor();
    }

    protected final void onCommand(ActionCommand item) {
        int index = -1;

        // An unknown command leaves index at -1 and falls to the superclass.
        for(int i = 0; i < 3; ++i) {
            if (item == this.buttons[i]) {
                index = i;
                break;
            }
        }

        switch(index) {
            case 0:
                BaseScreen screen = this.controller;
                // Both alert toggles take the value of Protocol.locked, and traffic is on only
                // when its row is shown and traffic is allowed.
                Protocol.alertsOn = Protocol.locked;
                Protocol.warningsOn = Protocol.locked;
                Protocol.trafficOn = Flags.showAlt && Protocol.trafficAllowed;
                // Config key 14 is parsed as a byte. A missing key or a value of 4 or more falls
                // back to Flags.defaultLevel; for example "2" keeps speedMode 2 and "7" replaces
                // it. A value Byte.parseByte cannot parse throws out of this method.
                if (!Config.has((short)14) 
                    || (Protocol.speedMode = Byte.parseByte(
                        Config.getString((short)14))) >= 4) {
                    Protocol.speedMode = Flags.defaultLevel;
                }

                Protocol.lockedFlag = false;
                Protocol.viewMode = 2;
                Protocol.zoomLevel = 100;
                Protocol.optionIndex = 0;
                Protocol.level = 0;
                Protocol.flagMask = Flags.defaultFlags;
                // 7 sets all three route bits (1, 2, 4), matching rows 12 to 14.
                Protocol.routeMask = Protocol.available ? 7 : 0;
                Protocol.enabledState = true;
                Protocol.dirty = true;
                Protocol.notifyOn = Flags.showTop;
                // The defaults are saved before the controller refreshes, so the refreshed screens
                // read the restored values.
                Protocol.save(400);
                screen.controller.refresh();
                break;
            case 1:
                display.navigate(100, 0);
                break;
            default:
                super.onCommand(item);
        }

    }

    public final void onResume() {
        this.fitItemsToSpace();
        super.paintCursor();
        super.onResume();
    }

    /**
     * Acts on the row passed in by its id, then sets Protocol.dirty for every id, including ids no
     * case handles.
     */
    protected final void onItemFocused(ListItem item) {
        switch(item.id) {
            case 0: {
                BaseScreen screen = this.controller;
                // Flips between 0 and 1, which keeps the index inside the two labels
                // fitItemsToSpace reads.
                Protocol.optionIndex = Protocol.optionIndex == 0 ? (byte)1 : (byte)0;
                screen.controller.refresh();
                break;
            }
            case 1: {
                BaseScreen screen = this.controller;
                // Example: speedMode 3 goes to 0, and 0 goes to Flags.defaultMode.
                byte mode = Protocol.speedMode == 0 ? Flags.defaultMode : (byte)0;
                Protocol.speedMode = mode;
                screen.controller.refresh();
                break;
            }
            case 2:
                this.controller.toggleFlags(16);
                break;
            case 3: {
                BaseScreen screen = this.controller;
                Protocol.enabledState = !Protocol.enabledState;
                screen.controller.refresh();
                break;
            }
            case 4:
                this.controller.toggleFlags(1);
                break;
            case 5:
                this.controller.toggleFlags(2);
                break;
            case 6:
                this.controller.toggleFlags(4);
                break;
            case 7:
                this.controller.toggleFlags(8);
                break;
            case 8: {
                BaseScreen screen = this.controller;
                Protocol.alertsOn = !Protocol.alertsOn;
                screen.controller.refresh();
                break;
            }
            case 9: {
                BaseScreen screen = this.controller;
                Protocol.warningsOn = !Protocol.warningsOn;
                screen.controller.refresh();
                break;
            }
            case 10:
                this.controller.setFlagValue(!Protocol.trafficOn);
                break;
            case 11: {
                BaseScreen screen = this.controller;
                Protocol.notifyOn = !Protocol.notifyOn;
                screen.controller.refresh();
                break;
            }
            case 12:
                this.controller.toggleOtherFlags(1);
                break;
            case 13:
                this.controller.toggleOtherFlags(4);
                break;
            case 14:
                this.controller.toggleOtherFlags(2);
                break;
            case 15: {
                switch(Protocol.viewMode) {
                    // Cycles 0 to 2 and 2 to 0; 1 or any other value stays unchanged.
                    case 0:
                        Protocol.viewMode = 2;
                        break;
                    case 1:
                    default:
                        break;
                    case 2:
                        Protocol.viewMode = 0;
                }

                BaseScreen screen = this.controller;
                byte viewMode = Protocol.viewMode;
                Protocol.viewMode = viewMode;
                screen.controller.refresh();
                break;
            }
            case 16: {
                BaseScreen screen = this.controller;
                ((ChoiceScreen)((GameDisplay)screen.controller)
                    .getScreen(215)).openedFromSettings = true;
                screen.controller.showScreen(215);
                break;
            }
            case 17: {
                SettingsToggleScreen toggleScreen = this.controller;
                ((BaseScreen)toggleScreen).controller.showScreen(7, toggleScreen);
                break;
            }
        }

        Protocol.dirty = true;
    }

    protected final void onKeyPressed(int key) {
        switch(key) {
            case 53:
                // Keys 53, 54, 56 and 57 are the codes for the digits 5, 6, 8 and 9; each appends
                // its digit, and none of them reaches the superclass.
                this.keyBuffer = (new StringBuffer())
                    .append(this.keyBuffer).append("5").toString();
                // Only the suffix is checked, so presses such as 5 9 8 6 5 also match; the check
                // runs only when 5 is the last digit.
                if (this.keyBuffer.endsWith("9865")) {
                    // the developer settings' hidden code
                    this.controller.controller.showScreen(-1);
                    return;
                }
                break;
            case 54:
                this.keyBuffer = (new StringBuffer())
                    .append(this.keyBuffer).append("6").toString();
                return;
            case 56:
                this.keyBuffer = (new StringBuffer())
                    .append(this.keyBuffer).append("8").toString();
                return;
            case 57:
                this.keyBuffer = (new StringBuffer())
                    .append(this.keyBuffer).append("9").toString();
                return;
            default:
                // Any other key breaks the sequence and is passed on to the superclass.
                this.keyBuffer = "";
                super.onKeyPressed(key);
        }

    }
}
