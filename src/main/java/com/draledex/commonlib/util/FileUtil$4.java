package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$4 extends File {

private static final long serialVersionUID = -1670532984100445951L;

FileUtil$4(String pathname) {
        super(pathname);
    }

/**
 * Descending by last-modified time; equal times are ordered by path.
 */
@Override
public int compareTo(File o)
    {
        int c = Long.compare(o.lastModified(), this.lastModified());
        return c != 0 ? c : super.compareTo(o);
    }
}
