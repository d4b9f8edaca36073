/*
 * Runs regular-expression searches, matches, replacements and splits on strings, reusing one
 * compiled Matcher per pattern string in each thread. Each string-pattern method takes a matcher
 * from getMatcher, uses it, then hands it back through recycleMatcher; getMatcher must be paired
 * with recycleMatcher for a matcher to be reused. The Pattern overloads use the caller's compiled
 * pattern and bypass this cache. Lookups that find nothing return null rather than an empty value.
 */
package com.draledex.commonlib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil implements Serializable {

	private static final long serialVersionUID = -6849358413016619132L;

	public static final String AMP = "&";
	public static final String ESCAPED_AMP = "&amp;";
	public static final String WHITESPACE = "\\s";

	/**
	 * Per-thread map from pattern text to an idle Matcher, so one thread never resets a matcher
	 * that another thread is using.
	 */
	private static final ThreadLocal THREAD_LOCAL_MATCHER_MAP = new MatcherMapFactory();
	private static final String FIRSTWORD = "^([^\\s]*).*$";

	public static String findFirst(final String src, final String pattern, final int group) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		// A group number below 1 selects the whole match instead of a numbered group.
		final String match = matcher.find() ? group < 1 ? matcher.group() : matcher.group(group) : null;
		recycleMatcher(matcher);
		return match;
	}

	public static String findFirst(final String src, final Pattern pattern, final int group) {
		final Matcher matcher = pattern.matcher(src);
		if (matcher.find()) return group < 1 ? matcher.group() : matcher.group(group);
		return null;
	}

	/**
	 * Group 3 is the text after "name=" up to the next "&" or the end, so for "a=1&b=2" and name
	 * "b" the result is "2".
	 */
	public static String findParameterValue(final String query, final String name) {
		return findFirst(query, new StringBuffer("(^|\\&)(").append(name).append("=)(.+?)($|\\&)").toString(), 3);
	}

	/**
	 * Leading whitespace yields an empty string, since the group may match nothing; "." does not
	 * cross a line break, so text with a line break after the first word fails to match and gives
	 * null.
	 */
	public static String getFirstWord(final String src) {
		final Matcher matcher = RegexUtil.getMatcher(FIRSTWORD, src);
		final String match = matcher != null && matcher.matches() ? matcher.group(1) : null;
		recycleMatcher(matcher);
		return match;
	}

	public static Matcher getMatcher(final String pattern, final CharSequence src) {
		if (pattern == null) throw new IllegalArgumentException("String 'pattern' must not be null");

		final Map matcherMap = (Map) THREAD_LOCAL_MATCHER_MAP.get();
		Matcher matcher = (Matcher) matcherMap.get(pattern);

		if (matcher == null)
			matcher = Pattern.compile(pattern).matcher(src);
		else {
			// The entry is cleared on checkout, so a nested call on the same pattern before this
			// matcher is recycled compiles its own matcher instead of resetting this one mid-use.
			matcherMap.put(pattern, null);
			matcher.reset(src);
		}
		return matcher;
	}

	public static void main(final String[] args) {
		System.out.println(matches("(?i)jpg|gif", "GIF"));
	}

	public static String[] match(final String src, final String pattern) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final ArrayList list = new ArrayList();
		while (matcher.find())
			list.add(matcher.group());

		recycleMatcher(matcher);
		// Hands the list to AssignChecker.isEmpty and returns null instead of an array when that
		// reports it empty.
		return (String[]) (AssignChecker.isEmpty(list) ? null : list.toArray(new String[0]));
	}

	public static String[] match(final String src, final Pattern pattern) {
		final Matcher matcher = pattern.matcher(src);
		final ArrayList list = new ArrayList();
		while (matcher.find())
			list.add(matcher.group());
		return (String[]) (AssignChecker.isEmpty(list) ? null : list.toArray(new String[0]));
	}

	public static boolean matches(final String pattern, final CharSequence src) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final boolean match = matcher.matches();
		recycleMatcher(matcher);
		return match;
	}

	public static void recycleMatcher(final Matcher matcher) {
		final Map matcherMap = (Map) THREAD_LOCAL_MATCHER_MAP.get();
		// Keyed by the matcher's pattern text, the same key getMatcher looks up, so the next call
		// with that pattern reuses it; recycling another matcher for the same pattern replaces
		// this one.
		matcherMap.put(matcher.pattern().pattern(), matcher);
	}

	public static String replaceAll(final String pattern, final CharSequence src, final String str) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final String replacedStr = matcher.replaceAll(str);
		recycleMatcher(matcher);
		return replacedStr;
	}

	public static String replaceFirst(final String pattern, final CharSequence src, final String str) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final String replacedStr = matcher.replaceFirst(str);
		recycleMatcher(matcher);
		return replacedStr;
	}

	public static String[] split(final String pattern, final CharSequence src) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		// The matcher serves only to reach the cached compiled Pattern, which does the splitting.
		final String[] match = matcher.pattern().split(src);
		recycleMatcher(matcher);
		return match;
	}

	/**
	 * Same whole-input test as matches, with the arguments in the other order.
	 */
	public static boolean testEquals(final String src, final String pattern) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final boolean match = matcher.matches();
		recycleMatcher(matcher);
		return match;
	}

	/**
	 * Unlike testEquals, this succeeds when the pattern occurs anywhere in src.
	 */
	public static boolean testInclude(final String src, final String pattern) {
		final Matcher matcher = RegexUtil.getMatcher(pattern, src);
		final boolean match = matcher.find();
		recycleMatcher(matcher);
		return match;
	}

} // end class RegexUtil
