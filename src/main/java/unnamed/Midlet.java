package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The controller as the screens see it: it owns the device canvas, the screen models by id and
 * the stack of screens shown.
 */
public abstract class Midlet {
    public MidletHandle midlet;
    public MainCanvas canvas;
    public final UiDialogs dialogs = new UiDialogs();
    // work running that the user waits on, by id
    private int tasks;
    // 1 idle on the menus
    public int mode = 1;
    public boolean busy;
    private final ResourceCache icons = new ResourceCache();
    private final Vector history = new Vector();

    Midlet(MidletHandle midlet) {
        this.midlet = midlet;
    }

    /** The scheduler runs before any screen model is made, then the canvas is shown. */
    void start() {
        SchedulerThread.ensureStarted(0);
        this.canvas = new MainCanvas(this);
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
    }

    void resume() {
        showCanvas();
        this.canvas.repaint();
    }

    /**
     * Shows the canvas, unless the device shows it already: showing it again would have the
     * device hide it after showing it, which leaves it deaf to key presses.
     */
    public void showCanvas() {
        Display screen = Display.getDisplay(this.midlet);
        if (screen.getCurrent() != this.canvas) {
            screen.setCurrent(this.canvas);
        }
    }

    void pause() {
    }

    /** Whether the map is on the screen. */
    public boolean isMapVisible() {
        CanvasBase s = this.canvas.getScreen();
        return s != null && s.id == 400;
    }

    /** Centres the map on the point, in the route's metres; zoom 0 keeps the scale. */
    public abstract void moveTo(int x, int y, int zoom);

    /** The model of a screen id, made on first use. */
    public abstract BaseScreen getScreen(int id);

    /** A new view of the model. */
    public abstract CanvasBase createScreen(int viewId, BaseScreen model);

    public abstract void showEntry(ListItem2 place, String title, javax.microedition.lcdui.Image icon, String details, String category, BaseScreen owner);

    public abstract void shareEntry(String title, String details, ListItem2 place);

    /** Brings the view to the front, building it the first time. */
    public void show(CanvasBase s) {
        CanvasBase old = this.canvas.getScreen();
        if (old != null && old != s) {
            old.shown = 0;
            old.commitEdit();
            old.onLeave(2);
        }
        this.history.removeElement(s);
        this.history.addElement(s);
        if (s.shown < 0) {
            s.init();
            s.shown = 0;
        }
        s.relayout(s.height, s.width);
        s.refreshFocus();
        s.onResume();
        s.refresh();
        s.shown = 1;
        s.ready = true;
        this.canvas.setScreen(s);
        // hidden once the canvas paints the new one: it may let go of what it paints with
        if (old != null && old != s) {
            old.onHide();
        }
        s.onEnter(2);
    }

    public void showScreen(int viewId, BaseScreen model) {
        CanvasBase view = createScreen(viewId, model);
        if (view != null) {
            view.model = model;
            show(view);
        }
    }

    /** The screens open are made again over their models, in the language now in use. */
    void remake() {
        if (this.history.isEmpty()) {
            return;
        }
        for (int i = 0; i < this.history.size(); i++) {
            CanvasBase old = (CanvasBase) this.history.elementAt(i);
            CanvasBase s = old.model != null || old.id == 1 ? createScreen(old.id, old.model) : null;
            if (s != null) {
                s.model = old.model;
                this.history.setElementAt(s, i);
            }
        }
        show((CanvasBase) this.history.lastElement());
    }

    public void showScreen(int id) {
        showScreen(id, getScreen(id));
    }

    public void showScreenOver(int viewId, BaseScreen model) {
        showScreen(viewId, model);
    }

    /**
     * Goes back to the view with the id when it is open, closing the ones over it; false when it
     * is not open.
     */
    public boolean cancelLoad(int viewId) {
        for (int i = this.history.size() - 1; i >= 0; i--) {
            CanvasBase s = (CanvasBase) this.history.elementAt(i);
            if (s.id == viewId) {
                if (i == this.history.size() - 1) {
                    // on view already: shown again, with its model's state now
                    show(s);
                }
                while (this.history.size() > i + 1) {
                    back();
                }
                return true;
            }
        }
        return false;
    }

    /** 1: a screen's time ran out, and it is closed. */
    public void notifyEvent(int event) {
        if (event == 1) {
            back();
        }
    }

    public void repaint() {
        this.canvas.repaint();
    }

    /** Goes back to a screen at the root, such as 1, the home menu. */
    public void switchTo(int viewId) {
        this.history.removeAllElements();
        showScreen(viewId, null);
    }

    /** Shows the screen before the current one. */
    public void back() {
        int n = this.history.size();
        if (n > 1) {
            CanvasBase closed = (CanvasBase) this.history.elementAt(n - 1);
            this.history.removeElementAt(n - 1);
            show((CanvasBase) this.history.elementAt(n - 2));
            closed.resetState();
            closed.onExit();
            closed.onClose();
        }
    }

    public void showError(Timed work, String text) {
        this.dialogs.showMessage(null, text);
    }

    /** A progress over the screen, which cancels the work it waits on. */
    public void showProgress(Timed work, String text) {
        this.dialogs.showProgress(work, text);
    }

    /** Kind 3 tells how the work under way goes on: the text replaces the progress's. */
    public void showMessage(int kind, String text) {
        if (kind == 3) {
            this.dialogs.setText(text);
        } else {
            this.dialogs.showMessage(null, text);
        }
    }

    public void showAlert(javax.microedition.lcdui.Image image, String text, int type) {
        this.dialogs.showMessage(null, text);
    }

    /** Asks the question; the answer goes to the action. */
    public void showConfirm(String text, final Action action, boolean unused, short okLabel, short cancelLabel) {
        this.dialogs.ask(text, action, StringTable.get(okLabel), StringTable.get(cancelLabel));
    }

    public void showMessage(javax.microedition.lcdui.Image image, String text, int type) {
        this.dialogs.showMessage(null, text);
    }

    public void showAlert(javax.microedition.lcdui.Image image, String text, int type, int timeout) {
        this.dialogs.showMessage(null, text);
    }

    /** A screen over the guidance is left with false, and the one under it comes back. */
    public void setPaused(boolean paused) {
        if (!paused) {
            back();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Work ends: its progress closes. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (!busy) {
            this.dialogs.close();
        }
    }

    /** The icons of the categories of points of interest. */
    public ResourceCache getResources() {
        return this.icons;
    }

    public void beginTask(int id) {
        this.tasks |= 1 << id;
    }

    public void endTask(int id) {
        this.tasks &= ~(1 << id);
    }

    /** Ends the work begun after the delay in ms, and shows the screen again. */
    public void schedule(int delay) {
        SchedulerThread.schedule(null, new Cancellable() {
            public boolean onTimer(int id) {
                Midlet.this.tasks = 0;
                Midlet.this.canvas.repaint();
                return false;
            }
        }, delay);
    }

    /** Closes the dialog over the screen. */
    public void dismiss() {
        this.dialogs.close();
    }

    /** Back to the screen before; with false the current one is closed without a word. */
    public void back(boolean ask) {
        back();
    }

    /** The model changed: the screen on view shows it again. */
    public void refresh() {
        CanvasBase s = this.canvas.getScreen();
        if (s != null) {
            s.refresh();
            this.canvas.repaint();
        }
    }

    /** A flow's screen is done. */
    public abstract void closeScreen(int id);

    /** An application property of the build. */
    public String getSetting(String name) {
        return this.midlet.getAppProperty(name);
    }

    /** The status line of the position: found, or still searching. */
    public abstract String getTitle(boolean full, int id);

    /** Help on a topic, which is a screen id. */
    public void navigate(int topic, int flags) {
        AppMidlet help = (AppMidlet) getScreen(-1);
        help.state = topic;
        help.flags = flags;
        showScreen(2, help);
    }

    public void exit() {
        this.midlet.notifyDestroyed();
    }

    public void repaint(int x, int y, int w, int h) {
        this.canvas.repaint(x, y, w, h);
    }

    public void flush() {
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }
}
