/*
 * Hands an API result to a callback on an activity's UI thread, using this thread only to post the
 * call.
 */
package com.fenvovik.ebook.common.b2c.thread;

import android.app.Activity;
import android.content.Context;

import endpoints.ApiResponse;

public class UiDispatchThread extends Thread {

	public interface ResultCallback {
		public void onResult(ApiResponse result);
	}

	ApiResponse result;
	ResultCallback listener;
	Context context;

	public UiDispatchThread(Context context, ApiResponse result, ResultCallback listener) {
		this.result = result;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onResult(result);
			}
		});
	}
}
