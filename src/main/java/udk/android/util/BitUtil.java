package udk.android.util;

/**
 * Flag bits of an int.
 */
public class BitUtil {

	public static boolean isSetted(int flags, int bit) {
		return (flags & bit) == bit;
	}

	public static int unset(int flags, int bit) {
		return flags & ~bit;
	}
}
