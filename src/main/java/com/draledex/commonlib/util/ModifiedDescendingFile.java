/*
 * A File ordered by lastModified, newest first. Equal times compare as 1, so it never returns 0.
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
		return this.lastModified() > pathname.lastModified() ? -1 : 1;
	}
}
