package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SixBitEncoderTest {
    private static EncoderContext encode(String message) {
        EncoderContext context = new EncoderContext(message);
        new SixBitEncoder().encode(context);
        return context;
    }

    @Test
    public void encodesEdifactGroupsOfFourInThreeCodewords() {
        // A=1 B=2 C=3 D=4 in 6 bits each: 000001 000010 000011 000100.
        EncoderContext context = encode("ABCDEFGH");
        assertEquals("\u0004\u0020\u00c4\u0014\u0061\u00c8", context.getCodewords().toString());
        assertEquals(8, context.pos);
        assertEquals(0, context.getEncodingMode());
    }

    @Test
    public void endsTheRunWithUnlatchWhenTheLookAheadPicksAnotherMode() {
        EncoderContext context = encode("ABCDabcdef");
        // The unlatch (31) alone in the top 6 bits: 011111 00.
        assertEquals("\u0004\u0020\u00c4\u007c", context.getCodewords().toString());
        assertEquals(4, context.pos);
        assertEquals(0, context.getEncodingMode());
    }

    @Test
    public void refusesCharactersOutsideEdifact() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> encode("AB~"));
        assertEquals("Illegal character: ~ (0x7e)", e.getMessage());
    }

    @Test
    public void leavesEdifactBeforeACharacterItCannotHold() {
        String text = "./-./-./-./-a./-./-./-.";
        assertEquals(0, Errors.checkEncodingRun(text, 12, 4));
        // Latch to EDIFACT (240), three groups and the unlatch, then ASCII (character + 1).
        EncoderContext context = new EncoderContext(text);
        context.appendChar((char) 240);
        new SixBitEncoder().encode(context);
        assertEquals(12, context.pos);
        for (; context.hasMoreCharacters(); context.pos++) {
            context.appendChar((char) (context.getCurrentChar() + 1));
        }
        assertEquals("\u00f0\u00ba\u00fbn\u00be\u00db\u00af\u00b6\u00eb\u00ed|b/0./0./0./", context.getCodewords().toString());
    }

    @Test
    public void lookAheadPicksTheCheapestMode() {
        assertEquals(4, Errors.checkEncodingRun("ABCDEFGH", 0, 4));
        assertEquals(2, Errors.checkEncodingRun("abcdef", 0, 4));
        assertEquals(0, Errors.checkEncodingRun("12345678", 0, 4));
        assertEquals(3, Errors.checkEncodingRun("ABC\r*>AB", 0, 4));
        assertEquals(5, Errors.checkEncodingRun("\u00e9\u00e9\u00e9\u00e9\u00e9", 0, 4));
    }
}
