/*
 * Animated bar drawn into a MainCanvas. start schedules it as a SchedulerThread job keyed by
 * trackData, and stop cancels that job. onTimer slides the thumb 6 px per tick and asks the host
 * to repaint, while paint draws the frame, optional label, track and thumb. The thumb bounces
 * because paint clamps thumbX into the inner range and flips reverse at each end, so direction
 * changes only when the bar is painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingBar implements Cancellable
{
  public MainCanvas host;
  
  ViewHandle trackData;
  
  public Timed thumb;
  
  int frameDelay = 33;
  
 
  public boolean running;
  
  public boolean hidden;
  
  public int thumbX;
  
  public int thumbWidth;
  
  public int x;
  
  public int y;
  
  public int width;
  
  public int height;
  
  public int textY;
  
  public char[] label;

  public boolean reverse;
  
  ScrollingBar(MainCanvas host) {
    this.host = host;
    // x, y and textY start at -1, and the label is drawn only once textY is positive.
    x = y = textY = -1;
    thumb = null;
    trackData = new ViewHandle(0);
  }
  
  public final void start()
  {
    running = true;
    SchedulerThread.schedule(trackData, this, frameDelay);
  }
  
  public final void stop()
  {
    running = false;
    SchedulerThread.cancel(trackData);
  }

  public final void setFrameDelay(int i)
  {
    // A zero or negative delay falls back to 33 ms.
    if ((frameDelay = i) <= 0)
      frameDelay = 33;
  }

  
  public final boolean onTimer(int timestamp)
  {
    boolean invalid = false;
    if (running) {
      if (reverse == true)
      {
        thumbX += 6;
      }
      else {
        thumbX -= 6;
      }
      
      // Past the left inset the whole host is repainted; otherwise only the bar interior, 3 px in
      // from top and bottom, is repainted.
      if (thumbX < 4) {
        host.repaint();
      } else {
        host.repaintRegion(this.x, y + 3, width, height - 6);
      }
      
      // Returns true only while running and the host is not active.
      if (running) {
        invalid = !host.active;
      }
    }
    
    return invalid;
  }

  public final boolean paint(Graphics g, boolean forceRedraw)
  {
    boolean fullRedraw = false;
    
    if (running) {
      int clipLeft = g.getClipX();
      int clipRight = clipLeft + g.getClipWidth();
      int clipTop = g.getClipY();
      int clipBottom = clipTop + g.getClipHeight();
      // fullRedraw is set only when the clip lies strictly inside the bar, as with the interior
      // repaint requested by onTimer.
      if (clipLeft > this.x && clipRight < this.x + width 
        && clipTop > y 
        && clipBottom < y + height) {
        fullRedraw = true;
      }
      
      if (forceRedraw || fullRedraw) {
    	  
        if ((fullRedraw == false || clipBottom - clipTop > 5) && !hidden)
        {
          int textX;
          int textAnchor;
          
          g.setColor( Flags.barBackground );
          g.fillRect(x, y, width, height);
          g.drawRect(x+1, y+1, width-3, height-3);
          g.setColor( 0x2B3B41 );
          g.drawRect(x, y, width-1, height-1);
          
          if (textY > 0 && label != null) {
            g.setColor(Flags.barTextColor);
            if (host.leftAligned == true) {
              textX = 4;
              textAnchor = Graphics.LEFT | Graphics.TOP;
            }
            else {
              textX = width - 4;
              textAnchor = Graphics.RIGHT | Graphics.TOP;
            }
            host.font.drawText(label, g, this.x + textX, y + textY, textAnchor);
          }
        }
        
        // Keeps the thumb within 4 px of both ends: with width 100 and thumbWidth 20 the limit is
        // 76, so thumbX 80 becomes 76 and reverse turns false, and the thumb then moves left by 6
        // per tick.
        if (thumbX + thumbWidth > width - 4) {
          thumbX = width - 4 - thumbWidth;
          reverse = false;
        } else if (thumbX < 4) {
          thumbX = 4;
          reverse = true;
        }
        
        g.setColor( Flags.trackColor );
        g.fillRect(this.x, y , width, 11 );
        g.setColor( Flags.thumbColor );
        g.fillRect(this.x+thumbX, y+3 , thumbWidth-4, 5 );
        g.setColor( 0x2B3B41 );
        g.drawRect(this.x, y , width-1, 10 );
      }
    }
    return fullRedraw;
  }
}
