package milavel.view;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import milavel.stub.QuizServer;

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
}
