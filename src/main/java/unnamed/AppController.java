/*
 * Static front end over a single ScreenTransitionCanvas that create() builds; every other method
 * reads that static viewport, so create must come first. start runs the canvas on its own thread.
 * showDisplayable hands the display to another Displayable and pauses the canvas. showViewport
 * makes the canvas current again and resumes it. The remaining calls pass screens, dialogs, layout
 * and stop requests straight to the canvas.
 */
package unnamed;

import com.telvetor.util.Application;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class AppController {
    private static AppController instance;
    private static boolean started;
    private static ScreenTransitionCanvas viewport;

    public static void create(int width, int height) {
        instance = new AppController(width, height);
    }

    /**
     * The constructor's only effect is to replace the static viewport, so a second create discards
     * the earlier canvas.
     */
    private AppController(int width, int height) {
        viewport = new ScreenTransitionCanvas(width, height);
    }

    public static int getState() {
        return viewport.getState();
    }
    public static void showScreen(Item screen) {
        viewport.transitionTo(screen);
    }
    public static void showScreenAt(Item screen, int transition) {
        viewport.transitionWithType(screen, transition);
    }
    public static void showDisplayable(Displayable displayable) {
        Display display = Display.getDisplay(Application.getInstance());
        display.setCurrent(displayable);
        viewport.requestPause();
    }
    public static void showView(View displayable) {
        viewport.showScreen(displayable);
    }
    public static void showDialog(DialogScreen dialog) {
        viewport.setHost(dialog);
    }
    public static boolean isStarted() {
        return started;
    }
    /**
     * The started flag stops a repeated call from launching a second thread; stop does not clear
     * it.
     */
    public static void start() {
        if (started) return;
        started = true;
        new Thread(viewport).start();
    }
    public static long getFrameDelay() {
        return  viewport.getFrameDelay();
    }
    public static void stop() {
        viewport.stop();
    }
    public static void relayout() {
        viewport.requestRelayout();
    }
    public static ScreenTransitionCanvas getViewport() {
        return viewport;
    }
    /**
     * True only for exactly 320x360 or 580x360; ListBox uses this to choose where its soft-key tap
     * zones sit.
     */
    public static boolean isWideScreen() {
        if (ScreenTransitionCanvas.getScreenWidth() == 320 && ScreenTransitionCanvas.getScreenHeight() == 360) {
            return true;
        }else  if (ScreenTransitionCanvas.getScreenWidth() == 580 && ScreenTransitionCanvas.getScreenHeight() == 360) {
            return true;
        }  else {
            return false;
        }
    }


    /**
     * Exceptions are swallowed, so callers such as CommandHandler get no signal if restoring the
     * canvas fails.
     */
    public static void showViewport() {
        try {
            Display display = Display.getDisplay(Application.getInstance());
            display.setCurrent(viewport);
            viewport.resume();

        } catch (Exception e) {
        }
    }
}
