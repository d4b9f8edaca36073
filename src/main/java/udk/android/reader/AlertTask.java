/*
 * Builds and shows, on the UI thread, the dialog for a blocking script alert and picks its buttons
 * by type: 0 has one confirm button, 1 adds Cancel, 2 has Yes and No, and 3 has Yes, No and
 * Cancel. Each button's listener writes a return code into result and then sets done, which the
 * waiting callbackAlert polls.
 */
package udk.android.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.StateObject;

final class AlertTask implements Runnable {
	@Override
    public final void run() {
		AlertDialog dialog = (new AlertDialog.Builder(service.rac.getUIContext())).setMessage(message).setPositiveButton(type == 0 || type == 1 ? Message.CONFIRM : Message.YES, new PositiveClickListener(this)).create();
		dialog.setOnCancelListener(new CancelListener(this));
		if (AssignChecker.isAssigned(title)) {
			dialog.setTitle(title);
		}
		if (type == 2 || type == 3) {
			dialog.setButton(DialogInterface.BUTTON2, Message.NO, new NoClickListener(this));
		}
		
		if (type == 1 || type == 3) {
			dialog.setCancelable(true);
			dialog.setButton(-3, Message.CANCEL, new CancelClickListener(this));
		}
		else {
			// Types 0 and 2 cannot be dismissed with the back key, so the user must pick a button.
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	AlertTask(JavaScriptService service, String message, int type, StateObject result, StateObject done, String title) {
		super();
		this.service=service;
		this.message = message;
		this.type = type;
		this.result = result;
		this.done = done;
		this.title = title;
	}

	final JavaScriptService service;
	
	final String message;
	
	final int type;
	
	final StateObject result;
	
	final StateObject done;
	
	final String title;
}
