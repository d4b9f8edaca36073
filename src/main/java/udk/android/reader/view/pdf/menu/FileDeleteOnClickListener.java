/*
 * Dialog button listener that deletes the given file on any click, whichever button was pressed,
 * and ignores delete's boolean result.
 */
package udk.android.reader.view.pdf.menu;

import android.content.DialogInterface;

import java.io.File;

final class FileDeleteOnClickListener implements DialogInterface.OnClickListener {
    final File file;

    FileDeleteOnClickListener(final File file) {
        this.file = file;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        file.delete();
    }
}
