package gedi;

/**
 * Where a picture sits on the paper; the names are Alignment's.
 */
public enum PrintAlignment {
	LEFT,
	CENTER,
	RIGHT
}
