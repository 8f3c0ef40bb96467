/*
 * Shows a GPS status screen: a title, latitude and longitude beside a GPS icon, a satellite count,
 * and two labelled readings below, all taken from the data buffer of the shared Alert. init
 * computes the fixed layout positions and label widths once. updateData refreshes the buffer from
 * the client state and turns each field into a cached char array. paint only draws those arrays,
 * so updateData must run (on resume, reload or refresh) before the first paint. refreshFocus
 * records whether a receiver is present, and that flag gates the key and select handlers that
 * start, stop or query the receiver.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GpsScreen extends CanvasBase {

   /**
    * Placeholder for latitude or longitude when there is no fix or the coordinate is unset; the
    * one array is shared by both fields, so it must not be changed in place.
    */
   private static final char[] DASHES = new char[]{'-', '-', '-', '-'};

   private Alert gps;
   /**
    * Set in refreshFocus from whether the Alert has a receiver; onEnter, onLeave and onSelect only
    * use the receiver while this is true.
    */
   private boolean connected;
   private ActionCommand backCommand;
   /**
    * Created only when both GPS flags are on; otherwise it stays null.
    */
   private ActionCommand mapCommand;

   private Image gpsIcon;

   /**
    * Top-left corner of the icon; the icon is right-aligned, so iconX is also the left edge of the
    * right-hand pane.
    */
   private int iconX;
   private int iconY;
   /**
    * Y of the line separating the icon band from the labelled readings; the speed text and the
    * satellite count are both bottom-anchored to it.
    */
   private int bottomY;
   /**
    * Bottom separator, equal to the canvas height at init.
    */
   private int bottomLine;

   private char[] speedChars;
   /**
    * Holds the formatted heading, drawn beside label3.
    */
   private char[] altitudeChars;
   /**
    * Holds the formatted hdop, drawn beside label1.
    */
   private char[] precisionChars;
   
   private char[] label1;
   private char[] label2;
   private char[] label3;

   /**
    * Small-font pixel width of the label plus a 4-pixel gap, used to offset the value drawn next
    * to the label.
    */
   private int label1Width;
   private int label3Width;
   
   private char[] titleChars;
   private char[] satCountChars;
   private char[] latChars;
   private char[] lonChars;
   
   /**
    * Reused scratch buffer for the satellite-count text, so each update avoids allocating a new
    * buffer.
    */
   private StringBuffer textBuffer;

   public GpsScreen(int viewWidth, BaseScreen params) {
      super(viewWidth, StringTable.text(179));

      this.gps = (Alert)params;
      this.connected = false;
      this.textBuffer = new StringBuffer(12 * 4);
      this.lastCommand = null;
   }

   protected final void init() {
      super.init();
      // Taken right after the base init, so the bottom separator sits at the canvas height.
      this.bottomLine = super.height;

      Font regularFont = Config.mediumFont;
      int bottomInset = 4;
      this.gpsIcon = ImageLoader.load("/i/gps_image.png");
      // Right-aligns the icon: for example, width 240 and a 64-pixel icon give iconX 176.
      this.iconX = super.width - this.gpsIcon.getWidth();
      // The icon row starts below the title bar, one medium-font line (the centred title text) and
      // a 4-pixel inset.
      this.iconY = regularFont.lineHeight + bottomInset + this.titleHeight;

      Font smallFont = Config.smallFont;
      // Leaves room under the icon for one small-font line (the satellite count) plus the inset.
      this.bottomY = this.iconY + this.gpsIcon.getHeight() + smallFont.lineHeight + bottomInset;
      
      // Each label is its string-table text with ": " appended, converted once to a char array for
      // drawChars.
      this.label1 = LayoutUtil.toChars(StringTable.textWithSuffix(276, ": "));
      this.label2 = LayoutUtil.toChars(StringTable.textWithSuffix(277, ": "));
      this.label3 = LayoutUtil.toChars(StringTable.textWithSuffix(278, ": "));

      Font font = Config.smallFont;
      this.label1Width = font.charsWidth(this.label1, 0, this.label1.length) + 4;
      font.charsWidth(this.label2, 0, this.label2.length);
      this.label3Width = font.charsWidth(this.label3, 0, this.label3.length) + 4;
   }

   protected final void refreshFocus() {
      // Re-evaluated on every focus refresh, so a receiver attached or removed while the screen
      // was away is picked up here.
      this.connected = this.gps.receiver != null;
      if (Flags.gpsEnabled && Flags.gpsMenu) {
         this.mapCommand = new ActionCommand((short) 368);
         this.addCommand(this.mapCommand);
      }
      // The two standard command ids are added after the optional map command.
      this.addCommandId(6);
      this.addCommandId(0);
   }
   
   protected final void onHide() {
      // Drops the commands added in refreshFocus, so the next refreshFocus starts from an empty
      // set instead of adding them again.
      this.clearCommands();
   }
   
   protected final void onResume() {
      this.updateData();
   }
   
   protected final void onCommand(ActionCommand command) {
      if (command == this.backCommand) {
         this.gps.controller.back();
      } else if (command == this.mapCommand) {
         GameDisplay parent;
         // The map action goes ahead only if the controller allows leaving; otherwise it does
         // nothing. It shows a progress message, then opens the route for the minPriority and
         // sortIndex of the selected item, passing this Alert along.
         if ((parent = (GameDisplay)this.gps.controller).canLeave(true)) {
            ((GameDisplay) this.gps.controller).showProgress(this.gps, StringTable.text(136));
            ListItem2 selection = parent.clientState.selectedItem;
            parent.openRoute(selection.minPriority, selection.sortIndex, this.gps);
            return;
         }
      }
   }
   
   protected final void onEnter(int keyCode) {
      if (this.connected) {
         // Key code 2 starts the receiver against this screen's displayable; onLeave does the
         // matching stop.
         if (keyCode == 2 && this.gps.receiver != null) {
            this.gps.receiver.start(this.getDisplayable());
         }
      }
   }

   protected final void onLeave(int keyCode) {
      if (this.connected) {
         if (keyCode == 2 && this.gps.receiver != null) {
            this.gps.receiver.stop(this.getDisplayable());
         }
      }
   }

   protected final void onSelect() {
      if (this.connected) {
         // With a receiver present, select sends a new request instead of running the default
         // select behaviour.
         this.gps.receiver.send(Protocol.buildRequest());
      } else {
         super.onSelect();
      }
   }

   public final void onReload() {
      this.updateData();
      this.repaint();
   }

   protected final void refresh() {
      this.updateData();
      this.repaint();
   }

   private void updateData() {
      this.titleChars = LayoutUtil.toChars(this.display.getTitle(true, -1));

      ((GameDisplay)this.gps.controller).clientState.read(this.gps.data, 6);

      Buffer buf;
      // Quality 0 means no usable reading: every field gets its placeholder, and the satellite
      // count is cleared by the fallback after the else.
      if ((buf = this.gps.data).quality == 0) {
         this.latChars = DASHES;
         this.lonChars = DASHES;
         this.speedChars = LayoutUtil.NO_VALUE;
         this.altitudeChars = LayoutUtil.EMPTY;
         this.precisionChars = LayoutUtil.EMPTY;
      } else {
         // Integer.MIN_VALUE marks an unset coordinate; formatCoord gets 0 for latitude and 1 for
         // longitude.
         if (buf.lat != Integer.MIN_VALUE) {
            this.latChars = LayoutUtil.formatCoord(buf.lat, (byte) 0);
            this.latChars = LayoutUtil.wrap(this.latChars);
         } else {
            this.latChars = DASHES;
         }

         if (buf.lon != Integer.MIN_VALUE) {
            this.lonChars = LayoutUtil.formatCoord(buf.lon, (byte) 1);
            this.lonChars = LayoutUtil.wrap(this.lonChars);
         } else {
            this.lonChars = DASHES;
         }

         if (buf.speed != -1) {
            // Speed is divided by 1000 with integer truncation before formatting, so 12500 becomes
            // 12.
            this.speedChars = LayoutUtil.formatInt(buf.speed / 1000, true, 
                  (byte)1);
         } else {
            this.speedChars = LayoutUtil.NO_VALUE;
         }

         if (buf.heading != -1) {
            this.altitudeChars = LayoutUtil.toChars(
                  LayoutUtil.formatHeading(buf.heading));
         } else {
            this.altitudeChars = LayoutUtil.EMPTY;
         }

         if (buf.altitude > Integer.MIN_VALUE) {
             LayoutUtil.wrap(LayoutUtil.formatFixed(
                   Protocol.formatter(), buf.altitude, (byte)1, ' ', true));
         }

         if (buf.hdop != -1) {
            // hdop is divided by 10 before grouping, so 57 becomes 5.
            this.precisionChars = LayoutUtil.formatGrouped(
                  Protocol.formatter(), buf.hdop / 10, ' ');
            this.precisionChars = LayoutUtil.wrap(this.precisionChars);
         } else {
            this.precisionChars = LayoutUtil.EMPTY;
         }

         int satCount;
         if ((satCount = buf.level) != -1) {
            this.textBuffer.setLength(0);
            this.textBuffer.append(satCount);
            this.textBuffer.append(' ');
            // The plural text is used for counts above 1 and the singular text for 0 or 1.
            if (satCount > 1) {
               this.textBuffer.append(StringTable.textOrDefault(280));
            } else {
               this.textBuffer.append(StringTable.textOrDefault(279));
            }

            int stringLength;
            char[] satCountChars = new char[
                   stringLength = this.textBuffer.length()];
            this.textBuffer.getChars(0, stringLength, satCountChars, 0);
            this.satCountChars = LayoutUtil.wrap(satCountChars);
            // Returns early so the shared fallback below does not overwrite the count just built;
            // every other path falls through and clears it.
            return;
         }
      }
      this.satCountChars = LayoutUtil.EMPTY;
   }

   protected final void paint(Graphics graphics) {
      super.drawBackground(graphics);

      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, this.titleHeight, super.width, super.height);
      graphics.drawImage(this.gpsIcon, this.iconX, this.iconY, 0);
      
      graphics.setColor(this.textColor);

      int titleCenterX = super.width / 2;
      int headerMargin = 2;
      int titleY = this.titleHeight + headerMargin;
      char[] tempChars = this.titleChars;

      Config.mediumFont.drawChars(tempChars, graphics, 0, tempChars.length, 
            titleCenterX, titleY, 
            Graphics.HCENTER | Graphics.TOP);

      int fontHeight = Config.mediumFont.lineHeight;
      int innerMargin;
      if (Config.showIcon) {
         // Splits the band into three equal gaps around the two coordinate lines. With showIcon
         // the band is the icon height, otherwise the span from iconY to bottomY. For example, a
         // 64-pixel icon and a 16-pixel font give (64 - 32) / 3 = 10.
         innerMargin = (this.gpsIcon.getHeight() - (fontHeight << 1)) / 3;
      } else {
         innerMargin = (this.bottomY - this.iconY - (fontHeight << 1)) / 3;
      }

      // The left pane is the strip left of the icon, so its centre is half of iconX.
      int leftPaneCenterX = this.iconX / 2;

      int infoY;
      if ((this.latChars != null) && (this.lonChars != null)) {
         infoY = this.iconY + innerMargin;
         Config.mediumFont.drawChars(this.latChars, graphics, 0,
               this.latChars.length, leftPaneCenterX, infoY,
               Graphics.HCENTER | Graphics.TOP);
         infoY += fontHeight + innerMargin;
         Config.mediumFont.drawChars(this.lonChars, graphics, 0,
               this.lonChars.length, leftPaneCenterX, infoY,
               Graphics.HCENTER | Graphics.TOP);
      }

      // Speed and satellite count share a bottom baseline at bottomY, each centred in its own
      // pane.
      int speedY = this.bottomY;
      if (Config.showIcon) {
          Config.mediumFont.drawChars(this.speedChars, graphics, 0, this.speedChars.length, 
                leftPaneCenterX, speedY, Graphics.HCENTER | Graphics.BOTTOM);
      }

      int rightPaneCenterX = (this.iconX + super.width) / 2;
      char[] satCount = this.satCountChars;
      Config.smallFont.drawChars(satCount, graphics, 0, satCount.length, 
            rightPaneCenterX, speedY, Graphics.HCENTER | Graphics.BOTTOM);
      
      // Anchor 20 is LEFT|TOP and 24 is RIGHT|TOP, so the rows grow from the left edge when
      // mirrored and from the right edge otherwise.
      char anchorPoint = 20;
      if (!Config.mirrored) {
         anchorPoint = 24;
      }

      int dataAreaHeight;
      // Splits the space below bottomY, less two small-font lines, into three gaps; if the rows do
      // not fit, the gap is zero and the rows stack directly.
      if ((dataAreaHeight = this.bottomLine - this.bottomY - (Config.smallFont.lineHeight << 1)) > 0) {
         innerMargin = dataAreaHeight / 3;
      } else {
         innerMargin = 0;
      }

      int labelY3 = this.bottomY + innerMargin;
      int labelX = Config.mirrored ? 4 : super.width - 4;
      char[] hChars = this.label3;
      Config.smallFont.drawChars(hChars, graphics, 0, hChars.length, labelX, labelY3, anchorPoint);

      // Steps past the label in the drawing direction so the value sits beside it: to the right
      // when mirrored, to the left otherwise.
      labelX += Config.mirrored ? this.label3Width : -this.label3Width;
      hChars = this.altitudeChars;
      
      Config.mediumFont.drawChars(hChars, graphics, 0, hChars.length, labelX, labelY3, anchorPoint);

      // The second row sits one gap and one small-font line below the first.
      int labelY1 = labelY3 + innerMargin + Config.smallFont.lineHeight;
      labelX = Config.mirrored ? 4 : super.width - 4;
      hChars = this.label1;
      
      Config.smallFont.drawChars(hChars, graphics, 0, hChars.length, labelX, labelY1, anchorPoint);

      labelX += Config.mirrored ? this.label1Width : -this.label1Width;
      hChars = this.precisionChars;
      
      Config.mediumFont.drawChars(hChars, graphics, 0, hChars.length,
            labelX, labelY1, anchorPoint);

      graphics.setColor(this.lineColor);
      graphics.drawLine(0, this.iconY, super.width, this.iconY);
      int iconBaseline = this.iconY + this.gpsIcon.getHeight();

      if (Config.showIcon) {
         // The line under the icon crosses the left pane only when showIcon is set; the segment
         // under the icon itself is always drawn.
         graphics.drawLine(0, iconBaseline, this.iconX, iconBaseline);
      }
      
      graphics.drawLine(this.iconX, iconBaseline, super.width, iconBaseline);
      graphics.drawLine(0, this.bottomY, super.width, this.bottomY);
      graphics.drawLine(this.iconX, this.iconY, this.iconX, this.bottomY);
      graphics.drawLine(0, this.bottomLine, super.width, this.bottomLine);
   }
}
