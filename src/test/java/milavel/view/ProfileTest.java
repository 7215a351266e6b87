package milavel.view;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.register();
    }

    /** Opens menu item 7, the form filled from the saved profile; returns the profile's fields. */
    static String open() throws Exception {
        Emulator.choose(7);
        Object form = RegistrationTest.form = Emulator.waitFor("RegistrationForm");
        return Emulator.call(Emulator.field(form, "nameField"), "getText") + " " + Emulator.call(Emulator.field(form, "ageField"), "getText")
                + " " + Emulator.call(Emulator.field(form, "genderChoice"), "getSelectedIndex");
    }

    /** Sends the form with Send in its menu; returns the alert's text. */
    static String send() throws Exception {
        Emulator.press(-6);
        Emulator.press(-5);
        return Emulator.alert();
    }

    /** Send posts request 8; the server's message follows, the form closes, the new values are saved; Back returns. */
    @Test
    public void updateIsSentAndSaved() throws Exception {
        assertEquals("Ali  0", open());
        RegistrationTest.focus("ageField");
        Emulator.enter("30");
        RegistrationTest.pick("genderChoice", 1, -2);
        assertEquals("\u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0645\u0644\u0641\u0643", send());
        Emulator.waitFor("MainMenu");
        assertEquals("Ali 30 1", open());
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
    }

    /** A refused update (status 0) shows the server's message and keeps the form and the saved profile. */
    @Test
    public void refusedUpdateKeepsTheForm() throws Exception {
        open();
        RegistrationTest.focus("emailField");
        Emulator.enter("ali@");
        assertEquals("\u0627\u0644\u0628\u0631\u064a\u062f \u0627\u0644\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a \u063a\u064a\u0631 \u0635\u062d\u064a\u062d", send());
        Emulator.waitFor("RegistrationForm");
        Object profile = Emulator.type("unnamed.UserProfile").newInstance();
        Emulator.call(profile, "load");
        assertEquals("", Emulator.call(profile, "getEmail"));
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
    }
}
