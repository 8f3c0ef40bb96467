package unnamed;

/**
 * The SMS inbox (screen 702): places received by SMS.
 */
public final class InboxScreen extends BaseScreen {
    static int unread;

    InboxScreen(Midlet controller) {
        super(702, controller);
    }

    public static boolean hasUnread() {
        return unread > 0;
    }
}
