package milavel.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Emulator;
import unnamed.ScreenTransitionCanvas;

public class StartTest {
    @Test
    public void splashRevealsLogoThenOpensRegistration() throws Exception {
        Emulator.start();
        Emulator.waitFor(SplashScreen.class);
        Emulator.waitFor(RegistrationForm.class);
        assertEquals("ar", com.telvetor.util.Localizer.getLanguage());
    }
}
