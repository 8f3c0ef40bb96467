/*
 * Builds and paints an information screen whose text depends on the owner's state and flags.
 * refresh rebuilds a title and a list of label/value pairs only when state or flags differ from
 * the last values seen, picking the entries with a switch on the state, then lays each item out to
 * the screen width. paint stacks the title and pairs vertically and passes the total height to
 * paintContent. init must run before refresh or paint, because it creates the item arrays and the
 * OK command. OK opens the list editor screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends FormScreen {
    private Menu titleItem;
    private Menu[] valueItems;
    private Menu[] labelItems;
    /**
     * Number of filled pairs; slots past it keep old content but are neither laid out nor drawn.
     */
    private int itemCount;
    private AppMidlet owner;
    private ActionCommand okCommand;
    /**
     * Both start at 0, so a refresh seeing state 0 with flags 0 builds nothing and leaves the
     * items empty.
     */
    private int lastState;
    private int lastFlags;
    private Font labelFont;
    private Font valueFont;
    /**
     * Passed to StringTable.getChars for labels added with optional set to true.
     */
    private String separator = ":";
    /**
     * Chooses between two value strings for the first and fourth entries of state 100; nothing
     * shown assigns it, so it stays true.
     */
    private boolean useShortLabels = true;

    /**
     * The owner is cast to AppMidlet, so a BaseScreen of another class fails here with
     * ClassCastException.
     */
    public MenuCanvas(int type, BaseScreen owner) {
        super(type, StringTable.get(594));
        this.owner = (AppMidlet) owner;
        itemCount = 0;
        this.lastFlags = 0;
        this.lastState = 0;
        this.labelFont = Config.labelFont;
        this.valueFont = Config.valueFont;
    }

    protected final void init() {
        super.init();

        titleItem = new Menu(null, 4);

        // The arrays start with five pairs; addItem grows them when a state needs more.
        labelItems = new Menu[5];
        valueItems = new Menu[5];
        for (int i = 0; i < 5; ++i) {
            labelItems[i] = new Menu(null, 4);
            valueItems[i] = new Menu(null, 8);
        }

        okCommand = new ActionCommand((short) 429);

        addCommand(okCommand);
        addCommandId(6);
        addCommandId(0);
    }

    protected final void refresh() {
        int state = owner.state;
        int flags = owner.flags;

        // Change detection: in state 650, flags moving from 1 to 3 triggers a rebuild so the extra
        // entries appear.
        if (lastState != state || lastFlags != flags) {
            // Values are cleared and itemCount reset before the switch, so a state with no case
            // leaves an empty title and no pairs; labels are not cleared but sit past itemCount.
            titleItem.setContent(null, false);

            for (int i = 0; i < valueItems.length; ++i) {
                valueItems[i].setContent(null, false);
            }
            itemCount = 0;

            switch (state) {
                case 499:
                    titleItem.setContent(StringTable.getOptional(637));

                    addItem((short) 515, true, (short) 638);
                    break;

                case 100:
                    if (BuildFlags.featureB) {
                        if (useShortLabels) {
                            addItem((short) 603, false, (short) 604);
                        } else {
                            addItem((short) 603, false, (short) 609);
                        }
                    }

                    if (BuildFlags.featureC) {
                        addItem((short) 606, false, (short) 607);
                    }
                    
                    addItem((short) 485, true, (short) 598);
                    addItem((short) 494, true, (short) 601);
                    if (useShortLabels) {
                        addItem((short) 483, true, (short) 596);
                    } else {
                        addItem((short) 483, true, (short) 608);
                    }
                    addItem((short) 486, true, (short) 600);
                    if (BuildFlags.featureA) {
                        addItem((short) 525, true, (short) 602);
                    }
                    break;

                case 600:
                    titleItem.setContent(StringTable.getOptional(626), false);

                    addItem((short) 493, true, (short) 628);
                    addItem((short) 494, true, (short) 668);
                    addItem((short) 495, true, (short) 629);
                    addItem((short) 486, true, (short) 627);
                    break;

                case 650:
                    titleItem.setContent(StringTable.getOptional(620), false);

                    // Flags 1 gives one pair, flags 2 gives four, flags 3 gives seven (the four,
                    // then the entry under bit 1 and the two needing both bits).
                    if ((flags & 2) != 0) {
                        addItem((short) 470, true, (short) 666);
                        // The label id is read from Protocol.getRetryCode() only when the screen
                        // is rebuilt, so a later change shows only after state or flags change.
                        addItem(Protocol.getRetryCode(), true, (short) 667);
                        addItem((short) 371, true, (short) 622);
                        addItem((short) 388, true, (short) 625);
                    }

                    if ((flags & 1) != 0) {
                        addItem((short) 379, true, (short) 621);
                        if ((flags & 2) != 0) {
                            addItem((short) 380, true, (short) 624);
                            addItem((short) 381, true, (short) 623);
                        }
                    }
                    break;

                case 651:
                    titleItem.setContent(StringTable.getOptional(646));

                    addItem((short) 213, true, (short) 647);
                    addItem((short) 215, true, (short) 648);
                    break;

                case 610:
                    titleItem.setContent(StringTable.getOptional(669), false);

                    addItem((short) 212, true, (short) 670);
                    addItem((short) 211, false, (short) 671);
                    addItem((short) 210, false, (short) 672);
                    addItem((short) 382, true, (short) 673);
                    break;

                case 300:
                    titleItem.setContent(StringTable.get(630));

                    addItem((short) 244, true, (short) 633);
                    addItem((short) 245, true, (short) 631);
                    addItem((short) 392, true, (short) 634);
                    addItem((short) 370, true, (short) 632);

                    addItem((short) 635, false, (short) 636);
                    break;

                case 601:
                    titleItem.setContent(StringTable.getOptional(613));

                    addItem((short) 218, true, (short) 614);
                    addItem((short) 219, true, (short) 617);
                    addItem((short) 222, true, (short) 619);
                    addItem((short) 224, true, (short) 616);
                    addItem((short) 217, true, (short) 618);

                    addItem((short) 612, false, (short) 615);
                    break;

                case 602:
                    titleItem.setContent(StringTable.getOptional(641));

                    addItem((short) 388, true, (short) 644);
                    addItem((short) 371, true, (short) 645);
                    break;

                case 910:
                    titleItem.setContent("");
                    addItem((short) -1, false, (short) 656);
                    break;
            }

            // Example: a screen 240 wide gives a text width of 214; the title and labels use
            // labelFont and 10, the values valueFont and 30.
            int width = this.width - 18 - 8/* scrollbar width */;
            LayoutUtil.layout(titleItem, labelFont, 10, width);
            
            for (int i = 0; i < itemCount; ++i) {
                LayoutUtil.layout(labelItems[i], labelFont, 10, width);
                LayoutUtil.layout(valueItems[i], valueFont, 30, width);
            }

            lastState = state;
            lastFlags = flags;
        }
    }

    /**
     * The value text is formatted from the table with "<app_name>" and Config.appName passed in,
     * or empty for -1; the label is empty for -1, taken with the separator when optional is true,
     * or taken plain otherwise.
     */
    private void addItem(short label, boolean optional, short value) {
        char[] valueText = (value == -1) ? ("").toCharArray() : StringTable.getFormatted(value, "<app_name>", Config.appName);

        char[] labelText;
        if (label == -1) {
            labelText = "".toCharArray();
        } else if (optional) {
            labelText = StringTable.getChars(label, separator);
        } else {
            labelText = StringTable.getOptional(label);
        }

        // Both arrays always have the same length, so checking valueItems covers both. Example:
        // with five slots the sixth call grows them to seven, copies the five and creates fresh
        // Menus in slots 5 and 6.
        if (itemCount >= valueItems.length) {
            int len2 = labelItems.length;
            
            Menu[] tmp = new Menu[itemCount + 2];
            System.arraycopy(labelItems, 0, tmp, 0, itemCount);
            labelItems = tmp;

            tmp = new Menu[itemCount + 2];
            System.arraycopy(valueItems, 0, tmp, 0, itemCount);
            valueItems = tmp;

            for (int i = len2; i < labelItems.length; ++i) {
                labelItems[i] = new Menu(null, 4);
                valueItems[i] = new Menu(null, 8);
            }
        }

        // The pair is written into existing Menu objects, so layout and paint reuse them without
        // allocating.
        labelItems[itemCount].setContent(labelText, false);
        valueItems[itemCount].setContent(valueText, false);

        ++itemCount;
    }

    /**
     * When beginPaint returns false, nothing is drawn here and paintContent gets a height of 0.
     */
    protected final void paint(Graphics g) {
        int contentHeight = 0;

        if (beginPaint(g)) {
            g.setColor(textColor);

            // drawMenu returns the next free y, so each call below starts where the previous text
            // ended.
            int yOffset = drawMenu(titleItem, labelFont, 4, 0, labelFont.height);

            for (int i = 0; i < itemCount; ++i) {
                Menu label = labelItems[i];
                if (label.hasContent()) {
                    yOffset = drawMenu(label, labelFont, 4, yOffset, labelFont.height);
                }

                Menu value = valueItems[i];
                if (value.hasContent()) {
                    yOffset = drawMenu(value, valueFont, 4, yOffset, valueFont.height);
                }

                // A gap of half the value font height separates pairs but not after the last; with
                // a 14-pixel font the gap is 7, and another 7 is added below the content.
                if (i < (itemCount - 1)) {
                    yOffset += (valueFont.height / 2);
                }
            }

            contentHeight = yOffset + (valueFont.height / 2);
        }

        paintContent(g, contentHeight);
    }

    /**
     * OK takes screen 212 as a ListEditor, switches its editing off and shows it under id 203; a
     * null item shows a message; any other command goes to the superclass.
     */
    protected final void onCommand(ActionCommand item) {
        if (item == okCommand) {
            ListEditor editor = (ListEditor) ((GameDisplay) display).getScreen(212);
            editor.setEditing(false);
            display.showScreen(203, editor);
            return;
        }

        if (item == null) {
            ((GameDisplay) display).dialogs.showMessage(null, StringTable.get(548));
            return;
        }

        super.onCommand(item);
    }
}
