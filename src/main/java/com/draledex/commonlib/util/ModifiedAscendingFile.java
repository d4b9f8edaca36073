/*
 * A File ordered by lastModified, oldest first. Equal times compare as -1, so it never returns 0.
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
		return this.lastModified() > pathname.lastModified() ? 1 : -1;
	}
}
