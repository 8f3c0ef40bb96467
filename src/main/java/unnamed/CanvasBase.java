package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A logical screen painted on the device canvas: its title, geometry, colours, soft-key commands
 * and the routing of keys to the hooks its subclasses fill.
 */
public abstract class CanvasBase implements Scrollable {
    public static final int noColor = 0xFF000000;

    public int id;
    public String title;
    public MainCanvas canvas;
    // the controller
    public Midlet display;
    public KeyRepeatTimer repeater;
    public KeyHandler keyHandler;
    public int width;
    public int height;
    public int top;
    public int bottom;
    public int innerHeight;
    public int scrollTop;
    public int titleMargin;
    // below 0 never shown, 0 built or hidden, above 0 on screen
    public int shown = -1;
    public boolean ready;
    public boolean resumed;
    public int color = 0x2B3B41;
    public int arrowColor = 0x2B3B41;
    public int borderColor = 0x2B3B41;
    public int inactiveBorderColor = 0x8F9697;
    public int backgroundColor = 0xFFFFFF;
    public int textColor = 0x2B3B41;
    public int lineColor = 0x8F9697;
    public int titleHeight;
    // how a list shows its rows: 3 marks one picked from a long list
    public int menuType;
    // a list moves its rows so that none is cut at the bottom
    public boolean avoidCutting;
    // the text of the band under the title
    public String header;
    // the command fired last
    public ActionCommand lastCommand;
    // the model the controller made it over, to make it again in another language
    public BaseScreen model;
    // a panel is on view, with its footer under its bottom
    private boolean showing;
    private String footer;
    private int panelX;
    private int panelBottom;
    private int panelWidth;
    private final Vector commands = new Vector();

    public CanvasBase(int id, String title) {
        this.id = id;
        this.title = title;
        this.canvas = MainCanvas.instance;
        this.display = this.canvas.controller;
        this.repeater = this.canvas.keyTimer;
        this.keyHandler = this.canvas.keyHandler;
        this.width = this.canvas.screenWidth;
        this.height = this.canvas.screenHeight;
        this.top = this.canvas.getTop();
        this.bottom = this.height - this.canvas.barHeight;
        this.titleHeight = this.top;
    }

    /** The device canvas that shows this screen. */
    public final javax.microedition.lcdui.Displayable getDisplayable() {
        return this.canvas;
    }

    /** Told with 2 when the screen comes on view, and when it leaves it. */
    protected void onEnter(int key) {
    }

    protected void onLeave(int key) {
    }

    /** Another screen took its place. */
    protected void onHide() {
    }

    /** The screen's own title, in its font. */
    public final void setTitle(String title, Font font) {
        this.title = title;
    }

    /** Reads what the screen kept from its last time. */
    protected void loadHistory() {
    }

    /** The screen is left: it keeps what it wants for the next time. */
    protected void resetState() {
    }

    /** The screen is closed for good: first onExit, then onClose. */
    protected void onExit() {
    }

    protected void onClose() {
    }

    /** The text being edited goes to its field and the editing stops: a command acts or the screen hides. */
    protected boolean commitEdit() {
        return false;
    }

    /** The editing goes on after a command that left the screen where it was. */
    public void restoreFocus() {
    }

    /** Fire on a screen without a list. */
    protected void onSelect() {
    }

    public final void repaint() {
        this.canvas.repaint();
    }

    /** Builds the screen once, before it is first shown. */
    protected void init() {
    }

    /** Called each time the screen comes to the front. */
    protected void onResume() {
    }

    protected void refreshFocus() {
    }

    /** The screen's content, a panel's footer at its bottom, then the soft-key bar. */
    protected void paint(Graphics g) {
        paintContent(g);
        if (this.showing && this.footer != null) {
            g.setColor(this.textColor);
            this.canvas.font.drawText(this.footer.toCharArray(), g, this.panelX + this.panelWidth / 2, this.panelBottom, Graphics.HCENTER | Graphics.TOP);
        }
        drawOverlay(g);
    }

    protected void paintContent(Graphics g) {
    }

    public final boolean isShowing() {
        return this.showing;
    }

    public final void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Shows a panel that the screen paints: its title, its close command when it has one, and
     * its footer under the panel's bottom, between x and x + width.
     */
    public final void showPanel(String title, int x, int bottom, int width, ActionCommand close, String footer) {
        this.title = title;
        clearCommands();
        if (close != null) {
            addCommand(close);
        }
        this.footer = footer;
        this.panelX = x;
        this.panelBottom = bottom;
        this.panelWidth = width;
        this.showing = true;
        repaint();
    }

    /** Sets the height of the band under the title that the screen paints itself. */
    public void updateOnScroll(int topMargin) {
        this.titleMargin = topMargin;
        this.innerHeight = topMargin << 1;
    }

    /** Paints the band under the title, its top at y 0: by default the header text. */
    protected void paint2(Graphics g) {
        if (this.header != null) {
            this.canvas.font.drawText(this.header.toCharArray(), g, this.width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** The text of the band under the title, centred; its height is set aside for it. */
    public final void setHeader(String text, int align) {
        this.header = text;
        updateOnScroll(this.canvas.font.height + 3);
    }

    /** Builds the screen again from its model; the commands it adds again are kept once. */
    protected void rebuild() {
        clearItems();
        init();
        refreshFocus();
    }

    public void clearItems() {
    }

    /** Shows the model's state again, when the controller is told it changed. */
    protected void refresh() {
    }

    /** A text key pressed (type 1) or released (2) while no field is edited. */
    protected void handleKeyEvent(int type, int code) {
        if (type == 1) {
            onKeyPressed(code);
        }
    }

    /** A text key pressed while no field is edited. */
    protected void onKeyPressed(int code) {
    }

    protected void onViewChanged(int oldHeight, int oldWidth) {
    }

    protected void relayout(int oldHeight, int oldWidth) {
        this.width = this.canvas.screenWidth;
        this.height = this.canvas.screenHeight;
        this.bottom = this.height - this.canvas.barHeight;
    }

    /** Type 1 is a press and 2 a release; the key holds the action in bits 16-23 and the key code below. */
    protected void handleKey(int type, int key) {
        int code = key & 0xFFFF;
        switch (key & 0xFF0000) {
            case 0x10000:
                handleUpKey(type);
                break;
            case 0x30000:
                handleDownKey(type);
                break;
            case 0x20000:
                handleLeftKey(type);
                break;
            case 0x40000:
                handleRightKey(type);
                break;
            case 0x50000:
                handleCommand(type);
                break;
            case 0x500000:
                if (type == 1) {
                    dispatchKey(0x500000);
                }
                break;
            case 0:
                // a text key goes to the field being edited; a held key repeats, a released one commits
                if (!this.keyHandler.editing) {
                    handleKeyEvent(type, code);
                } else if (type == 1) {
                    if (this.keyHandler.accept(code, false)) {
                        this.repeater.startRepeat(code, 700, 700);
                        this.canvas.repaint();
                    }
                } else {
                    this.repeater.restart(code, 700);
                }
                break;
        }
    }

    protected void handleUpKey(int type) {
    }

    protected void handleDownKey(int type) {
    }

    protected void handleLeftKey(int type) {
    }

    protected void handleRightKey(int type) {
    }

    protected void handleCommand(int type) {
        if (type == 2) {
            onSelect();
        }
    }

    public int dispatchKey(int key) {
        return -1;
    }

    public void onKeyReleased(int key) {
        this.keyHandler.release(0);
        this.canvas.repaint();
    }

    public int repeatFire() {
        return -1;
    }

    protected void onBack() {
        this.display.back();
    }

    // C O M M A N D S

    public final void addCommand(ActionCommand command) {
        if (!this.commands.contains(command)) {
            this.commands.addElement(command);
        }
    }

    /** Adds one of the canvas's standard commands by its id. */
    public final void addCommandId(int standardId) {
        addCommand(this.canvas.commands[standardId]);
    }

    public final void removeCommand(ActionCommand command) {
        this.commands.removeElement(command);
    }

    public final void clearCommands() {
        this.commands.removeAllElements();
    }

    /** The commands that can be used now. */
    final ActionCommand[] getCommands() {
        Vector usable = new Vector();
        for (int i = 0; i < this.commands.size(); i++) {
            ActionCommand c = (ActionCommand) this.commands.elementAt(i);
            if (c.enabled) {
                usable.addElement(c);
            }
        }
        ActionCommand[] list = new ActionCommand[usable.size()];
        usable.copyInto(list);
        return list;
    }

    /** The commands' states changed: the soft keys show them again. */
    public final void refreshCommands() {
        this.canvas.repaint();
    }

    /** The standard id of a command, or -1 for the screen's own commands. */
    public final int getCommandId(ActionCommand command) {
        for (int i = 0; i < this.canvas.commands.length; i++) {
            if (this.canvas.commands[i] == command) {
                return i;
            }
        }
        return -1;
    }

    /** The standard commands: 0 exits, 5 and 6 go back, 11 opens help on this screen, 12 selects. */
    protected void onCommand(ActionCommand command) {
        switch (getCommandId(command)) {
            case 0:
                this.display.exit();
                break;
            case 5:
            case 6:
                onBack();
                break;
            case 11:
                this.display.navigate(this.id, 0);
                break;
            case 12:
                handleCommand(2);
                break;
        }
    }

    public boolean isBusy() {
        return false;
    }

    // P A I N T I N G

    protected void drawBackground(Graphics g) {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, this.width, this.height);
        if (this.title != null) {
            g.setColor(this.color);
            g.fillRect(0, 0, this.width, this.top);
            g.setColor(0xFFFFFF);
            this.canvas.font.drawText(this.title.toCharArray(), g, this.width >> 1, 2, Graphics.HCENTER | Graphics.TOP);
        }
        if (this.titleMargin > 0) {
            g.setColor(this.color);
            g.translate(0, this.top);
            paint2(g);
            g.translate(0, -this.top);
            g.drawLine(0, this.top + this.titleMargin - 1, this.width, this.top + this.titleMargin - 1);
        }
    }

    protected void paintHeader(Graphics g) {
        drawBackground(g);
    }

    /** The band behind a list's rows, below the header band. */
    protected void drawHighlight(Graphics g, int style, int x, int y, int w, int h) {
        int below = this.top + this.titleMargin;
        if (y < below) {
            h -= below - y;
            y = below;
        }
        g.setColor(0xF2F4F4);
        g.fillRect(x, y, w, h);
    }

    /** The soft-key bar: the left key opens the commands, the right key goes back. */
    protected void drawOverlay(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        g.setColor(this.color);
        g.fillRect(0, this.bottom, this.width, this.height - this.bottom);
        g.setColor(0xFFFFFF);
        ActionCommand[] list = getCommands();
        if (list.length > 0) {
            String label = list.length == 1 ? list[0].label : StringTable.get(705);
            if (label != null) {
                this.canvas.font.drawText(label.toCharArray(), g, 2, this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        String back = this.canvas.commands[6].label;
        if (back != null) {
            this.canvas.font.drawText(back.toCharArray(), g, this.width - 2, this.height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    protected void paintFooter(Graphics g) {
        drawOverlay(g);
    }

    /** A plain frame, for skins that have none of their own. */
    protected void paintFrame(Graphics g, int style, int x, int y, int w, int h) {
        g.setColor(this.borderColor);
        g.drawRect(x, y, w, h);
    }

    public void lockUpdates() {
    }

    public void unlockUpdates() {
        if (this.shown > 0) {
            this.canvas.repaint();
        }
    }

    public void resetScroll() {
    }

    public void onEmptySelect() {
    }
}
