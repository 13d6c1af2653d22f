package gedi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpcEExpanderTest {
    @Test
    public void expandsEachUpcEFormWithAndWithoutCheckDigit() {
        // Last digit 0-2: manufacturer's 3rd digit, then 0000 and the item's 3 digits.
        assertEquals("042100005264", UpcEExpander.expandUpcE("04252614"));
        assertEquals("04210000526", UpcEExpander.expandUpcE("0425261"));
        // 3: manufacturer's 3 digits, 00000, item's 2 digits.
        assertEquals("012300000451", UpcEExpander.expandUpcE("01234531"));
        // 4: manufacturer's 4 digits, 00000, item's 1 digit.
        assertEquals("012340000053", UpcEExpander.expandUpcE("01234543"));
        // 5-9: manufacturer's 5 digits, 0000, the last digit.
        assertEquals("112345000062", UpcEExpander.expandUpcE("11234562"));
        assertEquals("11234500006", UpcEExpander.expandUpcE("1123456"));
    }
}
