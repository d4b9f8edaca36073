/*
 * Shows a bookshelf account dialog that either logs a user in or clears the stored account to log
 * out. AutoLoginSetView builds the view, fills in decrypted saved credentials when auto-login or
 * TabMenu.mIsLogin is set, shows the dialog and wires two buttons. The join button asks the server
 * for a signup URL and opens it with an ACTION_VIEW intent. The login button checks the ID and
 * password with the server and saves them encrypted in HandlePreference, or wipes them when
 * already logged in. Login state is shared through HandlePreference and TabMenu's static fields.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CheckLoginInfoIsAscii;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;

/**
 * The view and dialog fields are kept so both click listeners can read and change them after
 * AutoLoginSetView returns.
 */
public class SetAutoLoginAcconut extends Activity {
    private View autoLoginSetView;
    private EditText autoLoginID;
    private EditText autoLoginPW;
    private AlertDialog autoLoginAlert;
    private Button popBtnAutoLogin;
    private Button popBtnMemeberJoin;
	
    /**
     * Read again on every login click, so the branch follows the stored flag at click time rather
     * than its value when the dialog opened.
     */
    private boolean isAutoLogin = false;
    private int TEST = 0;
	/**
	 * Raw comma-separated barcode string last read by getFreeDownBarcode.
	 */
	String mSaveFreeDownBarcode = "";
	private AlertDialog tempDialog;

    /**
     * Bookshelf에서 계정정보를 설정하는 팝업 화면
     * */
    public void AutoLoginSetView (final Context context, final ViewGroup viewGroup) {
		// With a non-null viewGroup the inflater attaches the layout and returns viewGroup itself,
		// so the lookups below search inside it and viewGroup becomes the dialog content.
		autoLoginSetView = LayoutInflater.from (context).inflate (R.layout.bookshelf_account, viewGroup);

		autoLoginID = (EditText)autoLoginSetView.findViewById (R.id.login_id);
		autoLoginPW = (EditText)autoLoginSetView.findViewById (R.id.login_pw);
		popBtnAutoLogin = (Button)autoLoginSetView.findViewById(R.id.auto_login);
		popBtnMemeberJoin = (Button)autoLoginSetView.findViewById(R.id.member_join);

		//자동 로그인 설정이 되있을 경우 ID, Pw 노출 
		isAutoLogin = HandlePreference.getAutoLogin ();
		if (isAutoLogin || TabMenu.mIsLogin) { 
			
			// If decryption throws, the error is only logged; the fields stay empty but are still
			// locked below.
			try {
				String strId = HandlePreference.getLoginID ();
				String strPw = HandlePreference.getLoginPW ();
				
				String decrypted_user_id = Crypto.decrypt ("CRYPTO_KEY_ID_PLACEHOLDER", strId);
				autoLoginID.setText(decrypted_user_id);

				String decrypted_user_pw = Crypto.decrypt ("CRYPTO_KEY_PW_PLACEHOLDER", strPw);
				autoLoginPW.setText(decrypted_user_pw);

			} catch (Exception e) {
				DebugSet.Error ("KYB_EB", "bookshelf.SetAccount setOnClickListener Exception " + e.getMessage ());
			}

			// Locking the fields keeps a logged-in account from being edited here; the user must
			// log out first, which unlocks them.
			autoLoginID.setFocusable(false);
			autoLoginPW.setFocusable(false);
			autoLoginID.setEnabled(false);
			autoLoginPW.setEnabled(false);
			autoLoginID.clearFocus();
			
			if (TabMenu.mIsLogin) {
				popBtnAutoLogin.setText("로그인 해제");
			}else{
				popBtnAutoLogin.setText("자동 로그인 해제");
			}
		}

		AlertDialog.Builder alert = new AlertDialog.Builder (context);
		alert.setView(autoLoginSetView)
		.setTitle ("계정설정")
		.create ();

		// Keeps the shown dialog so a completed login or logout click can dismiss it.
		autoLoginAlert = alert.show ();
		popBtnMemeberJoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EbookHttpRequest httpRequest = new EbookHttpRequest ();
				httpRequest.setMemberJoinUrl (7);
				httpRequest.requestHttpDocument ();

				// On failure a server message is shown first, then a numeric code not starting
				// with "00" is used as the dialog id, and anything else falls back to id 2; for
				// example "00404" gives id 2.
				if (!EbookHttpRequest.getHttpReturnCode ().equals ("00200")) {
					String msg = EbookHttpRequest.getReturnMsg ();
					String code = EbookHttpRequest.getHttpReturnCode ();
					if (StringUtil.getStringCheck (msg)) {
						CustomAlertDialog.checkLoginDialog (context, "알림", msg, true);
					} else if (StringUtil.getStringCheck (code) && (!code.startsWith ("00"))) {
						CustomAlertDialog.checkLoginDialog (context, Integer.valueOf (code).intValue (), true);
					} else {
						CustomAlertDialog.checkLoginDialog (context, 2,true);
					}
				} else {
					XmlStoreParserDataSub xmlDataParsing = httpRequest.getXmlStoreParserData ();
					// The parsed code has no "00" prefix, so "200" becomes "00200" to match the
					// same success constant.
					String code = String.format ("00%s", xmlDataParsing.strCode);
					if (code.equals ("00200")) {
						ArrayList<XmlStoreParserDataSub> list = httpRequest.getXmlStoreParserList ();
						// Needs at least one list entry; only the first entry's join URL is
						// opened.
						String joinUrl = list.get(0).mXi.getJoinUrl ();
						Intent intent = new Intent (Intent.ACTION_VIEW);
						intent.setData (Uri.parse (joinUrl));
						context.startActivity (intent);
					} else {
						// Any parsed result code other than 200 is shown as dialog id 30.
						code = String.valueOf (30);
						CustomAlertDialog.checkLoginDialog (context, Integer.valueOf (code).intValue (), true);
					}
				}
			}
		});
		popBtnAutoLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!TabMenu.duplicateRun ()) return;
				isAutoLogin = HandlePreference.getAutoLogin ();

				// With neither stored auto-login nor an active TabMenu login this click logs in;
				// otherwise it logs out.
				if (!isAutoLogin && !TabMenu.mIsLogin) {
					// An empty field shows dialog id 0 and returns before the dismiss at the end,
					// so the user can correct the input.
					if (autoLoginID.getText ().length () == 0 || autoLoginPW.getText ().length () == 0) {
						DebugSet.Debug("Log Test", "AlertDialogLoginProblem(context)");
						CustomAlertDialog.checkLoginDialog (context, 0,true);
						return;
					}

					String userId = autoLoginID.getText ().toString ();
					String userPw = autoLoginPW.getText ().toString ();
					// Non-ASCII input shows dialog id 27 and also leaves the dialog open.
					if (!CheckLoginInfoIsAscii.checkAscii (userId) || !CheckLoginInfoIsAscii.checkAscii (userPw)) {
						CustomAlertDialog.checkLoginDialog (context, 27,true);
						return;
					}

					try {
						EbookHttpRequest httpRequest = new EbookHttpRequest();
						httpRequest.setCheckAccountUrl (8, userId, userPw);
						httpRequest.requestHttpDocument ();

						if (!EbookHttpRequest.getHttpReturnCode ().equals ("00200")) {
							String msg = EbookHttpRequest.getReturnMsg ();
							String code = EbookHttpRequest.getHttpReturnCode ();
							if (StringUtil.getStringCheck (msg)) {
								CustomAlertDialog.checkLoginDialog (context, "알림", msg,true);
								return;
							} else if (StringUtil.getStringCheck (code) && (!code.startsWith ("00"))) {
								CustomAlertDialog.checkLoginDialog (context, Integer.valueOf (code).intValue (),true);
								return;
							} else {
								CustomAlertDialog.checkLoginDialog (context, 2,true);
								return;
							}
						} else {
							XmlStoreParserDataSub xmlDataParsing = httpRequest.getXmlStoreParserData ();
							String code = String.format ("00%s", xmlDataParsing.strCode);

							// A missing age counts as 0, so the user is stored as under 19; a
							// non-numeric age throws before anything is saved and is caught below,
							// after which the dialog still closes.
							int age = 0;
							if (StringUtil.getStringCheck (xmlDataParsing.strAge)) {
								age = Integer.parseInt (xmlDataParsing.strAge);
							}

							if (code.equals ("00200")) {
								// ID and password use separate keys, and these must match the ones
								// the prefill uses for decryption.
								String encrypted_user_id = Crypto.encrypt ("CRYPTO_KEY_ID_PLACEHOLDER", userId);
								HandlePreference.setLoginID (encrypted_user_id);
								String encrypted_user_pw = Crypto.encrypt ("CRYPTO_KEY_PW_PLACEHOLDER", userPw);
								HandlePreference.setLoginPW (encrypted_user_pw);
								
								// Adult flag threshold: age 19 stores true, 18 stores false.
								if (age >= 19) {
									HandlePreference.setUserAge (true);
								} else {
									HandlePreference.setUserAge (false);
								}

								HandlePreference.setAutoLogin (true);

									
								autoLoginID.setEnabled (false);
								autoLoginID.setFocusable (false);
								autoLoginPW.setFocusable(false);
								autoLoginPW.setEnabled(false);
								popBtnAutoLogin.setText ("자동 로그인 해제");
								// && binds tighter than ||, so this reads auto-login OR (saved ID
								// non-empty AND saved password non-empty).
								if (HandlePreference.getAutoLogin ()
										|| !HandlePreference.getLoginID ().equals ("")
										&& !HandlePreference.getLoginPW ().equals ("")) {
									if (HandlePreference.getFreeDownload ()
											&& !HandlePreference.getFreeDownloadCompleted ()) {
										// Refreshes mSaveFreeDownBarcode from preferences while
										// free download is enabled and not completed.
										getFreeDownBarcode ();
									}
								}
								// Registers the push token for this user only after a successful
								// login and only when push is enabled.
								if (HandlePreference.getPushOption ()) {
									EbookHttpRequest httpPushRequest = new EbookHttpRequest ();
									httpPushRequest.setPushAddUserInfoUrl (36, userId, HandlePreference.getRegistrationID (), "2");
									httpPushRequest.requestHttpDocument ();
								}
								// Reset only on successful login or logout; the error returns
								// leave CLICK_STATUS as it was.
								CheckDoubleClick.CLICK_STATUS = 0;
							} else {
								CustomAlertDialog.checkLoginDialog (context, 2,true);
								return;
							}
						}
					} catch (Exception e) {
						DebugSet.Error ("KYB_EB", "CheckAccountUrl Exception " + e.getMessage ());
					}
				
					// 소프트 키보드 숨김
					((InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow (autoLoginID.getWindowToken (), 0);
					((InputMethodManager) context.getSystemService (Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow (autoLoginPW.getWindowToken (), 0);
				} else {

					// Logout clears the fields, both login flags, the stored credentials and the
					// age flag.
					autoLoginID.setText ("");
					autoLoginPW.setText ("");
					popBtnAutoLogin.setText ("자동 로그인 등록");

					HandlePreference.setAutoLogin (false);
					TabMenu.mIsLogin = false;
					HandlePreference.setLoginID ("");
					HandlePreference.setLoginPW ("");
					HandlePreference.setUserAge (false);
					autoLoginID.setEnabled (true);
					autoLoginPW.setEnabled (true);
					autoLoginID.setFocusable (true);
					autoLoginPW.setFocusable (true);
					// setFocusable(false) also cleared touch-mode focus, and setFocusable(true)
					// does not restore it, so touch input needs this call.
					autoLoginID.setFocusableInTouchMode (true);
					autoLoginPW.setFocusableInTouchMode (true);

					// TabMenu.instance may be null; when present its partner code is cleared and
					// it returns to the first tab.
					if (TabMenu.instance != null) {
						TabMenu.instance.mPartnerCd = "";
                        TabMenu.instance.getTabHost().setCurrentTab(0);
					}
					CheckDoubleClick.CLICK_STATUS = 0;
				}
				
				if (autoLoginAlert != null) {
					autoLoginAlert.dismiss ();
				}
			}
		});
    }
	
		
	/**
	 * Returns the number of saved barcodes, splitting on commas: "A,B" gives 2, "A" gives 1, ""
	 * gives 0, and "A," gives 1 because split drops trailing empty entries.
	 */
	private int getFreeDownBarcode () {
		String[] saveBarcode = null;
		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode ();
		if (!mSaveFreeDownBarcode.equals ("")) {
			if (mSaveFreeDownBarcode.indexOf (",") < 0) {
				saveBarcode = new String[] {mSaveFreeDownBarcode};
			} else {
				saveBarcode = mSaveFreeDownBarcode.split (",");
			}
		}
		return saveBarcode != null ? saveBarcode.length : 0;
	}
}
