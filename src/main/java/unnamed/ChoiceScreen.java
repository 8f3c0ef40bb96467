package unnamed;

/**
 * The choice of language (screen 215): one row per language this build offers.
 */
public final class ChoiceScreen extends BaseScreen {
    // the settings screen opened it, and gets the focus back after the choice
    public boolean openedFromSettings;

    ChoiceScreen(Midlet controller) {
        super(215, controller);
    }

    /** Uses the language of the code, keeps the choice and shows the screens in it. */
    final void choose(String code) {
        if (StringTable.load(code)) {
            Flags.language = code;
            Protocol.save(400);
            ((GameDisplay) this.controller).languageChanged();
        }
        if (this.openedFromSettings) {
            this.openedFromSettings = false;
            this.controller.back();
        }
    }
}
