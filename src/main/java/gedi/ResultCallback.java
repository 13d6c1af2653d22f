package gedi;

/**
 * Receives the EncoderContext when a result is delivered.
 */
interface ResultCallback {
    void onResult(EncoderContext context);
}
