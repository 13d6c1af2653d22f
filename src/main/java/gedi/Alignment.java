/*
 * Enumerates left, center and right alignment, each paired with an integer code from 0 to 2.
 */
package gedi;

public enum Alignment {
	LEFT(0),
	CENTER(1),
	RIGHT(2);

	Alignment(int value) {
	}
}
