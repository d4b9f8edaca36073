/*
 * Cancel-button handler for AlertTask dialogs: stores 2 (cancel), then sets done to release the
 * waiting callbackAlert loop.
 */
package udk.android.reader;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		this.alertTask.result.value = 2;
		this.alertTask.done.value = true;
	}

	CancelClickListener(AlertTask task) {
		super();
		this.alertTask=task;
	}
	
	final AlertTask alertTask;
	
}
