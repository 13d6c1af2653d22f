package gedi;

/**
 * Barcode sizes, from the narrowest to the widest.
 */
public enum StringStyle {
	SMALL,
	NORMAL,
	LARGE,
	HUGE
}
