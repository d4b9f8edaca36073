/*
 * Shows the store's login and logout popups from static methods and keeps the login popup's views
 * and choices in static fields. PopLoginView inflates the login layout, fills in a saved ID
 * decrypted from preferences, and wires the popup's buttons. The login button validates the input
 * and starts LoginTask, member join starts MemberJoinTask, and cancel moves the tab host back.
 * LoginTask later reads wndAlert, loginView, popSaveID and popAutoLogin and calls ClearKeyPad, so
 * PopLoginView must have run first. Both tasks wrap their requests in viewProgressDialog and
 * closeProgressDialog.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.StartMainNetrowkChk;
import com.fenvovik.ebook.common.b2c.common.CheckLoginInfoIsAscii;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

public class LoginDialog 
{
	private static Activity parentActivity;
	
	/**
	 * The login popup now on screen; the cancel button and LoginTask dismiss it, and ClearKeyPad
	 * takes its context.
	 */
	static AlertDialog wndAlert; // 팝업 윈도우
	
	private static EditText popID;
	
	private static EditText popPW;
	
	/**
	 * Inflated login layout; after a successful login LoginTask reads its two checkboxes to
	 * correct the saved-ID and auto-login preferences.
	 */
	static View loginView;
	
	private static CheckBox checkBoxID;
	
	/**
	 * Checked state recorded by the last save-ID checkbox click; popAutoLogin below is the same
	 * for the auto-login box, and LoginTask reads both.
	 */
	static boolean popSaveID = false;
	
	static boolean popAutoLogin = false;
	
	private static Button popBtnMemeberJoin;
	

	
	/***************************************************
	 * 
     * @param activity - 현재 액티비티
     * @param sel - 탭 id
	 * ************************************************/
	public static void popLogoutView(final Activity activity, final int sel)
	{
		new AlertDialog.Builder(activity)
		.setTitle("알림")
		.setMessage("로그아웃 하시겠습니까?")
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {				
			// 확인 버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Logout only turns off auto-login and clears the in-memory login flag; the stored
				// encrypted ID and password preferences stay as they are.
				HandlePreference.setAutoLogin(false);
				TabMenu.mIsLogin = false;
				TabMenu.instance.tabHost.setCurrentTab(sel);
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener(){				 
			// 취소 버튼 클릭시 설정
			public void onClick(DialogInterface dialog, int whichButton){
				// Do nothing.
			}
		}).show();
	}
	
	/***************************************************
	 * 
	 * 로그인 팝업
	 * 
     * @param activity - 현재 액티비티
     * @param loginControl - 로그인후 연속 작업을 위한 콜백 인터페이스
     * @param sel - 탭 id
     * ************************************************/
	public static void PopLoginView(final Activity activity, final ILoginControl loginControl, final int sel)
	{
		parentActivity = activity;
		
		// 로그인 팝업
		loginView = LayoutInflater.from(activity).inflate(R.layout.store_account, (ViewGroup)activity.findViewById(R.layout.store));	
		
		// 회원 ID 입력
		popID = (EditText)loginView.findViewById(R.id.pop_id);
		
		// 회원 PW 입력
		popPW = (EditText)loginView.findViewById(R.id.pop_pw);
		
		// 회원 ID 저장 체크
		checkBoxID = (CheckBox)loginView.findViewById(R.id.pop_save_id);
		
		popBtnMemeberJoin = (Button)loginView.findViewById(R.id.member_join);

		// 팝업 최초 로딩시 ID 저장을 한 경우
		boolean checkPopSaveID = HandlePreference.getPopSaveID();

		// When the save-ID preference is on, the stored encrypted ID is decrypted into the ID
		// field and the checkbox starts out checked.
		if(checkPopSaveID)
		{
			String saveID = HandlePreference.getPopID();

			// 아이디 저장 체크
			checkBoxID.setChecked(true);

			try
			{
				// 저장된 ID 를 디코딩
				String decryptID = Crypto.decrypt("YOUR_ID_CRYPTO_KEY",saveID);

				// 아이디 IDit 에 셋
				popID.setText(decryptID);

				// Puts the cursor after the last character of the restored ID.
				popID.setSelection(popID.length());
			}
			catch(Exception e)
			{
				// A decryption failure is only logged, so the ID field stays empty while the
				// checkbox remains checked.
				DebugSet.Error("KYB_EB_STORE", "Store PopLoginView() Exception " + e.getMessage());			
			}
		}

		// dialog
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// Runs when the popup is cancelled, for example with the back key, and always moves to tab
		// 2, whatever tab the popup was opened for.
		alert.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				TabMenu.instance.tabHost.setCurrentTab(2);
			}
		});
		alert.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Returning true consumes a long press of the menu key while the popup is up;
				// every other key returns false and keeps its default handling.
				if( keyCode == KeyEvent.KEYCODE_MENU )
				{
					if( event.isLongPress() )
					{
						return true;
					}
				}
				return false;
			}
		});
		alert.setView(loginView).create();
		
		// show() builds and displays the dialog and returns it; keeping it in wndAlert lets the
		// cancel button, ClearKeyPad and LoginTask reach it.
		wndAlert = alert.show();
		// A touch outside the popup does not dismiss it; the back key still cancels it and
		// triggers the cancel listener set above.
		wndAlert.setCanceledOnTouchOutside(false);

		// 회원가입
		popBtnMemeberJoin.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) 
			{
				MemberJoinTask memberjoin = new MemberJoinTask(activity);
				memberjoin.execute();
			}
		});

		// 아이디 저장 클릭 
		checkBoxID.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
				// Each checked-state change replaces the click listener with one that holds the
				// state captured at that change; the click then copies it into popSaveID and the
				// save-ID preference.
				buttonView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						popSaveID = isChecked;

						if(popSaveID == true)
						{
							HandlePreference.setPopSaveID(true);
						}
						else
						{
							HandlePreference.setPopSaveID(false);
						}
					}
				});
			}
		});

		// 자동 로그인 클릭
		CheckBox checkBoxAuto = (CheckBox)loginView.findViewById(R.id.pop_auto_login);
		checkBoxAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
				buttonView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the static flag is updated here; LoginTask writes the auto-login
						// preference itself.
						popAutoLogin = isChecked;
					}
				});
			}
		});

		// 로그인 클릭
		Button btnLogin = (Button)loginView.findViewById(R.id.pop_btn_login);
		btnLogin.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) 
			{	
				//userID,userPW 임시값
				final String id = popID.getText().toString();
				final String pw = popPW.getText().toString();

				// The empty check runs before the ASCII check, so a blank ID shows message 0 and
				// not 27.
				if (popID.getText().length() == 0 || popPW.getText().length() == 0)
				{
					// 로그인 오류 메세지
					CustomAlertDialog.checkLoginDialog(activity, 0, true);
					return;
				}
				else if (!CheckLoginInfoIsAscii.checkAscii(id) || !CheckLoginInfoIsAscii.checkAscii(pw))
				{
					// 영문 + 숫자 + 특수문자 조합 경고창
					CustomAlertDialog.checkLoginDialog(activity, 27, true);
					return;
				}

				// Hides the keyboard before the request starts; LoginTask then shows its progress
				// dialog in onPreExecute.
				ClearKeyPad();
				LoginTask login = new LoginTask(id, pw, activity, loginControl, sel);
				login.execute();
			}
		});

		// 로그인 창 닫기
		Button btnCancel = (Button)loginView.findViewById(R.id.pop_btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ClearKeyPad();

				if(wndAlert != null)
				{
					wndAlert.dismiss();
				}
				
				// 탭 2 에서 취소하면 탭 0 으로 이동
				if(TabMenu.instance.TAB_NUMBER == 2)
				{
					TabMenu.instance.TAB_NUMBER = 0;
				}
				
				TabMenu.instance.getTabHost().setCurrentTab( TabMenu.instance.TAB_NUMBER );					
				// Leaves the receive status in StartMainNetrowkChk at NONE once the popup is
				// closed with this button.
				StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;
			}
		});
	}	
	
	/***************************************************
	 * 
	 * 로딩 다이얼로그 표시
	 * 
     * @param dlg - 로딩창 객체
     * ************************************************/
	static void viewProgressDialog(ProgressDialog dlg)
	{
		try
		{
			// 다이얼로그 객체 생성
			if(dlg == null)
			{
				dlg = new ProgressDialog(parentActivity);
			}

			// A dialog already showing is left alone, so a second call does not show it again;
			// setCancelable(false) stops the back key from closing it while a request runs.
			if(dlg != null && dlg.isShowing() == false)
			{
				dlg.setMessage(CustomAlertDialog.getAlertMessage(CustomAlertDialog.PLEASE_WAIT));
				dlg.setCancelable(false);
				dlg.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/***************************************************
	 * 
	 * 로딩 다이얼로그 닫기
	 * 
     * @param dlg - 로딩창 객체
     * ************************************************/
	static void closeProgressDialog(ProgressDialog dlg)
	{
		try
		{
			// Only a dialog that is showing is dismissed; null or hidden dialogs are ignored, and
			// any exception is printed, not thrown.
			if(dlg != null && dlg.isShowing() == true)
			{	
				dlg.dismiss();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 키보드 입력창 처리
	static void ClearKeyPad()
	{
		EditText curED = null;
		// Picks the focused field, checking the ID first; if neither has focus nothing is hidden.
		// popID, popPW and wndAlert must already be set by PopLoginView.
		if( popID.isFocused() )
			curED = popID;
		else if( popPW.isFocused() )
			curED = popPW;		
		if( curED != null )
		{
		    InputMethodManager imm = (InputMethodManager)wndAlert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Uses the focused field's window token to hide the soft keyboard.
		    imm.hideSoftInputFromWindow(curED.getWindowToken(), 0);
		}
	}	
}
