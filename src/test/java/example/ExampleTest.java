/*
 * Builds the GEDI device for a GPOS760, draws eight random bytes and prints them in hex with the
 * implementation class name. It then queues a 5 key press on the simulated device and reads it
 * back through the keyboard with a 3000 timeout.
 */
package example;

import static org.junit.Assert.assertEquals;

import br.com.alvonia.gedi.GEDI;
import br.com.alvonia.gedi.GEDITest;
import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.interfaces.IGEDI;

import gedi.GediCore;
import gedi.KeyEventCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The README's example: the terminal chosen for a GPOS760, a random number, a key read.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    @Before
    public void freshProcess() throws Exception {
        GEDITest.reset("GPOS760");
    }

    @Test
    public void example() throws Exception {
        ShadowBuild.setModel("GPOS760");
        IGEDI gedi = GEDI.getInstance(RuntimeEnvironment.getApplication());

        byte[] random = gedi.getCRYPT().RNG(8);
        // BigInteger(1, …) reads the bytes as unsigned, so the hex has no minus sign, though
        // leading zero bytes are dropped.
        System.out.println("random: " + gedi.getClass().getSimpleName() + " " + new java.math.BigInteger(1, random).toString(16));

        GediCore.device().pressKey(KeyEventCode.KEY_5);   // the customer presses 5 on the keypad
        // The key is queued before Get, so Get can return without waiting out the 3000 timeout.
        GEDI_KBD_e_Key key = gedi.getKBD().Get(3000, false);
        System.out.println("key: " + key);
        assertEquals(GEDI_KBD_e_Key.NUM5, key);
    }
}
