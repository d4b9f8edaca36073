/*
 * No-button handler for AlertTask dialogs: stores 3 (no) before setting done, so the waiting
 * callbackAlert returns 3.
 */
package udk.android.reader;

import android.content.DialogInterface;

final class NoClickListener implements DialogInterface.OnClickListener {
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		this.alertTask.result.value = 3;
		this.alertTask.done.value = true;
	}

	NoClickListener(AlertTask task) {
		super();
		this.alertTask=task;
	}
	
	final AlertTask alertTask;
}
