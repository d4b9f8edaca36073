/*
 * Splits a path at its last '#' into the part before it and the fragment after it; null gives an
 * empty string.
 */
package com.norronex.epub.parser.common;

/**
 * Provides file fragment utilities
 */
public class FragmentUtils {

	/**
	 * Remove fragment from file name
	 * @param path path that may contain a fragment
	 * @return file name after removing fragment
	 */
	public static String removeFragment(String path) {
		if(path == null)
			return "";

		// Example: "ch1.xhtml#p3" gives "ch1.xhtml", and a path with no '#' is returned whole.
		int fragmentIndex = path.lastIndexOf("#");
		return path.substring(0, fragmentIndex != -1 ? fragmentIndex : path.length());
	}

	/**
	 * Get fragment of filename
	 * @param path path that may contain a fragment
	 * @return fragment without '#', or an empty string if there is none
	 */
	public static  String getFragment(String path) {

		if (path == null) {
			return "";
		}

		int fragmentIndex = path.lastIndexOf("#");
		if (fragmentIndex == -1) {
			return "";
		}
		// Example: "ch1.xhtml#p3" gives "p3"; since the cut is at the last '#', "a#b#c" gives "c".
		return path.substring(fragmentIndex, path.length()).replace("#", "");
	}
}
