/*
 * Public static access to the throwable an ErrorHolder keeps behind its protected getThrowable.
 */
package errors;

public final class ErrorUnwrapper {
    public static Throwable unwrap(ErrorHolder holder) {
        return holder.getThrowable();
    }
}
