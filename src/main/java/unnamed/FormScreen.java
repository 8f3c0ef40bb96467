package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Like CanvasBase but adds form features like a framed panel and vertical scrolling.
 *
 */
public abstract class FormScreen extends CanvasBase implements Scrollable {
   /**
    * Background color of the panel, or {@link #noColor} for none.
    */
   public int accentColor;

   /**
    * Whether text is drawn left aligned, otherwise right aligned.
    */
   private boolean alignLeft;

   /**
    * Top boundary of the content area.
    */
   private int viewTop;
   /**
    * Bottom boundary of the content area.
    */
   private int viewBottom;
   /**
    * Number of pixels to slide when sliding up / down.
    */
   private int scrollStep;
   /**
    * Current offset on y when we slide up / down.
    */
   public int scrollOffset;
   /**
    * Translation on X axis applied while painting content.
    */
   private int translateX;
   /**
    * Translation on Y axis applied while painting content.
    */
   private int translateY;

   /**
    * Controls below the content that can take focus.
    */
   private Viewport[] viewports;

   /**
    * Height of all content.
    */
   private int contentHeight;
   /**
    * Set by beginPaint for use by drawText and drawMenu; only meaningful during a paint.
    */
   private Graphics graphics;
   /**
    * -1 means the scrolling content has focus; 0 to 2 index viewports.
    */
   private int focusIndex;
   public boolean showBorders;


   public FormScreen(int handlerId, String title) {
      super(handlerId, title);

      accentColor = noColor;
      alignLeft = super.canvas.leftAligned;

      // Fixed at three slots; handleDownKey also stops at index 3.
      viewports = new Viewport[3];

      showBorders = true;

      resetScroll();
   }

   /**
    * Resets the scroll state and the content area bounds.
    */
   public final void resetScroll() {
      focusIndex = -1;

      // A 9 pixel frame plus 6 pixels of padding on each side. With top 20 and height 200, viewTop
      // is 35 and viewBottom is 184, so 150 rows are visible.
      viewTop = top + 9 + 6;
      viewBottom = height - 9 - 6 - 1;

      // With a font height of 12, one key press scrolls 11 pixels.
      scrollStep = Config.font.height - 1;

      contentHeight = 0;

      scrollOffset = 0;
   }

   protected final void relayout(int width, int height) {
      super.relayout(width, height);
      // Any size change drops the scroll position and viewport focus.
      resetScroll();
   }

   // S C R O L L I N G

   public final int dispatchKey(int keyCode) {
      // Returns 0 only when more scrolling remains in that direction. The key codes are the ones
      // handleUpKey and handleDownKey start the repeater with.
      int action = -1;

      if (focusIndex < 0) {
         // Canvas is used as viewable area
         if (keyCode == 65536) {
            if (scrollOffset > 0) {
               // Clamped at 0. Hitting the top leaves action at -1.
               scrollOffset -= scrollStep;
               if (scrollOffset < 0) {
                  scrollOffset = 0;

               } else {
                  action = 0;
               }
               super.canvas.repaint();
            }

         } else if (keyCode == 196608) {
            // r is the content still hidden below the view. For example, contentHeight 400, offset
            // 100 and 150 visible rows give r = 150, which moves one step. Once r fits in a step,
            // the rest is scrolled and -1 is returned.
            int r = contentHeight - (scrollOffset + viewBottom - viewTop + 1);
            if (r > 0) {
               if (r > scrollStep) {
                  r = scrollStep;
                  action = 0;
               }

               scrollOffset += r;
               super.canvas.repaint();
            }
         }
      }

      return action;
   }

   // C U S T O M   E V E N T S   R E C E I V I N G

   protected final void handleUpKey(int keyState) {
      if (keyState == 1) {
         int lastFocussed = focusIndex;
         // Go up the viewports list
         while (--focusIndex >= 0) {
            if (viewports [focusIndex] != null) {
               super.canvas.repaintRegion(0, viewBottom + 1, width, height - viewBottom);
               break;
            }
         }
         if (focusIndex < 0) {
            focusIndex = -1;
            if (scrollOffset > 0) {
               scrollOffset -= scrollStep;
               if (scrollOffset < 0) {
                  scrollOffset = 0;

               } else {
                  repeater.startRepeat(65536, 500, 100);
               }
               super.canvas.repaint();
            } else {
               // Repaints when focus has just left a viewport, so the borders change colour.
               if (focusIndex != lastFocussed) {
                  super.canvas.repaint();
               }
            }
         }
      } else {
         repeater.stop();
      }
   }

   protected final void handleDownKey(int keyState) {
      if (keyState == 1) {
         int next;
         // While content remains below, the key scrolls and focus stays put. Viewports are reached
         // only once nothing is left to scroll.
         if ((next = focusIndex) < 0) {
            int r = contentHeight - (scrollOffset + viewBottom - viewTop + 1);
            if (r > 0) {
               if (r > scrollStep) {
                  r = scrollStep;
               }

               scrollOffset += r;
               super.canvas.repaint();

               repeater.startRepeat(196608, 500, 100);
            } else {
               // Nothing left to scroll, move on to the viewports
               next = 0;
            }

         } else {
            ++next;
         }

         // If no later viewport exists, focus is unchanged.
         if (next >= 0 && next < 3) {
            // Go down the viewports list
            for (; next < viewports.length; ++next) {
               if (viewports [next] != null) {
                  focusIndex = next;
                  super.canvas.repaint();
                  break;
               }
            }
         }

      } else {
         repeater.stop();
      }
   }

   protected void handleCommand(int id) {}

   /**
    * Start drawing header and skeleton of content area.
    */
   public final boolean beginPaint(Graphics graphics) {
      // Must be paired with paintContent, which undoes the translation. Returns false when the
      // content clip is empty.
      super.paintHeader(graphics);

      final int t = viewTop - 6;
      final int b = viewBottom + 6;

      if (Config.skinned) {
         super.paintFrame(graphics, 1, 9, viewTop - 2, width - 9 - 9, b - t - 1);
      } else if (accentColor != noColor) {
         // Paint solid color rectangle
         graphics.setColor(accentColor);
         graphics.fillRect(9 + 1, t + 3, width - 9 - 9 - 1, b - t - 5);
      }

      graphics.clipRect(9, viewTop, width - 9 - 9, viewBottom - viewTop + 1);
      boolean canPaint = graphics.getClipHeight() > 0;

      translateX = 9;
      // Content is drawn with y 0 at its top, shifted up by scrollOffset.
      translateY = viewTop - scrollOffset;

      graphics.translate(translateX, translateY);
      this.graphics = graphics;

      return canPaint;
   }

   public final void paintContent(Graphics graphics, int contentHeight) {
      // Reverse translation
      graphics.translate(-translateX, -translateY);

      paintFooter(graphics);

      // The height from the last paint is what the key handlers scroll against.
      boolean canSlideDown = contentHeight > scrollOffset + viewBottom - viewTop + 1;
      this.contentHeight = contentHeight;

      graphics.setColor(arrowColor);
      final int t = viewTop - 6;
      final int b = viewBottom + 6;
      final int centerX = width >> 1;

      // Scroll arrows
      if (scrollOffset > 0) {
         graphics.setColor(arrowColor);
         LayoutUtil.drawArrow(graphics, centerX, t, 13, 1);
      }
      if (canSlideDown) {
         graphics.setColor(arrowColor);
         LayoutUtil.drawArrow(graphics, centerX, b, 13, 2);
      }

      if (showBorders) {
         // The border colour shows whether content or a viewport has focus.
         graphics.setColor(focusIndex < 0 ? borderColor : inactiveBorderColor);
         // Left and right borders
         graphics.drawLine(9, t, 9, b);
         graphics.drawLine(width - 9 - 1, t, width - 9 - 1, b);

         // Top border, with a gap for the arrow when scrolled
         int cX = width - 9 - 1;
         // Leaves 13 pixels either side of the centre open for the arrow.
         if (scrollOffset > 0) {
            graphics.drawLine(9, t, (width >> 1) - 13, t);
            graphics.drawLine((width >> 1) + 13, t, cX, t);
            if (accentColor != noColor) {
               graphics.setColor(accentColor);
               cX--;
               graphics.drawLine(9 + 1, t + 2, (width >> 1) - 13, t + 2);
               graphics.drawLine((width >> 1) + 13, t + 2, cX, t + 2);
            }
         } else {
            graphics.drawLine(9, t, cX, t);
            if (accentColor != noColor) {
               graphics.setColor(accentColor);
               cX--;
               graphics.drawLine(9 + 1, t + 2, cX, t + 2);
            }
         }

         // Bottom border, with a gap for the arrow when more content follows
         graphics.setColor(focusIndex < 0 ? borderColor : inactiveBorderColor);
         cX = width - 9 - 1;
         if (canSlideDown) {
            graphics.drawLine(9, b, (width >> 1) - 13, b);
            graphics.drawLine((width >> 1) + 13, b, cX, b);
            if (accentColor != noColor) {
               graphics.setColor(accentColor);
               cX--;
               graphics.drawLine(9 + 1, b - 2, (width >> 1) - 13, b - 2);
               graphics.drawLine((width >> 1) + 13, b - 2, cX, b - 2);
            }
         } else {
            graphics.drawLine(9, b, cX, b);
            if (accentColor != noColor) {
               graphics.setColor(accentColor);
               cX--;
               graphics.drawLine(9 + 1, b - 2, cX, b - 2);
            }
         }
      }

      for (int i = 0; i < viewports.length; i++) {
         Viewport viewport;
         if ((viewport = viewports[i]) != null) {
            viewport.paint(graphics, focusIndex == i);
         }
      }
   }

   /**
    * @return Height of the scrollable area.
    */
   public final int getViewHeight() {
      return viewBottom - viewTop;
   }

   public final void drawText(char[] text, Font font, int offsetX, int offsetY) {
      // Offsets are in content coordinates, and text outside the visible band is skipped. For
      // right alignment with width 240, offsetX 10 becomes 212.
      int t = viewTop - translateY;
      int b = t + viewBottom - (font.height >> 2);
      if (text != null && offsetY >= t - font.height && offsetY <= b) {
         int anchor = Graphics.TOP;
         if (alignLeft) {
            anchor |= Graphics.LEFT;
         } else {
            anchor |= Graphics.RIGHT;
            offsetX = width - 9 - 9 - offsetX;
         }

         font.drawChars(text, graphics, 0, text.length, offsetX, offsetY, anchor);
      }
   }

   public final int drawMenu(Menu menu, Font font, int offsetX, int offsetY, int paintOptions) {
      return drawMenuAligned(menu, font, offsetX, offsetY, paintOptions, false);
   }

   public final int drawMenuAligned(Menu menu, Font font, int offsetX, int offsetY, int paintOptions, boolean center) {
      if (!menu.hasText()) {
         return offsetY;
      }

      // Use font height if not specified
      if (paintOptions <= 0) {
         // paintOptions serves as the line height.
         paintOptions = font.height;
      }

      int anchor = Graphics.TOP;
      if (center) {
         anchor |= Graphics.HCENTER;
         // Half the width minus the 9 pixel translation centres on the screen.
         offsetX = (width >> 1) - 9;
      } else {
         if (alignLeft) {
            anchor |= Graphics.LEFT;
         } else {
            anchor |= Graphics.RIGHT;
            offsetX = width - 9 - 9 - offsetX;
         }
      }

      int t = viewTop - translateY;
      int b = t + viewBottom - (font.height >> 2);
      do {
         int val;
         // Only paint lines inside the visible area
         if (offsetY >= t - paintOptions && offsetY <= b) {
            val = menu.paintLine(graphics, font, offsetX, offsetY, anchor);

         } else {
            val = menu.skipLine();
         }

         // A line reported as 0 advances only half a line.
         offsetY += val == 0 ? paintOptions >> 1 : paintOptions;

      } while (menu.nextLine());

      return offsetY;
   }
}
