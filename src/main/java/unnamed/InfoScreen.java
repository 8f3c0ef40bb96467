/*
 * Shows the current trip's start and destination names plus its distance and duration, all read
 * from the host RouteScreen passed to the constructor. init builds the fixed labels once, refresh
 * copies the place texts and reformats the numbers, and paint stacks four labelled rows with
 * divider lines between the later ones. One Menu is reused as the wrap buffer for every value row,
 * so each row sets its content and lays it out just before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends FormScreen {
  /**
   * Last distance turned into rowValue1; together with cachedHeight (duration) it lets refresh
   * skip reformatting while neither number changes.
   */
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
    this.route = host.routeInfo;
  }

  protected final void init() {
    super.init();
    this.textBuffer = new Menu();
    this.rowLabel1 = LayoutUtil.toChars(StringTable.getWithSuffix(298, ":"));
    this.rowLabel2 = LayoutUtil.toChars(StringTable.getWithSuffix(299, ":"));
    this.rowLabel3 = StringTable.getChars(234);
    this.rowLabel4 = LayoutUtil.toChars(StringTable.getWithSuffix(245, ":"));
    addCommandId(6);
  }

  protected final void refresh() {
    // A from-point of kind 12 shows fixed string 265 instead of its own display text.
    if (route.lastFrom.kind == 12) {
      firstValue = StringTable.get(265);
    } else {
      firstValue = route.lastFrom.getDisplayText(false);
    }
    secondValue = route.lastTo.getDisplayText(false);
    // Either value changing rebuilds both strings, so a new distance with the same duration still
    // reformats the duration.
    if ((cachedWidth != host.tripStats.distance) || (cachedHeight != host.tripStats.duration)) {
      cachedWidth = host.tripStats.distance;
      cachedHeight = host.tripStats.duration;
      rowValue1 = LayoutUtil.formatDistance(cachedWidth);
      rowValue2 = LayoutUtil.formatDuration(cachedHeight);
    }
  }

  protected final void paint(Graphics g) {
    int y;
    int right;
    Font smallFont;
    Font mediumFont;
    int halfSpacing;

    y = 0;

    // When beginPaint returns false no rows are drawn, but paintContent still runs with y at 0.
    if (super.beginPaint(g)) {
      right = this.width - 18;
      smallFont = Config.smallFont;
      mediumFont = Config.mediumFont;
      // Gap after each value row: a third of the height minus twice both font heights, then
      // halved. Height 300 with fonts 12 and 16 gives 100 - 56 = 44, halved to 22; a result of
      // zero or less falls back to 3.
      halfSpacing = this.height / 3 - ((smallFont.height + mediumFont.height) << 1);
      if (halfSpacing > 0) {
        halfSpacing >>= 1;
      } else {
        halfSpacing = 3;
      }
      g.setColor(this.textColor);
      super.drawText(this.rowLabel3, smallFont, 4, y);
      y += smallFont.height;
      this.textBuffer.setContent(this.firstValue);
      LayoutUtil.layout(this.textBuffer, mediumFont, 4, right - 30);
      // drawMenu returns the y below the wrapped lines, so a long place name pushes every later
      // row down.
      y = super.drawMenu(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      super.drawText(this.rowLabel4, smallFont, 4, y);
      y += smallFont.height;
      this.textBuffer.setContent(this.secondValue);
      LayoutUtil.layout(this.textBuffer, mediumFont, 4, right - 30);
      y = super.drawMenu(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      g.setColor(this.accentColor);
      // Divider sits one pixel above the next label and ends 18 px from the right edge, matching
      // the text area.
      g.drawLine(0, y - 1, this.width - 18, y - 1);
      g.setColor(this.textColor);
      
      y += 3;
      super.drawText(this.rowLabel1, smallFont, 4, y);
      y += (smallFont.height + 3);
      this.textBuffer.setContent(this.rowValue1, true);
      LayoutUtil.layout(this.textBuffer, mediumFont, 1, right - 30);
      y = super.drawMenu(this.textBuffer, mediumFont, 15, y, mediumFont.height);
      y += halfSpacing;
      g.setColor(this.accentColor);
      g.drawLine(0, y - 1, this.width - 18, y - 1);
      g.setColor(this.textColor);

      y += 3;
      super.drawText(this.rowLabel2, smallFont, 4, y);
      y += (smallFont.height + 3);
      this.textBuffer.setContent(this.rowValue2, true);
      LayoutUtil.layout(this.textBuffer, mediumFont, 1, right - 30);
      y = super.drawMenu(this.textBuffer, mediumFont, 15, y, mediumFont.height);
    }
    super.paintContent(g, y);
  }
}
