/*
 * Preferences list for a ReconnectState host. init builds icon rows in a five-slot array, each
 * row's id equal to its slot, and the upgrade row appears only under the flag and config checks.
 * onItemFocused dispatches on that id to screens, dialogs or a location request on the host.
 */
package unnamed;

public final class PreferencesMenu extends ScrollableItemList {
    private ReconnectState host;
    private Row[] menuItems;

    public PreferencesMenu(int id, BaseScreen screen) {
        super(id, StringTable.get(194), 2);
        this.host = (ReconnectState) screen;
        this.addCommandId(12);
    }

    public final void init() {
        super.init();
        super.layoutViewport();
        // Five slots; slot 3 is never filled here, and each row's id is its slot number.
        this.menuItems = new Row[5];
        (this.menuItems[0] = new Row(this, 0)).setMargins(1, 4, 0, 0);
        this.menuItems[0].setIcon(ImageLoader.load("/i/general/preferences_settings.png"), 514, 0);
        this.appendItem(this.menuItems[0]);
        // Shown only with the upgrade flag when key 26 is absent or equals "true" ignoring case,
        // so "TRUE" shows the row and "false" hides it.
        if (Flags.hasUpgrade && (!Config.has((short) 26) || Config.has((short) 26) && Config.getString((short) 26).equalsIgnoreCase("true"))) {
            (this.menuItems[1] = new Row(this, 1)).setMargins(1, 4, 0, 0);
            // Key 2 selects label 551 over 386.
            if (Config.has((short) 2)) {
                this.menuItems[1].setIcon(ImageLoader.load("/i/general/preferences_upgradesubscription.png"), 551, 0);
            } else {
                this.menuItems[1].setIcon(ImageLoader.load("/i/general/preferences_upgradesubscription.png"), 386, 0);
            }

            this.appendItem(this.menuItems[1]);
        }

        (this.menuItems[2] = new Row(this, 2)).setMargins(1, 4, 0, 0);
        this.menuItems[2].setIcon(ImageLoader.load("/i/general/preferences_help.png"), 593, 0);
        this.appendItem(this.menuItems[2]);
        (this.menuItems[4] = new Row(this, 4)).setMargins(1, 4, 0, 0);
        this.menuItems[4].setIcon(ImageLoader.load("/i/general/preferences_about.png"), 367, 0);
        this.appendItem(this.menuItems[4]);
        this.addCommandId(6);
    }

    protected final void onItemFocused(ListItem item) {
        ReconnectState screen;
        switch (item.id) {
            case 0:
                ((GameDisplay) (screen = this.host).controller).showScreen(5);
                return;
            case 1:
                // Checked in order: a key 13 message wins, then the demo flag or key 2 shows
                // status, and only otherwise the list editor on screen 212 opens.
                if (Config.has((short) 13)) {
                    ((GameDisplay) this.display).dialogs.showMessage(Config.getString((short) 13), StringTable.get(4));
                    return;
                }

                if (Flags.hasDemo || Config.has((short) 2)) {
                    this.host.showStatus();
                    return;
                }

                ((ListEditor) ((GameDisplay) this.host.controller).getScreen(212)).open();
                return;
            case 2:
                this.display.navigate(100, 0);
                return;
            // retryFlag is set before the call, so the request always receives true.
            case 3:
                (screen = this.host).retryFlag = true;
                ((GameDisplay) screen.controller).showProgress(screen, StringTable.get(150));
                ((GameDisplay) screen.controller).requestLocation(screen, true, 50, screen.retryFlag);
                return;
            case 4:
                ((GameDisplay) (screen = this.host).controller).showScreen(1);
            default:
                return;
        }
    }

    /**
     * A refresh rebuilds the list.
     */
    protected final void refresh() {
        this.rebuild();
    }

}
