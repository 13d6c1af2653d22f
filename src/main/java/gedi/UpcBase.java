package gedi;

/**
 * Base of the UPC/EAN helpers such as UpcEExpander.
 */
abstract class UpcBase {
}
