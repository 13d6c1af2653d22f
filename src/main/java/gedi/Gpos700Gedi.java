package gedi;

import android.content.Context;

import br.com.alvonia.gedi.GEDI;

/**
 * GPOS700: GEDI's default modules serve this terminal.
 */
public class Gpos700Gedi extends GEDI {
    public Gpos700Gedi(Context context) {
        super(context);
    }
}
