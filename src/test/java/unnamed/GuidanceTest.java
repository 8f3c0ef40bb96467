package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class GuidanceTest {

    /** A route in the route reply's format through the points (micro-degrees), timed at 50 km/h. */
    static byte[] route(int[][] points, String[] names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(points.length - 1);
        for (int i = 0; i + 1 < points.length; i++) {
            double dy = (points[i + 1][0] - points[i][0]) * 0.111;
            double dx = (points[i + 1][1] - points[i][1]) * 0.111 * Math.cos(Math.toRadians(points[i][0] / 1e6));
            int length = (int) Math.round(Math.sqrt(dx * dx + dy * dy));
            out.writeInt(points[i][0]);
            out.writeInt(points[i][1]);
            out.writeInt(points[i + 1][0]);
            out.writeInt(points[i + 1][1]);
            out.writeInt(length);
            out.writeInt(length * 36 / 500);
            out.writeUTF(names[i]);
        }
        return bytes.toByteArray();
    }

    /** The entries of the instruction: manoeuvre codes (type 8) and texts (type 1), in order. */
    private static String entries(Segment s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.entryCount; i++) {
            if (s.entries[i].flags == 8) {
                b.append(s.entries[i].focusRow).append(' ');
            } else if (s.entries[i].flags == 1) {
                b.append(s.entries[i].title).append(' ');
            }
        }
        return b.toString().trim();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aTurnAStraightOnAndTheArrivalAreInstructedInTurn() throws Exception {
        Phone.start();
        // 300 m north, then 400 m east in two links that meet straight on
        int lat = 52000000;
        int lon = 5000000;
        RouteMap map = new RouteMap(route(new int[][] {{lat, lon}, {lat + 2703, lon}, {lat + 2703, lon + 2928},
                {lat + 2703, lon + 5856}}, new String[] {"North road", "East road", "East road"}));
        NetworkListener guide = new LineLayouter();
        guide.showMessage(map, false, "enuk");
        Token at = new Token();
        Segment s = new Segment();

        map.locate(lat + 450, lon, at);
        assertEquals(1, at.kind);
        s.clear();
        assertEquals(1, guide.computeResult(at, null, s, true, true, 0x7F));
        // the right turn onto East road, 250 m ahead; the links it covers run past it
        assertEquals("29 East road", entries(s));
        assertEquals(250, at.distance - s.end, 5);
        assertTrue(guide.checkAccess(at, s));

        // past the turn the straight joint is no manoeuvre: the next one is the arrival
        map.locate(lat + 2703, lon + 1000, at);
        assertEquals(2, at.kind);
        assertTrue(!guide.checkAccess(at, s));
        s.clear();
        assertEquals(1, guide.computeResult(at, null, s, true, true, 0x7F));
        assertEquals("23 East road " + StringTable.get(581), entries(s));
        assertEquals(at.distance, at.distance - s.end, 2);

        // 100 m beside the route is off it
        map.locate(lat + 900, lon + 1600, at);
        assertEquals(0, at.type);
        s.clear();
        assertEquals(-2, guide.computeResult(at, null, s, true, true, 0x7F));
    }

    @Test
    public void theGuidanceFollowsTheFixesFromTheRoutesSummaryToItsEnd() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = RouteTest.askRouteToTheDam(canvas);
        ((ServerSession) app.getScreen(400)).retryTask.resultScreen.select(0);
        // the summary on the phone's display, once the progress before it has closed
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof InfoScreen
                && Display.getDisplay(app.midlet).getCurrent() == canvas); i++) {
            Thread.sleep(50);
        }
        // leaving the summary asks whether to be guided
        canvas.keyPressed(-7);
        assertEquals(StringTable.get(538), ((Alert) Display.getDisplay(app.midlet).getCurrent()).getString());
        new NavigationCallback(app).onConfirm();
        assertTrue(canvas.getScreen() instanceof NavigationScreen);
        ComponentState shown = app.clientState.componentState;

        // its steps: the route, the right turn onto the east-west road after 1110 m, the arrival
        // about 680 m on
        app.showScreen(403, app.getScreen(400));
        ResultsListScreen steps = (ResultsListScreen) canvas.getScreen();
        ListItem turn = steps.findItemByIndex(1);
        assertEquals("1.1 km", turn.caption);
        assertEquals("East-west road", turn.label);
        assertTrue(turn.next.caption.startsWith("68"));
        assertTrue(turn.next.next == null);
        app.back();
        // its figures: the destination, 1.8 km and 2 min (the time at 50 km/h) left
        RetryTask guidance = ((ServerSession) app.getScreen(400)).retryTask;
        guidance.openScreen(404);
        RouteInfoScreen figures = (RouteInfoScreen) canvas.getScreen();
        assertEquals("1.8 km", new String((char[]) field(figures, "arrivalText")));
        assertTrue(new String((char[]) field(figures, "distanceText")).startsWith("2 min"));
        canvas.keyPressed(-7);
        assertTrue(canvas.getScreen() instanceof NavigationScreen);
        // key 1 switches to the map and back
        canvas.keyPressed('1');
        canvas.keyReleased('1');
        assertTrue(canvas.getScreen() instanceof MapView);
        canvas.keyPressed('1');
        canvas.keyReleased('1');
        assertTrue(canvas.getScreen() instanceof NavigationScreen);
        // key 7 lists the route's traffic: the stand-in's roadworks and their delay
        canvas.keyPressed('7');
        canvas.keyReleased('7');
        ListItem roadworks = ((TrafficListScreen) canvas.getScreen()).findItemByIndex(0);
        assertEquals("Roadworks, " + StringTable.format(345, "<minutes>", "2"), roadworks.label);
        canvas.keyPressed(-7);
        assertTrue(canvas.getScreen() instanceof NavigationScreen);
        // the route's status: the stand-in's messages in a panel, which its one command closes
        guidance.openScreen(101);
        assertTrue(canvas.getScreen() instanceof MenuScreen);
        assertTrue(((AppMidlet) app.getScreen(-1)).getModel().startsWith("Roadworks in the city centre"));
        canvas.keyPressed(-6);
        assertTrue(canvas.getScreen() instanceof NavigationScreen);

        // north first: the right turn at the corner, 1110 m ahead, then nearer
        assertEquals(29, shown.textColor);
        assertEquals(1110, shown.lineHeight, 20);
        Phone.sendFix(app, "52.375000", "4.890000");
        for (int i = 0; i < 40 && shown.lineHeight > 1000; i++) {
            Thread.sleep(50);
        }
        assertEquals(555, shown.lineHeight, 20);
        assertEquals("East-west road", shown.text);
        // the stand-in's roadworks, halfway along the last road, are less than 1 km ahead
        assertTrue(((NavigationScreen) canvas.getScreen()).isGpsActive());
        // east of the corner the arrival is next, and at the destination it is shown
        Phone.sendFix(app, "52.380000", "4.895000");
        for (int i = 0; i < 40 && shown.textColor != 23; i++) {
            Thread.sleep(50);
        }
        assertEquals(340, shown.lineHeight, 20);
        Phone.sendFix(app, "52.380000", "4.900000");
        for (int i = 0; i < 40 && app.clientState.status.code != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(StringTable.get(581), shown.title);

        // its fourth command ends it: home, where the fire that picked it does nothing more
        Phone.pick(canvas, 3);
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertTrue(canvas.getScreen() instanceof MainMenuScreen);
        assertTrue(!app.clientState.hasRoute);
        assertTrue(Display.getDisplay(app.midlet).getCurrent() == canvas);
    }
}
