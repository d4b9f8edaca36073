/*
 * Positive-button handler for AlertTask dialogs: stores 1 (OK) for type 1 and 4 (yes) for every
 * other type, then sets done.
 */
package udk.android.reader;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        alertTask.result.value = alertTask.type == 1 ? 1 : 4;
        alertTask.done.value = true;
    }
    
    final AlertTask alertTask;
    PositiveClickListener(AlertTask task) {
        super();
        this.alertTask=task;
    }
}
