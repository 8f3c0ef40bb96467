package unnamed;

import java.util.Hashtable;

/**
 * What a screen's item or command does: its type (1 back, 5 select first, 6 take the item's
 * text, 25 edit the text, others submit) and the target the values are sent to.
 */
public final class ActionData {
    public int type;
    public String target;

    public final void load(String element, Hashtable attrs) {
        String v;
        if ((v = (String) attrs.get("type")) != null) {
            this.type = Integer.parseInt(v);
        }
        this.target = (String) attrs.get("target");
    }
}
