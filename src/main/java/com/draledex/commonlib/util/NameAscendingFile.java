/*
 * A File whose natural ordering sorts ascending by lower-cased absolute path, compared character
 * by character, with a shorter prefix sorting first. Paths equal ignoring case are ordered by the
 * plain path, so only the same path returns 0.
 */
package com.draledex.commonlib.util;

import java.io.File;

class NameAscendingFile extends File {

	private static final long	serialVersionUID					= -4838685290778453582L;

	NameAscendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		String thisPath = this.getAbsolutePath().toLowerCase();
		String otherPath = pathname.getAbsolutePath().toLowerCase();
		int compareLen = Math.min(thisPath.length(), otherPath.length());
		for (int i = 0; i < compareLen; i++) {
			if (thisPath.charAt(i) < otherPath.charAt(i)) {
				return -1;
			} else if (thisPath.charAt(i) > otherPath.charAt(i)) {
				return +1;
			}
		}
		if (thisPath.length() > otherPath.length()) {
			return +1;
		} else if (thisPath.length() < otherPath.length()) {
			return -1;
		}
		return super.compareTo(pathname);
	}
}
