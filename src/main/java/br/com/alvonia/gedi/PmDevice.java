package br.com.alvonia.gedi;

import br.com.alvonia.gedi.interfaces.IPM;

/**
 * The package-manager module; the native bridge makes no calls on it.
 */
public abstract class PmDevice implements IPM {
}
