/*
 * Drives the IKBD keyboard interface of a fresh GEDI instance and checks it against the simulated
 * device from GediCore. It covers on-screen button clicks, device key presses read by Get and
 * Scan, and settings written through to device fields. setUp resets the model before each test so
 * that keys queued in one test do not reach the next. Get takes a timeout and a flag: a zero
 * timeout returns NONE when nothing is queued, and longer timeouts block until a key arrives or
 * the time runs out.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.GEDITest;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_PowerKeyMode;
import br.com.alvonia.gedi.interfaces.IKBD;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IKBD kbd;
    private GediCore device;

    @Before
    public void setUp() throws Exception {
        // Resets the shared GEDI state for this model before the instance is fetched, so kbd and
        // device refer to the same fresh simulation.
        GEDITest.reset("GPOS790");
        kbd = GEDI.getInstance(app).getKBD();
        device = GediCore.device();
    }

    @Test
    public void aClickOnABoundButtonIsTheKeyGetReturns() throws Exception {
        GEDI_KBD_st_Info info = new GEDI_KBD_st_Info();
        // Thirteen views: ten digits plus Enter, Cancel and Clear, bound by index below.
        View[] buttons = new View[13];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new View(app);
        }
        info.btNum0 = buttons[0];
        info.btNum1 = buttons[1];
        info.btNum2 = buttons[2];
        info.btNum3 = buttons[3];
        info.btNum4 = buttons[4];
        info.btNum5 = buttons[5];
        info.btNum6 = buttons[6];
        info.btNum7 = buttons[7];
        info.btNum8 = buttons[8];
        info.btNum9 = buttons[9];
        info.btEnter = buttons[10];
        info.btCancel = buttons[11];
        info.btClear = buttons[12];
        kbd.Set(info);
        // Before any click no key is pending, so a zero-timeout read gives NONE.
        assertEquals(GEDI_KBD_e_Key.NONE, kbd.Get(0, false));
        // Each click is queued as its mapped key: button 7 reads as NUM7, and button 12, bound to
        // btClear, reads as CLEAR.
        buttons[7].performClick();
        assertEquals(GEDI_KBD_e_Key.NUM7, kbd.Get(0, false));
        buttons[12].performClick();
        assertEquals(GEDI_KBD_e_Key.CLEAR, kbd.Get(0, false));
    }

    @Test
    public void getWaitsForAKeyPressedOnTheDeviceOrForTheTimeout() throws Exception {
        // Presses ENTER from another thread after 200 ms, so the read below must block for it; an
        // interrupted sleep only fails that thread.
        Thread presser = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            device.pressKey(KeyEventCode.KEY_ENTER);
        });
        long start = System.currentTimeMillis();
        presser.start();
        assertEquals(GEDI_KBD_e_Key.ENTER, kbd.Get(5000, true));
        // An elapsed time of at least 200 ms shows that Get waited for the press rather than
        // returning early.
        assertTrue(System.currentTimeMillis() - start >= 200);

        // a read with no key times out without repeating ENTER; keys pressed after it come back in order, each at once
        start = System.currentTimeMillis();
        assertEquals(GEDI_KBD_e_Key.NONE, kbd.Get(150, false));
        assertTrue(System.currentTimeMillis() - start >= 150);
        // Both keys are queued before the reads, so each Get returns without waiting; the 2000 ms
        // bound checks that neither read used its 3000 ms timeout.
        device.pressKey(KeyEventCode.KEY_8);
        device.pressKey(KeyEventCode.KEY_HOME);
        start = System.currentTimeMillis();
        assertEquals(GEDI_KBD_e_Key.NUM8, kbd.Get(3000, false));
        assertEquals(GEDI_KBD_e_Key.HOME, kbd.Get(3000, false));
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void scanReadsTheKeyGoingDown() throws Exception {
        device.pressKey(KeyEventCode.KEY_9);
        // Scan consumes the key, so the device has nothing left to read afterwards.
        assertEquals(GEDI_KBD_e_Key.NUM9, kbd.Scan());
        assertEquals(KeyEventCode.NONE, device.readKey());
    }

    @Test
    public void settingsReachTheDevice() throws Exception {
        // Frequency 2000 and duration 80 are copied unchanged to the device fields.
        kbd.SoundSet(true, 2000, 80);
        assertTrue(device.keySoundEnabled);
        assertEquals(2000, device.keySoundFrequency);
        assertEquals(80, device.keySoundDuration);
        // Every power-key mode must read back exactly as it was set.
        for (GEDI_KBD_e_PowerKeyMode mode : GEDI_KBD_e_PowerKeyMode.values()) {
            kbd.PowerKeyModeSet(mode);
            assertEquals(mode, kbd.PowerKeyModeGet());
        }
        kbd.ClearButtonBehaviorConfig(true);
        kbd.CancelButtonBehaviorConfig(true);
        // Both behaviour flags are set true and checked together.
        assertTrue(device.clearButtonBehavior && device.cancelButtonBehavior);
    }
}
