package gedi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The content queued for the printer, in order, rendered into the ESC/POS bytes the printer is
 * sent: pictures as GS v 0 rasters on a 384-dot line, line feeds as LF.
 */
public class PrintBuffer {
    static final int LINE_DOTS = 384;

    /**
     * One queued piece of content.
     */
    public interface Item {
        byte[] render(PrintAlignment defaultAlignment);
    }

    private static final PrintBuffer INSTANCE = new PrintBuffer();
    private final List<Item> items = new ArrayList<>();
    private PrintAlignment defaultAlignment = PrintAlignment.LEFT;

    public static PrintBuffer getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the buffer. Items queued without an alignment take the given one (LEFT when null);
     * rendering needs nothing from the context.
     */
    public synchronized void init(Context context, PrintAlignment alignment) {
        items.clear();
        defaultAlignment = alignment != null ? alignment : PrintAlignment.LEFT;
    }

    public synchronized void add(Item item) {
        items.add(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized byte[] getData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Item item : items) {
            out.writeBytes(item.render(defaultAlignment));
        }
        return out.toByteArray();
    }
}
