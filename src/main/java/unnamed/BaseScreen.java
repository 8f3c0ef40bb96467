package unnamed;

/**
 * Holds a screen's id and its controller.
 */
public abstract class BaseScreen {

    public int screenId;
    public Midlet controller;

    /**
     * Creates a new instances and assigns the given ID and controller.
     * 
     */
    public BaseScreen(int screenId, Midlet controller) {
        this.screenId = screenId;
        this.controller = controller;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onDetach() {
    }
}
