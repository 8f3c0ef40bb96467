package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameworkTest {

    @Test
    public void aFieldTakesMultiTapLettersHeldDigitsAndClear() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = UiDialogs.display;
        Protocol.userName = "";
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
        Phone.pick(canvas, 1);
        assertTrue(canvas.getScreen() instanceof MenuCanvas);
        assertEquals(100, ((AppMidlet) app.getScreen(-1)).state);
    }

    @Test
    public void anEmptyListOpensAndAFieldKeepsAllItsLettersForTheCommandThatReadsIt() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        app.showScreen(602, app.getScreen(702));
        assertEquals(null, ((ScrollableItemList) canvas.getScreen()).getFocusItem());
        // the street, typed by keys into a field made with column 1, goes to the search command
        Service service = (Service) app.getScreen(600);
        service.choose((Listener) app.getScreen(100));
        service.openStops();
        MainMenuScreen2 form = (MainMenuScreen2) canvas.getScreen();
        form.rows[1].setText("Amsterdam");
        form.focusItem(form.rows[2], true);
        int[] dam = {'3', '2', '6'};
        for (int i = 0; i < dam.length; i++) {
            canvas.keyPressed(dam[i]);
            canvas.keyReleased(dam[i]);
        }
        Phone.pick(canvas, 1);
        assertEquals("Amsterdam, dam", ((NearbyScreen) app.getScreen(620)).query);
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof NearbyMenu); i++) {
            Thread.sleep(50);
        }
        // the list of addresses found takes the keys, not the form's editor
        assertTrue(canvas.getScreen() instanceof NearbyMenu);
        assertTrue(!canvas.keyHandler.editing);
    }
}
