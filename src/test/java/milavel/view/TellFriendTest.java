/*
 * Drives the app in the emulator to menu item 4 and checks the invitation-by-SMS screen. A valid
 * number should produce one text message to that address carrying the SMS_TEXT payload, followed
 * by the success alert. An empty number should give the validation alert, and an unusable number
 * the failure alert. The emulator is started and registered once for both tests. Each test ends
 * back at MainMenu so that the other can choose item 4 again, whichever order they run in.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class TellFriendTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    /** Enters the number and presses Send; returns the alert's text. */
    static String send(String number) throws Exception {
        Emulator.enter(number);
        // Clearing before the key press leaves in Connection.SENT only what this press sends, so
        // each assertion on SENT sees a single attempt.
        Connection.clearSent();
        Emulator.press(-6);
        return Emulator.alert();
    }

    /** Menu item 4: the number gets the invitation by SMS under the loading dialog, then success. */
    @Test
    public void numberIsSentBySmsAndSuccessFollows() throws Exception {
        Emulator.choose(4);
        assertEquals(Emulator.text("ID_SUCCESS_SENDING_SMS"), send("0501112222"));
        Object loading = Emulator.field(Emulator.call("milavel.view.ScreenManager", "getInstance"), "loadingDialog");
        assertEquals(Emulator.text("ID_SENDING_SMS"), Emulator.field(loading, "title"));
        assertEquals(1, Connection.SENT.size());
        assertEquals("sms://0501112222", Connection.SENT.get(0).getAddress());
        assertEquals(Emulator.text("SMS_TEXT"), ((TextMessage) Connection.SENT.get(0)).getPayloadText());
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
    }

    @Test
    public void emptyOrUnsendableNumberGivesItsAlert() throws Exception {
        Emulator.choose(4);
        assertEquals(Emulator.text("ID_PHONE_NUM_VALIDATION"), send(""));
        assertEquals(Emulator.text("ID_FAILURE_SENDING_SMS"), send("*#"));
        // This checks only the "*#" attempt, because send clears SENT before each press.
        assertTrue(Connection.SENT.isEmpty());
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
    }
}
