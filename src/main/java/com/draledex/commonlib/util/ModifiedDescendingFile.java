/*
 * A File ordered by lastModified, newest first. Equal times fall back to path order.
 */
package com.draledex.commonlib.util;

import java.io.File;

class ModifiedDescendingFile extends File {

	private static final long	serialVersionUID	= -1670532984100445951L;

	ModifiedDescendingFile(String pathname) {
		super(pathname);
	}

	@Override
	public int compareTo(File pathname) {
		int c = Long.compare(pathname.lastModified(), this.lastModified());
		return c != 0 ? c : super.compareTo(pathname);
	}
}
