/*
 * Checks that starting the phone yields a canvas that is shown.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theDeviceShowsTheControllersCanvas() throws Exception {
        MainCanvas canvas = Phone.start();
        assertTrue(canvas != null && canvas.isShown());
    }
}
