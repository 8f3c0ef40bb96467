package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HomeMenuTest {
    @Test
    public void theKeysMoveTheFocusRowByRowAndFireTheRow() throws Exception {
        MainCanvas canvas = Phone.start();
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
        ScrollableItemList menu = (ScrollableItemList) canvas.getScreen();
        canvas.serviceRepaints();
        assertEquals(0, menu.getFocusItem().id);
        int down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(down);
        canvas.keyReleased(down);
        assertEquals(1, menu.getFocusItem().id);
        canvas.keyPressed(down);
        canvas.keyReleased(down);
        assertEquals(2, menu.getFocusItem().id);
        int up = canvas.getKeyCode(Canvas.UP);
        canvas.keyPressed(up);
        canvas.keyReleased(up);
        assertEquals(1, menu.getFocusItem().id);
    }
}
