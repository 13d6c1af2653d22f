/*
 * Abstract base for checked exceptions that record no stack trace, because fillInStackTrace is
 * overridden to skip capture and return null.
 */
package gedi;

public abstract class SilentException extends Exception {

    SilentException() {
    }

    protected static final boolean inTestEnvironment = (System.getProperty("surefire.test.class.path") != null);

    protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
