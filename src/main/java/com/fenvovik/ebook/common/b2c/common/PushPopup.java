/*
 * Builds and shows a modal dialog asking the user to accept push notifications, wiring the
 * caller's cancel and confirm listeners to its two buttons. The dialog is stored in a static field
 * so other code can reach the most recently shown one, and each call overwrites that reference.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.StringUtil;

public class PushPopup {
	public static Dialog pushPopupDialog;

	// push popup
	public static Dialog showPushPopup(final Context context, final OnClickListener cancelListener,
			final OnClickListener confirmListener) {
		pushPopupDialog = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_push_popup, null);

		TextView pushTitle = (TextView) rootView.findViewById(R.id.txtPushTitle);
		TextView pushDate = (TextView) rootView.findViewById(R.id.txtPushDate);
		
		// Prefixes the app name to the fixed Korean prompt before StringUtil.fromHtmlCompat
		// converts it for the TextView.
		pushTitle.setText(StringUtil.fromHtmlCompat(context.getString(R.string.app_name)
				+ " PUSH알림으로 이벤트, 할인,\n잔여 기간 정보 등의\n유용한 소식을 받아보세요."));

		// The layout is shared with PushResultDialog, which fills the date line, so this prompt
		// hides it.
		pushDate.setVisibility(View.GONE);

		// Reveals the row holding the cancel and confirm views.
		LinearLayout oneButton = (LinearLayout) rootView.findViewById(R.id.layout_bottom_two_btn);
		oneButton.setVisibility(View.VISIBLE);

		TextView cancel = (TextView) rootView.findViewById(R.id.push_popup_btn_cancel);
		TextView confirm = (TextView) rootView.findViewById(R.id.push_popup_btn_confirm);
		
		cancel.setOnClickListener(cancelListener);
		confirm.setOnClickListener(confirmListener);

		pushPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pushPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		pushPopupDialog.setContentView(rootView);
		// With cancel disabled, the dialog closes only when a listener or other code dismisses it.
		pushPopupDialog.setCancelable(false);

		pushPopupDialog.show();
		return pushPopupDialog;
	}
}
