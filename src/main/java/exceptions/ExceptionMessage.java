/*
 * Appends an exception's toString text to the builder and returns the builder's full text.
 */
package exceptions;

public final class ExceptionMessage
{
	public static String appendExceptionMessage(Exception exception, StringBuilder builder)
	{
		builder.append(exception.toString());
		return builder.toString();
	}
}
