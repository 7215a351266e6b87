package milavel.view;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The registration form of a first start, in order: alerts, numbers not confirmed, registration. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest {
    static Object form;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        form = Emulator.waitFor("RegistrationForm");
    }

    /** Moves the form's focus to one of its fields with the keys. */
    static void focus(String name) throws Exception {
        Object item = Emulator.field(form, name);
        Object[] items = (Object[]) Emulator.field(form, "items");
        int i = 0;
        while (items[i] != item) {
            i++;
        }
        Emulator.settle();
        for (int n = 0, at; n < 20 && (at = (Integer) Emulator.field(form, "selectedIndex")) != i; n++) {
            Emulator.press(at < i ? -2 : -1);
        }
    }

    /** Opens a choice's list, moves with the key until the option is focused, and selects it. */
    static void pick(String name, int index, int key) throws Exception {
        Object choice = Emulator.field(form, name);
        focus(name);
        Emulator.press(-5);
        for (int i = 0; i < 20 && (Integer) Emulator.field(choice, "focusIndex") != index; i++) {
            Emulator.press(key);
        }
        Emulator.press(-5);
    }

    /** Presses the submit button; returns the address the SMS check was sent to. */
    static String submit() throws Exception {
        Connection.clearSent();
        focus("submitButton");
        Emulator.press(-5);
        for (int i = 0; i < 100 && Connection.SENT.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return Connection.SENT.get(0).getAddress();
    }

    /** Waits for the SMS check's result code. */
    static void smsResult(int code) throws Exception {
        Object controller = Emulator.call("milavel.view.NetworkController", "getInstance");
        for (int i = 0; i < 100 && !Integer.valueOf(code).equals(Emulator.call(Emulator.field(controller, "lastEvent"), "getData")); i++) {
            Thread.sleep(50);
        }
        assertEquals(Integer.valueOf(code), Emulator.call(Emulator.field(controller, "lastEvent"), "getData"));
    }

    /** Send in the menu and the submit button check the name, then the phone; OK returns to the form. */
    @Test
    public void a_emptyNameOrPhoneGivesItsAlert() throws Exception {
        Emulator.press(-6);
        Emulator.press(-5);
        assertEquals(Emulator.text("ID_NAME_VALIDATION"), Emulator.field(Emulator.waitFor("DialogScreen"), "title"));
        Emulator.press(-7);
        Emulator.waitFor("RegistrationForm");
        focus("nameField");
        Emulator.enter("Ali");
        focus("submitButton");
        Emulator.press(-5);
        assertEquals(Emulator.text("ID_PHONE_NUM_VALIDATION"), Emulator.alert());
        Emulator.waitFor("RegistrationForm");
    }

    /**
     * Another number (first country's dial code, leading 0 dropped): the receive times out (code 3)
     * into the failure alert; Cancel ends the wait (code 5) quietly; a reply from another number is
     * code 4.
     */
    @Test
    public void b_numberNotThisDevicesIsNotConfirmed() throws Exception {
        focus("phoneField");
        Emulator.enter("0123456");
        assertEquals("sms://20123456:5055", submit());
        Thread.sleep(25000);
        assertEquals(Emulator.text("ID_CONFIRM_PHONE_NUMBER"), Emulator.field(Emulator.waitFor("AnimatedBanner"), "title"));
        assertEquals(Emulator.text("ID_LOOPBACKSMS_FAILED_ALERT"), Emulator.alert());
        smsResult(3);
        submit();
        Emulator.press(-7);
        smsResult(5);
        Emulator.waitFor("RegistrationForm");
        submit();
        Connection.deliver("+9715550000", 5055, "");
        assertEquals(Emulator.text("ID_LOOPBACKSMS_FAILED_ALERT"), Emulator.alert());
        smsResult(4);
        assertEquals(false, Emulator.call(Emulator.call("unnamed.Preferences", "getInstance"), "getBoolean", "phone_num_confirmed"));
    }

    /** A number with the keypad's star: the check's SMS cannot be sent, which fails at once (code 2). */
    @Test
    public void ba_numberThatCannotBeTextedFailsAtOnce() throws Exception {
        focus("phoneField");
        Emulator.enter("0123456*");
        focus("submitButton");
        Emulator.press(-5);
        smsResult(2);
        assertEquals(Emulator.text("ID_LOOPBACKSMS_FAILED_ALERT"), Emulator.alert());
        Emulator.waitFor("RegistrationForm");
    }

    /**
     * The last country switches the dial code off; this device's number comes back (code 0) and is
     * kept as confirmed, request 1 registers, the user code and profile are saved, the menu opens,
     * and a next start (what it reads from the record store) skips the form.
     */
    @Test
    public void c_confirmedNumberRegisters() throws Exception {
        focus("ageField");
        Emulator.enter("25");
        pick("genderChoice", 1, -2);
        focus("emailField");
        Emulator.enter("ali@example.com");
        pick("countryChoice", 17, -1);
        assertEquals(false, Emulator.call(Emulator.field(form, "phoneField"), "hasSecondaryText"));
        focus("phoneField");
        Emulator.enter(Emulator.NUMBER.substring(1));
        assertEquals("sms://966501234567:5055", submit());
        Emulator.waitFor("MainMenu");
        Object prefs = Emulator.type("unnamed.Preferences").newInstance();
        assertEquals(true, Emulator.call(prefs, "getBoolean", "phone_num_confirmed"));
        assertEquals("966501234567", Emulator.call(prefs, "getString", "phone_num"));
        assertEquals(Integer.valueOf(18), Emulator.call(prefs, "getInt", "country_code"));
        assertEquals("100001", Emulator.call(prefs, "getString", "userCode"));
        Object profile = Emulator.type("unnamed.UserProfile").newInstance();
        Emulator.call(profile, "load");
        assertEquals("Ali 25 " + Emulator.text("LB_FEMALE") + " ali@example.com", Emulator.call(profile, "getName") + " "
                + Emulator.call(profile, "getAge") + " " + Emulator.call(profile, "getGender") + " " + Emulator.call(profile, "getEmail"));
        Emulator.call("unnamed.AppController", "showView", Emulator.type("milavel.view.SplashScreen").newInstance());
        Emulator.waitFor("SplashScreen");
        Emulator.waitFor("MainMenu");
    }
}
