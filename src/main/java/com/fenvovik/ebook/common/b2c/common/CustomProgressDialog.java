package com.fenvovik.ebook.common.b2c.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 다운로드 진행률 막대 다이얼로그 (가로 막대 모양의 ProgressDialog).
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
}
