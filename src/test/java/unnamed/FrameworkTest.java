package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FrameworkTest {

    @Test
    public void aFieldTakesMultiTapLettersHeldDigitsAndClear() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        app.showScreen(-1);
        ScrollableItemList developer = (ScrollableItemList) canvas.getScreen();
        InputField user = (InputField) developer.findItemById(1);
        developer.focusItem(user, true);
        KeyHandler editor = canvas.keyHandler;
        assertTrue(editor.editing);
        // 2 twice is b, 3 once is d; a held key gives its digit; clear takes the last off
        editor.accept('2', false);
        editor.accept('2', false);
        editor.accept('3', false);
        editor.release(0);
        editor.accept('4', false);
        editor.accept('4', true);
        assertEquals("bd4", editor.readText(false));
        editor.isFull(1);
        editor.step();
        editor.acceptWith('x', 0, false);
        assertEquals("bxd", editor.readText(false));
    }

    @Test
    public void theLeftSoftKeyOpensTheCommandsAndFirePicksOne() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        app.switchTo(1);
        // the home menu's commands: screen help, help, main menu, exit; down once is help
        canvas.keyPressed(-6);
        canvas.keyReleased(-6);
        Thread.sleep(1000);
        int down = canvas.getKeyCode(Canvas.DOWN);
        canvas.keyPressed(down);
        canvas.keyReleased(down);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertTrue(canvas.getScreen() instanceof MenuCanvas);
        assertEquals(100, ((AppMidlet) app.getScreen(-1)).state);
    }
}
