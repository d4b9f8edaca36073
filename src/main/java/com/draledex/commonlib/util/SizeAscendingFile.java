/*
 * A File ordered by length, smallest first. Equal sizes compare as -1, so it never returns 0.
 */
package com.draledex.commonlib.util;

import java.io.File;

class SizeAscendingFile extends File {

	private static final long	serialVersionUID					= -3747187948721544803L;

	SizeAscendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		return this.length() > pathname.length() ? 1 : -1;
	}
}
