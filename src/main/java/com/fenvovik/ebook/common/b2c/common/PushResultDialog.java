/*
 * Shows a short-lived dialog reporting that push-notification consent changed to accepted or
 * refused, with a date line, and closes it automatically after three seconds. The static dialog,
 * handler and dismissTask are shared across calls. Each call cancels any pending dismissal, closes
 * the previous dialog, shows a new one and schedules dismissTask again.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StringUtil;

public class PushResultDialog {

	public static Dialog dialog;
	
	/**
	 * Dismisses the current dialog; showPushResult cancels the pending run before it shows a new one.
	 */
	static Runnable dismissTask = new Runnable() {
		
		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					// The window of the dialog is already gone.
				}
			}
		}
	};
	
	public static Handler handler;
	
	public static void showPushResult(final Context context, String date, boolean isChecked) {
		// The handler is null until the first call creates it below.
		if (handler != null) {
			handler.removeCallbacks(dismissTask);
		}
		// Closes an earlier dialog right away rather than waiting for its timer, so only one
		// result dialog is visible.
		dismissTask.run();
		dialog = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_push_popup, null);

		TextView pushTitle = (TextView) rootView.findViewById(R.id.txtPushTitle);
		TextView pushDate = (TextView) rootView.findViewById(R.id.txtPushDate);
		
		String yorn = isChecked ? "수신" : "수신거부";
		pushTitle.setText(StringUtil.fromHtmlCompat(context.getString(R.string.app_name)
				+ "의 PUSH 알림 수신여부가 '<b>" + yorn + "</b>'으로 변경되었습니다."));
		pushDate.setText(date);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(rootView);
		dialog.setCancelable(true);

		dialog.show();
		
		if (handler == null){
			// A no-argument Handler binds to the calling thread's Looper, so the first call must
			// come from a thread that has one, such as the main thread.
			handler = new Handler();
		}
		handler.postDelayed(dismissTask, 3000L);
	}
}
