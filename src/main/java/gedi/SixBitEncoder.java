/*
 * Packs text into 6-bit symbols, four symbols to three codewords, and writes them into an
 * EncoderContext. encode maps each character with appendSymbol and flushes every full group of
 * four through encodeGroup. It stops early when Errors.checkEncodingRun does not report a full
 * block ahead. finishEncoding then handles the last one to three symbols plus a terminator: it
 * either writes them or rewinds context.pos so those characters are read again. In every case it
 * resets the encoding mode to 0.
 */
package gedi;

final class SixBitEncoder implements ResultCallback {

    private static void finishEncoding(EncoderContext context, CharSequence buffer) {
        try {
            int bufferCount = buffer.length();
            if (bufferCount == 0) {
                // Already finished
                return;
            }
            // Only the terminator is left. If the remaining input fits within at most two free
            // codewords of the current or the next larger symbol, nothing is written.
            if (bufferCount == 1) {
                context.updateSymbolInfo();
                int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
                int remaining = context.getRemainingCount();
                if (remaining > available) {
                    context.ensureSymbolInfo(context.getCodewordCount() + 1);
                    available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
                }
                if (remaining <= available && available <= 2) {
                    return;
                }
            }

            if (bufferCount > 4) {
                throw new IllegalStateException("Count must not exceed 4");
            }
            int restChars = bufferCount - 1;
            String encoded = encodeGroup(buffer);
            boolean endOfSymbolReached = !context.hasMoreCharacters();
            // restInAscii starts true only at the end of input with at most two real symbols left.
            boolean restInAscii = endOfSymbolReached && restChars <= 2;

            if (restChars <= 2) {
                context.ensureSymbolInfo(context.getCodewordCount() + restChars);
                int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
                // With three or more codewords free, the group is written after all. For example,
                // two symbols plus the terminator encode to three codewords.
                if (available >= 3) {
                    restInAscii = false;
                    context.ensureSymbolInfo(context.getCodewordCount() + encoded.length());
                }
            }

            if (restInAscii) {
                context.clearSymbolInfo();
                // Moves pos back over the unwritten symbols so they are read again after the mode
                // reset.
                context.pos -= restChars;
            } else {
                context.appendCodewords(encoded);
            }
        } finally {
            // Runs on every path, including both early returns and the thrown exception.
            context.setEncodingMode(0);
        }
    }

    private static void appendSymbol(char symbol, StringBuilder into) {
        // Characters 32 to 63 keep their value and 64 to 94 drop by 64 to 0 to 30, so every
        // accepted symbol fits in 6 bits: 'A' (65) becomes 1. Any other character goes to
        // Errors.invalidChar.
        if (symbol >= ' ' && symbol <= '?') {
            into.append(symbol);
        } else if (symbol >= '@' && symbol <= '^') {
            into.append((char) (symbol - 64));
        } else {
            Errors.invalidChar(symbol);
        }
    }

    /**
     *
     * @param bufferedCodewords 4 or less symbols to be encoded to codewords
     * @return 1, 2 or 3 codewords
     */
    private static String encodeGroup(CharSequence bufferedCodewords) {
        int count = bufferedCodewords.length();

        if (count == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }

        char c1 = bufferedCodewords.charAt(0);
        char c2 = count >= 2 ? bufferedCodewords.charAt(1) : 0;
        char c3 = count >= 3 ? bufferedCodewords.charAt(2) : 0;
        char c4 = count >= 4 ? bufferedCodewords.charAt(3) : 0;

        // Packs four 6-bit values into 24 bits. Symbols 1, 2, 3, 4 give 000001 000010 000011
        // 000100, which is codewords 4, 32 and 196. Missing symbols count as 0. One symbol yields
        // one codeword, two yield two, and three or four yield three.
        int v = (c1 << 18) + (c2 << 12) + (c3 << 6) + c4;
        char cw1 = (char) ((v >> 16) & 255);
        char cw2 = (char) ((v >> 8) & 255);
        char cw3 = (char) (v & 255);
        StringBuilder res = new StringBuilder(3);
        res.append(cw1);
        if (count >= 2) {
            res.append(cw2);
        }
        if (count >= 3) {
            res.append(cw3);
        }

        return res.toString();
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            appendSymbol(c, buffer);
            context.pos++;
            if (buffer.length() < getBlockSize()) {
                continue;
            }
            String encoded = encodeGroup(buffer);
            context.appendCodewords(encoded);
            // Removes exactly the four symbols just written.
            buffer.delete(0, getBlockSize());

            // When the check returns less than a full block, the mode goes back to 0 and the loop
            // ends. The buffer has just been emptied, so finishEncoding then sees only the
            // terminator.
            if (Errors.checkEncodingRun(context.getMessage(), context.pos, getBlockSize()) != getBlockSize()) {
                context.setEncodingMode(0);
                break;
            }
        }
        // Appends the value 31 as the last symbol, so finishEncoding always gets at least one
        // entry and at most four.
        buffer.append((char) 31);
        finishEncoding(context, buffer);
    }

    public int getBlockSize() {
        return 4;
    }

}
