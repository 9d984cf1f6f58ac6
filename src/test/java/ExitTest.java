/*
 * Fires the main menu's last entry, index 5, and expects the host's current MIDlet to be another
 * one afterwards.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends HostTest {
    @Test
    public void exitEndsTheMidlet() {
        choose(mainMenu(), 5);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
