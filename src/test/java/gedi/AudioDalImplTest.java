/*
 * Sounds the buzzer through AudioDalImpl on the TerminalServices from Terminal.services().
 * BuzzerDriver's static fields record the last frequency, the last duration and a beep count. The
 * test checks that a buzz still reaches the driver after the property service is killed. It also
 * checks that an unrecognised project property, and then an uninstalled caller, each raise a
 * RemoteException with the matching message while the beep count stays the same.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioDalImplTest {
    private TerminalServices terminal;
    private AudioDalImpl audio;

    @Before
    public void setUp() {
        // Fresh services and an audio instance for each test.
        terminal = Terminal.services();
        audio = AudioDalImpl.getInstance(Terminal.app(), terminal);
    }

    @Test
    public void buzzSoundsTheBuzzerEvenAfterThePropertyServiceDied() throws Exception {
        terminal.killPropertyService();
        // Frequency and duration arrive at the driver unchanged: 2700 and 150.
        assertEquals(0, audio.buzz(2700, 150));
        assertEquals(2700, BuzzerDriver.lastFrequency);
        assertEquals(150, BuzzerDriver.lastDuration);
    }

    @Test
    public void buzzFailsOnAnUnknownProjectAndWithoutPermission() {
        // The count taken here proves that neither refused call reached the driver.
        int beeps = BuzzerDriver.beeps;
        terminal.properties.put("ro.device.project", "Z0000");
        assertEquals(ProjectValidator.getUnsupportedMessage(), assertThrows(RemoteException.class, () -> audio.buzz(1, 1)).getMessage());
        // Properties are cleared so the second refusal comes only from the uninstalled caller, not
        // from the project check.
        terminal.properties.clear();
        Terminal.uninstallSelf();
        assertEquals(DebugLog.permissionDeniedMessage(), assertThrows(RemoteException.class, () -> audio.buzz(1, 1)).getMessage());
        assertEquals(beeps, BuzzerDriver.beeps);
    }
}
