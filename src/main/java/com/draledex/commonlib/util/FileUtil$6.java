package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$6 extends File {

private static final long serialVersionUID = -5889627805990582608L;

FileUtil$6(String pathname) {
        super(pathname);
    }

/**
 * Descending by file length; equal lengths are ordered by path.
 */
@Override
public int compareTo(File o)
    {
        int c = Long.compare(o.length(), this.length());
        return c != 0 ? c : super.compareTo(o);
    }
}
