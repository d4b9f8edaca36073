/*
 * Cancel listener for the rename dialog; it only dismisses that dialog.
 */
package udk.android.widget;

import android.content.DialogInterface;

final class RenameCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
