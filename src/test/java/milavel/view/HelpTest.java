/*
 * Opens the game rules (menu item 3) and about (item 6, from 3 + 3 * i) screens in turn, checking
 * each one's title and text, then goes back to the menu.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    /** Menu items 3 (game rules) and 6 (about): title, text.res text laid right to left, Back. */
    @Test
    public void gameRulesAndAboutShowTheirTextAndBackReturns() throws Exception {
        String[] titles = {"LB_GAME_RULES_TITLE", "ID_ABOUT"};
        for (int i = 0; i < 2; i++) {
            Emulator.choose(3 + 3 * i);
            Object form = Emulator.waitFor("ItemListScreen");
            Object text = Emulator.call(form, "getItem", 0);
            assertEquals(Emulator.text(titles[i]), Emulator.field(form, "title"));
            // The wrapped lines are joined with spaces and compared with the whole translated
            // rules text, which both screens are expected to show.
            assertEquals(Emulator.text("ID_GAME_RULES_DETAILS"), String.join(" ", (String[]) Emulator.field(text, "textLines")));
            assertEquals(2, Emulator.field(text, "layout"));
            Emulator.press(-7);
            Emulator.waitFor("MainMenu");
        }
    }
}
