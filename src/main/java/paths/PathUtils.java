package paths;

/**
 * Builds file paths.
 */
public class PathUtils {

	/**
	 * Appends the separator and the name to the base path.
	 */
	public static String join(StringBuilder base, String separator, String name) {
		return base.append(separator).append(name).toString();
	}
}
