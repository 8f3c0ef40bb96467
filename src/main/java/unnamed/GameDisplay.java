package unnamed;

/**
 * The controller: the one object behind every screen's `controller`.
 */
public class GameDisplay extends Midlet {

    GameDisplay(MidletHandle midlet) {
        super(midlet);
        Config.midlet = midlet;
    }

    public BaseScreen getScreen(int id) {
        return null;
    }

    public CanvasBase createScreen(int viewId, BaseScreen model) {
        return null;
    }
}
