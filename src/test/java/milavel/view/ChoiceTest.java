package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The choice widgets alone: a pop-up choice group's open list, and lists made by their own constructors. */
public class ChoiceTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
        Emulator.settle();
    }

    /** A pop-up group of n options, on a form that is not shown. */
    static Object popUp(int n) throws Exception {
        Object group = Emulator.type("unnamed.ChoiceGroup").getConstructor(String.class, int.class).newInstance("a", 4);
        for (int i = 0; i < n; i++) {
            Emulator.call(group, "append", "option " + i, null);
        }
        Object form = Emulator.type("unnamed.ItemListScreen").getConstructor(String.class).newInstance("");
        Emulator.call(form, "appendItem", group);
        return group;
    }

    /** Paints the group, focused, at the top of a 176 x 208 image and returns its pixels. */
    static int[] paint(Object group) throws Exception {
        Image image = Image.createImage(176, 208);
        Graphics g = image.getGraphics();
        g.setColor(0x000080);
        g.fillRect(0, 0, 176, 208);
        Emulator.call(group, "paint", g, 0, 0, 176, 208, true);
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    /** The open list's box still shows the selected option: something other than white is drawn in it. */
    @Test
    public void openPopUpShowsItsSelectedOption() throws Exception {
        Object group = popUp(2);
        Emulator.call(group, "keyPressed", -5);
        int[] rgb = paint(group);
        int top = 0;
        while ((rgb[top * 176 + 30] & 0xffffff) != 0xffffff) {
            top++;
        }
        int bottom = top;
        while ((rgb[bottom * 176 + 30] & 0xffffff) != 0) {
            bottom++;
        }
        assertTrue(bottom - top > 8); // the box under the label
        int drawn = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 21; x < 150; x++) {
                drawn += (rgb[y * 176 + x] & 0xffffff) != 0xffffff ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
    }

    /** Up at the first option, or down past the last, of a closed pop-up, then opened: five rows, the focused one in view. */
    @Test
    public void popUpOpenedAfterMovingPastItsEndsShowsItsRows() throws Exception {
        for (int key : new int[] {-1, -2}) {
            Object group = popUp(8);
            for (int i = 0; i < (key == -1 ? 1 : 10); i++) {
                Emulator.call(group, "traverse", key, 0, 0, new int[4]);
            }
            Emulator.call(group, "traverse", -5, 0, 0, new int[4]);
            paint(group);
            int first = (Integer) Emulator.field(group, "firstVisible"), focus = (Integer) Emulator.field(group, "focusIndex");
            assertEquals(5, (Integer) Emulator.field(group, "lastVisible") - first);
            assertTrue(first + " " + focus, first <= focus && focus < first + 5);
        }
    }

    /** Multiple choice made by the constructors: select checks an option and leaves the others; a list's row is checked by a tap. */
    @Test
    public void multipleChoiceChecksEachOption() throws Exception {
        Object group = Emulator.type("unnamed.ChoiceGroup").getConstructor(String.class, int.class).newInstance("a", 2);
        Emulator.call(group, "append", "a", null);
        Emulator.call(group, "append", "b", null);
        Emulator.call(group, "keyPressed", -5);
        Emulator.call(group, "traverse", -2, 0, 0, new int[4]);
        Emulator.call(group, "traverse", -2, 0, 0, new int[4]);
        Emulator.call(group, "keyPressed", -5);
        assertTrue((Boolean) Emulator.call(group, "isSelected", 0));
        assertTrue((Boolean) Emulator.call(group, "isSelected", 1));

        Object list = Emulator.type("unnamed.ChoiceList").getConstructor(String.class, int.class).newInstance("", 2);
        Emulator.call(list, "append", "a", null);
        Emulator.call(list, "append", "b", null);
        Emulator.call(Emulator.call("milavel.view.ScreenManager", "getInstance"), "pushScreen", list, false);
        Emulator.waitFor("ChoiceList");
        Emulator.settle();
        Object canvas = Emulator.call("unnamed.AppController", "getViewport");
        for (int row = 0; row < 2; row++) {
            int y = 0;
            while ((Integer) Emulator.call(list, "itemAt", 100, y) != row && y < 400) {
                y++;
            }
            Emulator.call(canvas, "pointerPressed", 100, y + 3);
            Emulator.call(canvas, "pointerReleased", 100, y + 3);
            Thread.sleep(200);
        }
        Object options = Emulator.field(list, "itemList");
        assertTrue((Boolean) Emulator.call(options, "isSelected", 0));
        assertTrue((Boolean) Emulator.call(options, "isSelected", 1));
    }
}
