/*
 * Dialog button listener that ends the whole process with status 0.
 */
package udk.android.util;

import android.content.DialogInterface;

final class ExitAppOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface di, int i) {
        System.exit(0);
    }
}
