/*
 * Holds the mutable state of one Data Matrix encoding run: the Latin-1 message, a read position,
 * the codewords produced so far, the current encoding mode and the chosen symbol size. Encoders
 * advance pos, append codewords and call updateSymbolInfo or ensureSymbolInfo as the output grows.
 * The shape and size limits feed the symbol lookup, so they must be set before the first lookup.
 */
package gedi;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.nio.charset.StandardCharsets;

final class EncoderContext {
    private final String message;
    private int skipLength;
    private final StringBuilder output;
    private int encodingMode;
    private SymbolShapeHint symbolShape;
    private Dimension minSize;
    private Dimension maxSize;
    private SymbolInfo symbolInfo;
    /**
     * Index of the next message character; callers advance it directly.
     */
    int pos;

    EncoderContext(String msg) {
        byte[] msgBinary = msg.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(msgBinary.length);

        for(int i = 0; i < msgBinary.length; ++i) {
            char c = (char)(msgBinary[i] & 255);
            // String.getBytes replaces characters that ISO-8859-1 cannot represent with '?', so a
            // '?' byte where the source character is not '?' marks such a character. Rejecting the
            // message here means later stages only see characters 0 to 255.
            if (c == '?' && msg.charAt(i) != '?') {
                throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
            }

            sb.append(c);
        }

        this.message = sb.toString();
        this.symbolShape = SymbolShapeHint.FORCE_NONE;
        this.output = new StringBuilder(msg.length());
        // -1 means no mode has been chosen yet; resetEncodingMode returns to this state.
        this.encodingMode = -1;
    }

    private int getRemainingCharacters() {
        // skipLength trims characters off the end of the message. With a 10-character message and
        // skipLength 2, hasMoreCharacters turns false at pos 8, and getRemainingCount at pos 5 is
        // 3.
        return this.message.length() - this.skipLength;
    }

    public void setShape(SymbolShapeHint shape) {
        this.symbolShape = shape;
    }

    public void setSizeLimits(Dimension minSize, Dimension maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public String getMessage() {
        return this.message;
    }

    public void setSkipLength(int skipLength) {
        this.skipLength = skipLength;
    }

    public char getCurrentChar() {
        return this.message.charAt(this.pos);
    }

    public StringBuilder getCodewords() {
        return this.output;
    }

    public void appendCodewords(String s) {
        this.output.append(s);
    }

    public void appendChar(char c) {
        this.output.append(c);
    }

    public int getCodewordCount() {
        return this.output.length();
    }

    public int getEncodingMode() {
        return this.encodingMode;
    }

    public void setEncodingMode(int encodingMode) {
        this.encodingMode = encodingMode;
    }

    public void resetEncodingMode() {
        this.encodingMode = -1;
    }

    public boolean hasMoreCharacters() {
        return this.pos < this.getRemainingCharacters();
    }

    public int getRemainingCount() {
        return this.getRemainingCharacters() - this.pos;
    }

    public SymbolInfo getSymbolInfo() {
        return this.symbolInfo;
    }

    public void updateSymbolInfo() {
        this.ensureSymbolInfo(this.getCodewordCount());
    }

    public void ensureSymbolInfo(int dataCodewords) {
        // A new symbol is looked up only when none is held or the data no longer fits, so the
        // symbol only grows until clearSymbolInfo drops it. Passing true makes lookup throw
        // instead of returning null when no symbol within the shape and size limits can hold that
        // many codewords.
        if (this.symbolInfo == null || dataCodewords > this.symbolInfo.getDataCapacity()) {
            this.symbolInfo = SymbolInfo.lookup(dataCodewords, this.symbolShape, this.minSize, this.maxSize, true);
        }

    }

    public void clearSymbolInfo() {
        this.symbolInfo = null;
    }
}
