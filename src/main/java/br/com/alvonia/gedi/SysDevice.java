package br.com.alvonia.gedi;

import br.com.alvonia.gedi.interfaces.ISYS;

/**
 * The system module; the native bridge makes no calls on it.
 */
public abstract class SysDevice implements ISYS {
}
