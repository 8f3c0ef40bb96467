/*
 * A BaseScreen subclass built with screen id 217 for the given midlet.
 */
package unnamed;

public final class ModeScreen extends BaseScreen {
    public ModeScreen(int id, Midlet midlet) {
        super(217, midlet);
    }
}
