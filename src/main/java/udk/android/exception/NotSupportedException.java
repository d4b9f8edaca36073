/*
 * Checked exception that carries only a caller-supplied message.
 */
package udk.android.exception;

public class NotSupportedException extends Exception
{
	
	private static final long serialVersionUID = 1L;

	public NotSupportedException(String message)
	{
		super(message);
	}
}
