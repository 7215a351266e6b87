/*
 * Drives the display from a thread running this Runnable: about every 50 ms it applies a pending
 * relayout, advances a slide, ticks the shown screen and any dialog, then repaints and waits for
 * the paint. Screens and slide state change only under this object's lock, which the frame, paint
 * and switch methods take. The running, paused and relayout flags are volatile and set from other
 * threads. Each switch deactivates the old screen, then sizes the new one to the full screen and
 * activates it. Input goes to the dialog if one is shown, else to the current screen, and is
 * dropped mid-slide.
 */
package unnamed;

import com.telvetor.util.Application;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas that shows every screen. Its frame loop ticks and paints the shown screen, slides
 * between screens (transition 1 from the right, 2 from the left), paints a dialog over the screen
 * under it and routes keys and pointer events to the dialog, or else to the screen.
 */
public final class ScreenTransitionCanvas extends Painter implements Runnable
{
    private static final int FRAME_DELAY = 50;
    /**
     * A slide lasts 6 frames, so with the 50 ms sleep it takes at least 300 ms.
     */
    private static final int TRANSITION_STEPS = 6;

    private View current;
    private View previous;
    private DialogScreen dialog;
    private int transition;
    private int step;
    /**
     * Volatile because stop, requestPause, resume and requestRelayout write these without the lock
     * while the loop thread reads them.
     */
    private volatile boolean running = true;
    private volatile boolean paused;
    private volatile boolean relayout;

    ScreenTransitionCanvas(int width, int height)
    {
        super(width, height);
        setFullScreenMode(true);
    }

    /**
     * 0 before the first screen, 1 while a transition runs, 2 while a screen is shown.
     */
    final int getState()
    {
        if (current == null) {
            return 0;
        }
        return transition != 0 ? 1 : 2;
    }

    final long getFrameDelay()
    {
        return FRAME_DELAY;
    }

    final Item getView()
    {
        return current instanceof Item ? (Item) current : null;
    }

    final void transitionTo(Item screen)
    {
        showScreen(screen);
    }

    final synchronized void transitionWithType(Item screen, int type)
    {
        // Dialogs, the very first screen and the screen already shown switch at once, without a
        // slide.
        if ((screen instanceof DialogScreen) || (current == null) || (screen == current)) {
            showScreen(screen);
            return;
        }
        setDialog(null);
        // The old screen is kept only for painting: setCurrent deactivates it, yet paint still
        // draws it sliding out until the last step.
        previous = current;
        setCurrent(screen);
        transition = type;
        step = 0;
    }

    /**
     * A dialog is shown over the current screen; null closes the dialog; any other screen
     * replaces the current one and closes the dialog.
     */
    final synchronized void showScreen(View screen)
    {
        if (screen == null) {
            setDialog(null);
        }
        else if (screen instanceof DialogScreen) {
            setDialog((DialogScreen) screen);
        }
        else {
            setDialog(null);
            transition = 0;
            previous = null;
            setCurrent(screen);
        }
    }

    final synchronized void setHost(DialogScreen dialog)
    {
        setDialog(dialog);
    }

    private void setDialog(DialogScreen newDialog)
    {
        // Returning early keeps a dialog that is shown again from being activated twice.
        if (dialog == newDialog) {
            return;
        }
        if (dialog != null) {
            dialog.onDeactivate();
        }
        dialog = newDialog;
        if (dialog != null) {
            dialog.setBounds(0, 0, getScreenWidth(), getScreenHeight());
            dialog.onActivate();
        }
    }

    private void setCurrent(View screen)
    {
        if (current == screen) {
            return;
        }
        if (current != null) {
            current.onDeactivate();
        }
        current = screen;
        screen.setBounds(0, 0, getScreenWidth(), getScreenHeight());
        screen.onActivate();
        if (Application.getInstance().callGCWhenSwitch()) {
            System.gc();
        }
    }

    final void requestPause()
    {
        paused = true;
    }

    final void resume()
    {
        paused = false;
    }

    final void requestRelayout()
    {
        relayout = true;
    }

    /**
     * Ends the frame loop; the application's loopFinished runs when it has ended.
     */
    final void stop()
    {
        running = false;
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            if (!paused) {
                // elapsed covers the previous sleep and paint; last also advances while paused, so
                // resuming does not pass the paused time to tick.
                frame(now - last);
                repaint();
                serviceRepaints();
            }
            last = now;
            try {
                Thread.sleep(FRAME_DELAY);
            }
            catch (InterruptedException e) {
            }
        }
        // loopFinished runs on the loop thread once stop has set running to false and the current
        // pass has ended.
        Application.getInstance().loopFinished();
    }

    private synchronized void frame(long elapsed)
    {
        if (relayout && (current != null)) {
            relayout = false;
            // The resize requested by sizeChanged is applied here on the loop thread; only the
            // current screen is resized.
            current.setBounds(0, 0, getScreenWidth(), getScreenHeight());
        }
        // step counts frames from 0; the sixth frame ends the slide and releases the old screen.
        if (transition != 0 && ++step >= TRANSITION_STEPS) {
            transition = 0;
            previous = null;
        }
        if (current != null) {
            current.tick(elapsed);
        }
        if (dialog != null) {
            dialog.tick(elapsed);
        }
    }

    protected synchronized void paint(Graphics g)
    {
        if (current == null) {
            return;
        }
        if (transition != 0) {
            // The new screen slides in over the steps; the old one leaves on the other side.
            int offset = getScreenWidth() * (TRANSITION_STEPS - step) / TRANSITION_STEPS;
            int newX = transition == 2 ? -offset : offset;
            // Width 240 at step 2: offset is 240*4/6 = 160, so transition 1 places the new screen
            // at 160 and the old at -80; transition 2 places them at -160 and 80.
            int oldX = transition == 2 ? newX + getScreenWidth() : newX - getScreenWidth();
            g.translate(oldX, 0);
            paintScreen(g, previous);
            // Translating by the difference moves the origin from the old position to the new; the
            // next translate restores it.
            g.translate(newX - oldX, 0);
            paintScreen(g, current);
            g.translate(-newX, 0);
        }
        else {
            paintScreen(g, current);
        }
        if (dialog != null) {
            paintScreen(g, dialog);
        }
    }

    private static void paintScreen(Graphics g, View screen)
    {
        g.setClip(0, 0, getScreenWidth(), getScreenHeight());
        // A view that is not an Item is painted as a Scrollable, its content first and then its
        // soft keys.
        if (screen instanceof Item) {
            ((Item) screen).paintItem(g);
        }
        else {
            ((Scrollable) screen).paintContent(g);
            ((Scrollable) screen).paintSoftKeys(g);
        }
    }

    synchronized View target()
    {
        // No screen receives input mid-slide; a shown dialog takes all input ahead of the current
        // screen.
        return transition != 0 ? null : (dialog != null ? dialog : current);
    }

    protected void keyPressed(int keyCode)
    {
        View screen = target();
        if (screen != null) {
            screen.onKeyPress(keyCode);
        }
    }

    protected void pointerPressed(int x, int y)
    {
        View screen = target();
        // A press on a dialog goes only to its soft-key handling, not to onPointerPressed.
        if (screen instanceof DialogScreen) {
            ((DialogScreen) screen).handleSoftKeys(x, y);
        }
        else if (screen != null) {
            screen.onPointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y)
    {
        View screen = target();
        if (screen != null) {
            screen.onPointerReleased(x, y);
        }
    }

    protected void pointerDragged(int x, int y)
    {
        View screen = target();
        if (screen != null) {
            screen.onPointerDragged(x, y);
        }
    }

    protected void sizeChanged(int width, int height)
    {
        // The new size is stored first, the relayout waits for the next frame, and the application
        // is told last.
        setScreenSize(width, height);
        requestRelayout();
        Application.getInstance().sizeChanged(width, height);
    }
}
