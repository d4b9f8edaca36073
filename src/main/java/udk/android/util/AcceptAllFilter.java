/*
 * Provides a FileFilter that accepts every file it is given.
 */
package udk.android.util;

import java.io.File;
import java.io.FileFilter;

final class AcceptAllFilter implements FileFilter {
    AcceptAllFilter() {
    }

    public final boolean accept(File file) {
        return true;
    }
}
