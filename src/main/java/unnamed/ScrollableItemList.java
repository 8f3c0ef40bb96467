package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of linked ListItem objects laid out inside a viewport.
 * Input field items are edited through the key handler of the base canvas.
 **/
public abstract class ScrollableItemList extends CanvasBase implements Scrollable
{

// Internal state variables
private short maxShown, itemCount, skippedCount, scrollOffset;
/**
 * The items form a doubly linked list with next/prev links and indices from 0. rangeStart to
 * rangeEnd is the run currently laid out in the viewport.
 */
private ListItem firstItem, rangeStart, rangeEnd;
private ListItem focusItem;
private InputField currentEntry = null, spareEntry = null;
private Viewport viewport, cachedViewport, spareViewport;
private Menu tooltip;

public short margin;		/* horizontal gap between the view edges and the viewport */
public short stretch;		/* percentage by which items may grow when fitted to the viewport */
public short layoutMode;	/* 0 = top, 1 = quarter offset, 2 = half offset */

/**
 * This is -1 before the viewport is ready or after the list is cleared, and 0 once ready. Movement
 * feedback and commands act only at 0.
 */
private int focusState;
public boolean fitted, compact;
boolean layoutValid;
private boolean dirty;


public ScrollableItemList(int id, String title, int layoutType, boolean unused)
{
	this(id, title, layoutType);
}

/**
 * Default constructor, can be invoked directly
 **/
public ScrollableItemList(int id, String title, int layoutType)
{
	// do base-level initialization
	super(id, title);

	// Only layoutType 2 selects compact mode.
	compact = layoutType == 2;

	dirty = false;
	viewport = null;
	spareViewport = null;
	cachedViewport = null;
	dirty = false;

	// A maxShown of 0 or less means no limit on visible items.
	maxShown = -1;
	itemCount = 0;
	skippedCount = 0;
	firstItem = null;
	focusItem = null;
	rangeEnd = null;
	rangeStart = null;
	layoutValid = false;
	focusState = -1;

	if(compact) {
		stretch = 60;
		layoutMode = 1;
		// Example: width 240 gives a margin of 7 here and 9 in the other branch.
		margin = (short)(width*3/100);			// 3% gap
	} else {
		layoutMode = 0;							// align top
		stretch = 0;
		margin = (short)((width << 2)/100);	// 4% gap
	}

	scrollOffset = 0;

	fitted = false;

	viewport = new Viewport(0);
	// A negative y marks a viewport that is not laid out yet. updateOnScroll and onViewChanged
	// skip layout until layoutViewport has set it.
	viewport.y = -1;
}

/**
 * Initializes viewport dimensions based on the view layout. Must be called whenever the view dimensions change
 **/
public final void layoutViewport()
{
	// The viewport takes the lower half of the inner area, with 8 pixels of padding at the top and
	// bottom. Edges are inclusive, hence the +1. Example: top 20, innerHeight 200 and bottom 220
	// give y 128, bottom 211 and height 84.
	int halfHeight = top + innerHeight / 2;

	viewport.x = margin;
	viewport.right = width - margin;
	viewport.width = viewport.right - viewport.x + 1;
	viewport.y = halfHeight;
	viewport.bottom = bottom - 1;

	// default viewport padding
	viewport.y += 8;
	viewport.bottom -= 8;

	viewport.height = viewport.bottom - viewport.y + 1;

	layoutValid  = false;
	focusState = 0;
}

/**
 * Updates internal layout on theme height change
 **/
public final void updateOnScroll(int topMargin)
{
	super.updateOnScroll(topMargin);

	// update layout only if view has been initialized
	if(viewport.y > 0)
		layoutViewport();
}

/**
 * Recalculates view layout on view width/height change
 **/
protected final void onViewChanged(int oldHeight, int oldWidth)
{
	super.onViewChanged(oldHeight, oldWidth);

	// update layout only if view has been initialized
	if(viewport.y > 0)
		layoutViewport();
}

/**
 * Restores focus to the first list item
 **/
protected void refreshFocus()
{
	// recalculates focus if the range does not start at the first item
	if(rangeStart != firstItem)
	{
		// Invalidating alone lets the next layout move the focus to the range start.
		layoutValid = false;
		focusItem = null;
		return;
	}

	focusItem(firstItem, false);
}

/**
 * Sets the text shown when the list is empty, either as string or StringID int value
 **/
public final void setTitleId(int titleId)
{
	tooltip = LayoutUtil.createMenu(titleId, Config.font, 6, viewport.width-2);
}

public final void setTitle(String title) {
	tooltip = LayoutUtil.createMenu(title, Config.font, 6, viewport.width-2);
}

/**
 * Do base onRelayout tasks. Relayout must be called from Viewable component in onRelayout()
 **/
protected final void relayout(int oldHeight, int oldWidth)
{
	ListItem focusKeep;

	// The focus is kept before hideCursor and the reset so the range can be placed around it after
	// the resize.
	focusKeep = focusItem;
	hideCursor(true);
	layoutValid = false;
	focusItem = null;

	// do basic relayout tasks
	super.relayout(oldHeight, oldWidth);

	// recalculate margins for the new width
	if(compact)
		margin = (short)(width * 3 / 100);
	else
		margin = (short)((width << 2) / 100);

	layoutViewport();

	for(ListItem item = firstItem; item != null; item = item.next)
	{
		int itemWidth = viewport.width;
		boolean reset = false;

		// input fields re-apply their text for the new width
		if(item.kind == 3)
		{
			InputField input = (InputField)item;
			String text = input.text;
			input.setText(text);
			reset = true;
		}

		item.resize(itemWidth, reset);
	}

	// first, fit items; then, recalculate range limits
	if(stretch > 0) {
		// Clearing fitted lets the items be stretched again for the new viewport.
		fitted = false;
		fitItemsToSpace();
	}
	recomputeLayout();

	if(focusKeep != null && rangeStart != null)
	{
		// if last focus index out of range, position the range over focusKeep
		if(focusKeep.index < rangeStart.index)
			setRangeStart(focusKeep, true);
		else if(focusKeep.index > rangeEnd.index)
			setRangeEnd(focusKeep, true);

		if(!layoutValid)
			recomputeLayout();

		focusItem = focusKeep;
		showCursorAt(focusKeep);
	}
}

/**
 * Returns the width of the scrollable viewport
 **/
public final int getViewWidth(boolean includeScrollBar)
{
	return viewport.width;
}

/**
 * Repaints the viewport area
 **/
public final void paintCursor()
{
	if(shown > 0) {
		int y = viewport.y;
		int h = viewport.height;
		display.repaint(viewport.x, y, viewport.width, h);
	}
}

/**
 * Sets a focusless state
 **/
public final void clearFocus(boolean repaint)
{
	hideCursor(false);

	layoutValid = false;
	rangeStart = null;
	focusItem = null;

	if(stretch > 0 && !fitted) {
		fitItemsToSpace();
	}

	if(repaint && shown > 0) {
		// commit repaint
		display.flush();
	}
}

/**
 * Forces a full layout update.
 * This method should be called every time the item list is updated outside Viewable layout.
 **/
public final void refreshAll()
{
	lockUpdates();

	resetScroll();

	if(stretch > 0 && !fitted) {
		fitItemsToSpace();
	}

	if(layoutValid) {
		showCursorAt(focusItem);
	} else {
		recomputeLayout();
	}

	unlockUpdates();
}

/**
 * Override to terminate input field editing session
 **/
protected void releaseCursor() {
	hideCursor(true);
}

/**
 * Stops editing session without hiding cursor
 **/
protected final boolean commitEdit()
{
	boolean keepFocus = false;

	// special handling for input fields
	if(shown >= 0 && currentEntry != null)
	{
		keepFocus = true;

		// Text is saved before editing stops. The method returns true whenever an input field held
		// the cursor.
		if(keyHandler.editing)
			currentEntry.setText(keyHandler.readText(false));

		// exit editing
		keyHandler.setEditing(false);
	}

	return keepFocus;
}

/**
 * Restores layout and cursor
 **/
public final void restoreFocus()
{
	// update layout
	if(!layoutValid)
		recomputeLayout();

	// restore selection cursor
	if(shown > 0) {
		showCursorAt(focusItem);
		display.flush();
	}
}

/**
 * Prepends a ListItem to the head of the list
 **/
public final void prependItem(ListItem item)
{
	// do nothing if item is null or already present
	if(item == null || item.linked)
		return;

	focusState = 0;
	layoutValid = false;
	item.next = null;
	item.prev = null;

	// empty list
	if(firstItem == null)
	{
		itemCount = 0;
		firstItem = item;
	}
	else
	{
		// update item indices
		for(ListItem node = firstItem; node != null; node = node.next) {
			// Every existing index moves up by one, so prepending walks the whole list.
			node.index++;
		}

		// connects new item to the first
		item.next = firstItem;
		firstItem.prev = item;
		firstItem = item;
	}

	// set index to 0, the first item
	item.index = 0;
	item.linked = true;
	itemCount++;
}

/**
 * Appends ListItem to end of list
 **/
public final void appendItem(ListItem item)
{
	// do nothing if item is null or already present
	if(item == null || item.linked)
		return;

	focusState = 0;
	layoutValid = false;
	item.next = null;
	item.prev = null;

	// empty list
	if(firstItem == null)
	{
		itemCount = 0;
		firstItem = item;
	}
	else
	{
		// locate last item and connect to new item
		ListItem node = firstItem;
		while(node != null && node.next != null) {
			node = node.next;
		}

		// connect new item to the last
		node.next = item;
		item.prev = node;
	}

	item.linked = true;
	item.index = itemCount++;
}

/**
 * Appends the first length entries of an array of ListItem objects to the end of list
 **/
public final void addItemsRange(ListItem[] items, int offset, int length)
{
	if(items == null || length <= 0)
		return;

	focusState = 0;
	layoutValid = false;

	ListItem lastItem;
	int index = 0;

	// special handling for empty list
	if(firstItem == null)
	{
		itemCount = 0;

		index++;
		// On an empty list, items[0] becomes the head and the range start. The array entries from
		// 0 up to length must be non-null.
		lastItem = items[0];
		lastItem.next = null;
		lastItem.prev = null;
		lastItem.linked = true;
		firstItem = lastItem;

		// force range to reset to first element
		rangeStart = lastItem;
		lastItem.index = itemCount++;
	}
	else
	{
		// find last item
		for(lastItem = firstItem; lastItem != null && lastItem.next != null; lastItem = lastItem.next) {}
	}

	int end = length;

	// add items to the tail of list
	for(int i = index; i < end; i++)
	{
		ListItem item = items[i];
		item.linked = true;
		item.next = null;
		item.prev = lastItem;
		lastItem.next = item;
		lastItem = item;

		item.index = itemCount++;
	}
}

/**
 * Adds all items to the end of the list
 **/
public final void addItems(ListItem[] items)
{
	if(items != null) {
		addItemsRange(items, 0, items.length);
	}
}

/**
 * Removes item from list
 **/
public final void removeItem(ListItem item)
{
	if(!item.linked)
		return;

	item.linked = false;

	// clear focus, if focus points to this item
	if(focusItem != null && focusItem.index == item.index)
		focusItem = null;

	// if item is first one, shift first reference
	if(item == firstItem)
		firstItem = item.next;

	// relink nodes to ensure list coherency
	if(item.next != null)
		item.next.prev = item.prev;

	if(item.prev != null)
		item.prev.next = item.next;

	// if removing the range start item, move the range start to a neighbour
	if(item == rangeStart)
		rangeStart = (item.prev == null) ? item.next : item.prev;

	// now, update item indexes in the tail of the list
	for(ListItem temp = item.next; temp != null; temp = temp.next)
	{
		--temp.index;
	}

	--itemCount;
	layoutValid = false;
}

/**
 * Removes all elements from list and resets indices
 **/
public final void clearItems()
{
	ListItem temp, i;

	// clear focus without modifying viewport
	hideCursor(false);

	// erase all elements
	for(i = firstItem; i != null; i = temp)
	{
		temp = i.next;
		// Only the linked flags are cleared. The nodes keep their next and prev links.
		i.linked = false;
	}

	// ensure all viewport dependant elements are invalid
	focusState = -1;
	focusItem = null;
	rangeEnd = null;
	rangeStart = null;
	itemCount = 0;
	skippedCount = 0;

	firstItem = null;
	layoutValid = false;
}

/**
 * Inserts item in front of toItem; appends it if toItem is not in the list
 **/
public final void insertItemAfter(ListItem toItem, ListItem item)
{
	// already added
	if(item.linked)
		return;

	// sanity check
	if(toItem != null && !toItem.linked)
		toItem = null;

	if(firstItem == null || toItem == null)
	{
		// just append if no item targeted
		appendItem(item);
	}
	else
	{
		layoutValid = false;

		// relink items: toItem.prev->item->toItem
		item.linked = true;

		// The new item takes toItem's index, and toItem with everything after it moves up by one.
		item.index = toItem.index;
		item.next = toItem;

		item.prev = toItem.prev;
		if(toItem.prev != null)
			toItem.prev.next = item;
		toItem.prev = item;

		// in case of change item at head
		if(toItem == firstItem)
			firstItem = item;

		// update downstream indexes
		while(toItem != null) {
			toItem.index++;
			toItem = toItem.next;
		}

		itemCount++;
	}

} // insertItemAfter()

/**
 * Returns the free viewport space left after all counted items
 **/
public final int getFreeSpace()
{
	ListItem item;
	int spaceUsed = 0;
	int flags;

	skippedCount = 0;

	for(item = firstItem; item != null; item = item.next)
	{
		// Items with exactly one of the bits 0x20 and 0x01 set are skipped and counted in
		// skippedCount. Items with both or neither are measured.
		if((flags = (item.flags & 0x21)) != 0x21 && flags != 0)
		{
			// record skipped items
			skippedCount++;
			continue;
		}

		// get size without expanding item
		spaceUsed += item.measure(true) + item.spacing;
	}

	// Example: a 100-pixel viewport holding items of 30+2 and 20+4 leaves 100 - 56 - 1 = 43.
	return viewport.height - spaceUsed - 1;
}

/**
 * Resizes items to fit viewport
 **/
private void fitItemsToSpace()
{
	ListItem item;

	// Setting fitted up front stops refreshAll and clearFocus from fitting again until relayout
	// clears it.
	fitted = true;
	layoutValid = false;

	int freeSpace = getFreeSpace();
	int itemsAffected = itemCount - skippedCount;

	// nothing to do here
	if(itemsAffected <= 0)
		return;

	int sizeShare = 0;

	// space left to distribute over the items
	int leastRequired = freeSpace - itemsAffected;

	if(leastRequired > 0)
		sizeShare = leastRequired / itemsAffected;

	if(sizeShare > 0)
	{
		layoutValid = false;

		// assign available space until space is exhausted
		for(item = firstItem; item != null && leastRequired > 0; item = item.next)
		{
			// Items that getFreeSpace skipped, with exactly one of the bits 0x21, are passed over.
			if((item.flags & 0x21) != 0x21 && (item.flags & 0x21) != 0)
				continue;

			// items with a fixed size are not grown
			if((item.flags & 0x10) == 0)
			{
				int grow = item.size * stretch / 100;
				if(grow > sizeShare)
					grow = sizeShare;

				item.size += grow;
				leastRequired -= grow;
			}

			// update item size field
			item.savedSize = item.size;
		}

	} // if(sizeShare > 0)
}

/**
 * Returns item at focused index
 **/
public final ListItem getFocusItem() {
	return focusItem;
}

/**
 * Returns ID of item at focused index
 **/
protected int getFocusId() {
	return focusItem == null ? -1 : focusItem.id;
}

/**
 * Searches for item by ID
 **/
public final ListItem findItemById(int id)
{
	ListItem item = null;

	for(ListItem t = firstItem; t != null; t = t.next)
	{
		if(t.id == id)
		{
			item = t;
			break;
		}
	}

	return item;
}

/**
 * Useful for retrieving next selectable item following given item
 **/
public final ListItem nextFocusable(ListItem after)
{
	ListItem next = after == null ? firstItem : after.next;
	ListItem selectable = null;

	for(ListItem i = next; i != null; i = i.next)
	{
		if((i.flags & 1) == 0)
		{
			selectable = i;
			break;
		}
	}

	return selectable;
}

/**
 * Toggles item state and returns true if enabled state changed
 **/
public final boolean setItemEnabled(int id, boolean enabled)
{
	boolean altered = false;

	for(ListItem node = firstItem; node != null; node = node.next)
	{
		if(node.id == id &&
			enabled != ((node.flags & 1) == 0))
		{
			altered = true;
			layoutValid = false;

			if(enabled)
				node.flags &= ~1;
			else
				node.flags |= 1;
		}
	}

	return altered;
}

/**
 * Changes focus and scroll the displayed items to match item focus if not null
 **/
public final void focusItem(ListItem item, boolean cursor)
{
	// action on invalid state causes recovery
	if(!layoutValid) {
		focusItem = null;
		recomputeLayout();
	}

	// set as invalid if item is not linked, is a separator or is disabled
	if(item != null)
	{
		// Only linked, enabled items that are not separators can take the focus.
		if(item.linked && item.kind != 0 && (item.flags & 1) == 0)
			focusState = 0;
		else
			item = null;
	}

	// if the same focus point is specified, ignore
	if(focusItem != null && item != null)
		if(focusItem.index == item.index)
			item = null;

	if(item != null)
	{
		// point to newly selected item
		focusItem = item;

		// reposition view if focused item is outside the range
		if(item.index < rangeStart.index)
			setRangeStart(item, true);
		else if(item.index > rangeEnd.index)
			setRangeEnd(item, true);

		if(!layoutValid)
			recomputeLayout();

	} // if(item != null)

	// update cursor position if focusing on a different item than the one held by an inputfield
	if(focusItem != currentEntry)
		showCursorAt(focusItem);

	// update only if visible
	if(shown > 0 && cursor)
		display.flush();

} // focusItem()

/**
 * Selects an item and ensures range containment of item
 **/
public final ListItem selectItemById(int id, boolean repaint)
{
	ListItem item = null;

	for(ListItem temp = firstItem; temp != null; temp = temp.next)
	{
		if(id == temp.id)
		{
			focusItem(temp, repaint);
			item = temp;
			break;
		}
	}

	return item;
}

/**
 * Sets an item to range start and optionally focuses it. Returns false if the item is missing or disabled
 **/
public final boolean setRangeById(int id, boolean focus)
{
	boolean result = false;
	ListItem item = firstItem;

	while(item != null)
	{
		if(item.id == id)
		{
			// Only the first item with this id is checked. A separator passes focus to the item
			// after it.
			if(item.linked && ((item.flags & 1) == 0))
			{
				result = true;

				rangeStart = item;

				layoutValid = false;

				if(focus)
				{
					// skip over separators
					focusItem = (item.kind == 0) ? item.next : item;
					focusState = 0;
				}
			}

			break;
		}

		item = item.next;

	} // while(item != null)

	return result;
}

/** Callback that fires after the focus has moved **/
protected void onLayoutReady() {
}

/**
 * Triggered when the focused item is selected
 **/
protected void onItemFocused(ListItem focused) {
}

/**
 * Key event handler; routes keys to the input field while editing is active
 **/
protected void handleKey(int type, int key)
{
	if(!layoutValid || rangeStart == null)
		recomputeLayout();

	// While the key handler is active, every key is consumed here and never reaches the base
	// handler.
	if(keyHandler.active)
	{
		// the field shows each tap of the letter being composed
		repaint();

		// The upper byte carries the key mode and the low 16 bits the code. Example: 0x20041 gives
		// mode 0x20000 and code 0x41.
		final int mod = key & 0xff0000;
		final int code = key & 0xffff;

		if(type == 1)
		{
			if(mod == 0x500000)
			{
				if(keyHandler.isFull(1)) {
					repeater.startRepeat(mod, 700, 200);
					return;
				}
			}
			else
			{
				int inputMode = mod;
				int inputKey = code;
				boolean accepted = false;

				// Once count reaches 254, the key becomes key 0 in mode 0, so only release(0) runs
				// and nothing is accepted.
				if(keyHandler.count >= 254)
				{
					inputKey = 0;
					inputMode = 0;
				}

				if(inputMode == 0)
				{
					keyHandler.release(inputKey);
					if(inputKey != 0 && !(accepted = keyHandler.accept(inputKey, false)))
						keyHandler.release(0);
				}
				else
				{
					int mapped = 0;
					// Only modes 0x10000 to 0x40000 map through KeyModes.current(). Any other mode
					// feeds nothing.
					if(inputMode != 0x10000 && inputMode != 0x20000)
					{
						if(inputMode == 0x30000 || inputMode == 0x40000)
							mapped = KeyModes.current();
					}
					else
						mapped = KeyModes.current();

					if(mapped != 0)
						keyHandler.acceptWith(mapped, inputKey, false);
				}

				if(accepted)
				{
					repeater.startRepeat(code, 700, 700);
					return;
				}

				// use error feedback if a mode key was pressed
				if(mod != 0)
				{
					repeater.restart(0, 0);
					return;
				}
			}
		}
		else
		{
			boolean playTone = true;

			// a held mode key is released instead of playing a tone
			if((keyHandler.modifiers & 0x20000000) != 0) {
				keyHandler.release(0);
				playTone = false;
			}

			if(playTone)
			{
				repeater.restart(code, 700);
				return;
			}

			repeater.cancel();
		}

		return;

	} //  if(keyHandler.active)

	super.handleKey(type, key);
}

/**
 * Invoked to handle the up key
 **/
protected final void handleUpKey(int type)
{
	int mode = keyHandler.consume(0x10000);

	// hijacked by keymap
	if(mode != 0)
	{
		keyHandler.release(0);
		repeater.stop();
		return;
	}
	else if(type == 1)
	{
		boolean moved = moveFocus(false);
		if(focusState == 0 && moved)
			repeater.startRepeat(0x10000, 500, 200);
	}
	else
	{
		repeater.stop();
		if(focusState == 0)
			showCursorAt(focusItem);
	}
}

/**
 * Invoked to handle the down key
 **/
protected final void handleDownKey(int type)
{
	int mode = keyHandler.consume(0x30000);

	// hijacked by keymap
	if(mode != 0)
	{
		keyHandler.release(0);
		repeater.stop();
		return;
	}
	else if(type == 1)
	{
		boolean moved = moveFocus(true);
		if(focusState == 0 && moved)
			repeater.startRepeat(0x30000, 500, 200);
	}
	else
	{
		repeater.stop();
		if(focusState == 0)
			showCursorAt(focusItem);
	}
}

/**
 * Moves focus in either direction, scrolling the range when needed. Returns true if the view changed
 **/
private final boolean moveFocus(boolean shift)
{
	ListItem item;
	ListItem temp;
	ListItem anchor;
	short index, lastIndex;
	int shiftValue;
	boolean handled = false;

	if(!layoutValid || rangeStart == null)
	{
		// recalculation resets view to first element
		recomputeLayout();
		handled = true;
	}
	else if(focusState == 0)
	{
		// hide cursor, but do not drop input field
		hideCursor(false);

		// drop focus if it points to an unlinked item
		if(focusItem != null && !focusItem.linked)
			focusItem = null;

		boolean changed = false;
		item = (rangeStart == null) ? null : focusItem;

		if(item != null && item.linked && layoutValid)
		{
			index = rangeStart.index;
			lastIndex = rangeEnd.index;

			if(shift)
			{
				anchor = rangeStart;
				shiftValue = 0;

				// When the range end lies inside the viewport, the shift starts from the focused
				// item's distance to the viewport bottom, which is usually negative.
				if(rangeEnd != null && rangeEnd.bottom < viewport.height)
					shiftValue = item.bottom - viewport.height + 1;

				for(temp = item.next; temp != null; temp = temp.next)
				{
					if(temp.kind == 0 || (temp.flags & 1) != 0)
						continue;

					// A target below the range adds its own height to the shift, one pixel less
					// for kind 2 or for a gap above 2. The shift is never less than 1.
					if(temp.index > rangeEnd.index)
					{
						// target lies below the range; scroll by its height
						shiftValue += temp.measure(true);

						if(temp.kind == 2)
							shiftValue--;

						if(temp.gap > 2)
							shiftValue--;

						if(shiftValue <= 0)
							shiftValue = 1;
					}
					else if(temp.bottom > viewport.height)
					{
						// target is only partly visible
						anchor = null;
						shiftValue = temp.bottom - viewport.height + 1;
					}

					int offset = shiftValue;

					// advance the range start until the required room is free
					while(shiftValue > 0 && rangeStart.next != null)
					{
						int room = rangeStart.bottom - offset - 1;

						if(!compact && anchor != rangeStart && room >= 5)
						{
							if(room < 22)
							{
								rangeStart = rangeStart.next;
								shiftValue = -room;
								continue;
							}

							shiftValue = 0;
							continue;
						}

						rangeStart = rangeStart.next;
						shiftValue = -room;
					}

					break;
				}
			}
			else
			{
				for(temp = item.prev; temp != null; temp = temp.prev)
				{
					if(temp.kind == 0 || (temp.flags & 1) != 0)
						continue;

					// move range start back to the previous item
					if(temp.index < rangeStart.index)
						rangeStart = temp;

					break;
				}
			}

			changed = temp != null && temp != focusItem;

			// select item, even if outside view
			if(temp != null)
				focusItem = temp;

			// refresh selection indices if view altered
			if(index != rangeStart.index || lastIndex != rangeEnd.index)
				layoutValid = false;

			if(layoutValid)
				adjustScroll();
			else
				recomputeLayout();
		}
		else
			layoutValid = false;

		handled = changed;
	}

	if(shown > 0 && handled)
	{
		hideCursor(false);

		onLayoutReady();

		display.flush();
	}

	return handled;
}

/**
 * Invoked to handle the right key
 **/
protected void handleRightKey(int type)
{
	int offset = keyHandler.consume(0x40000);

	// hijacked by keymap
	if(offset != 0)
	{
		boolean handled = false;

		if(!keyHandler.release(0) && type == 1 && keyHandler.count > 0)
		{
			if(keyHandler.keyMap.reversed)
				handled = keyHandler.step();
			else
				handled = keyHandler.next();
		}

		if(handled)
		{
			repeater.startRepeat(offset, 700, 200);
		} else {
			repeater.stop();
		}

		return;
	}

	super.handleRightKey(type);
}

/**
 * Invoked to handle the left key
 **/
protected void handleLeftKey(int type)
{
	int offset = keyHandler.consume(0x20000);

	// hijacked by keymap
	if(offset != 0)
	{
		boolean handled = false;

		if(!keyHandler.release(0) && type == 1 && keyHandler.count > 0)
		{
			if(keyHandler.keyMap.reversed)
				handled = keyHandler.next();
			else
				handled = keyHandler.step();
		}

		if(handled)
			repeater.startRepeat(offset, 700, 200);
		else
			repeater.stop();

		return;

	} // if(offset != 0)

	super.handleLeftKey(type);
}

/**
 * Positions view so that target item docks to viewport top edge
 **/
private final void setRangeStart(ListItem item, boolean resetCache)
{
	if(layoutValid && rangeStart != null)
	{
		// With a valid layout, a null item means the item after the current range end. With an
		// invalid layout, the argument is replaced by firstItem.
		if(item == null)
			item = rangeEnd.next;
	}
	else
		item = firstItem;

	// use the first enabled item from here on
	for(ListItem temp = item; temp != null; temp = temp.next)
	{
		if((temp.flags & 1) == 0)
		{
			item = temp;
			break;
		}
	}

	if(item != null)
	{
		rangeStart = item;
		layoutValid = false;
	}

} // setRangeStart()

/**
 * Moves the range start back so that the target item docks to viewport bottom edge
 **/
private final void setRangeEnd(ListItem item, boolean resetCache)
{
	if(layoutValid && rangeStart != null)
	{
		if(item == null) {
			item = rangeStart.prev;
		}
	}
	else
	{
		// default to the last item
		for(item = firstItem; item != null && item.next != null; item = item.next) {}
	}

	// use the last enabled item up to here
	for(ListItem temp = item; temp != null; temp = temp.prev)
	{
		if((temp.flags & 1) == 0)
		{
			item = temp;
			break;
		}
	}

	if(item == null)
		return;

	rangeStart = item;

	int limit = (maxShown <= 0) ? Integer.MAX_VALUE : maxShown;
	int visibleOffset = viewport.height;

	for(ListItem temp = rangeStart; temp != null; temp = temp.prev)
	{
		// ignore disabled elements
		if((temp.flags & 1) != 0)
			continue;

		// The walk goes back from the target, subtracting each enabled item's height and spacing,
		// and adds back 1 pixel, or 2 when spacing is above 2. Example: in a 100-pixel viewport,
		// items of 40 with spacing 2 give 100 to 59 for the target and 59 to 18 for the item
		// before it. The next one no longer fits, so the range starts at the item before the
		// target.
		int lastOffset = visibleOffset - temp.measure(true);

		if(lastOffset <= 0 || limit <= 0)
			break;

		limit--;

		visibleOffset = lastOffset - temp.spacing;

		rangeStart = temp;

		visibleOffset++;
		if(temp.spacing > 2)
			visibleOffset++;

	} // for(; temp != null; temp = temp.prev)

	layoutValid = false;

} // setRangeEnd()

/**
 * Validates range start and end, positions visible items and fixes the focus
 **/
private final void recomputeLayout()
{
	byte spacing = 0;
	int reserve = 0;
	int visibleLimit, viewportEnd, visibleCount;
	ListItem temp;

	// This is set before the empty checks, so an empty list also counts as laid out. The early
	// return marks only viewport.invalid.
	layoutValid = true;

	if(firstItem == null)
	{
		focusItem = null;
		rangeEnd = null;
		rangeStart = null;
	}
	else if(rangeStart == null)
		rangeStart = firstItem;
	else if(!rangeStart.linked)
		rangeStart = firstItem;

	// skip disabled items at the range start
	while(rangeStart != null && (rangeStart.flags & 1) != 0)
		rangeStart = rangeStart.next;

	if(rangeStart == null)
	{
		// invalidate viewport
		viewport.invalid = true;
		return;
	}

	visibleLimit = (maxShown <= 0) ? Integer.MAX_VALUE : maxShown;
	viewportEnd = 0;
	visibleCount = 0;
	temp = rangeStart;

	// Items are stacked from the range start: top = previous end + previous spacing + own gap, and
	// bottom = top + size. Example: a first item with gap 2, size 20 and spacing 4 gets top 2,
	// bottom 22, end 22; a next item with gap 1 and size 10 starts at 26, so top 27, bottom 37.
	// Disabled items get bottom 0 and take no space.
	do
	{
		if((temp.flags & 1) != 0)
		{
			temp.bottom = 0;
		}
		else
		{
			// position item vertically using previous spacing
			int start = viewportEnd + spacing;
			byte gap = temp.gap;
			temp.top = (short)(start + gap);
			temp.bottom = (short)(temp.top + temp.size);
			rangeEnd = temp;

			viewportEnd = start + (temp.size + gap);
			spacing = temp.spacing;
			visibleCount++;
			visibleLimit--;

			// lower bounds reached, break out loop
			int offsetAfterLast = viewportEnd - viewport.height;
			// Overflow is only acted on once more than one item is placed, so a single item taller
			// than the viewport still stays in the range.
			if(offsetAfterLast > 0 && visibleCount > 1)
			{
				if(compact)
				{
					// In compact mode the overflowing last item is dropped when its overhang is at
					// least the reserve built up so far; otherwise it is kept and half its spacing
					// is added to the end.
					if(offsetAfterLast >= reserve)
					{
						rangeEnd = rangeEnd.prev;
						viewportEnd = rangeEnd.bottom;
						visibleCount--;
						break;
					}

					viewportEnd += rangeEnd.spacing >> 1;
					break;
				}

				// drop the last item if only a small part of it would be visible
				int spaceLeft = viewport.height - rangeEnd.prev.bottom;
				// Outside compact mode, the last item is dropped when less than 22 pixels remain
				// below the previous item, unless it holds the focus.
				if(spaceLeft < 22 && (focusItem == null || focusItem.index != rangeEnd.index))
				{
					rangeEnd = rangeEnd.prev;
					viewportEnd = rangeEnd.bottom;
					visibleCount--;
					break;
				}

				viewportEnd = viewport.height + reserve;
				break;
			}

			// item docked to the viewport bottom ends the layout
			if((temp.flags & 8) != 0)
			{
				// An item with flag 8 ends the layout and sits near the viewport bottom, leaving
				// half its spacing below it (3 if spacing is 6 or less). Example: spacing 10 gives
				// bottom = viewport.height - 5. It moves only when more than that space is free.
				int sizeClass = (temp.spacing > 6) ? temp.spacing >> 1 : 3;

				if(sizeClass < -offsetAfterLast)
				{
					temp.bottom = (short)(viewport.height - sizeClass);
					temp.top = (short)(temp.bottom - temp.measure(false));
				}

				viewportEnd = viewport.height;
				break;
			}

			// The reserve grows by 1 per non-separator item, or by 2 when its spacing is above 2.
			// It sets how much overhang compact mode tolerates.
			if(temp.kind != 0)
				reserve += (temp.spacing > 2) ? 2 : 1;
		}

	} while((temp = temp.next) != null && visibleLimit > 0);

	int toDock = viewport.height - viewportEnd;

	if(toDock > 0)
	{
		// visibleCount counts only enabled laid-out items, while itemCount counts all of them.
		// Leftover space is shared out only when every item fits. Mode 1 uses a quarter of it and
		// mode 2 half. Example: 40 free pixels give 10 in mode 1 and 20 in mode 2.
		if(visibleCount < itemCount)
			toDock = 0;
		else
		{
			switch(layoutMode)
			{
				case 0:
					toDock = 0;
					break;

				case 1:
					toDock = toDock >> 2;
					break;

				case 2:
					toDock = toDock >> 1;
					break;

				default:
					break;

			} // switch(layoutMode)
		}
	}

	if(compact && toDock > 0)
	{
		// distribute leftover space as gaps between items
		int pad = 0;
		int gapSize;

		// With several items, each later item moves down one more gap than the one before.
		// Example: 30 pixels over 4 items gives gapSize 10 and shifts of 0, 10, 20 and 30. A
		// single item moves down by half the leftover.
		if(visibleCount > 1)
			gapSize = toDock / (visibleCount - 1);
		else
			pad = gapSize = toDock >> 1;

		for(temp = rangeStart; temp != null && temp.index <= rangeEnd.index; temp = temp.next)
		{
			if((temp.flags & 1) != 0)
				continue;

			temp.top += pad;
			temp.bottom += pad;

			pad += gapSize;
		}

	} // if(compact && toDock > 0)
	else if(toDock != 0 && toDock <= visibleCount << 2)
	{
		// spread small leftover space one pixel per item
		int step = toDock > 0 ? 1 : 0;
		int adjust = toDock * step;

		do
		{
			int pad = 0;

			for(temp = rangeStart; temp != null && temp.index <= rangeEnd.index; temp = temp.next)
			{
				if((temp.flags & 1) != 0)
					continue;

				temp.top += pad;

				if(adjust > 0 && temp.kind != 0)
					pad += step;

				temp.bottom += pad;

				adjust--;
			}

		} while(adjust > 0);

	} // else if(toDock != 0)


	// drop focus if it is not selectable or outside the range
	if(focusItem != null)
	{
		if(focusItem.kind != 0 && (focusItem.flags & 1) == 0)
		{
			if(focusItem.index < rangeStart.index)
				focusItem = null;
			else if(focusItem.index > rangeEnd.index)
				focusItem = null;
		}
		else
			focusItem = null;
	}

	// revert to range start if focus is lost
	if(focusItem == null)
	{
		// The field being edited is left as hideCursor leaves it: its text kept, its popup shut.
		hideCursor(false);

		// Focus falls back to the range start, or to the item after it when that is a separator
		// (kind 0). This can leave focus null, and showCursorAt then does nothing.
		focusItem = rangeStart;

		// skip a leading separator
		if(focusItem.kind == 0)
			focusItem = focusItem.next;
	}

	viewport.invalid = false;

	// align viewport to focused item
	adjustScroll();

	showCursorAt(focusItem);
}

/**
 * Shifts the visible items so that the focused item is fully inside the viewport
 **/
private final void adjustScroll()
{
	// Compact lists never scroll. Otherwise the items shift only when the focused first item
	// starts above 0 or the focused last item ends below the viewport. Example: bottom 130 in a
	// 120-pixel viewport moves every enabled visible item up by 10.
	if(focusItem == null || compact)
		return;

	int extraSpace = 0;

	if(focusItem.index == rangeStart.index) {
		if(focusItem.top < 0)
			extraSpace = focusItem.top;
	} else if(focusItem.index == rangeEnd.index && focusItem.bottom > viewport.height) {
		extraSpace = focusItem.bottom - viewport.height;
	}

	if(extraSpace != 0)
	{
		for(ListItem t = rangeStart; t != null && t.index <= rangeEnd.index; t = t.next)
		{
			if((t.flags & 1) != 0)
				continue;

			t.top -= extraSpace;
			t.bottom -= extraSpace;
		}
	}

} // ScrollableItemList.adjustScroll()

//***********************************************
// Overridden implementation of CanvasBase methods
//***********************************************

/**
 * Handle the command event
 **/
public final void handleCommand(int command)
{
	if(command != 2)
		return;

	if(!layoutValid || rangeStart == null) {
		recomputeLayout();
	}

	// Commands act only once focusState is 0.
	if(focusState != 0) {
		return;
	}

	if(rangeStart == null) {
		onEmptySelect();
		return;
	}

	// Items with flag 0x40 do not trigger onItemFocused.
	if(focusItem != null && (focusItem.flags & 0x40) == 0)
		onItemFocused(focusItem);
}

/**
 * Handles a key code; returns 1 if handled by the keymap, 0 if focus can move, -1 otherwise
 **/
public final int dispatchKey(int type)
{
	int result = -1;

	int mode = keyHandler.consume(type);

	// hijacked by keymap
	if(mode != 0)
	{
		boolean handled = false;

		switch(type)
		{
			// Left and right keys taken by the keymap report -1, since nothing marks them handled.
			case 0x10000:
			case 0x30000:
				break;

			case 0x20000:
				if(keyHandler.keyMap.reversed)
					handled = keyHandler.next();
				else
					handled = keyHandler.step();
				break;

			case 0x40000:
				if(keyHandler.keyMap.reversed)
					handled = keyHandler.step();
				else
					handled = keyHandler.next();
				break;

			case 0x500000:
				handled = keyHandler.isFull(1);
				break;

			default:
				if(!(handled = keyHandler.accept(type, true)))
					keyHandler.release(0);
				break;

		} // switch (type)

		result = handled ? 1 : -1;
		if(handled)
			repaint();
	}
	else if(type == 0x10000)
	{
		moveFocus(false);
		if(canMove(false))
			result = 0;
	}
	else if(type == 0x30000)
	{
		moveFocus(true);
		if(canMove(true))
			result = 0;
	}

	return result;
}

/**
 * Handles key release event.
 **/
public final void onKeyReleased(int type)
{
	if(keyHandler.active)
	{
		keyHandler.release(0);
		repaint();
	}
}

//**********************************************
// Focus scroll management methods
//**********************************************

/**
 * Tests if focus can move in the given direction
 **/
private boolean canMove(boolean forward)
{
	boolean willMoveFocus = false;

	if(rangeStart != null && rangeEnd != null && focusItem != null)
	{
		if(forward)
			willMoveFocus = (focusItem.index < rangeEnd.index) ? true : hasMoreItems(forward);
		else
			willMoveFocus = (focusItem.index > rangeStart.index) ? true : hasMoreItems(forward);
	}

	return willMoveFocus;
}

/**
 * Tests if range has more elements in scrolling direction
 **/
private boolean hasMoreItems(boolean forward)
{
	if(!layoutValid || rangeStart == null)
		return false;

	boolean loop = false;
	ListItem item;

	if(!forward)
	{
		// find something selectable before the range
		for(item = rangeStart.prev; item != null; item = item.prev)
		{
			if((item.flags & 1) == 0)
			{
				loop = true;
				break;
			}
		}
	}
	else if(rangeEnd.bottom <= viewport.height)
	{
		// find something selectable after the range
		for(item = rangeEnd.next; item != null; item = item.next)
		{
			if((item.flags & 1) == 0)
			{
				loop = true;
				break;
			}
		}
	}
	else
		// last item extends beyond the viewport
		loop = true;

	return loop;
}

/**
 * Paints view and all visible ListItem objects
 **/
protected void paint(Graphics g)
{
	short focusOffset;

	final int clipTop = scrollTop;
	final int clipEnd = clipTop + height - 1;

	if(!layoutValid)
	{
		recomputeLayout();
	}

	// draw background
	super.drawBackground(g);

	// paint highlight pattern
	if(!compact)
	{
		int from = clipTop;
		int to = clipEnd;

		if(clipTop < top)
			from = top;

		if(clipEnd > bottom)
			to = bottom;

		int x = viewport.x;
		int w = viewport.width;
		int h = to - from;

		if(h > 0 && Config.enabled)
		{
			super.drawHighlight(g, 0, x, from, w, h);
		}
	}

	g.setColor(color);

	// paint arrows
	int arrowX = viewport.x + (viewport.width >> 1);

	if(hasMoreItems(true))
		LayoutUtil.drawArrow(g, arrowX, viewport.bottom + 2, 13, 2);

	if(hasMoreItems(false))
		LayoutUtil.drawArrow(g, arrowX, viewport.y - 2, 13, 1);

	int originX = viewport.x;
	// The clip edges are turned into viewport-relative coordinates, bounded by the viewport.
	int startY = clipTop - viewport.y;
	if(startY < 0)
		startY = 0;

	int visibleEnd = clipEnd;
	if(clipEnd > viewport.y + viewport.height)
		visibleEnd = viewport.y + viewport.height;

	int endY = visibleEnd - viewport.y;
	int originY = viewport.y;

	// move the origin of the drawing canvas, this affects all primitives below
	g.translate(originX, originY);

	focusOffset = (focusItem == null) ? -1 : focusItem.index;

	ListItem last = rangeEnd;
	for(ListItem item = rangeStart; item != null && item.index <= last.index; item = item.next)
	{
		// An item's paint area includes its gap above and one pixel below its bottom.
		int itemTop = item.top - item.gap;
		int itemBottom = item.bottom + 1;

		// paint only enabled items overlapping the clip box
		if((item.flags & 1) == 0 && itemBottom > startY && itemTop < endY)
		{
			if(itemTop < startY)
				itemTop = startY;

			if(itemBottom > endY)
				itemBottom = endY;

			g.setClip(0, itemTop, viewport.width + 1, itemBottom - itemTop);

			short tempStartY = item.top;
			// Each item paints with its own top at y 0.
			g.translate(0, tempStartY);
			item.paint(g, item.bottom - item.top, focusOffset == item.index);
			g.translate(0, -tempStartY);
		}
	}

	// draw text for empty list
	if(rangeStart == null && tooltip != null && tooltip.hasText())
	{
		final Font font = Config.font;

		// The empty-list text is drawn centred, one font line per row, starting one line below the
		// viewport top.
		int lineY = font.height;
		int centerX = viewport.width >> 1;

		g.setColor(color);
		for(; tooltip.paintLine(g, font, centerX, lineY, Graphics.HCENTER | Graphics.TOP) >= 0; lineY += font.height) {}
	}

	// restore origin
	g.translate(-originX, -originY);

	// paint overlay
	this.drawOverlay(g);
}

//*********************************************
// Input field management methods
//*********************************************

/**
 * Stores input field contents, closes any popup and releases the keymap
 **/
private final void hideCursor(boolean popped)
{
	if(shown >= 0 && currentEntry != null)
	{
		// Text still being edited is stored before the popup and keymap are shut down.
		if(keyHandler.editing)
			currentEntry.setText(keyHandler.readText(false));

		// close the popup attached to the key handler
		if(keyHandler.popup != null)
		{
			keyHandler.active = false;
			SchedulerThread.cancel(keyHandler.timer);
			keyHandler.popup.visible = false;
			keyHandler.popup.owner = null;
			keyHandler.popup = null;
		}

		keyHandler.setEditing(false);

		// disable map and lock it
		keyHandler.keyMap.setEnabled(false);
		keyHandler.keyMap.locked = true;
	}

	currentEntry = null;
}


/**
 * Attaches the key handler to an input field item
 **/
private final boolean showCursorAt(ListItem item)
{
	if(shown < 0 || item == null || item.kind != 3) {
		return false;
	}

	boolean focusChanged = false;

	if(item != currentEntry)
	{
		hideCursor(true);

		currentEntry = (InputField)item;

		int x = viewport.x;
		int y = currentEntry.top;

		// The key handler gets screen coordinates, so the item top is offset by the viewport y.
		if(currentEntry != null)
			y += viewport.y;

		keyHandler.attach(currentEntry, x, y);
		focusChanged = true;
	}
	else
	{
		keyHandler.setEditing(true);
	}

	return focusChanged;
}

/**
 * Returns true if the list has items and the base view is ready
 **/
final boolean isEmpty()
{
	return itemCount != 0 && ready;
}

/**
 * Returns the item at the given position of the list, or null
 **/
public final ListItem findItemByIndex(int index)
{
	ListItem item = firstItem;
	while(item != null && item.index != index)
		item = item.next;
	return item;
}

/**
 * Gets size of list
 **/
public final int getItemCount() {
	return itemCount;
}

static
{
	new Menu(null, 0);
}

} // class ScrollableItemList
