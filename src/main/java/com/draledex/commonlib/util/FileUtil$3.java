package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$3 extends File {

private static final long serialVersionUID = -6543950233203340595L;

FileUtil$3(String pathname) {
        super(pathname);
    }

/**
 * Ascending by last-modified time; equal times give -1.
 */
@Override
public int compareTo(File o)
    {
        return (this.lastModified() > o.lastModified()) ? 1 : -1;
    }
}
