package gedi;

import java.nio.charset.StandardCharsets;

/**
 * Blank lines: each newline is sent as LF.
 */
public class LineFeedItem implements PrintBuffer.Item {
    private final String lines;

    public LineFeedItem(String lines) {
        this.lines = lines;
    }

    @Override
    public byte[] render(PrintAlignment defaultAlignment) {
        return lines.getBytes(StandardCharsets.US_ASCII);
    }
}
