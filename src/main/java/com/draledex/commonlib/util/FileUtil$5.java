package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$5 extends File {

private static final long serialVersionUID = -3747187948721544803L;

FileUtil$5(String pathname) {
        super(pathname);
    }

/**
 * Ascending by file length; equal lengths give -1.
 */
@Override
public int compareTo(File o)
    {
        return (this.length() > o.length()) ? 1 : -1;
    }
}
