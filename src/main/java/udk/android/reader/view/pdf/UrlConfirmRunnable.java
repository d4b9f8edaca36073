/*
 * Shows a confirmation dialog before a link is followed and runs onConfirm only when the positive
 * button is tapped; cancelling just dismisses the dialog. For androidExec URIs the message
 * announces an app launch and lists the bracketed text, with each & turned into a line break.
 * Other URIs show the URL itself, followed by a note about mobile data charges.
 */
package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.RegexUtil;

/* package */ final class UrlConfirmRunnable implements Runnable{
	final String uri;
	final Context context;
	final Runnable onConfirm;
	UrlConfirmRunnable(String uri, Context context, Runnable onConfirm){
		this.uri = uri;
		this.context = context;
		this.onConfirm = onConfirm;
	}

	public void run() {

		StringBuffer message = new StringBuffer();
		String specialGuide = "";

		if(uri.startsWith("androidExec")){
			// Captures the shortest text inside the first androidExec[...] brackets; for example,
			// androidExec[a&b] yields a&b, which is shown as two lines.
			String alternativePkg = RegexUtil.findFirst(uri, "androidExec\\[(.+?)\\]", 1);

			message.append(Message.LAUNCH_THE_FOLLOWING_APPLICATION_THAT_IS_DEFINED_IN_THE_URL_LINK);
			message.append("\n\n");

			// With no bracketed text, the launch message is followed by nothing.
			if(AssignChecker.isEmpty(alternativePkg)){
				specialGuide = "";
			}
			else{
				specialGuide = alternativePkg.replaceAll("&", "\n");
			}
		}
		else{
			message.append(Message.ACTION_OF_THE_FOLLOWING_URL_IS_ACTIVATED);
			message.append("\n\n");
			message.append(uri);
			message.append("\n\n");

			specialGuide = Message.DATA_COMMUNICATION_CAN_BE_CHARGED_IF_MOBILE_CONNECTION_IS_USED_INSTEAD_OF_WIFI;
		}

		// specialGuide is always appended last, after the heading and, for ordinary URLs, the URL
		// itself.
		message.append(specialGuide);

		new AlertDialog.Builder(context)
			.setTitle(Message.NOTIFY)
			.setMessage(message.toString())
			.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					onConfirm.run();
				}
			})
			.setNegativeButton(Message.CANCEL, null)
			.show();
	}

}
