/*
 * A File ordered by lastModified, oldest first. Equal times are ordered by path, so it returns 0 only for the same path.
 */
package com.draledex.commonlib.util;

import java.io.File;

class ModifiedAscendingFile extends File {

	private static final long	serialVersionUID	= -6543950233203340595L;

	ModifiedAscendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		int byTime = Long.compare(this.lastModified(), pathname.lastModified());
		return byTime != 0 ? byTime : super.compareTo(pathname);
	}
}
