/*
 * Drives a first start whose registration the server refuses after the SMS check confirms the
 * number, then a second start replayed from the splash screen. After the refusal's alert, the
 * preferences still hold phone_num_confirmed as true and no userCode; the next form has fewer
 * items and registers without any SMS, first failing through an unusable proxy and then
 * succeeding.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class RegistrationRefusedTest {
    /**
     * The server refuses request 1 after the number is confirmed: its message shows, and the number
     * stays confirmed. The next start's form hides country and phone and registers directly (a
     * network failure first gives the error alert).
     */
    @Test
    public void refusedRegistrationShowsTheMessageAndTheNextStartRegistersDirectly() throws Exception {
        Emulator.start();
        RegistrationTest.form = Emulator.waitFor("RegistrationForm");
        Emulator.enter("Ali");
        RegistrationTest.focus("emailField");
        Emulator.enter("ali@");
        RegistrationTest.pick("countryChoice", 17, -1);
        RegistrationTest.focus("phoneField");
        Emulator.enter(Emulator.NUMBER.substring(1));
        RegistrationTest.submit();
        assertEquals("\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a \u063a\u064a\u0631 \u0635\u062d\u064a\u062d",
                Emulator.alert());
        Object prefs = Emulator.type("unnamed.Preferences").newInstance();
        assertEquals(true, Emulator.call(prefs, "getBoolean", "phone_num_confirmed"));
        assertNull(Emulator.call(prefs, "getString", "userCode"));

        // Showing a new splash screen replays a start, which reads the confirmed number from the
        // preferences.
        Emulator.call("unnamed.AppController", "showView", Emulator.type("milavel.view.SplashScreen").newInstance());
        Emulator.waitFor("SplashScreen");
        Object form = RegistrationTest.form = Emulator.waitFor("RegistrationForm");
        assertEquals(5, Emulator.field(form, "itemCount")); // name, age, gender, e-mail, the button
        Emulator.enter("Ali");
        Connection.clearSent();
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 1 the registration request cannot be made, so the press gives
        // the error alert; the saved port is put back before the second press.
        System.setProperty("http.proxyPort", "1");
        RegistrationTest.focus("submitButton");
        Emulator.press(-5);
        assertEquals(Emulator.text("ID_ERROR"), Emulator.alert());
        System.setProperty("http.proxyPort", port);
        RegistrationTest.focus("submitButton");
        Emulator.press(-5);
        Emulator.waitFor("MainMenu");
        // Cleared before both presses, so an empty list shows that neither of them sent an SMS
        // check.
        assertEquals(0, Connection.SENT.size());
        assertEquals("100001", Emulator.call(Emulator.type("unnamed.Preferences").newInstance(), "getString", "userCode"));
    }
}
