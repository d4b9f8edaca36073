package udk.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public class RegexUtil {

	public static Matcher getMatcher(String regex, String input) {
		return Pattern.compile(regex).matcher(input);
	}

	/**
	 * Matchers are not pooled; kept for the callers that hand theirs back.
	 */
	public static void recycleMatcher(Matcher matcher) {
		if (matcher != null) {
			matcher.reset();
		}
	}

	/**
	 * The group of the first match, or null.
	 */
	public static String findFirst(String input, String regex, int group) {
		Matcher m = getMatcher(regex, input);
		return m.find() ? m.group(group) : null;
	}

	/**
	 * True when the whole input matches.
	 */
	public static boolean testEquals(String input, String regex) {
		return input != null && Pattern.compile(regex).matcher(input).matches();
	}

	/**
	 * True when some part of the input matches.
	 */
	public static boolean testInclude(String input, String regex) {
		return input != null && Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * The value of name in "name=value" pairs separated by ',', ';' or '&'.
	 */
	public static String findParameterValue(String parameters, String name) {
		if (parameters == null) {
			return null;
		}
		String value = findFirst(parameters, "(?:^|[,;&\\s])" + Pattern.quote(name) + "\\s*=\\s*([^,;&]*)", 1);
		return value == null ? null : value.trim();
	}
}
