package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$6 extends File {

private static final long serialVersionUID = -5889627805990582608L;

FileUtil$6(String pathname) {
        super(pathname);
    }

/**
 * Descending by file length; equal lengths give 1.
 */
@Override
public int compareTo(File o)
    {
        return (this.length() > o.length()) ? -1 : 1;
    }
}
