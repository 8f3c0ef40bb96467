package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

    /** 300 m north, then 200 m east, in the route reply's format. */
    private static RouteMap route() throws Exception {
        int lat = 52000000;
        int lon = 5000000;
        return new RouteMap(GuidanceTest.route(new int[][] {{lat, lon}, {lat + 2703, lon}, {lat + 2703, lon + 2928}},
                new String[] {"North road", "East road"}));
    }

    @Test
    public void theViewTurnsTheWayAheadUpAndDrawsTheRouteWhereItProjects() throws Exception {
        RouteMap map = route();
        RouteCanvas view = new RouteCanvas(120, 160);
        view.reset();
        view.computeLimits(false, 120);
        view.source = map;
        Token at = new Token();
        // 100 m up the north road: north is up, a point 50 m ahead straight above the position
        map.locate(52000000 + 900, 5000000, at);
        view.begin(at, null, false, false);
        assertEquals(2, view.status);
        view.project(at.x, at.y + 50, true);
        assertEquals(view.cursorX, view.projX);
        assertTrue(view.projY < view.cursorY - 10);
        int[] p = view.renderer.pixels;
        Settings s = (Settings) view.settings;
        assertEquals(s.routeFill, p[view.projY * 120 + view.projX] & 0xFFFFFF);
        assertEquals(s.backgroundColor, p[view.projY * 120 + view.projX + 30] & 0xFFFFFF);

        // on the east road the view turns, a step each frame, until east is up and north left
        for (int i = 0; i < 4; i++) {
            map.locate(52000000 + 2703, 5000000 + 800 + 150 * i, at);
            view.begin(at, null, false, false);
        }
        view.project(at.x + 40, at.y, true);
        assertEquals(view.cursorX, view.projX, 1);
        assertTrue(view.projY < view.cursorY);
        view.project(at.x, at.y + 40, true);
        assertTrue(view.projX < view.cursorX);
    }
}
