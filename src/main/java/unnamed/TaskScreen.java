package unnamed;

/**
 * The work in progress for the route (screen 101): the task the progress stands for.
 */
public final class TaskScreen extends BaseScreen {
    public Object task;

    TaskScreen(Midlet controller) {
        super(101, controller);
    }
}
