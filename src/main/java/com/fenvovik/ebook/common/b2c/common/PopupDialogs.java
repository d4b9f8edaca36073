/*
 * Builds and at once shows the app's custom dialogs. Each method inflates a layout, fills its
 * texts, binds the caller's click listeners to its buttons and wraps the view in an AlertDialog
 * using DialogStyle. Each method returns the shown Dialog. Apart from the book option dialog, none
 * dismisses itself, so callers keep the returned object and dismiss it from their listeners.
 * Several dialogs write user choices straight into AppPreferences as they are toggled, not when a
 * button is pressed.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;

public class PopupDialogs {
	/*************************************************************************************
	 * 
	 * [전체 다운로드] 팝업
	 /************************************************************************************/

	public static Dialog showAllDownloadPopup(Context context, String noticeContent, boolean hideNoQuestion, View.OnClickListener cancelBtnClick, View.OnClickListener confirmBtnClick){
		// Bulk download notice with cancel and confirm buttons and an optional "no question"
		// toggle. setCancelable(false) blocks the back key and outside taps, so only the caller's
		// listeners can close it.
		Dialog dialog;

		// A one-element array lets the anonymous listener flip this flag, since captured locals
		// must be final. It starts unchecked on every showing, whatever was stored before.
		final boolean[] checkNoQuestion = {false};

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.layout_all_download_popup, null);

		((TextView)view.findViewById(R.id.all_download_notice_content)).setText(noticeContent);

		TextView confirmBtn = (TextView)view.findViewById(R.id.all_download_notice_btn_confirm);
		confirmBtn.setOnClickListener(confirmBtnClick);

		TextView cancelBtn = (TextView)view.findViewById(R.id.all_download_notice_btn_cancel);
		cancelBtn.setOnClickListener(cancelBtnClick);

		final View noQuestionLayout = view.findViewById(R.id.layout_no_question);
		if(hideNoQuestion){
			// INVISIBLE hides the toggle but keeps its space in the layout.
			noQuestionLayout.setVisibility(View.INVISIBLE);
		}else{
			noQuestionLayout.setVisibility(View.VISIBLE);
		}

		final View noQuestionCheckBtn = view.findViewById(R.id.check_no_question);
		noQuestionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state, swaps the check icon and saves "Y" or "N" at once, so
				// the choice is kept even if the user then cancels.
				checkNoQuestion[0] = !checkNoQuestion[0];

				String setValue = "";
				if(checkNoQuestion[0]){
					noQuestionCheckBtn.setBackgroundResource(R.drawable.checked_iv);
					setValue = "Y";
				}else{
					noQuestionCheckBtn.setBackgroundResource(R.drawable.check_iv);
					setValue = "N";
				}

				AppPreferences.setPopupNoQuestion(setValue);
			}
		});

		builder.setView(view);

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}


	/*************************************************************************************
	 * 
	 * [Notice] 팝업
	 /************************************************************************************/
	public static Dialog showAppNoticePopup(Context context, String noticeContent, View.OnClickListener closeBtnClick, View.OnClickListener confirmBtnClick){
		// Notice dialog whose confirm button and close area (a LinearLayout) each get the caller's
		// listener. Like the download popup, it cannot be cancelled.
		Dialog dialog;

		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View view = inflater.inflate(R.layout.layout_app_notice_popup, null);
		
		((TextView)view.findViewById(R.id.app_notice_content)).setText(noticeContent);

		TextView confirmBtn = (TextView)view.findViewById(R.id.app_notice_btn_confirm);
		confirmBtn.setOnClickListener(confirmBtnClick);
		
		LinearLayout closeBtn = (LinearLayout)view.findViewById(R.id.layout_check_app_notice);
		closeBtn.setOnClickListener(closeBtnClick);

		builder.setView(view);

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}



	/*************************************************************************************
	 * [Version Check] 팝업
	 /************************************************************************************/
	public static Dialog showAppVersionPopup(Context context, String versionContent, String versionTitle, String versionInfo, final View.OnClickListener closeBtnClick, View.OnClickListener confirmBtnClick){
		// Update notice showing content, title and info texts, with cancel and confirm buttons. It
		// is not cancellable, and its toggle stores both a boolean and a timestamp in
		// AppPreferences.
		Dialog dialog;

		final boolean[] checkUpdateOpen = {false};

		final Context popupContext = context;


		AlertDialog.Builder builder = new AlertDialog.Builder(popupContext, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.layout_app_version_popup, null);

		((TextView) view.findViewById(R.id.app_version_notice_content)).setText(versionContent);
		((TextView)view.findViewById(R.id.app_version_info_title)).setText(versionTitle);
		((TextView)view.findViewById(R.id.app_version_info_content)).setText(versionInfo);

		TextView confirmBtn = (TextView)view.findViewById(R.id.app_version_notice_btn_confirm);
		confirmBtn.setOnClickListener(confirmBtnClick);

		TextView cancelBtn = (TextView)view.findViewById(R.id.app_version_notice_btn_cancel);
		cancelBtn.setOnClickListener(closeBtnClick);

		final View updateOpenLayout = view.findViewById(R.id.layout_update_open);
		final View updateOpenCheck = view.findViewById(R.id.check_update_open);
		updateOpenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdateOpen[0] = !checkUpdateOpen[0];

				AppPreferences.setAppUpdateIsCheck(checkUpdateOpen[0]);

				// When checked, the current epoch milliseconds are stored; when unchecked, the
				// value is reset to 0, next to the boolean saved just above.
				long setTime = 0;
				if(checkUpdateOpen[0]){
					updateOpenCheck.setBackgroundResource(R.drawable.checked_iv);
					setTime = System.currentTimeMillis();
				}else{
					updateOpenCheck.setBackgroundResource(R.drawable.check_iv);
					setTime = 0;
				}

				AppPreferences.setAppUpdateUserCheck(setTime);
			}
		});

		builder.setView(view);

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/*************************************************************************************
	 * 
	 * [확인/취소] 팝업 
	 /************************************************************************************/

	public static Dialog showConfirmCancelPopup(Context context, boolean hasCloseBtn, String title, String content, String cancelBtnLabel, String confirmBtnLabel, View.OnClickListener cancelBtnClick, View.OnClickListener confirmBtnClick, View.OnClickListener closeBtnClick){
		// Generic two-button dialog with caller labels. Unlike the dialogs above, it stays
		// cancellable, so the back key or an outside tap closes it without calling any listener.
		Dialog dialog;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_confirm_cancel_popup, null);

		View closeBtn = view.findViewById(R.id.confirm_cancel_close_btn);
		
		if(hasCloseBtn) {
			closeBtn.setVisibility(View.VISIBLE);
			closeBtn.setOnClickListener(closeBtnClick);
		}else {
			// When the close button is hidden, closeBtnClick is never attached, so it may be null.
			closeBtn.setVisibility(View.INVISIBLE);
		}
		
		((TextView)view.findViewById(R.id.confirm_cancel_title)).setText(title);
		((TextView)view.findViewById(R.id.confirm_cancel_content)).setText(content);

		TextView confirmBtn = (TextView)view.findViewById(R.id.confirm_cancel_btn_confirm);
		confirmBtn.setText(confirmBtnLabel);
		confirmBtn.setOnClickListener(confirmBtnClick);

		TextView cancelBtn = (TextView)view.findViewById(R.id.confirm_cancel_btn_cancel);
		cancelBtn.setText(cancelBtnLabel);
		cancelBtn.setOnClickListener(cancelBtnClick);

		builder.setView(view);

		dialog = builder.create();
		dialog.show();
		return dialog;
	}


	/*************************************************************************************
	 * 
	 * [확인] 팝업
	 /************************************************************************************/

	public static Dialog showConfirmPopup(Context context, boolean hasCloseBtn, String title, String content, View.OnClickListener confirmBtnClick, View.OnClickListener closeBtnClick){
		// Single-button dialog with a title and content; it stays cancellable.
		Dialog dialog;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_confirm_popup, null);

		View closeBtn = view.findViewById(R.id.confirm_close_btn);
		
		// With hasCloseBtn true, the close button keeps the visibility set in the layout; only its
		// listener is attached.
		if(hasCloseBtn) {
			closeBtn.setOnClickListener(closeBtnClick);
		}else {
			closeBtn.setVisibility(View.INVISIBLE);
		}
		
		((TextView)view.findViewById(R.id.confirm_title)).setText(title);
		((TextView)view.findViewById(R.id.confirm_content)).setText(content);
		((TextView)view.findViewById(R.id.confirm_btn_confirm)).setOnClickListener(confirmBtnClick);

		builder.setView(view);

		dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Uses the same layout as showConfirmPopup, but the confirm button gets a caller label and the
	 * close button is set VISIBLE explicitly when requested.
	 */
	public static Dialog showConfirmPopupWithButtonText(Context context, boolean hasCloseBtn, String title, String content, String buttonText, View.OnClickListener confirmBtnClick, View.OnClickListener closeBtnClick){
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_confirm_popup, null);

		View closeBtn = view.findViewById(R.id.confirm_close_btn);

		if(hasCloseBtn) {
			closeBtn.setVisibility(View.VISIBLE);
			closeBtn.setOnClickListener(closeBtnClick);
		}else {
			closeBtn.setVisibility(View.INVISIBLE);
		}

		((TextView)view.findViewById(R.id.confirm_title)).setText(title);
		((TextView)view.findViewById(R.id.confirm_content)).setText(content);

		TextView confirmBtn = (TextView)view.findViewById(R.id.confirm_btn_confirm);
		confirmBtn.setText(buttonText);
		confirmBtn.setOnClickListener(confirmBtnClick);

		builder.setView(view);

		dialog = builder.create();
		dialog.show();
		return dialog;
	}


	/*************************************************************************************
	 *
	 * [삭제 확인/취소] 팝업
	 /************************************************************************************/

	public static Dialog showDeleteConfirmCancelPopup(Context context, String title, String content1, String content2, View.OnClickListener cancelBtnClick, View.OnClickListener confirmBtnClick){
		// Delete confirmation with a title and two separate content lines, built from its own
		// layout. It stays cancellable.
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_delete_confirm_cancel_popup, null);

		((TextView)view.findViewById(R.id.confirm_cancel_title)).setText(title);
		((TextView)view.findViewById(R.id.confirm_cancel_content_1)).setText(content1);
		((TextView)view.findViewById(R.id.confirm_cancel_content_2)).setText(content2);

		TextView confirmBtn = (TextView)view.findViewById(R.id.confirm_cancel_btn_confirm);
		confirmBtn.setOnClickListener(confirmBtnClick);

		TextView cancelBtn = (TextView)view.findViewById(R.id.confirm_cancel_btn_cancel);
		cancelBtn.setOnClickListener(cancelBtnClick);

		builder.setView(view);

		dialog = builder.create();
		dialog.show();
		return dialog;
	}


	/**
	 * Reading options dialog with two radio pairs, reading direction and comic format. Each pair
	 * is preselected from AppPreferences and saved the moment it is tapped. The confirm button
	 * then runs selectBtnClick and dismisses the dialog.
	 */
	public static Dialog showBookOptionPopup(Context context, final View.OnClickListener selectBtnClick){
		Dialog dialog;
		// holds the created dialog so the confirm button can dismiss it
		final Dialog[] dialogHolder = new Dialog[1];

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_book_option, null);

		final RadioButton ltrBtn = (RadioButton)view.findViewById(R.id.rbtn_ltr);
		final RadioButton rtlBtn = (RadioButton)view.findViewById(R.id.rbtn_rtl);

		// Only "rtl" in any case selects right-to-left; any other stored value, including an empty
		// one, shows left-to-right.
		String pageReadType = AppPreferences.getPageReadType().toLowerCase();
		if(pageReadType.equals("rtl")){
			rtlBtn.setChecked(true);
			ltrBtn.setChecked(false);
		}else{
			rtlBtn.setChecked(false);
			ltrBtn.setChecked(true);
		}

		ltrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button clears its partner so that only one per pair stays checked. The new
				// value is saved at once, before confirm is pressed.
				rtlBtn.setChecked(false);
				AppPreferences.setPageReadType("LTR");
			}
		});

		rtlBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ltrBtn.setChecked(false);
				AppPreferences.setPageReadType("RTL");
			}
		});


		final RadioButton pageBtn = (RadioButton)view.findViewById(R.id.rbtn_page);
		final RadioButton webtoonBtn = (RadioButton)view.findViewById(R.id.rbtn_webtoon);

		String comicFormatType = AppPreferences.getComicFormatType().toLowerCase();
		// Only "n" in any case selects page mode; any other value shows webtoon, which is saved as
		// "Y".
		if(comicFormatType.equals("n")){
			pageBtn.setChecked(true);
			webtoonBtn.setChecked(false);
		}else{
			pageBtn.setChecked(false);
			webtoonBtn.setChecked(true);
		}

		pageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webtoonBtn.setChecked(false);
				AppPreferences.setComicFormatType("N");
			}
		});

		webtoonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageBtn.setChecked(false);
				AppPreferences.setComicFormatType("Y");
			}
		});

		View confirmBtn = view.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs first, and then the dialog is dismissed through the
				// holder.
				selectBtnClick.onClick(v);

				dialogHolder[0].dismiss();
			}
		});

		builder.setView(view);

		dialog = builder.create();
		// The holder is filled right after create and before show, so the confirm listener, built
		// before the dialog existed, can reach it.
		dialogHolder[0] = dialog;
		dialog.setCancelable(false);
		dialog.show();

		return dialog;
	}

}
