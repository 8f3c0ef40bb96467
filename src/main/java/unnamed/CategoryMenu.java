/*
 * Lists the children of the owner screen's current category node as icon rows. The list is rebuilt
 * only when that node changes. Focusing a row passes its index to the owner, then refreshes for
 * the new level.
 */
package unnamed;

/**
 * The categories of points of interest under the one chosen (view 611): picking one goes a level
 * down, or searches a leaf.
 */
public final class CategoryMenu extends ScrollableItemList {
    private final PoiListScreen owner;
    /**
     * The node whose children are listed now. Refresh compares it with the owner's category to
     * skip rebuilding.
     */
    private PoiNode shown;

    public CategoryMenu(int id, BaseScreen owner) {
        super(id, StringTable.get(494), 1);
        this.owner = (PoiListScreen) owner;
    }

    protected final void init() {
        super.layoutViewport();
        addCommandId(12);
        addCommandId(6);
    }

    protected final void refresh() {
        PoiNode level = this.owner.category;
        // The same node, no node, or a node without children keeps the current rows.
        if (level == this.shown || level == null || level.children == null) {
            return;
        }
        this.shown = level;
        clearItems();
        ResourceCache icons = ((GameDisplay) this.display).getResources();
        for (int i = 0; i < level.children.length; i++) {
            // A row's id is the child's index, which onItemFocused passes to selectCategory.
            appendItem(new ListItem(this, i, icons.getIcon(level.children[i].id, false), level.children[i].label, 3));
        }
        refreshAll();
        refreshFocus();
    }

    protected final void onItemFocused(ListItem item) {
        this.owner.selectCategory(item.id);
        refresh();
    }
}
