/*
 * Asks the user to confirm before sending the given text to a web search, warning that mobile data
 * may be charged. On confirm it starts the system web-search action with the text as the query;
 * cancel just closes the dialog.
 */
package udk.android.reader.view.pdf.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import udk.android.reader.res.Message;

/**
 * 웹 검색
 */
final class WebSearchRunnable implements Runnable {
	final PDFUIView pdfUIView;
	
	final String searchText;
	
	WebSearchRunnable(final PDFUIView pdfUIView, final String searchText) {
		this.pdfUIView = pdfUIView;
		this.searchText = searchText;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		
		new AlertDialog.Builder(this.pdfUIView.context)
			.setTitle(Message.NOTIFY)
			.setMessage(Message.SELECTED_TEXT_IS_SEARCHED_ON_THE_WEB + "\n\n"
			+ Message.DATA_COMMUNICATION_CAN_BE_CHARGED_IF_MOBILE_CONNECTION_IS_USED_INSTEAD_OF_WIFI)
			.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					final Intent sendIntent = new Intent();
					// This is the standard web-search intent action, and the text goes in its
					// query extra.
					sendIntent.setAction("android.intent.action.WEB_SEARCH");
					sendIntent.putExtra("query", searchText);
					try {
						pdfUIView.context.startActivity(sendIntent);
					} catch (ActivityNotFoundException e) {
						// no app on this device handles the web search action
					}
				}
			}).setNegativeButton(Message.CANCEL, null).show();
	}
}
