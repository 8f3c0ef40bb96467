package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one lcdui Canvas the Display shows. It paints the current screen and the open popup menu
 * over it, and hands keys on as (type, action | key code).
 */
public final class MainCanvas extends InputController {
    public static MainCanvas instance;
    public final Midlet controller;
    public Font font;
    public int screenWidth;
    public int screenHeight;
    // the height of the title bar and of the soft-key bar
    public int barHeight;
    public boolean leftAligned = true;
    public final ActionCommand[] commands = new ActionCommand[13];
    public final KeyRepeatTimer keyTimer;
    public final KeyHandler keyHandler;
    public int dirtyLeft;
    public int dirtyRight;
    public int dirtyTop;
    public int dirtyBottom;
    // another Displayable, such as a system form, covers the canvas: animations stop
    public boolean active;
    private CanvasBase screen;
    private ScrollMenu menu;
    private boolean menuOpen;
    // a command was picked from the menu with fire: its release is not the next screen's
    private boolean picked;

    MainCanvas(Midlet controller) {
        instance = this;
        this.controller = controller;
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.font = Config.font;
        this.barHeight = this.font.height + 4;
        this.leftAligned = !Config.rightToLeft;
        this.keyTimer = new KeyRepeatTimer(this);
        this.keyHandler = new KeyHandler(this);
        labelCommands();
    }

    /** The standard commands by id, labelled from the string table of the language in use. */
    final void labelCommands() {
        int[] labels = {410, 0, 0, 0, 0, 703, 375, 374, 704, 706, 0, 701, 702};
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != 0) {
                this.commands[i] = new ActionCommand((short) labels[i], 0, -1);
            }
        }
    }

    public final int getTop() {
        return this.barHeight;
    }

    final CanvasBase getScreen() {
        return this.screen;
    }

    /** Makes the screen current; the key timer follows it. */
    final void setScreen(CanvasBase s) {
        this.menuOpen = false;
        this.screen = s;
        this.keyTimer.start(s);
        repaint();
    }

    public final void repaintRegion(int x, int y, int w, int h) {
        repaint(x, y, w, h);
    }

    /** Repaints after a step of the popup's opening; while it is still opening the next step is timed. */
    public final void invalidateWidth(int width) {
        if (this.menuOpen && this.menu.dirty) {
            this.keyTimer.startRepeat(0x50001, 25, 25);
        }
        repaint();
    }

    protected void hideNotify() {
        this.active = true;
    }

    protected void showNotify() {
        this.active = false;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.screen == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
        this.screen.paint(g);
        if (this.menuOpen) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.menu.paint(g);
        }
    }

    /** Text keys pass as their code; the others as their action: 0x10000 up, 0x20000 left, 0x30000 down, 0x40000 right, 0x50000 fire, 0x500000 clear. */
    final int toKey(int code) {
        if ((code >= '0' && code <= '9') || code == '*' || code == '#') {
            return code;
        }
        int action = 0;
        if (code == -8) {
            action = 0x500000;
        } else {
            switch (getGameAction(code)) {
                case UP:
                    action = 0x10000;
                    break;
                case LEFT:
                    action = 0x20000;
                    break;
                case DOWN:
                    action = 0x30000;
                    break;
                case RIGHT:
                    action = 0x40000;
                    break;
                case FIRE:
                    action = 0x50000;
                    break;
            }
        }
        return action | (code & 0xFFFF);
    }

    protected void keyPressed(int code) {
        CanvasBase s = this.screen;
        if (s == null) {
            return;
        }
        int key = toKey(code);
        // a pick's release that went to a dialog the command opened is not waited for
        this.picked = false;
        if (this.menuOpen) {
            // the left soft key and fire pick the row, the right soft key closes the menu
            if (code == -7) {
                closeMenu();
            } else if (code == -6 || (key & 0xFF0000) == 0x50000) {
                ActionCommand c = this.menu.getButtonAt(code == -6 ? 0x300000 : 0x50000);
                if (c != null) {
                    closeMenu();
                    this.picked = code != -6;
                    command(s, c);
                }
            } else {
                this.menu.getButton(key & 0xFF0000);
            }
            repaint();
        } else if (code == -6) {
            openMenu(s);
        } else if (code == -7) {
            s.onBack();
        } else {
            s.handleKey(1, key);
        }
    }

    protected void keyReleased(int code) {
        if (this.picked) {
            this.picked = false;
        } else if (this.menuOpen) {
            // a released key ends a repeat, but not the menu's opening
            if (!this.menu.dirty) {
                this.keyTimer.stop();
            }
        } else if (this.screen != null && code != -6 && code != -7) {
            this.screen.handleKey(2, toKey(code));
        }
    }

    /** One command fires at once; several open the popup menu over the soft-key bar. */
    private void openMenu(CanvasBase s) {
        ActionCommand[] list = s.getCommands();
        if (list.length == 1) {
            command(s, list[0]);
            return;
        }
        if (this.menu == null) {
            this.menu = new ScrollMenu();
            this.menu.open(false, false);
        }
        LayoutInfo info = new LayoutInfo();
        info.size = this.barHeight;
        this.menu.layout(s, info);
        if (this.menu.handleKey(list.length, list, null, 0)) {
            this.menuOpen = true;
            this.menu.onEvent(this.keyTimer);
            this.menu.onLayout();
            repaint();
        }
    }

    /** The command acts on what the field being edited holds. */
    private void command(CanvasBase s, ActionCommand c) {
        s.commitEdit();
        s.onCommand(c);
        if (this.screen == s) {
            s.restoreFocus();
        }
    }

    private void closeMenu() {
        this.menuOpen = false;
        this.keyTimer.start(this.screen);
        repaint();
    }
}
