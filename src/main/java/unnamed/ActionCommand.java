package unnamed;

/**
 * A soft-key command: a label, a type and an id; commands of a screen open as a popup menu.
 */
public final class ActionCommand {
    public String label;
    // the label cut to the popup's width
    public char[] lines;
    public boolean visible = true;
    public boolean enabled = true;
    // 1 separator above, 2 separator below
    public int flags;
    // 9 is a lone command that is fired without a popup
    public int type;
    public int id;
    public byte style;
    // what the command of a screen description does
    public ActionData action;

    public ActionCommand(short textId) {
        this(StringTable.get(textId), 0, textId);
    }

    public ActionCommand(short textId, int type) {
        this(StringTable.get(textId), type, textId);
    }

    public ActionCommand(short textId, int type, int id) {
        this(StringTable.get(textId), type, id);
    }

    public ActionCommand(String label) {
        this(label, 0, 0);
    }

    public ActionCommand(String label, int type, int id) {
        this.label = label;
        this.type = type;
        this.id = id;
    }

    /** Takes a command of a screen description: its label and its action's type and target. */
    public final void load(String element, java.util.Hashtable attrs) {
        setLabel((String) attrs.get("label"));
        this.action = new ActionData();
        this.action.load(element, attrs);
    }

    public final void setLabel(String label) {
        this.label = label;
        this.lines = null;
    }
}
