/*
 * Checks that toHex writes each byte as two uppercase hex digits, so -1 gives FF, and that null
 * gives an empty string.
 */
package br.com.alvonia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilTest {
    @Test
    public void toHexGivesUppercasePairsAndEmptyForNull() {
        assertEquals("0AFF", HexUtil.toHex(new byte[] {0x0A, -1}));
        assertEquals("", HexUtil.toHex(null));
    }
}
