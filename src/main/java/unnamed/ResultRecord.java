package unnamed;

/**
 * A step of the route for the step list: the picture of its manoeuvre (imageId, a category icon
 * when useStore), the metres to it from the step before (text), the route distance left there,
 * the manoeuvre's code and its street.
 */
public final class ResultRecord {
    public boolean useStore;
    public int imageId;
    public int text;
    public int distance;
    public int direction;
    public Object data;
}
