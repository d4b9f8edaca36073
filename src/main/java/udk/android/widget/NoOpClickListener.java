/*
 * Click listener whose handler does nothing, for buttons that need no action.
 */
package udk.android.widget;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
