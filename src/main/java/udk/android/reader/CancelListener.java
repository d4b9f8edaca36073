/*
 * Treats any cancellation of an AlertTask dialog, such as back on a cancelable one, like the
 * Cancel button: result 2, then done.
 */
package udk.android.reader;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	@Override
    public final void onCancel(DialogInterface dialog) {
		this.alertTask.result.value = 2;
		this.alertTask.done.value = true;
	}

	CancelListener(AlertTask task) {
		super();
		this.alertTask=task;
	}
	
	final AlertTask alertTask;
}
