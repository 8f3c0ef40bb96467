/*
 * Presses game-action keys on the home menu, checks which item id holds the focus, then fires that
 * item to reach the GPS screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HomeMenuTest {

    /**
     * Turns a game action into this device's key code and sends both a press and a release, as a
     * real key would.
     */
    private static void press(MainCanvas canvas, int gameAction) {
        int key = canvas.getKeyCode(gameAction);
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    @Test
    public void theKeysMoveTheFocusRowByRowAndFireTheRow() throws Exception {
        MainCanvas canvas = Phone.start();
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
        ScrollableItemList menu = (ScrollableItemList) canvas.getScreen();
        canvas.serviceRepaints();
        // mode 4: my location, points of interest, plan route, address book, inbox, GPS status, preferences
        assertEquals(1, menu.getFocusItem().id);
        press(canvas, Canvas.DOWN);
        assertEquals(2, menu.getFocusItem().id);
        press(canvas, Canvas.DOWN);
        // Ids don't follow row order: from 1, down gives 2 then 0, up returns to 2, and four more
        // downs land on 3.
        assertEquals(0, menu.getFocusItem().id);
        press(canvas, Canvas.UP);
        assertEquals(2, menu.getFocusItem().id);
        for (int i = 0; i < 4; i++) {
            press(canvas, Canvas.DOWN);
        }
        assertEquals(3, menu.getFocusItem().id);
        press(canvas, Canvas.FIRE);
        assertTrue(canvas.getScreen() instanceof GpsScreen);
    }
}
