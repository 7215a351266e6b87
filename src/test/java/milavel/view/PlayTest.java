package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.microemu.app.ui.Message;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first game's questions, whose right answers the keys pick
public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    /** Waits for the reply's screen: one of the class named, other than the one shown before. */
    static Object next(Object before, String name) throws Exception {
        Object shown = Emulator.waitFor(name);
        for (int i = 0; shown == before && i < 100; i++) {
            Thread.sleep(50);
            shown = Emulator.waitFor(name);
        }
        Emulator.settle();
        return shown;
    }

    static Object item(Object screen, int index) throws Exception {
        return Emulator.call(screen, "getItem", index);
    }

    /** The time a question's TimerItem counts from, in ms. */
    static long counted(Object question) throws Exception {
        return System.currentTimeMillis() - (Long) Emulator.field(item(question, 0), "startTime");
    }

    /** Moves the form's focus down to the item. */
    static Object focus(Object form, int index) throws Exception {
        while ((Integer) Emulator.field(form, "selectedIndex") != index) {
            Emulator.press(-2);
        }
        Thread.sleep(200); // painted where it now is
        return item(form, index);
    }

    /** Taps the form's item, dy below the top of the item as the form's own hit test finds it. */
    static void tap(Object form, int index, int dy) throws Exception {
        int y = 0;
        while ((Integer) Emulator.call(form, "itemIndexAt", 100, y) != index) {
            y++;
        }
        Object canvas = Emulator.call("unnamed.AppController", "getViewport");
        Emulator.call(canvas, "pointerPressed", 100, y + dy);
        Emulator.call(canvas, "pointerReleased", 100, y + dy);
        Thread.sleep(200);
    }

    static void back() throws Exception {
        while (!Emulator.shown().getClass().getSimpleName().equals("MainMenu")) {
            Emulator.press(-7);
            Emulator.settle();
        }
    }

    /**
     * Menu items 0 (request 3), 1 (6) and 2 (11): Play now's question starts at 0, a timed question
     * reached by an answer resumes its time after Back, answers go through the commands' actions,
     * and the score shows in history and top score.
     */
    @Test
    public void playTimedQuestionsThenHistoryAndTopScore() throws Exception {
        back();
        Object menu = Emulator.waitFor("MainMenu"), entries = Emulator.field(menu, "itemList");
        assertEquals(8, Emulator.call(entries, "size"));
        for (int i = 0; i < 8; i++) {
            assertTrue(((String) Emulator.call(entries, "getItemText", i)).matches("[\u0600-\u06ff ]+"));
        }
        Emulator.choose(2);
        assertEquals(0, Emulator.call(next(null, "ItemListScreen"), "getItemCount")); // nobody has played
        back();
        Emulator.press(-1);
        Emulator.press(-1);
        Emulator.press(-6); // the soft key menu: its first entry, Select
        Emulator.press(-6);
        Object question = next(null, "ItemListScreen");
        assertEquals("TimerItem", item(question, 0).getClass().getSimpleName());
        Emulator.press(-2);
        Emulator.press(-5); // the first answer, right
        Object list = next(null, "ChoiceList");
        Emulator.press(-2);
        Emulator.press(-5); // the second answer, right; the list's value ends in question_id=N
        question = next(question, "ItemListScreen");
        Object text = Emulator.field(item(question, 1), "text");
        Thread.sleep(1500);
        Emulator.press(-7); // Back to the list
        assertSame(list, next(question, "ChoiceList"));
        Emulator.press(-5); // the same action again: the same question, with its time
        question = next(question, "ItemListScreen");
        assertEquals(text, Emulator.field(item(question, 1), "text"));
        assertTrue(counted(question) >= 1500);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5); // the second answer, right
        Object result = next(question, "ItemListScreen");
        String score = (String) Emulator.field(item(result, 1), "text");
        assertTrue(score, score.matches("3[1-9]")); // 10 + 10 + 10, and a bonus less the counted time
        Emulator.press(-5); // the image's Play again: a new game, whose first question starts at 0
        question = next(result, "ItemListScreen");
        assertTrue(counted(question) < 1000);
        Thread.sleep(1500);
        back(); // its time is kept, but Play now's reply starts it at 0 again
        Emulator.choose(0);
        assertTrue(counted(next(question, "ItemListScreen")) < 1000);
        back();
        Emulator.choose(1);
        list = next(list, "ChoiceList");
        assertTrue(((String) Emulator.call(list, "getItemText", 0)).contains(": " + score + " "));
        back();
        Emulator.choose(2);
        Object top = next(null, "ItemListScreen");
        assertTrue(((String) Emulator.field(item(top, 0), "text")).startsWith("Ali ("));
        assertEquals("Ali - " + score, Emulator.call(item(top, 1), "getItemText", 0));
    }

    /**
     * Every item kind of a server form (the stand-in's "More", from the result's menu) shows and
     * takes keys and pointer presses; the toolbar's call and browse make platform requests.
     */
    @Test
    public void serverFormItemsTakeKeysAndPointer() throws Exception {
        List<String> requests = new Vector<>();
        Message.addListener((level, title, text, e) -> requests.add(text.substring(text.indexOf(": ") + 2)));
        back();
        Emulator.choose(0);
        Object question = next(null, "ItemListScreen");
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press(-6); // End
        Object result = next(question, "ItemListScreen");
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-6); // More
        Object form = next(result, "ItemListScreen");
        String kinds = "";
        for (int i = 0; i < (Integer) Emulator.call(form, "getItemCount"); i++) {
            kinds += item(form, i).getClass().getSimpleName() + " ";
        }
        assertEquals("StringItem ImageItem TextFieldItem TextFieldItem ChoiceGroup ChoiceGroup ChoiceGroup StringItem Toolbar ", kinds);
        assertNotNull(Emulator.field(form, "ticker"));
        assertEquals(3, Emulator.field(form, "commandCount"));
        focus(form, 2);
        assertEquals("Jeddah", Emulator.call(Emulator.enter("Jeddah"), "getString"));
        assertEquals("Jeddah", Emulator.call(item(form, 2), "getText"));
        Object choice = focus(form, 4); // exclusive
        tap(form, 4, 34);
        assertEquals(1, Emulator.call(choice, "getSelectedIndex"));
        choice = focus(form, 5); // multiple
        Emulator.press(-5);
        assertFalse((Boolean) Emulator.call(choice, "isSelected", 0));
        choice = focus(form, 6); // pop-up
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(2, Emulator.call(choice, "getSelectedIndex"));
        focus(form, 8);
        Emulator.press(-5); // the selected button: call
        Emulator.press(-4);
        tap(form, 8, 10); // a tap fires the selected button: browse
        Thread.sleep(300);
        assertEquals("[+966112345678, http://quiz-server.example/m/]", requests.toString());
    }

    /** Back from Play now's timed question, before the menu holds any time for it, keeps no clock time. */
    @Test
    public void timedQuestionLeftFromPlayNowKeepsNoClockTime() throws Exception {
        back();
        Emulator.choose(0);
        assertEquals("TimerItem", item(next(null, "ItemListScreen"), 0).getClass().getSimpleName());
        back();
        Object menu = Emulator.waitFor("MainMenu");
        Object kept = Emulator.call(Emulator.call("unnamed.Preferences", "getInstance"), "getLong", "counter_id" + Emulator.field(menu, "counterId"));
        assertTrue(String.valueOf(kept), (Long) kept < 60000);
    }

    /** End on a timed question reached by an answer clears the time kept for that question. */
    @Test
    public void timedQuestionTimeIsClearedByEnd() throws Exception {
        back();
        Emulator.choose(0);
        Object question = next(null, "ItemListScreen");
        Emulator.press(-2);
        Emulator.press(-5); // an answer
        Object list = next(null, "ChoiceList");
        Emulator.press(-2);
        Emulator.press(-5); // an answer; the list's value ends in question_id=N
        question = next(question, "ItemListScreen");
        Thread.sleep(500);
        Emulator.press(-7); // Back to the list, keeping the question's time
        assertSame(list, next(question, "ChoiceList"));
        Object prefs = Emulator.call("unnamed.Preferences", "getInstance");
        String key = "counter_id" + Emulator.field(Emulator.call("milavel.view.MainMenu", "getInstance"), "counterId");
        assertTrue((Long) Emulator.call(prefs, "getLong", key) >= 500);
        Emulator.press(-5); // the same question again
        question = next(question, "ItemListScreen");
        Emulator.press(-6);
        Emulator.press(-2);
        Emulator.press(-6); // End
        next(question, "ItemListScreen");
        assertEquals(-1L, Emulator.call(prefs, "getLong", key));
    }
}
