package unnamed;

import milavel.stub.QuizServer;

import org.microemu.app.Headless;

/**
 * Test helper: starts the stand-in server and the MIDlet in MicroEmulator, as the README's run
 * does, and waits on or drives the viewport.
 */
public final class Emulator {
    public static final String NUMBER = "+966501234567";

    public static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(QuizServer.start(0)));
        System.setProperty("milavel.sms.number", NUMBER);
        System.setProperty("microedition.locale", "ar-SA");
        Headless.main(new String[] {"--appclassloader", "system", "milavel.view.Milavel",
                "--propertiesjad", "target/milavel.jad"});
    }

    /** The screen shown (a dialog over it counts), once it is of the given class. */
    public static Displayable2 waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Displayable2 shown = shown();
            if (type.isInstance(shown)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " but " + shown());
    }

    public static Displayable2 shown() {
        ScreenTransitionCanvas canvas = AppController.getViewport();
        return canvas == null ? null : canvas.target();
    }

    public static void press(int keyCode) throws InterruptedException {
        AppController.getViewport().keyPressed(keyCode);
        Thread.sleep(100);
    }
}
