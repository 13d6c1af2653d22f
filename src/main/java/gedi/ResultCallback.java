package gedi;

/**
 * Encodes the EncoderContext's message from its current position.
 */
interface ResultCallback {
    void encode(EncoderContext context);
}
