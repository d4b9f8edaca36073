package errors;

/**
 * Holds a throwable that is exposed through {@link ErrorUnwrapper#unwrap(ErrorHolder)}.
 */
public abstract class ErrorHolder {
    protected ErrorHolder() {}

    /** Returns the held throwable. */
    protected abstract Throwable getThrowable();
}
