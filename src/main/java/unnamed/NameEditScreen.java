package unnamed;

/**
 * Edits a name and a display title for the SmsChannel host and saves both through
 * host.save(enteredName, displayName).
 */
public final class NameEditScreen extends ScrollableItemList
{
    private SmsChannel host = null;

    private InputField titleField;

    private InputField nameField;

    private Row actionItem;

    private ActionCommand saveItem;

    /**
     * Static, so both values survive across instances. The name field is refilled from enteredName
     * on every refreshFocus.
     */
    private static String displayName = null;
    private static String enteredName = null;


    public NameEditScreen (int id, BaseScreen parent)
    {
        super(id, StringTable.get(167), 2);
        this.host = (SmsChannel) parent;

        this.layoutMode = 0;
        super.stretch = 0;
    }


    protected final void init()
    {
        super.init();
        super.layoutViewport();

        // create title field
        this.titleField = new InputField(this, 0, -1);
        this.titleField.setLabel(StringTable.getText(272), 0);
        ((ListItem) this.titleField).gap += 12;
        this.titleField.setMargins(3, 0, 0, 0);

        // create name field
        this.nameField = new InputField(this, 1, -1);
        this.nameField.setLabel(StringTable.getText(271), 0);
        this.nameField.setMargins(1, 0, 0, 0);
        this.nameField.inputType = 12;

        // create action row
        this.actionItem = new Row(this, 2);
        this.actionItem.setMargins(1, 0, 0, 0);
        this.actionItem.height += 24;
        this.actionItem.setLabel(378, 1, -1);
        this.actionItem.setIconSize(((CanvasBase) this).width >> 2, -1);

        // add components on screen
        appendItem(this.nameField);
        appendItem(this.titleField);
        appendItem(this.actionItem);

        // add action items
        addCommandId(5);
        this.saveItem = new ActionCommand((short) 378);
        addCommand(this.saveItem);
        addCommandId(9);
        addCommandId(8);
        addCommandId(0);
    }


    protected final void refreshFocus()
    {
        super.refreshFocus();

        // get displayed name and check length
        displayName = this.host.statusText;
        if (displayName.length() > 30)
            displayName = displayName.substring(0, 30);

        // build display label
        String label = displayName;

        boolean fit;
        int len = label.length();
        // Only a label cut to exactly 30 characters is shortened. The loop walks back to a space
        // or comma that follows a non-separator and leaves more than 3 characters of room, then
        // drops the separator and appends "...". For example, a separator at index 20 gives the
        // first 20 characters plus "...". Without one, the first 26 characters are kept.
        if (len == 0 || len < 30)
            fit = true;
        else
        {
            // loop until a suitable position
            fit = false;
            while (len > 1 && !fit)
            {
                // start at the end and search for a space/comma
                if ((label.charAt(len - 1) == ' ' || label.charAt(len - 1) == ',')
                    && label.charAt(len - 2) != ',' && label.charAt(len - 2) != ' ')
                {
                    if (30 - len > 3)
                        fit = true;
                }
                len--;
            }
            if (!fit)
                len = 26;
            label = label.substring(0, len);
            label = label.concat("...");
        }

        // store name
        NameEditScreen.displayName = label;

        // reset fields
        this.titleField.setText(displayName);
        this.nameField.setText(enteredName);

        // focus the name field
        super.focusItem(this.nameField, true);
    }


    protected final void refresh()
    {
        super.refresh();
    }


    protected final void onCommand (ActionCommand cmd)
    {
        // save name
        if (cmd == this.saveItem)
        {
            // Saves only when validateName accepts the entered name.
            if (validateName())
                this.host.send(enteredName, displayName);
        }
        else
            super.onCommand(cmd);
    }


    protected final void onItemFocused (ListItem item)
    {
        switch (item.id)
        {
            // save name
            case 2:
                // Focusing the action row (id 2) saves the same way as the save command.
                if (validateName())
                    this.host.send(enteredName, displayName);
                break;
        }
    }


    private boolean validateName()
    {
        boolean validated = true;

        // get name
        enteredName = this.nameField.text;
        // The title is re-read from its field, so edits to it are what gets saved.
        displayName = this.titleField.text;

        // check name
        if (enteredName == null || enteredName.length() <= 0)
        {
            // An empty name selects item 1, shows a message and blocks the save.
            super.selectItemById(1, false);
            display.showAlert(null, StringTable.get(94), 4, -1);
            validated = false;
        }

        return validated;
    }
}
