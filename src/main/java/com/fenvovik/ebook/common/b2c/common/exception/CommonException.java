/*
 * Activity that shows an error in a dialog and then returns to the main tab screen. onCreate reads
 * the title and message from the starting Intent and adds a note that it will move to the main
 * page. The OK button starts TabMenu and finishes this activity.
 */
package com.fenvovik.ebook.common.b2c.common.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

/**
 * 리더에서 처리되는 에러를 출력하기 위한 Activity
 * 
 */
public class CommonException extends Activity {
	private String dialogTitle;
	private String dialogMsg;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_exception);
		
		//파라미터 받기 
		Intent intent = getIntent();
		// Both extras are cast to String; if the message is missing, the dialog text shows "null".
		dialogTitle = (String) intent.getCharSequenceExtra("ComExDigTitle");
		dialogMsg = (String) intent.getCharSequenceExtra("ComExDigMsg");
		
		
		alertDialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMsg+"\n"+"메인 페이지로 이동 합니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent sendIntend = new Intent(CommonException.this, TabMenu.class);
				startActivity(sendIntend);
				finish();
			}
		}).create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before destroy keeps its window from outliving
		// the activity.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		super.onDestroy();
	}
}
