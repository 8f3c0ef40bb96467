/*
 * Shows a scrolling list of up to 30 commands as a pop-up panel that animates open, tracks a
 * selection and can show a two-entry side menu. The expected order is open, then layout, then
 * handleKey to fill the slots and size the panel, then onEvent to attach the timer, then onLayout
 * to measure text and start the opening. repeatFire then grows the panel until dirty turns false.
 * Here x and y hold the panel's top and bottom edges, width and height its left and right edges,
 * contentHeight its pixel width, and marginY the number of filled slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends BaseScene implements Scrollable {
    /**
     * Also bounds flagMask: a separator bit can be set for the slot after the last item, so the
     * highest bit used is 1 << 30, which is still a positive int.
     */
    private static final int MAX_ITEMS = 30;

    private MainCanvas host;
    private int contentHeight;
    private int availHeight;
    private int lastIndex;
    private int topMargin;
    private KeyRepeatTimer handler;
    /**
     * handleKey does not clear slots past marginY, so they may keep items from an earlier fill.
     */
    private ActionCommand[] items = new ActionCommand[MAX_ITEMS];
    private int itemHeight;
    private int firstVisible;
    private int selectedIndex;
    private int visibleCount;
    private boolean downward;
    private boolean reversed;
    // Bit n set: a separator line is drawn above item slot n.
    private int flagMask;
    private int contentSpan;
    private Viewport upArrow;
    private Viewport downArrow;
    private PopupMenu submenu;
    private PopupMenu activeMenu;
    private int accentColor;
    private int scrollOffset;
    private int scrollStep;

    public ScrollMenu() {
        this.host = MainCanvas.instance;
        this.downward = false;
        this.reversed = false;
        this.activeMenu = null;
        this.focused = false;
        this.paused = false;
        this.dirty = false;
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.firstVisible = 0;
        this.marginY = 0;
        this.lastIndex = 0;
        this.topMargin = 6;
        this.flagMask = 0;
    }

    public final void open(boolean downward, boolean reversed) {
        this.downward = downward;
        this.reversed = reversed;
        this.dirty = false;
        this.scrollOffset = 0;
        // Each row is one text line plus DEFAULT_KIND pixels above and below; paint draws the text
        // DEFAULT_KIND below the row top.
        this.itemHeight = this.host.font.lineHeight + (DEFAULT_KIND << 1);
        this.accentColor = 2833217;
        // Without popups the submenu stays null, so update never opens a side menu.
        if (Config.popupEnabled) {
            this.submenu = new PopupMenu(this.host);
            this.submenu.allocate(2);
            ActionCommand first = new ActionCommand(LayoutUtil.arrowLabel(true), 2, -3);
            this.submenu.setItem(first, 0);
            ActionCommand second = new ActionCommand(LayoutUtil.arrowLabel(false), 2, -4);
            this.submenu.setItem(second, 1);
        }

        this.upArrow = new Viewport(0);
        this.downArrow = new Viewport(1);
    }

    protected final void layout(CanvasBase canvas, LayoutInfo info) {
        this.itemHeight = this.host.font.lineHeight + (DEFAULT_KIND << 1);
        this.activeMenu = null;
        this.paused = false;
        // a new opening: onLayout measures and animates again
        this.focused = false;
        this.selectedIndex = 0;
        this.firstVisible = 0;
        this.marginY = 0;
        // The panel's width budget comes from the screen width. It is cut to 80% on a landscape
        // screen, above 300 px, or when reversed: 400 becomes 320, while 240 on a 240x320 portrait
        // screen stays 240.
        this.availHeight = this.host.screenWidth;
        if (this.host.screenHeight < this.availHeight || this.availHeight > 300 || this.reversed) {
            this.availHeight = this.availHeight * 80 / 100;
        }

        this.contentHeight = -1;
        // Mode 2 puts the top edge just below info.size and lets the bottom reach the screen
        // bottom. Otherwise the top sits topMargin below host.getTop() and the bottom ends
        // info.size + 1 above the screen bottom. handleKey later moves one of these edges to fit
        // the items.
        if (info.mode == 2) {
            this.x = info.size + 1;
            this.y = this.host.screenHeight;
        } else {
            this.x = this.host.getTop() + this.topMargin;
            this.y = this.host.screenHeight - info.size - 1;
        }

        if (this.submenu != null) {
            this.submenu.top = this.x;
            this.submenu.bottom = this.y;
        }

        // Counts the rows that fit between the edges after 28 px of header and border; top 10,
        // bottom 300 and rows 20 high give (300 - 10 - 28) / 20 = 13.
        this.visibleCount = (this.y - this.x - 26 - 2) / this.itemHeight;
    }

    /**
     * onLayout, getButton and getButtonAt all use the timer kept here, so onEvent must run before
     * any of them.
     */
    final void onEvent(KeyRepeatTimer timer) {
        this.handler = timer;
        this.handler.start(this);
    }

    /**
     * Fills the slots from commands and extra and sizes the panel; returns false when there is
     * nothing to show.
     */
    protected final boolean handleKey(int count, ActionCommand[] commands, ActionCommand extra, int mode) {
        if (count > MAX_ITEMS) {
            count = MAX_ITEMS;
        }

        this.contentHeight = -1;
        this.marginY = 0;
        this.flagMask = 0;
        // Mode 2 puts host.commands[12] first, but only when at least one other command may
        // follow.
        if (mode == 2 && (count > 0 || extra != null)) {
            this.items[this.marginY++] = this.host.commands[12];
        }

        int i;
        ActionCommand command;
        // The first entry of mode 2 and the extra command share the MAX_ITEMS slots too.
        for (i = 0; i < count && this.marginY < MAX_ITEMS; ++i) {
            if ((command = commands[i]) != null && command.visible) {
                // An empty or missing label hides the command for good, because visible is changed
                // on the passed object.
                if (command.label == null || command.label.length() <= 0) {
                    command.visible = false;
                }

                if (command.visible) {
                    // Flag bit 1 of a command asks for a separator above its own slot, and flag
                    // bit 2 for one above the next slot; an item placed in slot 3 with flag 2 sets
                    // bit 4 of flagMask.
                    int bit = 1 << this.marginY;
                    if ((this.flagMask & bit) == 0 && (command.flags & 1) != 0) {
                        this.flagMask |= bit;
                    }

                    this.items[this.marginY++] = command;
                    bit = 1 << this.marginY;
                    if ((this.flagMask & bit) == 0 && (command.flags & 2) != 0) {
                        this.flagMask |= bit;
                    }
                }
            }
        }

        // Only flag bit 1 counts for extra, since nothing follows it.
        if (extra != null && extra.visible && extra.label != null && extra.label.length() > 0 && this.marginY < MAX_ITEMS) {
            i = 1 << this.marginY;
            if ((this.flagMask & i) == 0 && (extra.flags & 1) != 0) {
                this.flagMask |= i;
            }

            this.items[this.marginY++] = extra;
        }

        if (this.marginY <= 0) {
            this.contentSpan = 0;
            return false;
        } else if (mode == 0 && this.marginY == 1 && this.items[0].type == 9) {
            this.marginY = 0;
            this.items[0] = null;
            return false;
        } else {
            // The height is min(items, visibleCount) rows plus 28 px: 5 items of 20 px give 128,
            // so with a bottom edge at 300 an upward panel gets its top at 172.
            this.contentSpan = (this.marginY > this.visibleCount ? this.visibleCount : this.marginY) * this.itemHeight + 26 + 2;
            if (this.downward) {
                this.y = this.x + this.contentSpan;
            } else {
                this.x = this.y - this.contentSpan;
            }

            if (this.submenu != null) {
                this.submenu.top = this.x;
                this.submenu.bottom = this.y;
            }

            this.firstVisible = 0;
            this.selectedIndex = this.firstVisible;
            this.paused = true;
            // The arrow column uses width and height as the previous onLayout left them; onLayout
            // places the arrows again after measuring.
            i = Config.rightToLeft ? this.height - 13 - 6 : this.width + 13 + 6;
            int arrowY;
            if (this.upArrow != null) {
                arrowY = this.x + 6;
                this.upArrow.width = 14;
                this.upArrow.height = 7;
                this.upArrow.place(arrowY, 10);
                this.upArrow.place(i, -1);
            }

            if (this.downArrow != null) {
                // 13 / 4 is 3 in integer division, so the down arrow sits 10 px above the bottom
                // edge.
                arrowY = this.y - 13 + (13 / 4);
                this.downArrow.width = 14;
                this.downArrow.height = 7;
                this.downArrow.place(arrowY, 10);
                this.downArrow.place(i, -1);
            }

            return true;
        }
    }

    protected final void onLayout() {
        if (this.focused) {
            return;
        }

        int value;
        // A slot without wrapped lines forces a full measure, even if contentHeight was kept.
        for (value = 0; value < this.marginY; ++value) {
            if (this.items[value].lines == null) {
                this.contentHeight = -1;
                break;
            }
        }

        if (this.contentHeight < 0) {
            // The wrap width is the budget less 16 px for the arrow column, and less 2 px more
            // when not reversed.
            value = this.availHeight - (13 + 3);
            if (!this.reversed) {
                value -= 2;
            }

            this.contentHeight = 0;

            for (int index = 0; index < this.marginY; ++index) {
                ActionCommand item = this.items[index];
                if (item.lines == null && item.label != null) {
                    item.lines = LayoutUtil.wrapText(item.label, this.host.font, value);
                }

                int textWidth = this.host.font.textWidth(item.lines);
                if (textWidth > this.contentHeight) {
                    this.contentHeight = textWidth;
                }
            }

            // A reversed panel narrower than the wrap width is widened to at least half that width
            // and gets the 16 px back. A budget of 192 gives a wrap width of 176, so a widest line
            // of 60 becomes 88 + 16 = 104. Every other case uses the full budget.
            if (this.reversed && this.contentHeight < value) {
                if (this.contentHeight < value >> 1) {
                    this.contentHeight = value >> 1;
                }

                this.contentHeight += 13 + 3;
            } else {
                this.contentHeight = this.availHeight;
            }

            // A reversed panel ends at the right screen edge; any other panel starts at 0.
            if (this.reversed) {
                this.height = this.host.screenWidth;
                this.width = this.height - this.contentHeight;
            } else {
                this.width = 0;
                this.height = this.width + this.availHeight;
            }

            // value is reused as the arrow column: 19 px inside the right edge for right-to-left,
            // 19 px inside the left edge otherwise.
            value = Config.rightToLeft ? this.width + this.contentHeight - 13 - 6 : this.width + 13 + 6;
            if (this.upArrow != null) {
                this.upArrow.width = 14;
                this.upArrow.place(value, -1);
            }

            if (this.downArrow != null) {
                this.downArrow.width = 14;
                this.downArrow.place(value, -1);
            }
        }

        this.focused = true;
        this.firstVisible = 0;
        this.selectedIndex = 0;
        this.activeMenu = null;
        // dirty marks the opening animation. While it is set, paint draws a growing outline, and
        // getButton and getButtonAt ignore keys until repeatFire clears it.
        this.dirty = true;
        // A reversed panel opens sideways, starting at a quarter of its width and adding 60 px per
        // step. Any other panel grows in height, starting at two rows plus 14 px and adding two
        // rows per step.
        if (this.reversed) {
            this.scrollOffset = this.contentHeight >> 2;
            this.scrollStep = 60;
        } else {
            this.scrollOffset = (this.itemHeight << 1) + 13 + 1;
            this.scrollStep = this.itemHeight << 1;
        }

        this.handler.startRepeat(327681, 25, 25);
    }

    protected final ActionCommand getSelected() {
        // selectedIndex is -1 while the side menu is open, which gives null here.
        return this.selectedIndex >= 0 && this.selectedIndex < MAX_ITEMS ? this.items[this.selectedIndex] : null;
    }

    /**
     * Example: shown row 2, counted from the first row shown, with rows 20 high anchors the side
     * menu 2*20 + 10 + 14 = 64 px below the top edge.
     */
    final void update() {
        // Opens the side menu level with the middle of the selected row, on the side given by
        // host.leftAligned. It then sets selectedIndex to -1, so the list shows no highlight and
        // getSelected returns null.
        if (this.selectedIndex >= 0 && this.selectedIndex < MAX_ITEMS && this.submenu != null) {
            int offset = (this.selectedIndex - this.firstVisible) * this.itemHeight + (this.itemHeight >> 1);
            boolean openRight;
            int anchorX;
            if (this.host.leftAligned) {
                openRight = false;
                anchorX = this.height - 6;
            } else {
                openRight = true;
                anchorX = this.width + 6;
            }

            offset += 13 + 1;
            this.activeMenu = this.submenu;
            this.activeMenu.show(anchorX, this.x + offset, openRight);
            this.selectedIndex = -1;
        }
    }

    protected final ActionCommand getButtonAt(int key) {
        // No command is returned during the opening animation.
        if (this.dirty) {
            return null;
        } else {
            ActionCommand result = null;
            if (this.activeMenu != null) {
                result = this.activeMenu.activate(key);
            } else {
                // With no valid selection the key is forced to 0, which falls to the default
                // branch and stops the timer.
                if (this.selectedIndex < 0 || this.selectedIndex >= MAX_ITEMS) {
                    key = 0;
                } else if ((result = this.items[this.selectedIndex]).id == -2) {
                    if (this.host.leftAligned) {
                        if (key == 262144) {
                            key = 327680;
                        }
                    } else if (key == 131072) {
                        key = 327680;
                    }
                }

                // Only keys 327680 and 3145728 return the selected item; any other key returns
                // null and stops the timer.
                switch (key) {
                    case 327680:
                    case 3145728:
                        break;
                    default:
                        result = null;
                        this.handler.stop();
                }
            }

            return result;
        }
    }

    protected final ActionCommand getButton(int key) {
        // Moves the selection or drives the side menu, and always returns null; no key is handled
        // while dirty.
        if (this.dirty) {
            return null;
        } else {
            if (this.activeMenu != null) {
                boolean close = false;
                // Key 131072 closes the side menu when left-aligned, and 262144 closes it when
                // not. Other keys go to the side menu, and closing repaints the whole panel.
                if (key == 131072) {
                    if (this.host.leftAligned) {
                        close = true;
                    }
                } else if (key == 262144 && !this.host.leftAligned) {
                    close = true;
                }

                if (close) {
                    this.activeMenu = null;
                    this.host.repaintRegion(this.width, this.x, this.contentHeight, this.contentSpan);
                } else {
                    this.activeMenu.navigate(key);
                }
            } else {
                int prevFirst = this.firstVisible;
                int prevSelected = this.selectedIndex;
                switch (key) {
                    case 65536:
                        --this.selectedIndex;
                        // Moving up from the first row wraps to the last and scrolls so the final
                        // page shows: 20 items with 13 visible give firstVisible 7.
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.marginY - 1;
                            if (this.marginY <= this.visibleCount) {
                                this.firstVisible = 0;
                            } else {
                                this.firstVisible = this.marginY - this.visibleCount;
                            }
                        } else if (this.selectedIndex < this.firstVisible) {
                            this.firstVisible = this.selectedIndex;
                        }

                        this.handler.startRepeat(65536, 500, 200);
                        break;
                    case 196608:
                        ++this.selectedIndex;
                        // Moving down past the last row wraps to the top; otherwise the view
                        // scrolls one row once the selection would leave it.
                        if (this.selectedIndex >= this.marginY) {
                            this.selectedIndex = 0;
                            this.firstVisible = 0;
                        } else if (this.selectedIndex - this.firstVisible >= this.visibleCount) {
                            ++this.firstVisible;
                        }

                        this.handler.startRepeat(196608, 500, 200);
                }

                this.updateFocus(prevSelected, prevFirst);
            }

            return null;
        }
    }

    /**
     * Repaints the whole panel after a scroll, or else only the band holding the old and new rows,
     * and reports whether anything changed. With top 100, rows 20 and firstVisible 0, a move from
     * row 2 to row 3 repaints 150 to 197, clamped inside the edges.
     */
    private boolean updateFocus(int prevSelected, int prevFirst) {
        boolean changed = true;
        if (prevFirst != this.firstVisible) {
            this.host.repaintRegion(this.width, this.x, this.contentHeight, this.contentSpan);
        } else if (prevSelected != this.selectedIndex) {
            int low;
            int high;
            if (prevSelected > this.selectedIndex) {
                low = this.selectedIndex;
                high = prevSelected;
            } else {
                low = prevSelected;
                high = this.selectedIndex;
            }

            int regionTop = this.x + 13 + (low - this.firstVisible) * this.itemHeight - (13 / 4);
            int regionBottom = this.x + 13 + (high - this.firstVisible + 1) * this.itemHeight + 4;
            if (regionTop <= this.x) {
                regionTop = this.x + 1;
            }

            if (regionBottom >= this.y) {
                regionBottom = this.y - 1;
            }

            this.host.repaintRegion(this.width, regionTop, this.contentHeight, regionBottom - regionTop);
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Makes the same moves as getButton, without wrapping or key repeat. Returns 0 when the view
     * or selection changed, and -1 at either end or for any other request.
     */
    public final int dispatchKey(int request) {
        int prev = this.firstVisible;
        int delta = this.selectedIndex;
        switch (request) {
            case 65536:
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    if (this.selectedIndex < this.firstVisible) {
                        this.firstVisible = this.selectedIndex;
                    }
                }
                break;
            case 196608:
                if (this.selectedIndex < this.marginY - 1) {
                    ++this.selectedIndex;
                    if (this.selectedIndex - this.firstVisible >= this.visibleCount) {
                        ++this.firstVisible;
                    }
                }
        }

        return this.updateFocus(delta, prev) ? 0 : -1;
    }

    public final int repeatFire() {
        // Grows the opening. dirty stays true until scrollOffset reaches the full width when
        // reversed, or the full height otherwise. The result is 1 while opening and -1 once done:
        // with rows 20 high and a 128 px panel the offset goes 54, then 94 still opening, then 134
        // done.
        this.scrollOffset += this.scrollStep;
        if (this.reversed) {
            this.dirty = this.scrollOffset < this.contentHeight;
        } else {
            this.dirty = this.scrollOffset < this.contentSpan;
        }

        // Each step hands the panel back to host.keyTimer through onEvent and invalidates the
        // host's current dirty width.
        this.onEvent(this.host.keyTimer);
        int dirtyWidth = this.host.dirtyRight - this.host.dirtyLeft;
        this.host.invalidateWidth(dirtyWidth);
        return this.dirty ? 1 : -1;
    }

    public final void onKeyReleased(int value) {
    }

    public final void paint(Graphics graphics) {
        int left;
        int menuWidth;
        int menuHeight;
        // While dirty, only part of the panel is drawn: a reversed panel slides in from its right
        // edge, scrollOffset wide; any other panel is full width and scrollOffset tall.
        if (this.dirty) {
            if (this.reversed) {
                left = this.height - this.scrollOffset;
                menuWidth = this.scrollOffset;
                menuHeight = this.contentSpan;
            } else {
                left = this.width;
                menuWidth = this.contentHeight;
                menuHeight = this.scrollOffset;
            }
        } else {
            left = this.width;
            menuWidth = this.contentHeight;
            menuHeight = this.contentSpan;
        }

        int top = 0;
        int bottom = 0;
        int edge;
        if (this.downward) {
            top = this.x;
            bottom = top + menuHeight;
        } else {
            bottom = this.y;
            top = bottom - menuHeight;
        }

        // Widens the host's dirty rectangle to cover the area drawn here.
        if ((edge = left + menuWidth) > this.host.dirtyRight) {
            this.host.dirtyRight = edge;
        }

        if (left < this.host.dirtyLeft) {
            this.host.dirtyLeft = left;
        }

        if ((edge = top + menuHeight) > this.host.dirtyBottom) {
            this.host.dirtyBottom = edge;
        }

        if (top < this.host.dirtyTop) {
            this.host.dirtyTop = top;
        }

        // The extra pixel in the clip keeps the outline drawn at the right and bottom edges
        // visible.
        graphics.setClip(left, top, menuWidth + 1, menuHeight + 1);
        graphics.setColor(16777215);
        graphics.fillRect(left + 1, top + 1, menuWidth - 1, menuHeight - 1);
        int innerLeft = left + 4 + 1;
        int innerRight = left + menuWidth - 4 - 2 - 1;
        int textX;
        int anchor;
        if (this.host.leftAligned) {
            textX = innerLeft + 4;
            anchor = 20;
        } else {
            textX = innerRight - 4;
            anchor = 24;
        }

        graphics.setColor(Colors.text);
        int highlighted;
        if (this.dirty) {
            highlighted = -1;
        } else {
            highlighted = this.selectedIndex;
        }

        int itemTop = this.x + 13 + 1;

        // Rows above top are skipped while the panel grows upward, but itemTop still advances so
        // later rows keep their places. The loop stops at the first row that would cross the
        // bottom.
        for (int index = this.firstVisible; index < this.marginY; ++index) {
            int bit = 1 << index;
            if (itemTop >= top) {
                ActionCommand item = this.items[index];
                if ((this.flagMask & bit) != 0) {
                    int lineY = itemTop;
                    // A separator moves 2 px up when its own row is highlighted and 2 px down when
                    // the row above is, so the highlight frame does not cover it.
                    if (index == highlighted) {
                        lineY -= 2;
                    }

                    if (index - 1 == highlighted) {
                        lineY += 2;
                    }

                    graphics.setColor(9410199);
                    graphics.drawLine(innerLeft + 4, lineY, innerRight - 4, lineY);
                }

                int itemBottom;
                if ((itemBottom = itemTop + this.itemHeight) > bottom) {
                    break;
                }

                if (index == highlighted) {
                    graphics.setColor(Colors.selection);
                    graphics.fillRect(innerLeft + 1, itemTop + 1, innerRight - innerLeft - 1, this.itemHeight - 1);
                    LayoutUtil.drawFrame(graphics, innerLeft, itemTop, innerRight, itemBottom, 1, 1);
                    graphics.setColor(Colors.selectionText);
                    this.host.font.drawText(item.lines, graphics, textX, itemTop + DEFAULT_KIND, anchor);
                } else {
                    graphics.setColor(Colors.text);
                    this.host.font.drawText(item.lines, graphics, textX, itemTop + DEFAULT_KIND, anchor);
                }

                if (item.id == -2) {
                    // + binds tighter than >>, so this is the midpoint of the row.
                    int centerY = itemTop + itemBottom >> 1;
                    int arrowX;
                    int direction;
                    if (this.host.leftAligned) {
                        arrowX = innerRight - 13 - 1;
                        direction = 4;
                    } else {
                        arrowX = innerLeft + 13;
                        direction = 3;
                    }

                    graphics.setColor(this.accentColor);
                    LayoutUtil.drawArrow(graphics, arrowX, centerY, 13, direction);
                }
            }

            itemTop += this.itemHeight;
        }

        // Once the panel is open, the full frame is drawn. An up arrow appears when rows are
        // hidden above, and a down arrow when more than visibleCount rows remain from
        // firstVisible. The side menu is painted last, on top.
        if (this.dirty) {
            graphics.setColor(2833217);
            graphics.drawRect(left, top, menuWidth, menuHeight);
        } else {
            LayoutUtil.drawFrame(graphics, this.width, this.x, this.height, this.y, 0, this.reversed ? -1 : 1);
            if (this.firstVisible > 0) {
                graphics.setColor(this.accentColor);
                int arrowY = this.upArrow.y;
                LayoutUtil.drawArrow(graphics, this.upArrow.x + this.upArrow.width / 2, arrowY, 13, 1);
            }

            if (this.marginY - this.firstVisible > this.visibleCount) {
                graphics.setColor(this.accentColor);
                int arrowY = this.downArrow.bottom;
                LayoutUtil.drawArrow(graphics, this.downArrow.x + this.downArrow.width / 2, arrowY, 13, 2);
            }

            if (this.activeMenu != null) {
                this.activeMenu.paint(graphics);
            }

        }
    }
}
