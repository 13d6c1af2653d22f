package gedi;

import br.com.alvonia.gedi.SysDevice;

/**
 * The system module of GPOS760/790; it has no calls of its own.
 */
class SystemDriver extends SysDevice {
    SystemDriver(GediCore device) {
    }
}
