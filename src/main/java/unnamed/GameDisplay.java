package unnamed;

/**
 * The controller: the one object behind every screen's `controller`.
 */
public class GameDisplay extends Midlet {

    GameDisplay(MidletHandle midlet) {
        super(midlet);
    }
}
