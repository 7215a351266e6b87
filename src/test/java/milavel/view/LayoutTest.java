package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The item list that lays out the forms of every screen, driven on its own. */
public class LayoutTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
    }

    static Object form() throws Exception {
        return Emulator.type("unnamed.ItemListScreen").getConstructor(String.class).newInstance("form");
    }

    static Object timer() throws Exception {
        return Emulator.type("unnamed.TimerItem").getConstructor().newInstance();
    }

    /** insertItem puts the item at the position asked for, between the items appended before. */
    @Test
    public void insertItemPutsTheItemWhereAsked() throws Exception {
        Object form = form(), first = timer(), middle = timer(), last = timer();
        Emulator.call(form, "appendItem", first);
        Emulator.call(form, "appendItem", last);
        Emulator.call(form, "insertItem", 1, middle);
        assertSame(first, Emulator.call(form, "getItem", 0));
        assertSame(middle, Emulator.call(form, "getItem", 1));
        assertSame(last, Emulator.call(form, "getItem", 2));
    }

    /** A form laid out to the screen stacks its items at x 0 from its top, each at its own size. */
    @Test
    public void layoutGivesEachItemItsPlaceAndSize() throws Exception {
        Object form = form(), first = timer(), second = timer();
        Emulator.call(form, "appendItem", first);
        Emulator.call(form, "appendItem", second);
        Emulator.call(form, "fitToScreen");
        Object layout = Emulator.field(form, "itemLayout");
        int height = (Integer) Emulator.call(first, "getPreferredHeight");
        assertEquals(Emulator.field(form, "topY"), Emulator.call(layout, "getY", first));
        assertEquals(0, Emulator.call(layout, "getX", second));
        assertEquals(Emulator.field(form, "topY"), (Integer) Emulator.call(layout, "getY", second) - height);
        assertEquals(Emulator.call(second, "getAvailableWidth"), Emulator.call(layout, "getWidth", second));
        assertEquals(height, Emulator.call(layout, "getHeight", second));
    }
}
