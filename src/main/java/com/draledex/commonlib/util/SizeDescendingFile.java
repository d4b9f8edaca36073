/*
 * A File ordered by length, largest first. Equal sizes are ordered by path, so only equal paths return 0.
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
		int bySize = Long.compare(pathname.length(), this.length());
		return bySize != 0 ? bySize : super.compareTo(pathname);
	}
}
