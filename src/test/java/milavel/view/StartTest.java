/*
 * Checks that a fresh start shows the splash screen, then the registration form, with the
 * localizer already translating the name label.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashRevealsLogoThenOpensRegistration() throws Exception {
        Emulator.start();
        Emulator.waitFor("SplashScreen");
        Emulator.waitFor("RegistrationForm");
        assertEquals("\u0627\u0644\u0627\u0633\u0645", Emulator.call("com.telvetor.util.Localizer", "translate", "LB_NAME"));
    }
}
