package br.com.alvonia.gedi.interfaces;

/**
 * Declares no calls: the module's base class holds the calls the native bridge makes.
 */
public interface IMSR {
}
