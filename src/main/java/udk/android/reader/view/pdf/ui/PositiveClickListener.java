/*
 * Forwards a dialog's positive-button click to the shared callback holder by running its
 * positiveRunnable; there is no null check here, so that runnable must be set.
 */
package udk.android.reader.view.pdf.ui;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogCallbacks dialogHolder;
	
	PositiveClickListener(ConfirmDialogCallbacks dialogHolder) {
		this.dialogHolder = dialogHolder;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialogHolder.positiveRunnable.run();			
	}
}
