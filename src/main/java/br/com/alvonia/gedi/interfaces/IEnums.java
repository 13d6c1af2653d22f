package br.com.alvonia.gedi.interfaces;

/**
 * An enum constant with the integer code it has on the device and in the native library.
 */
public interface IEnums {
    int getValue();
}
