package unnamed;

/**
 * The owner of the key-repeat timer; keepRepeating lets a move that ended keep the timer going.
 */
public abstract class InputController extends javax.microedition.lcdui.Canvas {
    public boolean keepRepeating;
}
