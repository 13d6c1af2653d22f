/*
 * Supplies one shared exception whose stack trace is replaced by
 * SilentException.EMPTY_STACK_TRACE; in a test environment each call gets a fresh instance
 * instead.
 */
package gedi;

public final class CachedException extends SilentException {
    private static final CachedException INSTANCE;

    static {
        (INSTANCE = new CachedException()).setStackTrace(SilentException.EMPTY_STACK_TRACE);
    }

    private CachedException() {}

    public static CachedException getInstance() {
        if (SilentException.inTestEnvironment) {
            return new CachedException();
        }
        return CachedException.INSTANCE;
    }
}
