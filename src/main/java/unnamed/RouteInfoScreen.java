/*
 * Shows a route status panel of five outlined boxes: the travel mode, a distance, a time, and a
 * bottom pair with a clock value and the speed. onResume and updateRoute compute the text values
 * from the parent RetryTask's route, graph and client state, and paint lays out and draws the
 * boxes from font heights and the free view height. Mode 5 gets a summed distance over the targets
 * and a clock from the request time, computed once in onResume. Other modes get remaining
 * distance, duration, arrival clock, an optional traffic delay and the speed, recomputed on every
 * onUpdate or refresh. Paint and the update methods rely on the labels, buffers, Date and Calendar
 * created in init.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class RouteInfoScreen extends FormScreen
{
    /**
     * Remaining distance drawn in box 2 when the mode is not 5.
     */
    private char[] arrivalText;
    /**
     * Remaining duration plus a suffix string, drawn in box 3.
     */
    private char[] distanceText;
    /**
     * Summed distance drawn in box 2 in mode 5.
     */
    private char[] departText;
    /**
     * Arrival clock drawn in box 4 when the mode is not 5.
     */
    private char[] departDetail;
    /**
     * Clock from the request time, drawn in box 4 in mode 5.
     */
    private char[] departTime;
    private char[] speedText;
    /**
     * Traffic delay text; when non-null, paint makes box 3 one large line plus one pixel taller.
     */
    private char[] extraText;

    /**
     * Reused for every millisecond-to-hour/minute conversion instead of allocating new objects on
     * each update.
     */
    private Date time;
    private Calendar calendar;

    private char[] arrivalLabel;
    private char[] distanceLabel;
    private char[] departLabel;
    private char[] etaLabel;
    private char[] speedLabel;

    private String modeTitle;

    /**
     * Shared by boxes 2 to 5: each box sets new content and lays it out again before drawing.
     */
    private Menu textBuffer;
    /**
     * Holds the mode title, laid out with a limit argument of 4 so the title can span several
     * large-font lines.
     */
    private Menu valueBuffer;

    private RetryTask navigator;
    /**
     * The parent's clientState, read once in the constructor.
     */
    private ClientState routeInfo;


    public RouteInfoScreen (int id, BaseScreen parent)
    {
        super(id, StringTable.get(178));
        // The parent must be a RetryTask, or this cast throws ClassCastException.
        this.navigator = (RetryTask) parent;
        this.routeInfo = this.navigator.clientState;

        super.showBorders = false;
    }


    protected final void init ()
    {
        super.init();

        // add action menu
        super.addCommandId(6);

        // reset screen title
        super.title = null;
        super.backgroundColor = 0xFFFFFF;

        // initialize text buffers
        this.textBuffer = new Menu();
        this.valueBuffer = new Menu();

        // create calendar
        this.calendar = Calendar.getInstance();
        this.time = new Date();

        // texts
        this.arrivalLabel = LayoutUtil.wrap(StringTable.getChars(235));
        this.etaLabel = LayoutUtil.wrap(StringTable.getChars(331));
        this.speedLabel = LayoutUtil.wrap(StringTable.getChars(294));
        this.distanceLabel = LayoutUtil.wrap(StringTable.getChars(330));
        this.departLabel = LayoutUtil.wrap(StringTable.getChars(297));
    }


    protected final void onEnter (int key)
    {
        if (Config.enabled)
        {
            // Registration with the navigator happens only for key 2 while Config.enabled is set,
            // matching the unregister condition in onLeave.
            if (key == 2)
                navigator.register(getDisplayable());
        }
    }


    protected final void onLeave (int key)
    {
        if (Config.enabled)
        {
            if (key == 2)
                navigator.unregister(getDisplayable());
        }
    }


    protected final void onBack()
    {
        // Back navigation is delegated to the navigator together with the current status code.
        navigator.goBack(this.routeInfo.status.code);
    }


    protected final void paint (Graphics g)
    {
        int bottom = 0;
        // When beginPaint fails, bottom stays 0 and paintContent still runs.
        if (super.beginPaint(g))
        {
            // get canvas dimensions
            int standardHeight = Config.smallFont.height;
            int largeHeight = Config.largeFont.height;
            int width = this.width - 18;
            int cellPadding = 0;
            // Each box's minimum height: one small-font label line, one large-font value line and
            // 3 pixels of spacing, e.g. fonts of 12 and 16 give 31.
            int headerHeight = standardHeight + largeHeight + 3;
            int dataLines = 0;

            // set mode name
            this.valueBuffer.setContent(this.modeTitle);

            // get mode lines size
            int modeLines = LayoutUtil.layout(this.valueBuffer, Config.largeFont, 4, width - 30) - 1;

            // get free height beyond the required content
            int dataHeight = this.getViewHeight() - 2 - ((headerHeight << 2) + modeLines * largeHeight);

            // reserve a line for the extra text
            if (this.extraText != null)
                dataLines = dataLines + largeHeight + 1;

            // compute content cell height and padding
            int cellHeight = headerHeight;
            // The leftover height is split over four rows and a third of each row's gain becomes
            // padding, e.g. 58 gives 45-pixel rows and padding (45 - 31) / 3 = 4; with no
            // leftover, padding stays 0.
            if (dataHeight > 0)
            {
                cellHeight += (dataHeight / 4);
                cellPadding += (cellHeight - headerHeight) / 3;
            }

            // compute content region size
            Viewport reg1 = new Viewport(2, 1, width - 2 - 1, cellHeight + (modeLines * largeHeight), 0);
            Viewport reg2 = new Viewport(2, reg1.bottom + 1, width - 2 - 1, reg1.bottom
                + cellHeight, 1);
            Viewport reg3 = new Viewport(2, reg2.bottom + 1, width - 2 - 1, reg2.bottom
                + cellHeight + dataLines, 2);
            // The last row splits at width / 2: reg5 starts one pixel right of reg4 and shares its
            // top and bottom.
            Viewport reg4 = new Viewport(2, reg3.bottom + 1, width / 2, reg3.bottom + cellHeight, 3);
            Viewport reg5 = new Viewport(reg4.right + 1, reg4.y, width - 2 - 1, reg4.bottom, 4);

            //
            // 1.
            //

            // draw content
            g.setColor(this.textColor);
            g.drawRect(reg1.x, reg1.y, reg1.width, reg1.height);

            // draw label
            int posX = 15;
            int posY = reg1.y + cellPadding;
            drawText(this.arrivalLabel, Config.smallFont, posX, posY);

            // draw mode name
            posY += standardHeight + cellPadding;
            drawMenu(this.valueBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 2.
            //

            // draw content
            g.drawRect(reg2.x, reg2.y, reg2.width, reg2.height);

            // draw remaining distance label
            posX = 15;
            posY = reg2.y + cellPadding;
            drawText(this.distanceLabel, Config.smallFont, posX, posY);

            // draw remaining distance value
            posY += standardHeight + cellPadding;

            // Mode 5 shows the summed distance from onResume; other modes show the distance from
            // updateRoute.
            char[] text = (this.routeInfo.mode == 5 ? this.departText : this.arrivalText);
            this.textBuffer.setContent(text, true);

            // handle text wrapping
            LayoutUtil.layout(this.textBuffer, Config.largeFont, 1, reg2.width);
            drawMenu(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 3.
            //

            // draw content
            g.drawRect(reg3.x, reg3.y, reg3.width, reg3.height);

            // draw expected arrival time label
            posX = 15;
            posY = reg3.y + cellPadding;
            drawText(this.etaLabel, Config.smallFont, posX, posY);

            // draw expected arrival time value
            posY += standardHeight + cellPadding;
            this.drawText(this.distanceText, Config.largeFont, posX, posY);

            // The traffic line goes one large line below the value, into the height reserved
            // through dataLines.
            if (Flags.trafficSupported && this.extraText != null)
            {
                drawText(this.distanceText, Config.largeFont, posX, posY);
                posY += largeHeight;

                this.textBuffer.setContent(this.extraText, true);

                // handle text wrapping
                LayoutUtil.layout(this.textBuffer, Config.largeFont, 1, reg3.width - 2);
                drawMenu(this.textBuffer, Config.largeFont, posX, posY, largeHeight);
            }

            //
            // 4.
            //

            // draw content
            g.drawRect(reg4.x, reg4.y, reg4.width, reg4.height);

            // draw departure time label
            posX = 15;
            posY = reg4.y + cellPadding;
            // Mode 5 reuses etaLabel for this box and shows departTime; other modes show
            // departLabel with departDetail.
            drawText(this.routeInfo.mode == 5 ? this.etaLabel : this.departLabel, Config.smallFont, posX, posY);

            // draw departure time value
            posY += standardHeight + cellPadding;

            text = (this.routeInfo.mode == 5 ? this.departTime : this.departDetail);
            this.textBuffer.setContent(text, true);

            // handle text wrapping
            LayoutUtil.layout(this.textBuffer, Config.largeFont, 1, reg4.width - 2);
            drawMenu(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 5.
            //

            // draw content
            g.drawRect(reg5.x, reg5.y, reg5.width, reg5.height);

            // draw speed label
            posX = reg5.x + 15;
            posY = reg5.y + cellPadding;
            drawText(this.speedLabel, Config.smallFont, posX, posY);

            // draw speed value
            posY += standardHeight + cellPadding;
            this.textBuffer.setContent(this.speedText, true);

            // handle text wrapping
            LayoutUtil.layout(this.textBuffer, Config.largeFont, 1, reg5.width - 2);
            drawMenu(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            // Passed to paintContent so further content starts two pixels under the last row.
            bottom = reg5.bottom + 2;
        }

        super.paintContent(g, bottom);
    }


    protected final void onResume()
    {
        // get the current travel mode
        this.modeTitle = this.routeInfo.connectedTo.getDisplayText(false);
        // Kinds 11 and 12 replace the connection's display text with fixed table strings.
        if (this.routeInfo.connectedTo.kind == 11)
            this.modeTitle = StringTable.get(249);
        else if (this.routeInfo.connectedTo.kind == 12)
            this.modeTitle = StringTable.get(496);

        if (this.routeInfo.mode == 5)
        {
            int etaSeconds = -1;

            // get destination node
            RetryTask nav = this.navigator;
            int destNodeId = 0;

            // Only route types 1 and 4 supply a destination node; any other type leaves 0.
            if (nav.route.type == 1 || nav.route.type == 4)
                destNodeId = nav.route.nodeId;

            // When the graph's current node is the destination, the value is the absolute gap
            // between route distance and graph offset, e.g. 500 and 800 give 300.
            if (destNodeId == nav.clientState.graph.getNodeId())
            {
                // get distance to target
                etaSeconds = nav.route.distance - nav.clientState.graph.getOffset();
                if (etaSeconds < 0)
                    etaSeconds = -etaSeconds;
            }
            else
            {
                // get total distance to targets
                int cnt = nav.clientState.targets.count;
                for (int i = 0; i < cnt; i++)
                {
                    // get segment target
                    int targetId = nav.clientState.targets.items[i];

                    // keep processing measured route
                    if (targetId == destNodeId)
                    {
                        int distance = nav.route.distance;
                        etaSeconds += distance;
                    }
                    else if (nav.clientState.graph.locate(targetId, nav.currentItem) == 1)
                    {
                        int part = -1;
                        // A position difference from the previous item is used only when the
                        // current item is active, its line is neither of the graph's first two
                        // line ids, and the previous item lies before it.
                        if (nav.currentItem.active)
                        {
                            boolean onLine = false;
                            int[] lineIds;
                            if ((lineIds = nav.clientState.graph.getLineIds()) != null
                                && (lineIds[0] == nav.currentItem.lineId
                                    || lineIds.length > 1 && lineIds[1] == nav.currentItem.lineId))
                                onLine = true;

                            if (!onLine && nav.clientState.graph.locate(nav.currentItem.startId, nav.previousItem) == 1
                                && nav.previousItem.position < nav.currentItem.position)
                                part = nav.currentItem.position - nav.previousItem.position;
                        }

                        // Without a position difference, the estimate for the item at endId is
                        // used; if that lookup also fails, part stays -1 and is still added.
                        if (part < 0 && nav.clientState.graph.locate(nav.currentItem.endId, nav.nextItem) == 1)
                            part = TravelTime.estimate(nav.nextItem);

                        etaSeconds += part;
                    }
                }
            }

            // format remaining distance
            this.departText = LayoutUtil.formatDistance(etaSeconds);

            // format departure time
            this.time.setTime(routeInfo.requestTime);
            this.calendar.setTime(this.time);
            int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = this.calendar.get(Calendar.MINUTE);
            this.calendar.get(Calendar.AM_PM);
            this.departTime = LayoutUtil.formatClock(hour, minute);
        }
        else
            this.updateRoute();
    }


    final void onUpdate()
    {
        // Mode 5 values are fixed by onResume, so only other modes recompute and repaint.
        if (this.routeInfo.mode != 5)
        {
            // update departure info
            this.updateRoute();

            // redraw content
            this.repaint();
        }
    }


    private void updateRoute()
    {
        RetryTask nav = this.navigator;
        // The route is updated from the client buffer first, so nodeId and distance are current
        // before the graph lookups.
        nav.route.update(nav.clientState.buffer);

        // check for alight info
        boolean alight = (nav.clientState.graph.locate(nav.route.nodeId, nav.currentItem) == 1);

        Buffer remote;
        if (alight)
        {
            // calculate remaining distance from correct offset
            RetryTask nav2 = this.navigator;
            int distance = nav2.currentItem.position - nav2.route.distance;

            RetryTask nav3 = this.navigator;
            int remaining = 0;
            // Elapsed time is interpolated between the previous and current items by route
            // distance, e.g. times 120 and 300, positions 1000 and 2000, distance 400: 120 + 180 *
            // 400 / 1000 = 192; a failed lookup leaves 0.
            if (nav3.clientState.graph.locate(nav3.currentItem.startId, nav3.previousItem) == 1)
            {
                int timeDiff = nav3.currentItem.time - nav3.previousItem.time;
                int distanceDiff = nav3.currentItem.position - nav3.previousItem.position;

                // calculate current elapsed time
                remaining = nav3.previousItem.time;
                // A non-positive position difference keeps the previous item's time and avoids
                // dividing by zero.
                if (distanceDiff > 0)
                    remaining += (timeDiff * nav3.route.distance) / distanceDiff;
            }

            // format remaining distance
            this.arrivalText = LayoutUtil.formatDistance(distance);

            // set remaining time
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(LayoutUtil.formatDuration(remaining));
            stringBuffer.append(' ');
            stringBuffer.append(StringTable.get(327));

            this.distanceText = stringBuffer.toString().toCharArray();

            // format estimated arrival time
            this.time.setTime(System.currentTimeMillis() + (remaining * 1000));
            this.calendar.setTime(this.time);
            int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = this.calendar.get(Calendar.MINUTE);
            this.calendar.get(Calendar.AM_PM);
            this.departDetail = LayoutUtil.formatClock(hour, minute);

            // look up the delay in minutes
            this.extraText = null;
            if (Flags.trafficSupported)
            {
                TrafficEvent info = new TrafficEvent();
                if (this.navigator.findEvent(info, this.routeInfo.token.distance) && info.delay >= 60)
                    this.extraText = StringTable.getFormatted(345, "<minutes>", String.valueOf(info.delay / 60));
            }

            remote = this.routeInfo.buffer;
        }
        else
            remote = this.routeInfo.buffer;

        // set speed
        if (remote.quality != 0 && remote.speed != -1)
            this.speedText = LayoutUtil.formatInt(remote.speed / 1000, true, (byte) 1);
        else
            this.speedText = LayoutUtil.EMPTY;
    }


    protected final void refresh()
    {
        // Refresh follows the same mode rule as onUpdate.
        this.onUpdate();
    }
}
