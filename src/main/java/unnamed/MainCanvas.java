package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one lcdui Canvas the Display shows; every screen of the program is painted on it.
 */
public final class MainCanvas extends Canvas {
    public static MainCanvas instance;
    public int screenWidth;
    public int screenHeight;

    MainCanvas() {
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        instance = this;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }
}
