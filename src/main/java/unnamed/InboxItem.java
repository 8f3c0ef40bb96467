package unnamed;

/**
 * A message received by SMS: who sent it, its text and note, the place it carries, and 1 in mode
 * once it has been opened.
 */
public final class InboxItem {
    public int mode;
    public String sender;
    public String text;
    public String details;
    public ListItem2 entry;
}
