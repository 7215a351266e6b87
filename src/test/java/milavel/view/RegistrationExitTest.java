/*
 * Starts the MIDlet and drives exit from the registration form: the first key press opens a dialog
 * titled with the exit-confirmation text, the second goes back to the form, and confirming stops
 * the worker and drops the MIDlet's context.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RegistrationExitTest {
    /** Exit in the registration form: Cancel returns to the form; OK ends the MIDlet. */
    @Test
    public void registrationExitConfirmsThenEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.waitFor("RegistrationForm");
        Emulator.press(-7);
        assertEquals(Emulator.text("LB_EXIT_COFIRMATION"), Emulator.field(Emulator.waitFor("DialogScreen"), "title"));
        Emulator.press(-7);
        Emulator.waitFor("RegistrationForm");
        Object worker = Emulator.call("unnamed.SingletonView", "getInstance");
        // Taken before exit, because the check afterwards expects the bridge to give no context
        // for it.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.confirmExit();
        assertEquals(true, Emulator.field(worker, "stopped"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
