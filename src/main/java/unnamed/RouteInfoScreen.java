package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas showing five boxed cells of route data. The texts are filled by refreshContent and
 * updateRoute, then drawn by paintContent.
 */
public final class RouteInfoScreen extends BaseCanvas
{
    private char[] arrivalText;
    private char[] distanceText;
    private char[] departText;
    private char[] departDetail;
    private char[] departTime;
    private char[] speedText;
    private char[] extraText;

    private Date time;
    private Calendar calendar;

    private char[] arrivalLabel;
    private char[] distanceLabel;
    private char[] departLabel;
    private char[] etaLabel;
    private char[] speedLabel;

    private String modeTitle;

    /**
     * Two buffers reused on every paint for line wrapping, so painting allocates no new buffers.
     */
    private Menu textBuffer;
    private Menu valueBuffer;

    private RetryTask navigator;
    private ClientState routeInfo;


    public RouteInfoScreen (int id, BaseScreen parent)
    {
        super(id, StringTable.get(178));
        this.navigator = (RetryTask) parent;
        this.routeInfo = this.navigator.clientState;

        super.wrapText = false;
    }


    public final void build ()
    {
        super.build();

        // add action menu
        super.addStandardItem(6);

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
        this.arrivalLabel = LayoutUtil.copyChars(StringTable.getText(235));
        this.etaLabel = LayoutUtil.copyChars(StringTable.getText(331));
        this.speedLabel = LayoutUtil.copyChars(StringTable.getText(294));
        this.distanceLabel = LayoutUtil.copyChars(StringTable.getText(330));
        this.departLabel = LayoutUtil.copyChars(StringTable.getText(297));
    }


    protected final void onKeyPressed (int key)
    {
        if (Config.navigationEnabled)
        {
            // Only key 2 is forwarded, and only while navigation is enabled; other keys are
            // ignored.
            if (key == 2)
                navigator.pressKey(currentIndex());
        }
    }


    protected final void onKeyReleased (int key)
    {
        if (Config.navigationEnabled)
        {
            if (key == 2)
                navigator.releaseKey(currentIndex());
        }
    }


    protected final void onBack()
    {
        navigator.goBack(Protocol.getState());
    }


    /**
     * Each cell gets headerHeight = small + large + 3, and a quarter of the leftover height is
     * added to each. For example, small 12, large 16, height 200 and one extra mode line give
     * header 31 and dataHeight 200-2-(124+16)=58. That makes the cell height 31+14=45 and the
     * padding 14/3=4.
     */
    protected final void paintContent (Graphics g)
    {
        int bottom = 0;
        if (super.beginPaint(g))
        {
            // get canvas dimensions
            int standardHeight = Config.smallFont.height;
            int largeHeight = Config.largeFont.height;
            int width = ((Widget) this).screenWidth - 18;
            int cellPadding = 0;
            int headerHeight = standardHeight + largeHeight + 3;
            int dataLines = 0;

            // set mode name
            this.valueBuffer.setText(this.modeTitle);

            // get mode lines size
            int modeLines = LayoutUtil.wrapLines(this.valueBuffer, Config.largeFont, 4, width - 30) - 1;

            // get free height beyond the required content
            int dataHeight = this.height() - 2 - ((headerHeight << 2) + modeLines * largeHeight);

            // reserve a line for the extra text
            if (this.extraText != null)
                dataLines = dataLines + largeHeight + 1;

            // compute content cell height and padding
            int cellHeight = headerHeight;
            // On short screens dataHeight is zero or negative, and cells keep the bare header
            // height with no padding.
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
            Viewport reg4 = new Viewport(2, reg3.bottom + 1, width / 2, reg3.bottom + cellHeight, 3);
            Viewport reg5 = new Viewport(reg4.right + 1, reg4.top, width - 2 - 1, reg4.bottom, 4);

            //
            // 1.
            //

            // draw content
            g.setColor(((Widget) this).foregroundColor);
            g.drawRect(reg1.left, reg1.top, reg1.width, reg1.height);

            // draw label
            int posX = 15;
            int posY = reg1.top + cellPadding;
            drawChars(this.arrivalLabel, Config.smallFont, posX, posY);

            // draw mode name
            posY += standardHeight + cellPadding;
            drawBuffer(this.valueBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 2.
            //

            // draw content
            g.drawRect(reg2.left, reg2.top, reg2.width, reg2.height);

            // draw remaining distance label
            posX = 15;
            posY = reg2.top + cellPadding;
            drawChars(this.distanceLabel, Config.smallFont, posX, posY);

            // draw remaining distance value
            posY += standardHeight + cellPadding;

            // Mode 5 shows the distance computed in refreshContent; other modes show the one from
            // updateRoute.
            char[] text = (this.routeInfo.mode == 5 ? this.departText : this.arrivalText);
            this.textBuffer.setChars(text, true);

            // handle text wrapping
            LayoutUtil.wrapLines(this.textBuffer, Config.largeFont, 1, reg2.width);
            drawBuffer(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 3.
            //

            // draw content
            g.drawRect(reg3.left, reg3.top, reg3.width, reg3.height);

            // draw expected arrival time label
            posX = 15;
            posY = reg3.top + cellPadding;
            drawChars(this.etaLabel, Config.smallFont, posX, posY);

            // draw expected arrival time value
            posY += standardHeight + cellPadding;
            this.drawChars(this.distanceText, Config.largeFont, posX, posY);

            if (Flags.routeInfoEnabled && this.extraText != null)
            {
                drawChars(this.distanceText, Config.largeFont, posX, posY);
                posY += largeHeight;

                // The delay text is wrapped to the cell width and drawn one line below the value.
                this.textBuffer.setChars(this.extraText, true);

                // handle text wrapping
                LayoutUtil.wrapLines(this.textBuffer, Config.largeFont, 1, reg3.width - 2);
                drawBuffer(this.textBuffer, Config.largeFont, posX, posY, largeHeight);
            }

            //
            // 4.
            //

            // draw content
            g.drawRect(reg4.left, reg4.top, reg4.width, reg4.height);

            // draw departure time label
            posX = 15;
            posY = reg4.top + cellPadding;
            // In mode 5, cell 4 pairs the eta label with the departure clock; otherwise it pairs
            // the departure label with the estimated arrival clock.
            drawChars(this.routeInfo.mode == 5 ? this.etaLabel : this.departLabel, Config.smallFont, posX, posY);

            // draw departure time value
            posY += standardHeight + cellPadding;

            text = (this.routeInfo.mode == 5 ? this.departTime : this.departDetail);
            this.textBuffer.setChars(text, true);

            // handle text wrapping
            LayoutUtil.wrapLines(this.textBuffer, Config.largeFont, 1, reg2.width - 2);
            drawBuffer(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            //
            // 5.
            //

            // draw content
            g.drawRect(reg5.left, reg5.top, reg5.width, reg5.height);

            // draw speed label
            posX = reg5.left + 15;
            posY = reg5.top + cellPadding;
            drawChars(this.speedLabel, Config.smallFont, posX, posY);

            // draw speed value
            posY += standardHeight + cellPadding;
            this.textBuffer.setChars(this.speedText, true);

            // handle text wrapping
            LayoutUtil.wrapLines(this.textBuffer, Config.largeFont, 1, reg5.width - 2);
            drawBuffer(this.textBuffer, Config.largeFont, posX, posY, largeHeight);

            // bottom stays 0 when beginPaint returns false.
            bottom = reg5.bottom + 2;
        }

        super.finishPaint(g, bottom);
    }


    public final void refreshContent()
    {
        // get the current travel mode
        this.modeTitle = this.routeInfo.travelMode.getName(false);
        // Travel types 11 and 12 replace the mode name with fixed strings.
        if (this.routeInfo.travelMode.type == 11)
            this.modeTitle = StringTable.get(249);
        else if (this.routeInfo.travelMode.type == 12)
            this.modeTitle = StringTable.get(496);

        if (this.routeInfo.mode == 5)
        {
            int etaSeconds = -1;

            // get destination node
            RetryTask nav = this.navigator;
            int destNodeId = 0;

            // Only route types 1 and 4 supply a destination node; otherwise destNodeId stays 0.
            if (nav.route.type == 1 || nav.route.type == 4)
                destNodeId = nav.route.nodeId;

            // On the destination node the value is the absolute gap between the route distance and
            // the graph offset. For example, 1200 against 1500 gives 300.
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
                int cnt = nav.clientState.targets.size();
                // Otherwise the value sums over targets: the route distance for the destination,
                // and a located segment's part for any other target.
                for (int i = 0; i < cnt; i++)
                {
                    // get segment target
                    int targetId = nav.clientState.targets.get(i);

                    // keep processing measured route
                    if (targetId == destNodeId)
                    {
                        int distance = nav.route.distance;
                        etaSeconds += distance;
                    }
                    else if (nav.clientState.graph.locate(targetId, nav.currentItem) == 1)
                    {
                        int part = -1;
                        if (nav.currentItem.active)
                        {
                            boolean onLine = false;
                            int[] lineIds;
                            // Only the first two graph line ids are compared against the current
                            // item's line.
                            if ((lineIds = nav.clientState.graph.getLineIds()) != null
                                && (lineIds[0] == nav.currentItem.lineId
                                    || lineIds.length > 1 && lineIds[1] == nav.currentItem.lineId))
                                onLine = true;

                            // The position difference is used only off the current line, and only
                            // when the previous item is located and lies earlier.
                            if (!onLine && nav.clientState.graph.locate(nav.currentItem.startId, nav.previousItem) == 1
                                && nav.previousItem.position < nav.currentItem.position)
                                part = nav.currentItem.position - nav.previousItem.position;
                        }

                        // Falls back to an estimate from the next item when no position difference
                        // was taken.
                        if (part < 0 && nav.clientState.graph.locate(nav.currentItem.endId, nav.nextItem) == 1)
                            part = TravelTime.estimate(nav.nextItem);

                        etaSeconds += part;
                    }
                }
            }

            // format remaining distance
            this.departText = LayoutUtil.formatDistance(Protocol.getUnits(), etaSeconds, (byte) 1, (char) 26, false);

            // format departure time
            this.time.setTime(context.toLocalTime(routeInfo.departureTime));
            this.calendar.setTime(this.time);
            int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = this.calendar.get(Calendar.MINUTE);
            this.calendar.get(Calendar.AM_PM);
            this.departTime = LayoutUtil.formatClock(hour, minute);
        }
        else
            this.updateRoute();
    }


    /**
     * Mode 5 values change only in refreshContent; this method updates and redraws the other
     * modes.
     */
    public final void onUpdate()
    {
        if (this.routeInfo.mode != 5)
        {
            // update departure info
            this.updateRoute();

            // redraw content
            this.redraw();
        }
    }


    private void updateRoute()
    {
        RetryTask nav = this.navigator;
        // The route is updated with the current location first, so the nodeId and distance read
        // below are current.
        nav.route.update(nav.clientState.location);

        // check for alight info
        boolean alight = (nav.clientState.graph.locate(nav.route.nodeId, nav.currentItem) == 1);

        TrafficEvent remote;
        if (alight)
        {
            // calculate remaining distance from correct offset
            RetryTask nav2 = this.navigator;
            // Remaining distance is the current item's position minus the route distance.
            int distance = nav2.currentItem.position - nav2.route.distance;

            RetryTask nav3 = this.navigator;
            int remaining = 0;
            if (nav3.clientState.graph.locate(nav3.currentItem.startId, nav3.previousItem) == 1)
            {
                int timeDiff = nav3.currentItem.time - nav3.previousItem.time;
                int distanceDiff = nav3.currentItem.position - nav3.previousItem.position;

                // calculate current elapsed time
                remaining = nav3.previousItem.time;
                // Interpolates time linearly along the segment: previous time plus timeDiff *
                // route distance / distanceDiff. For example, times 60 to 180 over positions 1000
                // to 1600 with distance 300 give 60 + 120*300/600 = 120. The guard avoids dividing
                // by zero or a negative span.
                if (distanceDiff > 0)
                    remaining += (timeDiff * nav3.route.distance) / distanceDiff;
            }

            // format remaining distance
            this.arrivalText = LayoutUtil.formatDistance(Protocol.getUnits(), distance, (byte) 1, (char) 26, false);

            // set remaining time
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(LayoutUtil.formatDuration(remaining, false, (byte) 0));
            stringBuffer.append(' ');
            stringBuffer.append(StringTable.get(327));

            this.distanceText = LayoutUtil.copyChars(stringBuffer.toString().toCharArray());

            // format estimated arrival time
            this.time.setTime(context.toLocalTime(System.currentTimeMillis() + (remaining * 1000)));
            this.calendar.setTime(this.time);
            int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = this.calendar.get(Calendar.MINUTE);
            this.calendar.get(Calendar.AM_PM);
            this.departDetail = LayoutUtil.formatClock(hour, minute);

            // look up the delay in minutes
            this.extraText = null;
            if (Flags.routeInfoEnabled)
            {
                DelayInfo info = new DelayInfo();
                if (this.navigator.findDelay(info, this.navigator.lineIndex) && info.minutes > 0)
                    this.extraText = StringTable.getFormatted(345, "<minutes>", String.valueOf(info.minutes));
            }

            // When alighting, speed comes from the current event; otherwise it comes from the next
            // event.
            remote = this.routeInfo.currentEvent;
        }
        else
            remote = this.routeInfo.nextEvent;

        // set speed
        if (remote.status != 0 && remote.speed != -1)
            this.speedText = LayoutUtil.formatSpeed(remote.speed);
        else
            this.speedText = LayoutUtil.empty;
    }


    public final void onRefresh()
    {
        this.onUpdate();
    }
}
