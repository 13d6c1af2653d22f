package gedi;

import android.content.Context;

import br.com.alvonia.gedi.PmDevice;

/**
 * The package-manager module of GPOS760/790; it has no calls of its own.
 */
class PmDriver extends PmDevice {
    PmDriver(GediCore device, Context context) {
    }
}
