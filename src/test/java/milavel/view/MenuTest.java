package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Widget-level cases: soft-key menus, the menu's hit test, the toolbar and the tab bar. */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
    }

    static Object make(String name, Object... args) throws Exception {
        for (Constructor c : Emulator.type(name).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** An implementation of the MIDlet's interface that records the first argument of each call. */
    static Object recorder(String name, List<Object> calls) throws Exception {
        Class type = Emulator.type(name);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : name;
            }
            calls.add(a[0]);
            return null;
        });
    }

    /** A fresh form screen, without disturbing the language listener the shown screen set. */
    static Object screen() throws Exception {
        Class localizer = Emulator.type("com.telvetor.util.Localizer");
        Field listener = localizer.getDeclaredField("listener");
        listener.setAccessible(true);
        Object before = listener.get(null);
        Object screen = make("unnamed.ItemListScreen", "");
        listener.set(null, before);
        return screen;
    }

    static Object menu(Object command) throws Exception {
        Object menu = make("unnamed.Menu", "Top Menu", "Top Menu", null);
        Emulator.call(menu, "append", command);
        return menu;
    }

    static boolean shown(Object menu) throws Exception {
        return (Boolean) Emulator.call(menu, "isShown");
    }

    /** Select on a plain item of a menu whose root has no listener runs it on the focused item. */
    @Test
    public void menuItemWithoutListenerRunsOnFocusedItem() throws Exception {
        Object command = make("unnamed.MenuCommand", "Go", 1, 1);
        List<Object> run = new Vector<>();
        Object item = make("unnamed.Component", "item");
        Emulator.call(item, "addCommand", command);
        Emulator.call(item, "setItemCommandListener", recorder("unnamed.ItemActionListener", run));
        Object screen = screen();
        Emulator.call(screen, "appendItem", item);
        Emulator.call(screen, "setEventSource", menu(command), 2);
        Emulator.call(screen, "setBounds", 0, 0, 240, 300);
        Object menu = Emulator.field(Emulator.field(screen, "menuController"), "menu");
        Emulator.call(screen, "handleKey", -6);
        assertTrue(shown(menu));
        Emulator.call(screen, "handleKey", -6);
        assertEquals(1, run.size());
        assertSame(command, run.get(0));
        assertFalse(shown(menu));
    }

    /** The right soft key opens the options menu when no command holds the right slot. */
    @Test
    public void rightSoftKeyOpensOptionsMenu() throws Exception {
        List<Object> results = new Vector<>();
        Object screen = screen();
        Object controller = Emulator.field(screen, "menuController");
        Emulator.set(controller, "optionsSource", menu(make("unnamed.MenuCommand", "Go", 1, 1)));
        Emulator.call(screen, "setForm", recorder("unnamed.Listener", results));
        Emulator.call(screen, "handleKey", -7);
        assertTrue(shown(Emulator.field(controller, "optionsMenu")));
        assertEquals(0, results.size());
    }

    /** On a wide screen a tap on the root menu's drawn, widened box finds its item. */
    @Test
    public void wideScreenTapHitsDrawnMenu() throws Exception {
        Object menu = menu(make("unnamed.MenuCommand", "Go", 1, 1));
        Object screen = Emulator.call(Emulator.call("unnamed.Theme", "getInstance"), "getScreen");
        int titleHeight = ((Font) Emulator.call(screen, "getFont")).getHeight();
        int itemHeight = ((Font) Emulator.call(menu, "getItemFont", 0)).getHeight();
        int width = (Integer) Emulator.call("unnamed.Painter", "getScreenWidth");
        int height = (Integer) Emulator.call("unnamed.Painter", "getScreenHeight");
        Emulator.call("unnamed.Painter", "setScreenSize", 320, 360);
        try {
            // the box spans 0 to 256 laid right to left, 32 to 288 left to right
            assertEquals(0, Emulator.call(screen, "indexAt", 250, 360 - titleHeight - itemHeight / 2, menu));
        } finally {
            Emulator.call("unnamed.Painter", "setScreenSize", width, height);
        }
    }

    /** A toolbar painted wider than its icons; the tab bar's right key, and its paint wider than its tabs. */
    @Test
    public void toolbarPaintsFewIconsAndTabsMoveRight() throws Exception {
        Image[] icons = {Image.createImage(24, 24), Image.createImage(24, 24)};
        Object toolbar = make("unnamed.Toolbar", "", icons, new String[] {"ID_CALL", "ID_BROWSE"});
        Emulator.call(toolbar, "paintContent", Image.createImage(240, 40).getGraphics(), 240, 32);
        assertEquals(2, Emulator.field(toolbar, "lastVisible"));

        Object tabs = make("unnamed.TabBar");
        Object items = Array.newInstance(Emulator.type("unnamed.Item"), 3);
        for (int i = 0; i < 3; i++) {
            Array.set(items, i, make("unnamed.DialogScreen", "tab" + i, "tab" + i, null, null));
        }
        Emulator.set(tabs, "tabs", items);
        Emulator.call(tabs, "setBounds", 0, 0, 240, 300);
        Emulator.call(tabs, "handleKeyAction", -4);
        assertEquals(1, Emulator.field(tabs, "selectedIndex"));
        Emulator.call(tabs, "handleKeyAction", -4);
        Emulator.call(tabs, "handleKeyAction", -4);
        assertEquals(2, Emulator.field(tabs, "selectedIndex"));
        assertEquals(1, Emulator.field(tabs, "firstVisibleIndex"));
        Emulator.call(tabs, "setBounds", 0, 0, 400, 300); // room for more tabs than there are
        Emulator.call(tabs, "paintItem", Image.createImage(400, 300).getGraphics());
    }
}
