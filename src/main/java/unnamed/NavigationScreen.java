/*
 * Simplified turn-by-turn screen: init fixes the positions of the header bar, next-turn icon, map
 * viewport and track row, onLayout reads the app status and pushes dirty bits to the route and
 * settings panels, and paint draws the layout chosen by that status. onUpdate turns the distance
 * to the next turn into line1 and, below 10, starts a blink driven by timer and selected. All
 * drawing offsets come from init, so init must run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NavigationScreen extends NavigationScreen2 {
  /**
   * Rescheduled 500 ms ahead on every state-0 repaint while selected is not negative, with this
   * screen as its handler.
   */
  private ViewHandle timer;
  /**
   * String 323 prepared once in init; shown as line1 when the distance is under 10.
   */
  private char[] message;
  private int centerX;
  private int iconY;
  private int textOffset;
  private int arrowX;
  private int arrowY;
  private int arrowAnchor;
  private RoutePanel routeView = null;

  public NavigationScreen(int id, BaseScreen screen) {
    super(id, screen);
    header = null;
  }

  public final void refresh() {
    super.refresh();
    // A pending retry resets the settings panel once and then clears the flag.
    if (app.isRetrying) {
      if (displaySettings != null) {
        displaySettings.reset();
      }
      app.isRetrying = false;
    }
  }

  public final void init() {
    String language;
    int top;
    int viewHeight;
    int h;

    rowHeight = 1;
    labelFont = Config.largeFont;

    language = Flags.useSystemLanguage ? MidletHandle.language : Flags.language;
    // right-to-left languages
    if (language.equals("he") || language.equals("ar")) {
      message = StringTable.getChars(323);
      // Reversed in place for right-to-left display; other languages go through wrap instead.
      BidiUtil.reverse(message, 0, message.length);
    } else {
      message = LayoutUtil.wrap(StringTable.getChars(323));
    }

    super.init();
    // Fields from here on read width, height and font, which are used only after super.init.
    this.panelHeight = this.height - 9 - 1;
    // Height of the header bar: one font row plus 4 px, the same height paint fills for the
    // header.
    int start = font.height * rowHeight + 4;
    this.mapIcon = ImageLoader.load("/i/general/traffic.png");
    this.gpsX = 3;
    this.gpsY = start + 3;
    // Anchor 20 is TOP|LEFT; the GPS icon sits 3 px below the header.
    this.gpsAnchor = 20;
    Image nextIcon = ImageLoader.load("/i/simple_nav/next_straight.png");
    int nextIconH = nextIcon.getHeight();
    this.arrowX = this.width - 3;
    this.arrowY = this.gpsY;
    // Anchor 24 is TOP|RIGHT, so the next-turn arrow hangs from the right edge at the GPS icon's
    // height.
    this.arrowAnchor = 24;
    this.centerX = this.width / 2;
    // Centres the label font against the arrow icon: icon 32 and font 20 give gpsY + 6.
    this.iconY = this.gpsY + ((nextIconH - labelFont.height) / 2);
    this.textOffset = 17;
    h = font.height;
    // The viewport starts 3 px below the arrow icon.
    top = this.gpsY + nextIconH + 3;
    // The layout ends one font line plus 4 px above panelHeight, leaving room for the track
    // row.
    viewHeight = this.panelHeight - 4 - h;
    this.layout = new Viewport(0, top, this.width - 1, viewHeight, 2);
    this.layout.setBorder(1, true);
    this.markerOffset = this.width - 6;
    this.trackX = this.markerOffset / 2 + 3;
    // Centres one font line in the gap below the layout: bottom 200, panelHeight 230 and font
    // 12 give 200 + 15 - 6 = 209.
    this.trackY = this.layout.bottom + ((this.panelHeight - this.layout.bottom) / 2) - (font.height / 2);

    this.routeView = new RoutePanel(layout.x, layout.y, layout.width, layout.height, gpsInfo);
    this.displaySettings = new DisplaySettingsPanel(this.navState, this, this.width);
    this.timer = new ViewHandle(1);
    // -2 is the idle value; onUpdate sets 2 to start the blinking backgroundColor.
    this.selected = -2;
    this.iconX = 3;
    this.scrollBase = this.width - iconX - 3;
    this.scrollOffset = scrollBase;
    this.areaWidth = this.width;
    this.bottomY = 0;
    iconPosX = layout.right - 3;
    iconPosY = layout.bottom - 3;
    app.updateRetry(120, start - 2);
    super.initLayout();
  }

  public final void refreshFocus() {
    super.refreshFocus();
    clearCommands();
    createButtons();
    removeCommand(buttons[9]);
    removeCommand(buttons[8]);
  }

  protected final void onLayout() {
    int dirty;
    byte st;

    // Status and dirtyMask are read and handed to both panels while holding gpsInfo's lock.
    synchronized (this.gpsInfo) {
      st = app.getStatus();
      if (this.state != st) {
        // A status change marks every bit dirty so both panels redraw everything.
        dirty = 65535;
        this.state = st;
      } else {
        dirty = gpsInfo.dirtyMask;
      }
      super.updateRoute(dirty);
      if (displaySettings != null) {
        displaySettings.update(dirty);
      }
    }
  }

  protected final void paint(Graphics g) {
    Image icon;
    int iconId;

    // Settings in display mode 1 replace the whole screen, except in state 2.
    if ((displaySettings != null) && (displaySettings.displayMode == 1) && (this.state != 2)) {
      displaySettings.paint(g);
      return;
    }
    g.setColor(this.backgroundColor);
    g.fillRect(0, 0, this.width, this.height);
    switch (this.state) {
      case 0:
        // blinking backgroundColor while the timer runs
        if (this.selected < 0) {
          g.setColor(4477012);
        } else {
          // Odd and even values of selected alternate the two fill colours.
          if ((this.selected & 1) == 1) {
            g.setColor(4477012);
          } else {
            g.setColor(16185336);
          }
          // Cancelling first keeps a single pending blink tick however often paint runs.
          SchedulerThread.cancel(this.timer);
          SchedulerThread.schedule(this.timer, this, 500);
        }
        g.fillRect(0, this.layout.y, this.width, this.layout.height);
        iconId = this.gpsInfo.getTextColor();
        // -1 means no manoeuvre icon, leaving the viewport as a plain fill.
        if (iconId != -1) {
          this.routeView.paint(g);
          // Anchor HCENTER|VCENTER puts the icon at the layout's centre.
          g.drawImage(AppMidlet.loadImage(iconId, null, Protocol.nightMode), (this.layout.x + this.layout.right) >> 1, (this.layout.y + this.layout.bottom) >> 1, 3);
          int exits = this.gpsInfo.width;
          // The count is drawn over the icon only when positive.
          if (exits > 0) {
            g.setColor(4477012);
            Config.largeFont.drawText(Integer.toString(exits).toCharArray(), g, (this.layout.right + this.layout.x) / 2,
                (this.layout.bottom + this.layout.y) / 2, 33);
          }
        }
        // Any header colour other than -16777216 overrides the default color.
        if (headerColor != -16777216) {
          g.setColor(headerColor);
        } else {
          g.setColor(this.color);
        }
        g.fillRect(0, 0, this.width, font.height * rowHeight + 4);
        this.drawDirection(g, this.textColor);
        this.drawHint(g);
        break;
        
      case 1:
        this.drawArrow(g, false);
        break;
        
      case 2:
        this.drawArrow(g, true);
        break;
        
      case 3:
        this.drawPanel(g);
        break;
        
      case 4:
        g.setColor(4477012);
        g.fillRect(0, this.layout.y, this.width, this.layout.height);
        this.routeView.paint(g);
        g.drawImage(AppMidlet.loadImage(0, null, Protocol.nightMode), (this.layout.x + this.layout.right) >> 1, (this.layout.y + this.layout.bottom) >> 1, 3);
        if (headerColor != -16777216) {
          g.setColor(headerColor);
        } else {
          g.setColor(this.color);
        }
        g.fillRect(0, 0, this.width, font.height * rowHeight + 4);
        this.drawDirection(g, this.textColor);
        this.drawHint(g);
    }
    if ((this.state == 4) || (this.state == 0)) {
      // In state 4 the icon id comes from getTextColor, and 0 there means no arrow icon.
      if (this.gpsInfo.getTextColor() != 23) {
        icon = null;
        iconId = this.gpsInfo.getSelection();
        if ((this.state == 4) && ((iconId = this.gpsInfo.getTextColor()) == 0)) {
          iconId = -1;
        }
        if (iconId != -1) {
          icon = ImageLoader.load("/i/simple_nav/next_" + iconId + ".png");
        }
        if (icon != null) {
          g.drawImage(icon, this.arrowX, this.arrowY, this.arrowAnchor);
        }
      }
      g.setColor(this.textColor);
      if (this.line1 != null) {
        labelFont.drawChars(this.line1, g, 0, this.line1.length, this.centerX - 3, this.iconY + 3, this.textOffset);
      }
      if (!Protocol.soundOn) {
        // Anchor BOTTOM|RIGHT at the layout's lower right corner.
        g.drawImage(soundOffIcon, this.iconPosX, this.iconPosY, 40);
      }
      this.drawGpsIcon(g);
      this.drawStatus(g);
    }
    // Outside state 2 the settings panel is drawn as an overlay on top.
    if ((displaySettings != null) && (this.state != 2)) {
      displaySettings.paint(g);
    }
    if (this.gpsInfo.visible) {
      // Anchor 36 is BOTTOM|LEFT, mirroring the sound-off icon in the viewport's opposite corner.
      g.drawImage(gpsOffIcon, this.layout.x + 3, this.layout.bottom - 3, 36);
    }
    if (this.gpsInfo.enabled) {
      g.drawImage(ImageLoader.load("/i/general/data_unavailable.png", true), this.layout.x + 5, this.layout.y + 5, 20);
    }
  }

  protected final void handleUpKey(int button) {
    if (button == 2) {
      // Only button 2 acts here, and the down key hides the panel only while it is in mode 2.
      displaySettings.show();
    }
  }

  protected final void handleDownKey(int button) {
    if ((button == 2) && (displaySettings.displayMode == 2)) {
      displaySettings.hide();
      this.repaint();
    }
  }

  protected final void onUpdate(int flags) {
    int status;
    String language;

    // Bit 32 signals a new distance to the next turn.
    if ((flags & 32) != 0) {
      status = gpsInfo.getLineHeight();
      // Under 10 the text becomes the fixed message, or nothing when getTextColor reports 23.
      if (status < 10) {
        if (gpsInfo.getTextColor() != 23) {
          this.line1 = this.message;
        } else {
          this.line1 = null;
        }
      } else {
        language = Flags.useSystemLanguage ? MidletHandle.language : Flags.language;
        if (language.equals("he") || language.equals("ar")) {
          this.line1 = LayoutUtil.formatDistance(status);
          BidiUtil.reverse(this.line1, 0, this.line1.length);
        } else {
          this.line1 = LayoutUtil.wrap(LayoutUtil.formatDistance(status));
        }
      }
      if (status < 10) {
        // Only the idle value -2 starts a blink at 2; a later update at 10 or more returns -1 to
        // idle.
        if (this.selected == -2) {
          this.selected = 2;
          this.repaint();
        }
      } else if (this.selected == -1) {
        this.selected = -2;
      }
    }
  }
}
