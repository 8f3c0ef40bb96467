/*
 * Lists one row for each code in Flags.languages, labelled with that language's name, focuses the
 * row of the language in use, and hands each focused code to the owning ChoiceScreen.
 */
package unnamed;

/**
 * The view of the language choice: each language by its own name, the current one focused.
 */
public final class LanguageMenu extends ScrollableItemList {
    private final ChoiceScreen owner;

    public LanguageMenu(int id, BaseScreen owner) {
        super(id, StringTable.get(200), 1);
        // The owner must be a ChoiceScreen, or this cast throws.
        this.owner = (ChoiceScreen) owner;
    }

    protected final void init() {
        super.layoutViewport();
        for (int i = 0; i < Flags.languages.length; i++) {
            // Each row's id is its index in Flags.languages, which refreshFocus and onItemFocused
            // use to match rows to codes.
            Row row = new Row(this, i);
            row.setText(StringTable.get(LayoutUtil.LANGUAGE_NAMES + i));
            appendItem(row);
        }
        addCommandId(12);
        addCommandId(6);
    }

    protected final void refreshFocus() {
        super.refreshFocus();
        for (int i = 0; i < Flags.languages.length; i++) {
            // When no code matches, this loop selects no row.
            if (Flags.languages[i].equals(StringTable.getLanguage())) {
                selectItemById(i, false);
            }
        }
    }

    protected final void onItemFocused(ListItem item) {
        this.owner.choose(Flags.languages[item.id]);
    }
}
