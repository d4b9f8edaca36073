package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$5 extends File {

private static final long serialVersionUID = -3747187948721544803L;

FileUtil$5(String pathname) {
        super(pathname);
    }

/**
 * Ascending by file length; equal lengths are ordered by path.
 */
@Override
public int compareTo(File o)
    {
        int c = Long.compare(this.length(), o.length());
        return c != 0 ? c : super.compareTo(o);
    }
}
