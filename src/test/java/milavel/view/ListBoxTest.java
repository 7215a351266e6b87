package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The list box widget (the top score's list) painted off screen, and driven by keys and taps. */
public class ListBoxTest {
    static final int WIDTH = 176, HEIGHT = 200;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
        Emulator.settle(); // lists take pointer input in the idle state only
    }

    static Object list(String title, int type, int rows, Image icon) throws Exception {
        Object list = Emulator.type("unnamed.ListBox").getConstructor(String.class, int.class).newInstance(title, type);
        for (int i = 0; i < rows; i++) {
            Emulator.call(list, "addItem", "Row " + i, icon);
        }
        return list;
    }

    /** Paints the list at the top of a white image, unfocused unless focused, and returns the image. */
    static Image paint(Object list, boolean focused) throws Exception {
        Image image = Image.createImage(WIDTH, HEIGHT);
        Emulator.call(list, "paint", image.getGraphics(), 0, 0, WIDTH, HEIGHT, focused);
        return image;
    }

    /** Whether any pixel of the image's top rows differs from white. */
    static boolean drawn(Image image, int rows) {
        int[] rgb = new int[WIDTH * rows];
        image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, rows);
        for (int pixel : rgb) {
            if ((pixel & 0xffffff) != 0xffffff) {
                return true;
            }
        }
        return false;
    }

    static void tap(Object list, int x, int y) throws Exception {
        Emulator.call(list, "pointerPressed", x, y);
        Emulator.call(list, "pointerReleased", x, y);
    }

    static int selected(Object list) throws Exception {
        return (Integer) Emulator.field(list, "selectedIndex");
    }

    /** A tap fires the row drawn under it: rows start below the title, and a press moves no row. */
    @Test
    public void tapFiresTheRowDrawnUnderIt() throws Exception {
        Object list = list("Scores", 3, 3, null);
        paint(list, true);
        int top = ((Font) Emulator.field(list, "titleFont")).getHeight() + 5;
        int row = (Integer) Emulator.call(list, "getItemHeight");
        tap(list, WIDTH / 2, top + 2 * row + row / 2);
        assertEquals(2, selected(list));
        assertEquals(2, Emulator.call(Emulator.field(list, "model"), "getSelectedIndex"));
        tap(list, WIDTH / 2, top + row / 2);
        assertEquals(0, selected(list));
    }

    /** A tap on the scroll strip above the thumb moves the focus up one row. */
    @Test
    public void tapAboveTheThumbMovesUp() throws Exception {
        Object list = list("", 3, 20, null);
        paint(list, true);
        for (int i = 0; i < 10; i++) {
            Emulator.call(list, "keyPressed", -2);
        }
        paint(list, true);
        boolean rtl = (Boolean) Emulator.call("com.telvetor.util.Localizer", "isRightToLeft");
        int width = (Integer) Emulator.call("unnamed.ScreenTransitionCanvas", "getScreenWidth");
        tap(list, rtl ? 5 : width - 5, 1);
        assertEquals(9, selected(list));
    }

    /** A multiple list keeps its type: fire checks each row it is pressed on. */
    @Test
    public void multipleListChecksRows() throws Exception {
        Object list = list("", 2, 2, null);
        Emulator.call(list, "keyPressed", -5);
        Emulator.call(list, "keyPressed", -2);
        Emulator.call(list, "keyPressed", -5);
        Object model = Emulator.field(list, "model");
        assertTrue((Boolean) Emulator.call(model, "isSelected", 0));
        assertTrue((Boolean) Emulator.call(model, "isSelected", 1));
    }

    /** A row's icon is drawn, and a label set later is drawn as the title. */
    @Test
    public void iconAndNewLabelAreDrawn() throws Exception {
        Image icon = Image.createImage(8, 8);
        Graphics g = icon.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 8, 8);
        Object list = list("", 3, 1, icon);
        assertTrue(drawn(paint(list, false), HEIGHT)); // the row's text is white on white, the icon red
        list = list("", 3, 1, null);
        Emulator.call(list, "setLabel", "Scores");
        Font font = (Font) Emulator.field(list, "titleFont");
        assertTrue(drawn(paint(list, false), font.getHeight()));
    }
}
