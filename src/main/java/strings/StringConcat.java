/*
 * Joins two strings with +, so a null argument appears as "null".
 */
package strings;

public final class StringConcat
{
	
	public static String concat(String first, String second) {
		return first + second;
	}

}
