/*
 * List screen that mirrors results held by the owning ServerSession. processPendingFlags reads the
 * session's pendingFlags bits to clear the list, add the pending record at the end or after the
 * first row, or drop the first row. updateSelection highlights the row matching the session's
 * current distance. resultItems keeps items in creation order, which can differ from on-screen
 * order, and selectedIndex remembers the focused row id so refreshes can restore it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResultsListScreen extends ScrollableItemList
{
  private Vector resultItems;
  
  private ServerSession app;
  
  private int selectedIndex;

  public ResultsListScreen(int id, BaseScreen owner)
  {
    super(id, StringTable.get(169), 1);
    app = ((ServerSession)owner);
  }
  
  public void init()
  {
    super.init();
    
    super.layoutViewport();
    
    resultItems = new Vector(10);
    
    selectedIndex = -1;
    
    setHeader(StringTable.get(169), -1);
    addCommandId(6);
  }

  protected void refresh()
  {
    app.refresh();
    if (selectedIndex >= 0) {
      setRangeById(selectedIndex, true);
    }
  }
  
  public void updateSelection()
  {
    int position = app.state.token.distance;
    if (position <= 0) {
      return;
    }
    
    // Starts at index 1, so the first stored item is never highlighted; the first item with
    // distance - 15 <= position is highlighted and the loop stops. With position 100 and distances
    // 200, 110, 50, the 200 row fails (100 < 185) and the 110 row matches (100 >= 95); rows after
    // the match keep their old highlight.
    for (int i = 1; i < resultItems.size(); ++i) {
      ResultItem item = (ResultItem)resultItems.elementAt(i);
      
      item.setHighlighted(false);
      
      if (position >= item.distance - 15) {
        item.setHighlighted(true);
        
        if (selectedIndex != ((ListItem)item).id) {
          setRangeById(((ListItem)item).id, true);
          selectedIndex = ((ListItem)item).id;
        }
        break;
      }
    }
    refreshAll();
  }

  
  public void processPendingFlags()
  {
    // Bit 0x1 clears everything and resets pendingFlags, ignoring any other bits set with it; only
    // this path clears pendingFlags here.
    if ((app.pendingFlags & 0x1) != 0) {
      if (resultItems != null)
        resultItems.removeAllElements();
      clearItems();
      
      selectedIndex = -1;
      
      app.pendingFlags = 0;
      return;
    }
    // Bits 0x2 and 0x4 are tested independently, so with both set the pending record is added
    // twice, once at the end and once after the first row.
    if ((app.pendingFlags & 0x2) != 0) {
      canMove(true);
      clearFocus(false);
    }
    
    if ((app.pendingFlags & 0x4) != 0) {
      canMove(false);
      clearFocus(false);
    }
    
    if ((app.pendingFlags & 0x8) != 0) {
      removeItem((ResultItem)resultItems.firstElement());
      app.headerRemoved = true;
    }
    
    if (selectedIndex >= 0) {
      setRangeById(selectedIndex, true);
    }
    refreshAll();
  }
  
  /**
   * Builds a ResultItem from the session's pendingRecord, taking the icon from the controller's
   * resources when useStore is set and from the image cache otherwise. The item always goes to the
   * end of resultItems, but on screen it is appended or inserted after the first stored item; with
   * no pending record nothing changes.
   */
  private void canMove(boolean append)
  {
    int maxWidth = getViewWidth(false);
    ResultRecord record;
    if ((record = app.pendingRecord) != null) {
      Image image;
      if (record.useStore) {
        image = ((BaseScreen) app).controller.getResources().getIcon(record.imageId, true);
      } else {
        image = AppMidlet.loadImage(record.imageId, app.imageCache, true);
      }
      
      char[] label = LayoutUtil.wrap(LayoutUtil.formatDistance(record.text));
      
      ResultItem item = new ResultItem(
    		  maxWidth, image, new String(label), record.distance, record.direction, 
    		  record.data);
      resultItems.addElement(item);
      
      if (append) {
        app.itemAppended = true;
        item.setHighlighted(false);
        appendItem(item);
      }
      else {
        insertItemAfter((ResultItem)resultItems.firstElement(), item);
      }
    }
  }

  protected void handleLeftKey(int pointerId) {
    // Only pointer id 2 acts, and only while the session has a retry task.
    switch (pointerId) {
    case 2: 
      if (app.retryTask != null) {
        app.retryTask.openMenu(getFocusId());
      }
      break;
      
    }
  }
  
  protected void handleRightKey(int pointerId) {
    switch (pointerId) {
    case 2: 
      if (app.retryTask != null) {
        app.retryTask.selectItem(getFocusId());
      }
      break;
      
    }
  }

  
  protected void onEnter(int key)
  {
    app.retryTask.setPosition(app.state.buffer);
  }
}
