package gedi;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;

/**
 * GPOS720: GEDI's default modules serve this terminal.
 */
public class Gpos720Gedi extends GEDI {
    public Gpos720Gedi(Context context) {
        super(context);
    }
}
