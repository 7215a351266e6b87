package milavel.view;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import milavel.stub.QuizServer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the stand-in server and the MIDlet in MicroEmulator as the README's run
 * does (its own class loader, so the MIDlet's classes are reached by reflection), and drives the
 * viewport.
 */
final class Emulator {
    static final String NUMBER = "+966501234567";

    static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(QuizServer.start(0)));
        System.setProperty("milavel.sms.number", NUMBER);
        System.setProperty("microedition.locale", "ar-SA");
        String dir = System.getProperty("build.dir", "target");
        Headless.main(new String[] {"--quiet", "--appclasspath", dir + "/classes", "milavel.view.Milavel",
                "--propertiesjad", dir + "/milavel.jad"});
    }

    /** Calls a static method, or a method of target, of the MIDlet's own classes. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class type = target instanceof String ? type((String) target) : target.getClass();
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Sets a field of target, declared in its class or a superclass; returns target. */
    static Object set(Object target, String name, Object value) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return target;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Class type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** The screen that takes the input: a dialog over the screen, or the screen. */
    static Object shown() throws Exception {
        Object canvas = call("unnamed.AppController", "getViewport");
        return canvas == null ? null : call(canvas, "target");
    }

    /** Waits until the shown screen's class has the given simple name, and returns it. */
    static Object waitFor(String simpleName) throws Exception {
        Object shown = null;
        for (int i = 0; i < 300; i++) {
            shown = shown();
            if (shown != null && shown.getClass().getSimpleName().equals(simpleName)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + simpleName + " but " + shown);
    }

    static void press(int keyCode) throws Exception {
        call(call("unnamed.AppController", "getViewport"), "keyPressed", keyCode);
        Thread.sleep(100);
    }

    /** Fires the focused text field, types text into its edit box, presses its OK; returns it. */
    static TextBox enter(String text) throws Exception {
        settle();
        press(-5);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 50 && !(display.getCurrent() instanceof TextBox); i++) {
            Thread.sleep(50);
        }
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        for (Object c : (Vector) call(box, "getCommands")) {
            if (((Command) c).getCommandType() == Command.OK) {
                display.commandAction((Command) c, box);
            }
        }
        Thread.sleep(200);
        return box;
    }

    /** Registers through the form (name, Saudi Arabia, this device's number) up to the menu. */
    static Object register() throws Exception {
        waitFor("RegistrationForm");
        enter("Ali");
        for (int key : new int[] {-2, -2, -2, -2, -5, -1, -5, -2}) {
            press(key);
        }
        enter(NUMBER.substring(1));
        press(-2);
        press(-5);
        return waitFor("MainMenu");
    }

    /** Picks the main menu's item with the keys. */
    static void choose(int index) throws Exception {
        Object menu = waitFor("MainMenu");
        settle();
        while ((Integer) call(menu, "getSelectedIndex") != index) {
            press((Integer) call(menu, "getSelectedIndex") < index ? -2 : -1);
        }
        press(-5);
        settle();
    }

    /** Waits until no screen transition runs. */
    static void settle() throws Exception {
        for (int i = 0; i < 300 && (Integer) call("unnamed.AppController", "getState") != 2; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits for an alert, closes it with its left soft key and returns its text. */
    static String alert() throws Exception {
        Object alert = waitFor("DialogScreen");
        press(-6);
        return (String) field(alert, "title");
    }

    static String text(String key) throws Exception {
        return (String) call("com.telvetor.util.Localizer", "translate", key);
    }

    /** Opens the exit confirmation with the right soft key and chooses its OK from the menu. */
    static void confirmExit() throws Exception {
        press(-7);
        waitFor("DialogScreen");
        for (int key : new int[] {-6, -1, -5}) {
            press(key);
        }
        Thread.sleep(1000);
    }
}
