/*
 * Forwards a dialog's negative-button click to the shared callback holder by calling its negative
 * Workable with false; nothing happens when that Workable is null.
 */
package udk.android.reader.view.pdf.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialogCallbacks dialogHolder;
	
	NegativeClickListener(ConfirmDialogCallbacks dialogHolder) {
		this.dialogHolder = dialogHolder;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.dialogHolder.negativeWorkable != null) {
			this.dialogHolder.negativeWorkable.work(false);
		}
	}
}
