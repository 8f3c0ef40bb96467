package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class RouteTest {

    /** The Dam, a place chosen at 52.38, 4.90, kept as coordinates (kind 12) as a recent place is. */
    private static GenericItem dam() {
        GenericItem dam = new GenericItem((byte) 12);
        dam.title = "Dam";
        dam.sortIndex = 52380000;
        dam.minPriority = 4900000;
        return dam;
    }

    /**
     * From the position at 52.37, 4.89 the route to the Dam (52.38, 4.90) is asked in "choose a
     * place", as the home menu's plan-route row does, until the stand-in's alternatives are shown.
     */
    static GameDisplay askRouteToTheDam(MainCanvas canvas) throws Exception {
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        Phone.sendFix(app, "52.370000", "4.890000");
        CanvasBase before = canvas.getScreen();
        app.openSearch((BaseScreen) app.getScreen(100));
        assertTrue(canvas.getScreen() instanceof ServiceMenuScreen);
        GenericItem dam = dam();
        ((Service) app.getScreen(600)).onLocationSet(dam);
        // the alternatives of this route, not those a route asked before left on the screen
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof ItemListScreen && canvas.getScreen() != before); i++) {
            Thread.sleep(50);
        }
        return app;
    }

    @Test
    public void aRouteFromThePositionToAChosenPlaceEndsInItsSummary() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = askRouteToTheDam(canvas);
        // the stand-in's two alternatives come first; the first is picked
        Tuning alternatives = (Tuning) ((ServerSession) app.getScreen(400)).retryTask.resultScreen;
        assertEquals(2, alternatives.entries.length);
        assertTrue(alternatives.entries[1].name.startsWith("Route B"));
        alternatives.select(0);
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof InfoScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.getScreen() instanceof InfoScreen);
        RouteScreen summary = (RouteScreen) app.getScreen(406);
        // 0.01 degree north (about 1110 m), then 0.01 degree east (about 680 m) at 50 km/h
        assertTrue(summary.tripStats.distance > 1700 && summary.tripStats.distance < 1900);
        assertEquals(summary.tripStats.distance * 36 / 500, summary.tripStats.duration, 2);
        assertEquals("Dam", app.clientState.connectedTo.title);
        assertEquals(2, app.clientState.phase);
        // a second route in the same run is asked too
        askRouteToTheDam(canvas);
        assertTrue(canvas.getScreen() instanceof ItemListScreen);
    }

    /** A route's summary shown anew, not the one shown before. */
    private static CanvasBase waitForSummary(MainCanvas canvas, CanvasBase before) throws Exception {
        for (int i = 0; i < 100 && (!(canvas.getScreen() instanceof InfoScreen) || canvas.getScreen() == before); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.getScreen() instanceof InfoScreen && canvas.getScreen() != before);
        return canvas.getScreen();
    }

    @Test
    public void aStopTickedOnTheRouteIsAskedAsItsPointAndTheWayItWasPlannedIsShown() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = askRouteToTheDam(canvas);
        ((ServerSession) app.getScreen(400)).retryTask.resultScreen.select(0);
        CanvasBase before = waitForSummary(canvas, null);
        // the guidance's route information: the stand-in's stops, none on the route yet
        ((ServerSession) app.getScreen(400)).retryTask.showRouteInfo();
        RouteMenuScreen stops = (RouteMenuScreen) canvas.getScreen();
        ListItem stop = stops.findItemById(1);
        stops.focusItem(stop, false);
        stops.onItemFocused(stop);
        assertTrue(stop.isChecked());
        ActionCommand[] commands = stops.getCommands();
        stops.onCommand(commands[1]);
        waitForSummary(canvas, before);
        // two roads to the stop and two on: four
        assertEquals(4, new DataInputStream(new ByteArrayInputStream(app.clientState.dispatcher.get(1))).readShort());
        // on the route now, the stop offers the way the route was planned
        ((ServerSession) app.getScreen(400)).retryTask.showRouteInfo();
        stops = (RouteMenuScreen) canvas.getScreen();
        stop = stops.findItemById(1);
        assertTrue(((Waypoint) stop.data).active);
        stops.focusItem(stop, false);
        stops.onLayoutReady();
        commands = stops.getCommands();
        stops.onCommand(commands[1]);
        SettingsScreen planned = (SettingsScreen) canvas.getScreen();
        assertEquals(StringTable.get(463), planned.findItemById(0).label);
    }

    @Test
    public void theRouteMenuWhileDrivingTakesTheOtherRoute() throws Exception {
        MainCanvas canvas = Phone.start();
        GameDisplay app = askRouteToTheDam(canvas);
        ServerSession session = (ServerSession) app.getScreen(400);
        session.retryTask.resultScreen.select(0);
        CanvasBase before = waitForSummary(canvas, null);
        new NavigationCallback(app).onConfirm();
        session.retryTask.showMenu();
        RouteMenuScreen2 menu = (RouteMenuScreen2) canvas.getScreen();
        // its commands: back, recalculate, avoid, ...
        menu.onButtonPressed(menu.getCommands()[2]);
        waitForSummary(canvas, before);
        assertEquals(1, session.alternative);
        // the other route goes east first
        assertEquals("East-west road", new RouteMap(app.clientState.dispatcher.get(1)).nameOf(1));
    }

    @Test
    public void aRecentPlaceShowsItsDetailsAndItsRouteIsAsked() throws Exception {
        MainCanvas canvas = Phone.start();
        Server.start();
        Protocol.userName = "driver";
        Credentials.token = "1234";
        GameDisplay app = UiDialogs.display;
        Phone.sendFix(app, "52.370000", "4.890000");
        GenericItem dam = dam();
        RecentScreen.add(dam);
        // the route wizard asks for the destination, which the recent places give
        app.openSearch((BaseScreen) app.getScreen(100));
        ((Service) app.getScreen(600)).openFavorites();
        QuickNavScreen recent = (QuickNavScreen) canvas.getScreen();
        ActionCommand[] commands = recent.getCommands();
        recent.onCommand(commands[0]);
        assertEquals("Dam", canvas.getScreen().title);
        app.back();
        recent.onCommand(commands[1]);
        for (int i = 0; i < 100 && !(canvas.getScreen() instanceof ItemListScreen); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.getScreen() instanceof ItemListScreen);
        assertEquals("Dam", app.clientState.target.title);
    }

    @Test
    public void aRouteGivenUpWhileItWaitsForAFixLeavesTheProgramFree() throws Exception {
        Phone.start();
        GameDisplay app = UiDialogs.display;
        ((ServerSession) app.getScreen(400)).beginRequest(false, false, false);
        for (int i = 0; i < 100 && !(Display.getDisplay(app.midlet).getCurrent() instanceof Alert); i++) {
            Thread.sleep(10);
        }
        Phone.answer(app, false);
        assertTrue(app.canLeave(true));
    }

    @Test
    public void theRouteRequestCarriesItsPlacesAndTheFix() throws Exception {
        Phone.start();
        GameDisplay app = UiDialogs.display;
        Phone.sendFix(app, "52.370000", "4.890000");
        GenericItem dam = dam();
        ServerSession session = (ServerSession) app.getScreen(400);
        session.createRequest(app.clientState.home, dam, (byte) 0, false, true);
        java.lang.reflect.Field asked = ServerSession.class.getDeclaredField("pendingRequest");
        asked.setAccessible(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((Packet) asked.get(session)).writeTo(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // a new route (mode 0), no alternative picked yet
        assertEquals(0, in.readByte());
        assertEquals(-1, in.readByte());
        in.readByte();
        in.readUTF();
        in.skipBytes(12);
        // from the position, to the Dam: kind, seven texts, longitude and latitude, four numbers
        // and a state
        assertEquals(12, in.readByte());
        for (int i = 0; i < 7; i++) {
            in.readUTF();
        }
        in.skipBytes(25);
        assertEquals(12, in.readByte());
        assertEquals("Dam", in.readUTF());
        for (int i = 0; i < 6; i++) {
            in.readUTF();
        }
        assertEquals(4900000, in.readInt());
        assertEquals(52380000, in.readInt());
        in.skipBytes(17);
        // the client's fix
        in.readShort();
        assertTrue(in.readBoolean());
        assertEquals(52370000, in.readInt());
        assertEquals(4890000, in.readInt());
    }

    @Test
    public void aRouteWithoutADestinationOrToThePositionIsRefusedWithTheCodesMessage() throws Exception {
        Phone.start();
        GameDisplay app = UiDialogs.display;
        app.clientState.target = null;
        app.closeScreen(300);
        Alert said = (Alert) Display.getDisplay(app.midlet).getCurrent();
        assertEquals(StringTable.get(83), said.getString());
        app.dialogs.close();
        // "near me" as the destination, from the position
        Phone.sendFix(app, "52.370000", "4.890000");
        app.openSearch((BaseScreen) app.getScreen(100));
        ((Service) app.getScreen(600)).openRoute();
        said = (Alert) Display.getDisplay(app.midlet).getCurrent();
        assertEquals(StringTable.get(84), said.getString());
    }
}
