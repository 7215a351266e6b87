/*
 * Drives the running MIDlet from registration through a question screen and Back to the menu's
 * Exit, checking that Cancel keeps the menu and OK ends it. records() counts the MIDlet's stored
 * records, read before and after the exit to show that exactly one record is added. The viewport,
 * worker and MIDlet are fetched before confirming so that their state can still be checked once
 * the MIDlet ends.
 */
package milavel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore("MilavelRMS", false);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    /**
     * The menu's Exit: Cancel returns; OK saves the preferences (here a question's time kept by
     * Back), stops the request worker and the frame loop, and MicroEmulator destroys the MIDlet.
     */
    @Test
    public void menuExitConfirmsThenEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.register();
        Emulator.choose(0);
        Emulator.waitFor("ItemListScreen");
        Emulator.press(-7);
        // The count is taken after Back from the question, so the one extra record expected later
        // comes from the exit alone.
        int saved = records();
        Emulator.waitFor("MainMenu");
        Emulator.press(-7);
        assertEquals(Emulator.text("LB_EXIT_COFIRMATION"), Emulator.field(Emulator.waitFor("DialogScreen"), "title"));
        // The right soft key on the confirmation is Cancel, which leaves the menu shown.
        Emulator.press(-7);
        Emulator.waitFor("MainMenu");
        Object viewport = Emulator.call("unnamed.AppController", "getViewport");
        Object worker = Emulator.call("unnamed.SingletonView", "getInstance");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.confirmExit();
        assertEquals(saved + 1, records());
        assertEquals(true, Emulator.field(worker, "stopped"));
        assertFalse((Boolean) Emulator.field(viewport, "running"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
