/*
 * Opens a link when run: URIs starting with androidExec go to ActivityUtil's AURL parser, and
 * every other URI is navigated as a URL, with an incorrect-format message passed in for malformed
 * ones.
 */
package udk.android.reader.view.pdf;

import android.content.Context;

import udk.android.reader.res.Message;
import udk.android.util.ActivityUtil;

/* package */ final class LinkActionRunnable implements Runnable{
	final String uri;
	final Context context;
	LinkActionRunnable(String uri, Context context){
		this.uri = uri;
		this.context = context;
	}

	public void run() {
		if(uri.startsWith("androidExec")){
			ActivityUtil.parseAndExecuteAURL(context, uri);
		}
		else{
			ActivityUtil.navigateLinkedURL(context, uri, Message.INCORRECT_URI_FORMAT);
		}
	}
}
