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
		String thisPath = this.getAbsolutePath().toLowerCase();
		String otherPath = pathname.getAbsolutePath().toLowerCase();
		int compareLen = Math.min(thisPath.length(), otherPath.length());
		for (int i = 0; i < compareLen; i++) {
			if (thisPath.charAt(i) < otherPath.charAt(i)) {
				return +1;
			} else if (thisPath.charAt(i) > otherPath.charAt(i)) {
				return -1;
			}
		}
		if (thisPath.length() > otherPath.length()) {
			return -1;
		} else if (thisPath.length() < otherPath.length()) {
			return +1;
		}
		return -super.compareTo(pathname);
	}
}
