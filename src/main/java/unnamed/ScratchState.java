package unnamed;

/**
 * The names found for one manoeuvre while its instruction is written.
 */
final class ScratchState {
    CursorState first;
    CursorState second;
    CursorState primary;
    CursorState secondary;
    CursorState special;
    String text;
    byte group;
    int code;
    int kind;
    boolean flag;

    final void reset() {
        first = null;
        second = null;
        primary = null;
        secondary = null;
        special = null;
        text = null;
        group = 0;
        code = 0;
        kind = 0;
        flag = false;
    }
}
