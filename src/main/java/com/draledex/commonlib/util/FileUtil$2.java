package com.draledex.commonlib.util;

import java.io.File;

class FileUtil$2 extends File {

private static final long serialVersionUID = -5170094974895096657L;

FileUtil$2(String pathname) {
        super(pathname);
    }

/**
 * Reverse of the ascending path order: descending, ignoring case. On a shared prefix the longer
 * comes first, and paths equal ignoring case are ordered by the plain path, descending, so only the
 * same path gives 0.
 */
@Override
public int compareTo(File o)
    {
        String path1 = this.getAbsolutePath().toLowerCase();
        String path2 = o.getAbsolutePath().toLowerCase();
        int size = Math.min(path1.length(), path2.length());
        for (int i = 0;i < size;i++) {
            if (path1.charAt(i) < path2.charAt(i))
                return 1;

            if (path1.charAt(i) > path2.charAt(i))
                return -1;
        }

        if (path1.length() > path2.length())
            return -1;

        return path1.length() < path2.length() ? 1 : -super.compareTo(o);
    }
}
