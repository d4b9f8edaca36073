/*
 * A File ordered by length, smallest first. Equal sizes are ordered by path.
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
		int bySize = Long.compare(this.length(), pathname.length());
		return bySize != 0 ? bySize : super.compareTo(pathname);
	}
}
