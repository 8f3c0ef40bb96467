package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Route summary: start, destination, distance and duration.
 */
public final class InfoScreen extends BaseCanvas {
  private int cachedWidth;
  private int cachedHeight;
  private char[] rowLabel1;
  private char[] rowValue2;
  private char[] rowLabel2;
  private char[] rowLabel3;
  private char[] rowLabel4;
  private char[] rowValue1;
  private String firstValue;
  private String secondValue;
  private Menu textBuffer;
  private ClientState route;
  private RouteScreen host;

  public InfoScreen(int id, BaseScreen screen) {
    super(id, StringTable.get(178));
    this.host = (RouteScreen) screen;
    // The route reference is taken once here, so a later change to host.routeInfo is not seen.
    this.route = host.routeInfo;
  }

  public final void init() {
    super.init();
    this.textBuffer = new Menu();
    this.rowLabel1 = LayoutUtil.toChars(StringTable.getWithSuffix(298, ":"));
    this.rowLabel2 = LayoutUtil.toChars(StringTable.getWithSuffix(299, ":"));
    this.rowLabel3 = LayoutUtil.normalize(StringTable.getChars(234));
    this.rowLabel4 = LayoutUtil.toChars(StringTable.getWithSuffix(245, ":"));
    addSoftKey(6);
  }

  public final void refresh() {
    // A start of type 12 shows fixed text 265 instead of a name.
    if (route.start.type == 12) {
      firstValue = StringTable.get(265);
    } else {
      firstValue = route.start.getName(false);
    }
    secondValue = route.end.getName(false);
    // cachedWidth and cachedHeight hold distance and duration. Text is reformatted only when
    // either has changed since the last refresh.
    if ((cachedWidth != host.tripStats.distance) || (cachedHeight != host.tripStats.duration)) {
      cachedWidth = host.tripStats.distance;
      cachedHeight = host.tripStats.duration;
      rowValue1 = LayoutUtil.formatDistance(Protocol.getUnits(), cachedWidth, (byte) 1, '\u001a', false);
      rowValue2 = LayoutUtil.formatDuration(cachedHeight, false, (byte) 2);
    }
  }

  protected final void paintContent(Graphics g) {
    int y;
    int right;
    BitmapFont smallFont;
    BitmapFont mediumFont;
    int halfSpacing;

    y = 0;

    // When beginPaint fails, nothing is drawn but endPaint still runs, with y = 0.
    if (super.beginPaint(g)) {
      right = this.width - 18;
      smallFont = Config.smallFont;
      mediumFont = Config.mediumFont;
      // Gap between rows: a third of the height minus twice both font heights, halved. Height 300
      // with fonts 12 and 16 gives (100 - 56) / 2 = 22. A result of zero or less becomes 3.
      halfSpacing = this.height / 3 - ((smallFont.height + mediumFont.height) << 1);
      if (halfSpacing > 0) {
        halfSpacing >>= 1;
      } else {
        halfSpacing = 3;
      }
      g.setColor(this.foregroundColor);
      super.drawLabel(this.rowLabel3, smallFont, 4, y);
      y += smallFont.height;
      this.textBuffer.setText(this.firstValue);
      LayoutUtil.wrapText(this.textBuffer, mediumFont, 4, right - 30);
      y = super.drawText(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      super.drawLabel(this.rowLabel4, smallFont, 4, y);
      y += smallFont.height;
      this.textBuffer.setText(this.secondValue);
      LayoutUtil.wrapText(this.textBuffer, mediumFont, 4, right - 30);
      y = super.drawText(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      g.setColor(this.accentColor);
      // The separator sits one pixel above the next row's start.
      g.drawLine(0, y - 1, this.width - 18, y - 1);
      g.setColor(this.foregroundColor);
      
      y += 3;
      super.drawLabel(this.rowLabel1, smallFont, 4, y);
      y += (smallFont.height + 3);
      this.textBuffer.setChars(this.rowValue1, true);
      LayoutUtil.wrapText(this.textBuffer, mediumFont, 1, right - 30);
      y = super.drawText(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      g.setColor(this.accentColor);
      g.drawLine(0, y - 1, this.width - 18, y - 1);
      g.setColor(this.foregroundColor);

      y += 3;
      super.drawLabel(this.rowLabel2, smallFont, 4, y);
      y += (smallFont.height + 3);
      this.textBuffer.setChars(this.rowValue2, true);
      LayoutUtil.wrapText(this.textBuffer, mediumFont, 1, right - 30);
      y = super.drawText(this.textBuffer, mediumFont, 15, y, mediumFont.height);
    }
    super.endPaint(g, y);
  }
}
