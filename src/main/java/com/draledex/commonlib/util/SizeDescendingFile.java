/*
 * A File ordered by length, largest first. Equal sizes compare as 1, so it never returns 0.
 */
package com.draledex.commonlib.util;

import java.io.File;

class SizeDescendingFile extends File {

	private static final long	serialVersionUID					= -5889627805990582608L;

	SizeDescendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		return this.length() > pathname.length() ? -1 : 1;
	}
}
