package milavel.view;

import static org.junit.Assert.assertEquals;

import milavel.stub.QuizServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class FeedbackTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    /** Enters the text and presses Send; returns the alert's text. */
    static String send(String text) throws Exception {
        Emulator.enter(text);
        Emulator.press(-6);
        return Emulator.alert();
    }

    /** Menu item 5 (request 9): the stand-in takes the text, and its status closes the form. */
    @Test
    public void textIsSentAndSuccessClosesTheForm() throws Exception {
        Emulator.choose(5);
        assertEquals(Emulator.text("ID_SUCCESS_SENDING_FEEDBACK"), send("nice game"));
        assertEquals("100001: nice game", QuizServer.feedback().get(QuizServer.feedback().size() - 1));
        Emulator.waitFor("MainMenu");
    }

    /** Empty text, a text the server refuses (status 0) and a network error keep the form. */
    @Test
    public void emptyRefusedOrUnsentTextGivesItsAlert() throws Exception {
        Emulator.choose(5);
        assertEquals(70, Emulator.enter("").getMaxSize());
        Emulator.press(-6);
        assertEquals(Emulator.text("ID_FEEDBACK_VALIDATION"), Emulator.alert());
        assertEquals(Emulator.text("ID_FAILURE_SENDING_FEEDBACK"), send("   "));
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals(Emulator.text("ID_FAILURE_SENDING_FEEDBACK"), send("nice game"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        Emulator.waitFor("ItemListScreen");
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
    }
}
