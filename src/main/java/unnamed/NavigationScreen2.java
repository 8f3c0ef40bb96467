/*
 * Abstract canvas that lays out and paints a turn-by-turn navigation view and routes its commands
 * and keys to the session's retry task. The constructor takes the session, its state and component
 * state and the fonts; a subclass sets layout and then calls initLayout, which sizes the maneuver
 * box and status overlay from that viewport, and createButtons, which fills a 14-slot command
 * table. updateRoute reads the component state's dirty flags into cached menus, icons, the traffic
 * event and the arrow polygon, and the draw methods paint only from that cache. Colours come from
 * applyColorScheme, which rewrites every palette field at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NavigationScreen2 extends CanvasBase implements Cancellable {

    /**
     * Slot index is the action number that handleAction switches on; slots whose command was not
     * created stay null and are skipped.
     */
    protected ActionCommand[] buttons;
    protected ServerSession app;

    protected ClientState navState;
    protected ComponentState gpsInfo;

    /**
     * Number of text rows the direction label is laid out in; drawDirection multiplies it by the
     * font height to centre the icon and the text lines vertically.
     */
    protected int rowHeight;
    private int headerHeight;
    protected int panelHeight;
    protected Viewport layout;
    protected DisplaySettingsPanel displaySettings;
    protected Font font;
    protected Font labelFont;
    protected Font valueFont;
    private Font titleFont;
    private Font hintFont;

    protected int iconX = 0;
    protected int scrollBase = 0;

    /**
     * Text width given to the direction label: scrollBase minus the room the turn icon takes, and
     * drawDirection centres each line at half of it.
     */
    protected int scrollOffset = 0;
    protected int trackX;
    protected int trackY;
    protected int markerOffset;
    protected int areaWidth;

    protected int bottomY;
    protected Image soundOffIcon = ImageLoader.load("/i/general/sound_off.png", true);
    protected int iconPosX;
    protected int iconPosY;
    /**
     * Set to -1 by refresh before onLayout runs; updateRoute rebuilds the arrow for 1 and 2 and
     * the panel title for 3, and does nothing extra for other values.
     */
    protected byte state;

    private int margin;
    private boolean darkMode;

    private int borderColor;
    private int bgColor;
    private int panelTextColor;
    protected int headerColor;
    private int accentColor;
    /**
     * Four arrow vertices in pixels, in drawing order tip, wing, tail, wing; updateRoute rebuilds
     * them in states 1 and 2 and drawArrow moves them temporarily.
     */
    private int[][] arrowPoints;
    private int arrowFillLight;
    private int arrowFillDark;

    private int arrowEdgeLight;
    private int arrowEdgeDark;

    private Menu routeList;
    private Menu directionList;
    private Menu hintList;
    private Image turnIcon;
    protected Image mapIcon;

    private Image maneuverIcon = ImageLoader.load("/i/maneuver/D11.png", true);
    protected Image gpsOffIcon = ImageLoader.load("/i/general/gps_off.png", true);
    private TrafficEvent gpsFix;

    /**
     * True while the retry task has found a traffic event for the current token; getHeading and
     * drawGpsIcon depend on it, and every change re-lays out the direction label.
     */
    private boolean gpsActive = false;
    public final boolean isGpsActive() {
		return this.gpsActive;
	}
    
    protected int selected;
    /**
     * drawBox reads the length of this and line2, so both must be non-null whenever it runs.
     */
    protected char[] line1;

    protected char[] line2;
    private short iconBoxWidth;
    private short boxHeight;

    private int boxX;
    private int boxY;

    private int iconCenterX;
    private int iconCenterY;

    private int textX1;
    private int textY1;

    private int textCenterX;
    private int textX2;
    private int textY2;
    private Image boxNightImage;
    private Image boxDayImage;
    protected int gpsX;
    protected int gpsY;

    protected int gpsAnchor;

    private boolean showStatus = false;
    private char[] statusLine1;
    private char[] statusLine2;
    /**
     * Shared by all instances and built lazily by drawStatus in the current night-mode colours; it
     * is dropped when the status hides or night mode flips, so the next paint rebuilds it at the
     * right colour.
     */
    private static Image cachedStatusImage = null;

    private int statusX;

    private int statusY;
    private int statusWidth;
    private int statusHeight;
    /**
     * Picks one of two string ids for several button labels and the second status line, and
     * handleKeyEvent acts on keys only while it is set.
     */
    private boolean useLongLabels = true;

    /**
     * The screen must be a ServerSession, since the cast fails for any other BaseScreen.
     */
    public NavigationScreen2(int id, BaseScreen screen) {
        super(id, null);
        this.app = (ServerSession) screen;
        this.navState = this.app.state;
        this.gpsInfo = this.navState.componentState;
        this.arrowPoints = new int[4][2];

        this.labelFont = this.font = Config.textFont;
        this.valueFont = Config.textFont;
        this.titleFont = Config.labelFont;
        // Addition binds before the shift, so this is (height + 4) * 2; a 14-pixel font gives 36.
        this.headerHeight = this.font.height + 4 << 1;
        this.gpsFix = new TrafficEvent();
        this.darkMode = false;
        this.hintFont = Config.smallFont;
    }

    /**
     * Needs layout to be set first. Margin is 8 percent of the canvas width (240 wide gives 1920 /
     * 100 = 19). The maneuver box is pinned to the viewport's top-right corner, 4 pixels in from
     * the right and 3 down; its width fits the icon plus the text "88.8", each with 6 pixels of
     * padding, so a 32-pixel icon and a 28-pixel string make 72.
     */
    protected final void initLayout() {
        int barTop = this.layout.right - this.layout.x - 2;
        LayoutUtil.createMenu(588, this.font, 2, barTop);

        this.routeList = new Menu();
        this.directionList = new Menu();
        this.hintList = new Menu();
        this.turnIcon = null;
        this.margin = super.width << 3;
        this.margin /= 100;
        int rightX = this.layout.right - 3 - 1;
        int topY = this.layout.y + 3;
        int lowY = this.layout.x + 3 + 1;
        this.iconBoxWidth = (short) (this.maneuverIcon.getWidth() + 6 + this.valueFont.stringWidth("88.8") + 6);
        int textWidth = this.valueFont.height;
        String device;
        // These handsets need extra vertical room for the value text.
        if ((device = Flags.platformName).indexOf("SonyEricssonX123") >= 0 || device.indexOf("SonyEricssonC90") >= 0) {
            textWidth += 14;
        }

        // Height fits the value line plus the title line with 6 pixels of padding, raised to the
        // icon's height plus 7 when the icon is taller.
        this.boxHeight = (short) (textWidth + this.titleFont.height + 6);
        if (this.boxHeight < (short) (this.maneuverIcon.getHeight() + 6 + 1)) {
            this.boxHeight = (short) (this.maneuverIcon.getHeight() + 6 + 1);
        }

        int iconW = this.maneuverIcon.getWidth() + 6;
        int valueW = this.valueFont.stringWidth("88.8") + 6;
        // Two pre-built backgrounds, one per colour mode, so drawBox only has to pick one.
        this.boxNightImage = LayoutUtil.createTranslucentImage(this.iconBoxWidth, this.boxHeight, 16185336, 200);
        this.boxDayImage = LayoutUtil.createTranslucentImage(this.iconBoxWidth, this.boxHeight, 0, 100);

        this.boxX = rightX - this.iconBoxWidth;
        this.boxY = topY;
        this.iconCenterX = this.boxX + iconW / 2;
        this.iconCenterY = this.boxY + this.boxHeight / 2;

        // The value text is centred in the rightmost valueW pixels of the box with anchor
        // TOP|HCENTER, leaving the icon column on the left.
        this.textX1 = rightX - valueW / 2;
        this.textY1 = topY;
        this.textX2 = this.textX1;
        this.textY2 = this.textY1 + this.valueFont.height + 3;
        // The same two handset names as above push the second line down by the same 14 pixels,
        // keeping it below the taller first line.
        if (device.indexOf("SonyEricssonX123") >= 0 || device.indexOf("SonyEricssonC90") >= 0) {
            this.textY2 += 14;
        }

        this.textCenterX = lowY + valueW / 2;
        if (Protocol.extendedMode) {
            // Anchor 20 is TOP|LEFT, so the traffic icon sits at the viewport's top-left corner.
            this.gpsX = this.layout.x + 3;
            this.gpsY = this.layout.y + 3;
            this.gpsAnchor = 20;
            this.statusLine1 = LayoutUtil.wrap(StringTable.getChars(340));
            char[] label;
            if (this.useLongLabels) {
                label = StringTable.getChars(341);
            } else {
                label = StringTable.getChars(342);
            }

            this.statusLine2 = LayoutUtil.wrap(label);
            // The overlay is as wide as the wider of its two wrapped lines plus 30 pixels and two
            // lines plus 18 high, centred horizontally and raised 6 pixels above the viewport's
            // bottom.
            this.statusWidth = Math.max(this.hintFont.textWidth(this.statusLine1), this.hintFont.textWidth(this.statusLine2));
            this.statusWidth += 30; 

            this.statusHeight = this.hintFont.height * 2 + 18;

            this.statusX = (super.width - this.statusWidth) / 2;
            this.statusY = this.layout.bottom - 6 - this.statusHeight;
        }

        // darkMode starts false, so this call always applies the dark palette; a later refresh or
        // onResume with night mode off then switches back.
        this.applyColorScheme(true);
    }

    /**
     * Labels for slots 1, 8 and 11 are left empty here, because refresh sets them from the current
     * toggle flags. Slots 6 and 7 exist only with extended mode and traffic both on, and slot 0
     * only when the extra flag is set. Commands are added in slot order, and refreshCommands runs
     * once at the end.
     */
    protected final void createButtons() {
        this.buttons = new ActionCommand[14];
        this.buttons[1] = new ActionCommand((String) null);
        if (this.useLongLabels) {
            this.buttons[2] = new ActionCommand((short) 506);
            if (Protocol.extendedMode && Protocol.trafficOn) {
                this.buttons[7] = new ActionCommand((short) 422);
            }

            this.buttons[5] = new ActionCommand((short) 434);
            this.buttons[3] = new ActionCommand((short) 431);
            this.buttons[3] = new ActionCommand((short) 431);
            if (Protocol.extendedMode && Protocol.trafficOn) {
                this.buttons[6] = new ActionCommand((short) 424);
            }
        } else {
            this.buttons[2] = new ActionCommand((short) 507);
            if (Protocol.extendedMode && Protocol.trafficOn) {
                this.buttons[7] = new ActionCommand((short) 423);
            }

            this.buttons[5] = new ActionCommand((short) 435);
            this.buttons[3] = new ActionCommand((short) 432);
            this.buttons[3] = new ActionCommand((short) 432);
            if (Protocol.extendedMode && Protocol.trafficOn) {
                this.buttons[6] = new ActionCommand((short) 425);
            }
        }

        this.buttons[4] = new ActionCommand((short) 508);
        this.buttons[9] = new ActionCommand((short) 534);
        this.buttons[10] = new ActionCommand((short) 535);
        this.buttons[8] = new ActionCommand((String) null);
        this.buttons[13] = new ActionCommand((short) 437);
        this.buttons[11] = new ActionCommand((String) null);
        this.buttons[12] = new ActionCommand((short) 365);
        if (Flags.extraEnabled) {
            this.buttons[0] = new ActionCommand((short) 389);
        }

        for (int index = 0; index < 14; ++index) {
            ActionCommand item;
            if ((item = this.buttons[index]) != null) {
                this.addCommand(item);
            }
        }

        this.refreshCommands();
    }
    
    /**
     * Expects createButtons to have run, since it indexes buttons directly. Slots 6 and 7 are
     * always created together, so checking slot 6 covers both; they are enabled only when the
     * retry task is ready and a route exists.
     */
    public void refresh() {
    	this.applyColorScheme(Protocol.nightMode);
        this.state = -1;
        this.onLayout();
        this.display.showCanvas();
    	if (buttons[6] != null) {
            if (this.app.retryTask.isReady() && this.navState.hasRoute) {
                this.buttons[6].enabled = true;
                this.buttons[7].enabled = true;
            } else {
                this.buttons[6].enabled = false;
                this.buttons[7].enabled = false;
            }
        }
        if (buttons[11] != null) {
            buttons[11].setLabel(StringTable.getString(Protocol.nightMode ? 510 : 509));
            buttons[11].style = 2;
        }

        if (buttons[1] != null) {
            buttons[1].setLabel(StringTable.getLabel((short) (Protocol.soundOn ? 519 : 517)));
        }

        if (buttons[8] != null) {
            buttons[8].setLabel(StringTable.getString(Protocol.overlayOn ? 537 : 536));
        }
    }

    /**
     * Commands are matched by identity against the slots. Labels are rewritten after handleAction
     * has flipped the flag, so they show the new state.
     */
    protected final void onCommand(ActionCommand item) {
        for (int index = 0; index < 14; ++index) {
            if (item == this.buttons[index]) {
                this.handleAction(index);
                if (index == 11) {
                    item.setLabel(StringTable.getString(Protocol.nightMode ? 510 : 509));
                }

                if (index == 1) {
                    buttons[1].setLabel(StringTable.getLabel((short) (Protocol.soundOn ? 519 : 517)));
                    refreshCommands();
                    int w;
                    int h;
                    // Repaints only the sound icon's area: a rectangle one icon plus 2 pixels in
                    // size whose bottom-right corner is at iconPosX, iconPosY.
                    canvas.repaint((iconPosX - (w = soundOffIcon.getWidth() + 2)), (iconPosY - (h = soundOffIcon.getHeight() + 2)), w, h);
                }

                if (index == 8) {
                    item.setLabel(StringTable.getString(Protocol.overlayOn ? 537 : 536));
                }
                break;
            }
        }
    }

    /**
     * Only events of type 2 are handled. The codes are the MIDP keypad values: 35 is '#' and 48 to
     * 57 are '0' to '9'. '1', '2', '5', '7' and '9' run actions 2, 3, 5, 6 and 7 even when the
     * matching command is disabled, which is why those actions check their own conditions.
     */
    protected final void handleKeyEvent(int type, int code) {
        if (type == 2) {
            if (this.useLongLabels) {
                switch (code) {
                    case 35:
                        if (Protocol.extendedMode) {
                            if (this.showStatus) {
                                this.app.retryTask.resultScreen.confirm();
                            }
                            break;
                        }
                        break;
                    case 48:
                        if (Protocol.extendedMode) {
                        	app.retryTask.resultScreen.request();
                        }
                        break;
                    case 49:
                        this.handleAction(2);
                        break;
                    case 50:
                        this.handleAction(3);
                        break;
                    case 52:
                        break;
                    case 53:
                        this.handleAction(5);
                        break;
                    case 54:
                        if (super.id == 400) {
                            break;
                        }
                        break;
                    case 55:
                        this.handleAction(6);
                        break;
                    case 56:
                        break;
                    case 57:
                        this.handleAction(7);
                        break;
                }
            }

        }
    }

    /**
     * Number matches the slot index in buttons; any other number does nothing.
     */
    private void handleAction(int action) {
        switch (action) {
            case 0:
                if (Flags.extraEnabled) {
                    ((GameDisplay) super.display).exit();
                }
                break;
            case 1:
                ((GameDisplay) super.display).setSoundEnabled(!Protocol.soundOn);
                break;
            case 2:
                this.app.retryTask.toggleView();
                break;
            case 3:
            	app.retryTask.openScreen(403);
                break;
            case 4:
                this.app.retryTask.host.close(false);
               
                break; 
            case 5:
            	app.retryTask.openScreen(404);
                break;
            case 6:
                // Repeats the traffic and route checks because the keypad reaches here without
                // going through the command's enabled flag.
                if (Protocol.extendedMode && Protocol.trafficOn && this.navState.hasRoute) {
                	app.retryTask.openScreen(800);
                }
                break;
            case 7:
                if (Protocol.extendedMode && Protocol.trafficOn && this.navState.hasRoute) {
                	app.retryTask.showRouteInfo();
                }
                break;
            case 8: {
                ServerSession session = this.app;
                // The overlay flag, the job queue's activity and the dirty mark change together,
                // so the queue runs only while the overlay is shown.
                Protocol.overlayOn = !Protocol.overlayOn;
                session.jobQueue.setActive(Protocol.overlayOn);
                Protocol.dirty = true;
                break;
            }
            case 9:
            	app.retryTask.openScreen(401);
                break;
            case 10:
            	app.retryTask.openScreen(400);
                break;
            case 11: {
                RetryTask task = this.app.retryTask;
                // Night mode is saved to settings and the controller refreshed; the status image
                // is cleared so drawStatus rebuilds it in the new colours.
                Protocol.nightMode = !Protocol.nightMode;
                task.host.settings.setNightMode(Protocol.nightMode);
                ((BaseScreen) task).controller.refresh();
                cachedStatusImage = null;
                break;
            }
            case 12:
                app.retryTask.openScreen(101);
                break;
            case 13:
                this.app.retryTask.showMenu();
        }
    }

    /**
     * On key 2, registers this screen's displayable with the retry task; onLeave undoes it for the
     * same key. Both do nothing while there is no retry task.
     */
    protected final void onEnter(int key) {
        if (key == 2 && this.app.retryTask != null) {
        	app.retryTask.register(getDisplayable());
        }

    }

    protected final void onLeave(int key) {
        if (key == 2 && this.app.retryTask != null) {
        	app.retryTask.unregister(getDisplayable());
        }

    }

    /**
     * Re-applies colours and reloads the maneuver icon, since night mode may have changed while
     * the screen was away, and turns the sound command back on.
     */
    public final void onResume() {
        super.onResume();
        this.applyColorScheme(Protocol.nightMode);
        this.updateStatusLine();
        if (this.buttons != null && this.buttons[1] != null) {
            this.buttons[1].enabled = true;
            refreshCommands();
        }

    }

    /**
     * Returns at once when the requested mode is already active. Otherwise it sets the inherited
     * background, line and text colours and this class's arrow, panel and header colours together,
     * and passes the mode on to displaySettings when one is attached.
     */
    private void applyColorScheme(boolean dark) {
        if (this.darkMode != dark) {
            if (this.displaySettings != null) {
                this.displaySettings.setDarkMode(dark);
            }

            if (dark) {
                backgroundColor = 16185336;
                lineColor = 9611967;
                textColor = 1914697;
                this.arrowFillLight = 16768256;
                this.arrowFillDark = 0;
                this.arrowEdgeLight = 7309504;
                this.arrowEdgeDark = 3821955;
                this.bgColor = 16381423;
                this.panelTextColor = 0;
                this.borderColor = 12244460;
                this.headerColor = 15528179;
                this.accentColor = 14352384;
            } else {
                backgroundColor = 0;
                lineColor = 10987431;
                textColor = 16777215;
                this.arrowFillLight = 16768256;
                this.arrowFillDark = 4564953;
                this.arrowEdgeLight = 9097717;
                this.arrowEdgeDark = 4564953;
                this.bgColor = 337998;
                this.panelTextColor = 16777215;
                this.borderColor = 10987431;
                this.headerColor = 0;
                this.accentColor = 16777215;
            }

            this.darkMode = dark;
        }

    }

    protected abstract void onLayout();

    /**
     * Returns the found traffic event's code only while extended mode and traffic are on and an
     * event is active; otherwise 0.
     */
    public final int getHeading() {
        boolean live;
        if (Protocol.extendedMode
                && (live = Protocol.trafficOn)
                && this.gpsActive) {
            return this.gpsFix.code;
        } else {
            return 0;
        }
    }

    /**
     * The subclass's onUpdate runs first. Each handled dirty bit is cleared in the component state
     * so it is not handled again. The turn icon is taken before updateLabel because the label's
     * width depends on the icon's width.
     */
    protected final void updateRoute(int flags) {
        this.onUpdate(flags);

        if ((flags & 0x1000) != 0) {
            ComponentState info = this.gpsInfo;
            info.dirtyMask &= ~0x1000;
            this.turnIcon = info.icon;
        }

        this.updateLabel(flags, false);

        if ((flags & 4) != 0) {
            ComponentState info = this.gpsInfo;
            info.dirtyMask &= ~4;
            this.hintList.setContent(info.label);
            LayoutUtil.layout(this.hintList, this.labelFont, 1, this.markerOffset);
        }

        this.updateStatusLine();

        if (Protocol.extendedMode && Protocol.trafficOn) {
            Token token;
            // Only tokens of type 1 or 4 look for a traffic event; any other type clears an active
            // one.
            if ((token = this.navState.token).type != 1 && token.type != 4) {
                if (this.gpsActive) {
                    this.gpsActive = false;
                    this.updateLabel(0, true);
                }
            } else if (this.app.retryTask.findEvent(this.gpsFix, token.distance)) {
                // The traffic icon is shown only within 1000 of the token distance: distance 5200
                // with event length 4500 gives 700 and loads the icon, while length 4000 gives
                // 1200 and clears it.
                if (token.distance - this.gpsFix.length <= 1000) {
                    this.mapIcon = ImageLoader.load(TrafficEvent.getIconPath(this.gpsFix.kind), true);
                } else {
                    this.mapIcon = null;
                }

                if (!this.gpsActive) {
                    this.gpsActive = true;
                    this.updateLabel(0, true);
                }
            } else if (this.gpsActive) {
                this.gpsActive = false;
                this.updateLabel(0, true);
            }
        } else if (this.gpsActive) {
            this.gpsActive = false;
            this.updateLabel(0, true);
        }

        if (Protocol.extendedMode) {
            boolean active = false;
            Tuning tuning = this.app.retryTask.resultScreen;
            // The status overlay shows while entries exist and expiresAt is -1, which means no
            // expiry, or still in the future.
            if (tuning.entries != null
                    && (tuning.expiresAt == -1L || tuning.expiresAt - System.currentTimeMillis() > 0L)) {
                active = true;
            }
            this.showStatus = active;
        }

        switch (this.state) {
            case 1:
            case 2: {
                // The list width leaves margin plus 6 pixels on each side: areaWidth 240 with
                // margin 19 gives 240 - 50 = 190.
                int maxWidth = this.areaWidth - (this.margin + 6 << 1);
                this.routeList.setContent(this.gpsInfo.getText());
                LayoutUtil.layout(this.routeList, this.font, 5, maxWidth);
                int centerX = this.areaWidth / 2;
                int centerY = (this.headerHeight + this.panelHeight) / 2;
                ComponentState info = this.gpsInfo;
                info.dirtyMask &= ~0x100;
                int heading = info.maxLines;

                // Arrow outline: tip, wing, tail, wing.
                int radius = this.layout.height / 3;
                int tail = radius / 4;
                int sin = FixedMath.sin(heading * 1000000) / 1000;
                int cos = FixedMath.cos(heading * 1000000) / 1000;
                this.arrowPoints[0][0] = centerX + radius * cos / 100000;
                this.arrowPoints[0][1] = centerY - radius * sin / 100000;
                this.arrowPoints[1][0] = centerX + FixedMath.sin((225 - heading) * 1000000) / 1000 * radius / 100000;
                this.arrowPoints[1][1] = centerY - FixedMath.cos((225 - heading) * 1000000) / 1000 * radius / 100000;
                this.arrowPoints[2][0] = centerX - tail * cos / 100000;
                this.arrowPoints[2][1] = centerY + tail * sin / 100000;
                this.arrowPoints[3][0] = centerX + FixedMath.sin((-45 - heading) * 1000000) / 1000 * radius / 100000;
                this.arrowPoints[3][1] = centerY - FixedMath.cos((-45 - heading) * 1000000) / 1000 * radius / 100000;
                break;
            }
            case 3:
                // The title is laid out only when its dirty bit is set, and it uses the same width
                // as states 1 and 2.
                if ((flags & 0x400) != 0) {
                    int maxWidth = this.areaWidth - (this.margin + 6 << 1);
                    ComponentState info = this.gpsInfo;
                    info.dirtyMask &= ~0x400;
                    this.routeList.setContent(info.title);
                    LayoutUtil.layout(this.routeList, this.font, 5, maxWidth);
                    return;
                }
                break;
            default:
                break;
        }
    }

    protected abstract void onUpdate(int flags);

    /**
     * Re-lays out the direction label when forced or bit 2 is set. The icon takes its width plus 6
     * on each side: scrollBase 200 with a 24-pixel icon gives 200 - 60 = 140.
     */
    private void updateLabel(int flags, boolean force) {
        if (force || (flags & 2) != 0) {
            this.scrollOffset = this.scrollBase;
            if (this.turnIcon != null) {
                this.scrollOffset -= this.turnIcon.getWidth() + 6 << 1;
            }

            this.directionList.setContent(this.gpsInfo.getText());
            LayoutUtil.layout(this.directionList, this.font, this.rowHeight, this.scrollOffset);
        }

    }

    protected final void drawDirection(Graphics g, int color) {
        int textStart = -1;
        if (turnIcon != null) {
            // Anchor 6 is VCENTER|LEFT, so the icon is centred in the rowHeight rows.
            int iconY = 2 + (rowHeight * font.height >> 1);
            int iconX;
            textStart = (iconX = this.iconX) + turnIcon.getWidth() + 6;
            g.drawImage(turnIcon, iconX, iconY, 6);
        }

        int textX = textStart;
        if (this.directionList.hasText()) {
            g.setColor(textColor);
            // Starts the text so that lineCount lines are centred in rowHeight rows: 3 rows, 1
            // line and a 14-pixel font give 2 + (2 * 14 >> 1) = 16.
            int y = 2 + ((this.rowHeight - this.directionList.lineCount) * this.font.height >> 1);
            int drawX;
            // Without an icon textStart stays -1, so the text starts at iconX instead.
            if (textX <= 0) {
                drawX = this.iconX + this.scrollOffset / 2;
            } else {
                drawX = textX + this.scrollOffset / 2;
            }

            int rowH = this.font.height;

            // paintLine returns a negative value once no line is left, which ends the loop.
            while (this.directionList.paintLine(g, this.font, drawX, y, 17) >= 0) {
                y += rowH;
            }
        }

    }

    protected final void drawHint(Graphics g) {
        if (this.hintList.hasText()) {
            g.setColor(textColor);
            // Only one hint line is painted, centred at trackX.
            this.hintList.paintLine(g, this.labelFont, this.trackX, this.trackY, 17);
        }

    }

    /**
     * Fills the card between the margins down to panelHeight, with a 30-pixel header strip and a
     * marker of narrowing bars and a block centred in it. Route lines are drawn below the header
     * in the small font. A two-pixel border and a double rule under the header are drawn last,
     * over the fill.
     */
    protected final void drawPanel(Graphics g) {
        int left = 0 + this.margin;
        int right = 0 + this.areaWidth - this.margin;
        int top = this.margin;
        int bottom = this.panelHeight;
        g.setColor(this.bgColor);
        g.fillRect(left, top, right - left, bottom - top);
        g.setColor(this.headerColor);
        g.fillRect(left, top, right - left, top + 30 - top);
        g.setColor(this.accentColor);
        int centerX = (left + right) / 2;
        int y;
        g.fillRect(centerX - 4, y = this.margin + 4, 8, 5);
        y += 5;
        g.fillRect(centerX - 3, y, 6, 5);
        y += 5;
        g.fillRect(centerX - 2, y, 4, 5);
        y += 7;
        g.fillRect(centerX - 3, y, 6, 6);
        g.setColor(this.panelTextColor);
        int lineStep = Config.smallFont.height + 5;
        int textX = this.areaWidth / 2;
        y = this.margin + 30 + 5;
        if (this.routeList.hasText()) {
            while (this.routeList.paintLine(g, Config.smallFont, textX, y, 17) >= 0) {
                y += lineStep;
            }
        }

        g.setColor(this.borderColor);
        left = 0 + this.margin;
        right = 0 + this.areaWidth - this.margin;
        top = this.margin;
        bottom = this.panelHeight - 4;
        g.drawRect(left, top, right - left, bottom - top);
        g.drawRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
        int lineY = this.margin + 30;
        g.drawLine(left, lineY, right, lineY);
        g.drawLine(left, lineY + 1, right, lineY + 1);
    }

    /**
     * The highlighted arrow uses the edge pair as fill and outline. The quadrilateral is filled as
     * two triangles that share the tip-to-tail diagonal. The outline is drawn three times, one
     * pixel apart, to thicken it. The header bar is painted over the top of the canvas afterwards,
     * so it covers any part of the arrow that reaches above it.
     */
    protected final void drawArrow(Graphics g, boolean highlighted) {
        int fill;
        int edge;
        if (highlighted) {
            fill = this.arrowEdgeLight;
            edge = this.arrowEdgeDark;
        } else {
            fill = this.arrowFillLight;
            edge = this.arrowFillDark;
        }

        g.setColor(fill);
        g.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1], this.arrowPoints[1][0], this.arrowPoints[1][1], this.arrowPoints[2][0], this.arrowPoints[2][1]);
        g.fillTriangle(this.arrowPoints[0][0], this.arrowPoints[0][1], this.arrowPoints[2][0], this.arrowPoints[2][1], this.arrowPoints[3][0], this.arrowPoints[3][1]);
        g.setColor(edge);
        this.drawArrowEdges(g);
        this.shiftArrow(-1, 0);
        this.drawArrowEdges(g);
        // The three outline passes shift arrowPoints by (0, +1), which is undone after the last,
        // so a paint without a route update draws the arrow where the last one did.
        this.shiftArrow(1, 1);
        this.drawArrowEdges(g);
        this.shiftArrow(0, -1);

        g.setColor(this.bgColor);
        g.fillRect(0, 0, super.width, this.headerHeight);
        g.setColor(this.borderColor);
        g.drawLine(0, this.headerHeight, super.width, this.headerHeight);
        g.setColor(this.panelTextColor);
        int y = 4;
        int textX = this.areaWidth / 2;
        if (this.routeList.hasText()) {
            int lineStep = this.font.height;

            while (this.routeList.paintLine(g, this.font, textX, y, 17) >= 0) {
                y += lineStep;
            }
        }

    }

    private void drawArrowEdges(Graphics g) {
        int count = this.arrowPoints.length;

        for (int index = 0; index < count; ++index) {
            // The modulo joins the last vertex back to the first, closing the outline.
            int next = (index + 1) % count;
            g.drawLine(this.arrowPoints[index][0], this.arrowPoints[index][1], this.arrowPoints[next][0], this.arrowPoints[next][1]);
        }

    }

    private void shiftArrow(int dx, int dy) {
        int count = this.arrowPoints.length;

        for (int index = 0; index < count; ++index) {
            this.arrowPoints[index][0] += dx;
            this.arrowPoints[index][1] += dy;
        }

    }

    protected void onHide() {
        super.onHide();
        // Starts the session's task whenever this screen is hidden.
        this.app.startTask();
    }

    public final void onStart() {
    }

    public final void onPause() {
        // Recomputes the layout and repaints when paused.
        this.onLayout();
        super.repaint();
    }

    protected final void onMenu() {
        app.retryTask.showMenu();
    }

    protected final void handleCommand(int key) {
        ServerSession session;
        // On key 2, centres the map on the state's centre, but only while the retry flag in the
        // state is set and the map is visible.
        if (key == 2 && (session = this.app).state.retryCount && ((BaseScreen) session).controller.isMapVisible()) {
            ((BaseScreen) session).controller.moveTo(session.state.centerX, session.state.centerY, 0);
        }

    }

    private void updateStatusLine() {
        int rangeStart;
        // A range start of -1 keeps the current maneuver icon.
        if ((rangeStart = this.gpsInfo.getRangeStart()) != -1) {
            this.maneuverIcon = AppMidlet.loadImage(rangeStart, null, Protocol.nightMode);
        }
    }

    /**
     * Anchor 20 puts the background at the box corner; the frame is drawn one pixel outside it,
     * and anchor 3 centres the icon in its column.
     */
    protected final void drawBox(Graphics g) {
        if (Protocol.nightMode) {
            g.drawImage(this.boxNightImage, this.boxX, this.boxY, 20);
        } else {
            g.drawImage(this.boxDayImage, this.boxX, this.boxY, 20);
        }

        LayoutUtil.drawFrame(g, this.boxX - 1, this.boxY - 1, this.boxX + this.iconBoxWidth, this.boxY + this.boxHeight, 0, 0);
        if (this.maneuverIcon != null) {
            g.drawImage(this.maneuverIcon, this.iconCenterX, this.iconCenterY, 3);
        }

        g.setColor(textColor);
        this.valueFont.drawChars(this.line1, g, 0, this.line1.length, this.textX1, this.textY1, 17);

        this.titleFont.drawChars(this.line2, g, 0, this.line2.length, this.textX2, this.textY2, 17);
    }

    protected final void drawGpsIcon(Graphics g) {
        if (this.gpsActive && this.mapIcon != null) {
            g.drawImage(this.mapIcon, this.gpsX, this.gpsY, this.gpsAnchor);
        }
    }

    protected final void drawStatus(Graphics g) {
        if (this.showStatus) {
            Image image;
            if ((image = cachedStatusImage) == null) {
                // The overlay uses the same colour and alpha pairs as the maneuver box
                // backgrounds.
                int color = Protocol.nightMode ? 16185336 : 0;
                int alpha = Protocol.nightMode ? 200 : 100;
                image = LayoutUtil.createTranslucentImage(this.statusWidth, this.statusHeight, color, alpha);

                cachedStatusImage = image;
            }

            g.drawImage(image, this.statusX, this.statusY, 20);
            LayoutUtil.drawFrame(g, this.statusX - 1, this.statusY - 1, this.statusX + this.statusWidth, this.statusY + this.statusHeight, 0, 0);
            g.setColor(textColor);
            int textX = super.width / 2;
            int textY = this.statusY + 6;
            this.hintFont.drawText(this.statusLine1, g, textX, textY, 17);
            textY += this.hintFont.height + 6;
            this.hintFont.drawText(this.statusLine2, g, textX, textY, 17);
        } else {
            cachedStatusImage = null;
        }

    }

    /**
     * Timer 1 lowers selected by one and repaints; every key returns false.
     */
    public final boolean onTimer(int key) {
        switch (key) {
            case 1:
                --this.selected;
                this.repaint();
            default:
                return false;
        }
    }
}
