package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$3 extends File {

private static final long serialVersionUID = -6543950233203340595L;

FileUtil$3(String pathname) {
        super(pathname);
    }

/**
 * Ascending by last-modified time; equal times are ordered by path.
 */
@Override
public int compareTo(File o)
    {
        int c = Long.compare(this.lastModified(), o.lastModified());
        return c != 0 ? c : super.compareTo(o);
    }
}
