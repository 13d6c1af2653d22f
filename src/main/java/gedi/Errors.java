package gedi;

/**
 * Data Matrix encoding checks: the illegal-character error and the look-ahead of ISO/IEC 16022
 * annex P that picks the encodation mode to continue in (0 ASCII, 1 C40, 2 Text, 3 X12,
 * 4 EDIFACT, 5 Base 256).
 */
final class Errors {
    private static final int ASCII = 0;
    private static final int C40 = 1;
    private static final int TEXT = 2;
    private static final int X12 = 3;
    private static final int EDIFACT = 4;
    private static final int BASE256 = 5;

    private Errors() {
    }

    static void invalidChar(char c) {
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ")");
    }

    /**
     * The mode the annex chooses for what follows; but EDIFACT, which is looked ahead from again
     * only after each group of four, is left for ASCII when the next four hold a character it
     * cannot encode (outside 0x20-0x5E).
     */
    static int checkEncodingRun(CharSequence msg, int startpos, int currentMode) {
        int mode = cheapestMode(msg, startpos, currentMode);
        for (int i = startpos; mode == EDIFACT && i < Math.min(startpos + 4, msg.length()); ++i) {
            if (msg.charAt(i) < ' ' || msg.charAt(i) > '^') {
                return ASCII;
            }
        }
        return mode;
    }

    /**
     * Counts, character by character from startpos, what each mode would spend, and returns the
     * mode the annex chooses for what follows.
     */
    private static int cheapestMode(CharSequence msg, int startpos, int currentMode) {
        // Annex P step b: ASCII starts at 0 and the others at 1 (Base 256 at 1.25); from any other
        // mode every count is one higher and the current mode's is 0.
        double[] count = {0, 1, 1, 1, 1, 1.25};
        if (currentMode != ASCII) {
            for (int m = 0; m < count.length; ++m) {
                count[m] = m == currentMode ? 0 : count[m] + 1;
            }
        }

        for (int i = startpos; ; ++i) {
            if (i == msg.length()) {
                for (int m = 0; m < count.length; ++m) {
                    count[m] = Math.ceil(count[m]);
                }
                if (lowest(count, ASCII, 0, true)) {
                    return ASCII;
                }
                for (int m : new int[] {BASE256, EDIFACT, TEXT, X12}) {
                    if (lowest(count, m, 0, false)) {
                        return m;
                    }
                }
                return C40;
            }

            char c = msg.charAt(i);
            boolean extended = c > 127;
            if (c >= '0' && c <= '9') {
                count[ASCII] += 0.5;
            } else {
                count[ASCII] = Math.ceil(count[ASCII]) + (extended ? 2 : 1);
            }
            count[C40] += cost(c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z', extended, 2, 8, 4) / 3.0;
            count[TEXT] += cost(c == ' ' || c >= '0' && c <= '9' || c >= 'a' && c <= 'z', extended, 2, 8, 4) / 3.0;
            count[X12] += cost(c == '\r' || c == '*' || c == '>' || c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z', extended, 2, 13, 10) / 3.0;
            count[EDIFACT] += cost(c >= ' ' && c <= '^', extended, 3, 17, 13) / 4.0;
            count[BASE256] += 1;

            if (i - startpos + 1 < 4) {
                continue;
            }
            // Step j: after four characters a mode wins once it leads the others by a codeword.
            if (lowest(count, ASCII, 1, true)) {
                return ASCII;
            }
            double b256 = count[BASE256] + 1;
            if (b256 <= count[ASCII] || b256 < count[C40] && b256 < count[TEXT] && b256 < count[X12] && b256 < count[EDIFACT]) {
                return BASE256;
            }
            for (int m : new int[] {EDIFACT, TEXT, X12}) {
                if (lowest(count, m, 1, false)) {
                    return m;
                }
            }
            if (count[C40] + 1 < count[ASCII] && count[C40] + 1 < count[TEXT] && count[C40] + 1 < count[EDIFACT]
                    && count[C40] + 1 < count[BASE256]) {
                if (count[C40] < count[X12]) {
                    return C40;
                }
                if (count[C40] == count[X12]) {
                    return x12EndsFirst(msg, i + 1) ? X12 : C40;
                }
            }
        }
    }

    private static int cost(boolean nativeChar, boolean extended, int nativeCost, int extendedCost, int otherCost) {
        return nativeChar ? nativeCost : extended ? extendedCost : otherCost;
    }

    /** Whether count[mode] + margin is below (or, with orEqual, not above) every other count. */
    private static boolean lowest(double[] count, int mode, int margin, boolean orEqual) {
        for (int m = 0; m < count.length; ++m) {
            if (m != mode && (orEqual ? count[mode] + margin > count[m] : count[mode] + margin >= count[m])) {
                return false;
            }
        }
        return true;
    }

    /** Whether an X12 terminator (CR, '*' or '>') comes before any character X12 cannot hold. */
    private static boolean x12EndsFirst(CharSequence msg, int from) {
        for (int i = from; i < msg.length(); ++i) {
            char c = msg.charAt(i);
            if (c == '\r' || c == '*' || c == '>') {
                return true;
            }
            if (!(c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return false;
    }
}
