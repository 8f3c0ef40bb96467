package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The controller as the screens see it: it owns the device canvas and the screen models.
 */
public abstract class Midlet {
    public MidletHandle midlet;
    public MainCanvas canvas;

    Midlet(MidletHandle midlet) {
        this.midlet = midlet;
    }

    /** The scheduler runs before any screen model is made, then the canvas is shown. */
    void start() {
        SchedulerThread.ensureStarted(0);
        this.canvas = new MainCanvas();
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
    }

    void resume() {
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
        this.canvas.repaint();
    }

    void pause() {
    }
}
