package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$1 extends File {

private static final long serialVersionUID = -4838685290778453582L;

FileUtil$1(String pathname) {
        super(pathname);
    }

/**
 * Compares absolute paths ignoring case, in ascending order. On a shared prefix the shorter path
 * comes first, and paths equal ignoring case are ordered by the plain path, so only the same
 * path gives 0.
 */
@Override
public int compareTo(File o)
    {
        String path1 = this.getAbsolutePath().toLowerCase();
        String path2 = o.getAbsolutePath().toLowerCase();
        int size = Math.min(path1.length(), path2.length());
        for (int i = 0;i < size;i++) {
            if (path1.charAt(i) < path2.charAt(i))
                return -1;

            if (path1.charAt(i) > path2.charAt(i))
                return 1;
        }

        if (path1.length() > path2.length())
            return 1;

        return path1.length() < path2.length() ? -1 : super.compareTo(o);
    }
}
