package milavel.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The form items painted into an image, and their setters, in the running MIDlet. */
public class ItemTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
    }

    static Object item(String name, Class[] types, Object... args) throws Exception {
        return Emulator.type("unnamed." + name).getConstructor(types).newInstance(args);
    }

    /** Paints the item at (x, 0) on an image of the given size and background; returns its pixels. */
    static int[] paint(Object item, int x, int w, int h, boolean focused, int background) throws Exception {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        Emulator.call(item, "paint", g, x, 0, w - x, h, focused);
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    static Image icon() {
        Image icon = Image.createImage(8, 8);
        Graphics g = icon.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 8, 8);
        return icon;
    }

    /** True when a pixel in rows from to to - 1 has the color. */
    static boolean drawn(int[] rgb, int w, int from, int to, int color) {
        for (int i = from * w; i < to * w && i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * LabelItem: a second wrapped line is painted below the first; highlighting is taken back;
     * a focused, highlighted label without icons paints its frame.
     */
    @Test
    public void labelItemPaintsEachLineAndItsHighlight() throws Exception {
        Class[] types = {String.class, Image.class, Image.class, int.class, String.class};
        int h = Font.getDefaultFont().getHeight();
        Object label = Emulator.set(item("LabelItem", types, "", icon(), null, 3, ""), "lines", new String[] {"W", "W"});
        int[] rgb = paint(label, 0, 100, 3 * h + 20, false, 0xFFFFFF);
        assertTrue("second line below the first", drawn(rgb, 100, 2 + h, 2 + 2 * h, 0));

        Object plain = item("LabelItem", types, "", icon(), null, 3, "");
        Object unlit = item("LabelItem", types, "", icon(), null, 3, "");
        Emulator.call(unlit, "setHighlighted", true);
        Emulator.call(unlit, "setHighlighted", false);
        assertArrayEquals(paint(plain, 0, 100, 40, true, 0), paint(unlit, 0, 100, 40, true, 0));

        Object bare = item("LabelItem", types, "", null, null, 3, "");
        Emulator.call(bare, "setHighlighted", true);
        assertTrue("focus frame", drawn(paint(bare, 0, 100, 40, true, 0), 100, 0, 40, 16764720));
    }

    /** ImageItem: a second line that fits beside the image is painted below the first. */
    @Test
    public void imageItemPaintsEachLine() throws Exception {
        Class[] types = {String.class, Image.class, int.class, String.class, int.class};
        int h = Font.getDefaultFont().getHeight();
        Object image = Emulator.set(item("ImageItem", types, "", icon(), 1, "", 0), "lines", new String[] {"W", "W"});
        assertTrue("second line below the first", drawn(paint(image, 0, 100, 3 * h + 20, false, 0xFFFFFF), 100, 2 + h, 2 + 2 * h, 0));
    }

    /**
     * TextFieldItem: a password field cleared or set to null shows no mask; editing is given
     * back.
     */
    @Test
    public void textFieldItemDropsItsMaskAndTakesEditingBack() throws Exception {
        Class[] types = {String.class, String.class, int.class, int.class};
        Object password = item("TextFieldItem", types, "LB_NAME", "", 10, 65536);
        int[] empty = paint(password, 0, 120, 50, false, 0);
        for (String cleared : new String[] {"", null}) {
            Emulator.call(password, "setText", "abc");
            Emulator.call(password, "setText", cleared);
            assertArrayEquals(empty, paint(password, 0, 120, 50, false, 0));
        }

        Object plain = item("TextFieldItem", types, "LB_NAME", "", 10, 0);
        Emulator.call(plain, "setInteractive", false);
        Emulator.call(plain, "setInteractive", true);
        Emulator.call(plain, "fireCommand");
        Object box = Emulator.call("unnamed.TextFieldItem", "getTextBox", plain);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 50 && display.getCurrent() != box; i++) {
            Thread.sleep(50);
        }
        assertSame(box, display.getCurrent());
    }

    /** StringItem, right aligned with its text beside the label: painted further right moves all of it. */
    @Test
    public void stringItemInlineTextFollowsX() throws Exception {
        Object screen = item("ItemListScreen", new Class[] {String.class}, "t");
        Object string = item("StringItem", new Class[] {String.class, String.class}, "LB_NAME", "12");
        Emulator.call(screen, "appendItem", string);
        Emulator.call(screen, "fitToScreen");
        assertTrue((Boolean) Emulator.field(string, "textOnSameLine"));
        int w = (Integer) Emulator.field(string, "width") + 60;
        int[] at0 = paint(string, 0, w, 30, false, 0);
        int[] at20 = paint(string, 20, w + 20, 30, false, 0);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < w; x++) {
                if (at0[y * w + x] != at20[y * (w + 20) + x + 20]) {
                    throw new AssertionError("pixel " + x + "," + y + " not moved by 20");
                }
            }
        }
    }
}
