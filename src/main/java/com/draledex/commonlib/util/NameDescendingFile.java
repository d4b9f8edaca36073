/*
 * A File whose natural ordering sorts descending by lower-cased absolute path, with a longer path
 * sorting before its own prefix. Paths equal ignoring case are ordered by the plain path, descending,
 * so only the same path returns 0.
 */
package com.draledex.commonlib.util;

import java.io.File;

class NameDescendingFile extends File {

	private static final long	serialVersionUID						= -5170094974895096657L;

	NameDescendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		String str1 = this.getAbsolutePath().toLowerCase();
		String str2 = pathname.getAbsolutePath().toLowerCase();
		int compareLen = Math.min(str1.length(), str2.length());
		for (int i = 0; i < compareLen; i++) {
			if (str1.charAt(i) < str2.charAt(i)) {
				return +1;
			} else if (str1.charAt(i) > str2.charAt(i)) {
				return -1;
			}
		}
		if (str1.length() > str2.length()) {
			return -1;
		} else if (str1.length() < str2.length()) {
			return +1;
		}
		return -super.compareTo(pathname);
	}
}
