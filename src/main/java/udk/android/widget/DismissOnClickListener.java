/*
 * Click listener for dialog buttons that only closes the dialog it was fired from.
 */
package udk.android.widget;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
