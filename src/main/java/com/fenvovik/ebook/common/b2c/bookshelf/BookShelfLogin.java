/*
 * Builds the login and logout form inside the host's sub-contents layout and runs the account
 * check against the store server. initView hides the main layout, inflates the form and chooses a
 * mode from HandlePreference (auto-login flag plus saved encrypted ID and password). It records
 * that mode as the button tag "LogIn" or "LogOut", which the click, text and post-login code read
 * later. In LogIn mode a click starts a CDoLogin task: on success it saves the encrypted
 * credentials, may register for push, and locks the form into "LogOut" mode; on failure it shows
 * an error dialog. In LogOut mode a click wipes the saved credentials and reopens the form. The
 * outcome is also published through the static TabMenu.mIsLogin and TabMenu.isLogoinOutFromApp
 * flags.
 */
package com.fenvovik.ebook.common.b2c.bookshelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.buylist.BuyList;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.CheckLoginInfoIsAscii;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.ILoginControl;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

public class BookShelfLogin extends View implements ILoginControl {

	private Context context;
	private LinearLayout bookshelfOptionSubLogin;
	
	private Button optionTopButton;
	private TextView optionTopTitle;
	private EditText optionSubLoginId;
	private EditText optionSubLoginPw;
	private ImageView optionSubLoginIdClear;
	private ImageView optionSubLoginPwClear;
	private CheckBox optionSubLoginAutologin;
	private Button   optionSubLoginLoginOutButton;	
	private TextView optionSubLoginGotokyoboweb;
	private LinearLayout optionSubLoginAutologinLayout;
	
	/**
	 * Encrypted values as read from HandlePreference; setIdPwEditBox decrypts them into the two
	 * fields below.
	 */
	private String saveLoginID;
	private String saveLoginPW;
	private String decryptLoginID;
	private String decryptLoginPW;
	/**
	 * The task started by the latest LogIn click, with a new one built for each click.
	 */
	private CDoLogin login;
	
	public LinearLayout optionMainContentsLayout;
	public LinearLayout optionSubContentsLayout;
	
	public BookShelfLogin(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Must be called before the form is used, and again after pressPreviousOrBack, because that
	 * method removes the inflated views. Every field reference set here points into the newly
	 * inflated layout.
	 */
	public void initView(LinearLayout optionMainContentsLayout,LinearLayout optionSubContentsLayout){
		this.optionMainContentsLayout = optionMainContentsLayout;
		this.optionSubContentsLayout = optionSubContentsLayout;

		this.optionMainContentsLayout.setVisibility(View.GONE);
		this.optionSubContentsLayout.setVisibility(View.VISIBLE);

		bookshelfOptionSubLogin = (LinearLayout)inflate(context, R.layout.bookshelf_option_sub_login, optionSubContentsLayout);
		
		optionTopButton = (Button) bookshelfOptionSubLogin.findViewById(R.id.option_top_button);
		optionTopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pressPreviousOrBack();
			}
		});
		optionTopTitle = (TextView)bookshelfOptionSubLogin.findViewById(R.id.option_top_title);

		// Tab index 3 is the one where this form sits beside the main options layout (see
		// pressPreviousOrBack), and there it gets the settings title.
		int curTab = TabMenu.instance.tabHost.getCurrentTab();
		if (curTab == 3) {
			optionTopTitle.setText("로그인설정");
		} else {
			optionTopTitle.setText("로그인");
		}
		
		optionSubLoginAutologinLayout = (LinearLayout) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_autologin_layout);
		optionSubLoginAutologinLayout.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				if(optionSubLoginAutologin.isChecked()){
					optionSubLoginAutologin.setChecked(true);
				}else{
					optionSubLoginAutologin.setChecked(false);
				}
			}
			
		});
		
		optionSubLoginLoginOutButton = (Button) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_loginout_button);	
			
		// The mode comes from preferences. Auto-login on gives LogOut. Otherwise both saved values
		// empty gives LogIn, and anything else gives LogOut. For example, auto-login off with a
		// saved ID and an empty password gives LogOut.
		if(HandlePreference.getAutoLogin()){
			
			optionSubLoginLoginOutButton.setTag("LogOut");
			optionSubLoginLoginOutButton.setBackgroundResource(R.drawable.bookshelf_option_sub_logout_button_selector);
		}
		else{
			
			if("".equals(HandlePreference.getLoginID()) && "".equals(HandlePreference.getLoginPW())){
				optionSubLoginLoginOutButton.setTag("LogIn");
				optionSubLoginLoginOutButton.setBackgroundResource(R.drawable.bookshelf_option_sub_login_button_selector);	
			}
			else{
				
				optionSubLoginLoginOutButton.setTag("LogOut");
				optionSubLoginLoginOutButton.setBackgroundResource(R.drawable.bookshelf_option_sub_logout_button_selector);
			}
		}

		optionSubLoginLoginOutButton.setOnClickListener(new doLoginProcess());
		
		optionSubLoginId = (EditText)bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_id);
		optionSubLoginId.addTextChangedListener(new LoginTextWatcher());
		optionSubLoginId.setOnFocusChangeListener(new LoginFocusChangedListener());
		optionSubLoginIdClear = (ImageView) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_id_clear);
		optionSubLoginIdClear.setOnClickListener(new LoginTextClearListener());
		
		optionSubLoginPw = (EditText)bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_pw);
		optionSubLoginPw.addTextChangedListener(new LoginTextWatcher());
		optionSubLoginPw.setOnFocusChangeListener(new LoginFocusChangedListener());
		optionSubLoginPwClear = (ImageView) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_pw_clear);
		optionSubLoginPwClear.setOnClickListener(new LoginTextClearListener());		
		
		// In LogOut mode the fields only display the saved credentials, so they can be neither
		// edited nor focused.
		if("LogOut".equals(optionSubLoginLoginOutButton.getTag())){
			
			optionSubLoginId.setEnabled(false);
			optionSubLoginPw.setEnabled(false);
			optionSubLoginId.setFocusable(false);
			optionSubLoginPw.setFocusable(false);
			
		}else{
			
			optionSubLoginId.setEnabled(true);
			optionSubLoginPw.setEnabled(true);
			optionSubLoginId.setFocusable(true);
			optionSubLoginPw.setFocusable(true);
		}
		
		// The check state is set here, before the listener below is attached, so these setChecked
		// calls do not write the auto-login preference; checkAutoLogin sets it again afterwards.
		optionSubLoginAutologin = (CheckBox) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_autologin);
		
		if("LogOut".equals(optionSubLoginLoginOutButton.getTag())){
			
			optionSubLoginAutologin.setChecked(false);
			optionSubLoginAutologin.setEnabled(false);
			
		}else{
			
			optionSubLoginAutologin.setChecked(true);
			optionSubLoginAutologin.setEnabled(true);
		}
		
		// Each toggle writes straight to preferences, including the programmatic setChecked calls
		// in checkAutoLogin and doLoginProcess.
		optionSubLoginAutologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					HandlePreference.setAutoLogin(true);
				}else{
					HandlePreference.setAutoLogin(false);
				}
			}
		});
		
		// The global logged-in flag is reset whenever the form is built; only a completed CDoLogin
		// sets it back to true.
		TabMenu.mIsLogin = false;
		// Runs after the listener is attached, so its setChecked calls also store the auto-login
		// flag.
		checkAutoLogin();
		
		optionSubLoginGotokyoboweb = (TextView) bookshelfOptionSubLogin.findViewById(R.id.option_sub_login_gotokyoboweb);
		optionSubLoginGotokyoboweb.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example"));
				context.startActivity(browserIntent);
			}
			
		});
	}

	/**
	 * Fills the form from saved credentials. With auto-login on and both values non-empty, it
	 * decrypts them into the fields. With auto-login on and either value empty, it unchecks the
	 * box and turns the flag off. With auto-login off, it unchecks the box, then either rewrites
	 * empty values or still decrypts non-empty ones into the fields.
	 */
	private void checkAutoLogin() {
		saveLoginID = HandlePreference.getLoginID();
		saveLoginPW = HandlePreference.getLoginPW();

		if (HandlePreference.getAutoLogin()) {
			// 체크가 되어 있고, ID/PW가 있을 경우에만
			try {
				if (!"".equals(saveLoginID) && !"".equals(saveLoginPW)) {
					optionSubLoginAutologin.setChecked(true);
					setIdPwEditBox();
				} else {
					optionSubLoginAutologin.setChecked(false);
					HandlePreference.setAutoLogin(false);
				}
			} catch (Exception ex) {
				DebugSet.Error("KYB_EB",
						"BookShelfLogin :: checkAutoLogin() || Get Login Info Exception "+ ex.getMessage());
			}
		} else {
			optionSubLoginAutologin.setChecked(false);

			if ("".equals(HandlePreference.getLoginID())
					&& "".equals(HandlePreference.getLoginPW())) {
				HandlePreference.setLoginID("");
				HandlePreference.setLoginPW("");
				optionSubLoginId.setText("");
				optionSubLoginId.setText("");
			} else {
				setIdPwEditBox();
			}
		}
	}
	/**
	 * Uses the same two keys that CDoLogin.onPostExecute encrypts with. The ID is decrypted and
	 * shown before the password is decrypted, so a failure in the password step leaves the ID
	 * filled and the password field unchanged; the exception is only logged.
	 */
	private void setIdPwEditBox() {
		try {
			decryptLoginID = Crypto.decrypt("YOUR_ID_KEY", saveLoginID);
			optionSubLoginId.setText(decryptLoginID);
			decryptLoginPW = Crypto.decrypt("YOUR_PW_KEY", saveLoginPW);
			// The password input type is set before the text, so the decrypted password appears
			// masked.
			optionSubLoginPw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			optionSubLoginPw.setText(decryptLoginPW);
		} catch (Exception ex) {
			DebugSet.Error("KYB_EB","BookShelfLogin :: checkAutoLogin() || Get Login Info Exception "+ ex.getMessage());
		}
	}
	

	/**
	 * Shows the given dialog with the please-wait message, only if it is not already showing, and
	 * makes it non-cancelable so it stays up until closeProgressDialog. Exceptions are printed,
	 * not rethrown.
	 */
	private void viewProgressDialog(ProgressDialog dlg) {
		try {
			if (dlg == null) {
				dlg = new ProgressDialog(context);
			}
			if (dlg != null && !dlg.isShowing()) {
				dlg.setMessage(CustomAlertDialog
						.getAlertMessage(CustomAlertDialog.PLEASE_WAIT));
				dlg.setCancelable(false);
				dlg.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does nothing for a null or already hidden dialog.
	 */
	private void closeProgressDialog(ProgressDialog dlg) {
		try {
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gets its credentials from the constructor, and the params of execute() are ignored. Calling
	 * cancel(false) in doInBackground makes AsyncTask call onCancelled instead of onPostExecute,
	 * so onPostExecute runs only for a successful login. The fields returnMsg and errorCode carry
	 * failure details from the background thread to onCancelled.
	 */
	class CDoLogin extends AsyncTask<String, Object, Object> {
		private ProgressDialog Dialog;
		private EbookHttpRequest httpRequest;
		private String returnMsg = "";
		private String errorCode = "";
		private String resCode;

		private String inputID = "";
		private String inputPW = "";
		
		public CDoLogin(String id, String pw) {
			this.Dialog = new ProgressDialog(context);
			inputID = id;
			inputPW = pw;
		}
		
		@Override
		protected void onPreExecute() {
			
			viewProgressDialog(Dialog);
		}
		
		@Override
		protected Object doInBackground(String... params) {
			
			Boolean result;
			
			EbookHttpRequest httpRequest = new EbookHttpRequest();
			
			httpRequest.setCheckAccountUrl(8, inputID, inputPW);
			httpRequest.requestHttpDocument();
			
			// The transport result is read through static getters on EbookHttpRequest, not from
			// the local instance. Any code other than "00200" copies the message and code for
			// onCancelled.
			if (!(EbookHttpRequest.getHttpReturnCode()).equals("00200")) {
				returnMsg = EbookHttpRequest.getReturnMsg();
				errorCode = EbookHttpRequest.getHttpReturnCode();

				cancel(false);
				result = false;
			} else {
				XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();

				// Prefixes the server's code with "00" to match the transport format. For example,
				// strCode "400" becomes "00400", which maps to errorCode "9"; strCode "500"
				// becomes "00500", which maps to "30". This local resCode hides the field of the
				// same name.
				String resCode = String.format("00%s", xmlStoreParserDataSub.strCode);

				if (resCode.equals("00200")) { // 로그인 성공
					// The value returned is not read, because onPostExecute ignores its argument.
					result = null;
					
				} else { // 리턴값이 있을 경우

					if (resCode.equals("00400")) {
						errorCode = String.valueOf(9);
					} else { // 400이 아닌 모든 경우.
						errorCode = String.valueOf(30);
					}
					
					EbookHttpRequestError.ebookHttpRequestError(resCode, context);
					
					cancel(false);
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Reached only on success, so the credentials being stored are ones the server
			// accepted.
			closeProgressDialog(Dialog);
			
			try {
				// If encryption fails, the error is only logged and the login still completes,
				// possibly without saved credentials.
				String encryptID = Crypto.encrypt("YOUR_ID_KEY", inputID);
				HandlePreference.setLoginID(encryptID);
				String encryptPW = Crypto.encrypt("YOUR_PW_KEY",	inputPW);
				HandlePreference.setLoginPW(encryptPW);
			} catch (Exception ex) {
				DebugSet.Error("KYB_EB_STORE","BookShelfLogin onPostExecute() Exception "+ ex.getMessage());
			}

			try {
				// push 부울 옵션에 등록값이 있을경우 푸시 등록 요청한다
				String encryptID = Crypto.encrypt("YOUR_ID_KEY",
						inputID);
				new EbookHttpRequest();
				final EbookHttpRequest httpRequest = new EbookHttpRequest();
				// Push registration is sent only when the push option preference is on; otherwise
				// nothing more goes to the server here.
				if (HandlePreference.getPushOption()) {
					httpRequest.setPushAddUserInfoUrl(36, inputID ,HandlePreference.getRegistrationID(),"2");
					// A network request: sent off the UI thread, on the serial executor the later
					// requests (the buy list's) queue on, so it still goes first.
					AsyncTask.execute(new Runnable() {
						public void run() {
							httpRequest.requestHttpDocument();
						}
					});
				}

			} catch (Exception ex) {
				DebugSet.Error("KYB_EB_STORE","BookShelfLogin encryptID Exception "+ ex.getMessage());
			}

			TabMenu.instance.ClearKeyPad();
			
			int curTab = TabMenu.instance.tabHost.getCurrentTab();
			
			// On tab 2 the post-login UI update goes to the BuyList singleton; on any other tab it
			// updates this form.
			if (curTab == 2) {
				
				BuyList.instance.processAfterLogin(2);
				
			} else {
				
				processAfterLogin(3);
			}
			
			// Both flags are set after the UI switch, and isLogoinOutFromApp stays true after
			// logout too (see doLoginProcess).
			TabMenu.mIsLogin = true;
			TabMenu.isLogoinOutFromApp = true;
		}

		/**
		 * Picks the message in a fixed order. A non-empty returnMsg is shown as text. Otherwise an
		 * errorCode not starting with "00" is shown as a numbered dialog; for example, a server
		 * 400 gives "9". Anything else, such as a transport code "00500" with an empty message,
		 * gets the generic dialog 2 and resets CheckDoubleClick.
		 */
		@Override
		protected void onCancelled() {
			
			closeProgressDialog(Dialog);
			TabMenu.mIsLogin = false;
			TabMenu.isLogoinOutFromApp = false;
			
			if (StringUtil.getStringCheck(returnMsg)) {
				
				CustomAlertDialog.checkLoginDialog(context, "알림",returnMsg, true);
				
			} else if (StringUtil.getStringCheck(errorCode) && (!errorCode.startsWith("00"))) {
				
				CustomAlertDialog.checkLoginDialog(context,Integer.valueOf(errorCode).intValue(), true);
				
			} else {
				
				CustomAlertDialog.checkLoginDialog(context, 2, true);
				CheckDoubleClick.CLICK_STATUS = 0;
			}
		}
	}
	
	/**
	 * Both fields must be non-empty (else dialog 0) and ASCII (else dialog 27) before the tag is
	 * even checked. In LogOut mode the fields hold the decrypted saved values, so those checks
	 * apply to them.
	 */
	private class doLoginProcess implements OnClickListener {
		
		public void onClick(View v) {

			String id = optionSubLoginId.getText().toString();
			String pw = optionSubLoginPw.getText().toString();
			
			if (!(id.length() ==0 || pw.length() == 0)) {
				
				if (CheckLoginInfoIsAscii.checkAscii(id) && CheckLoginInfoIsAscii.checkAscii(pw)) {
					
					TabMenu.instance.ClearKeyPad();
					
					if (!"LogOut".equals(optionSubLoginLoginOutButton.getTag())) {
						
						// An AsyncTask instance runs only once, so each click builds a new task.
						login = new CDoLogin(id, pw);
						login.execute();	
						
					}else{

						optionSubLoginId.setEnabled(true);
						optionSubLoginPw.setEnabled(true);
						// Restores touch focus that initView and processAfterLogin turned off with
						// setFocusable(false).
						optionSubLoginId.setFocusableInTouchMode(true);
						optionSubLoginPw.setFocusableInTouchMode(true);
						optionSubLoginId.setText("");
						optionSubLoginPw.setText("");
						// This also fires the checkbox listener, which stores the auto-login flag
						// as false before the explicit write below.
						optionSubLoginAutologin.setChecked(false);
						optionSubLoginAutologin.setEnabled(true);
						
						HandlePreference.setAutoLogin(false);
						HandlePreference.setLoginID("");
						HandlePreference.setLoginPW("");
						
						optionSubLoginLoginOutButton.setTag("LogIn");
						optionSubLoginLoginOutButton.setBackgroundResource(R.drawable.bookshelf_option_sub_login_button_selector);						
						TabMenu.mIsLogin = false;
						TabMenu.isLogoinOutFromApp = true;
					}
				} else {
					CustomAlertDialog.checkLoginDialog(context, 27, true);
				}
				
			}else{
				CustomAlertDialog.checkLoginDialog(context, 0, true);
			}

		}
		
	}	
	/**
	 * One watcher serves both fields and recomputes both clear icons on any change. In LogOut mode
	 * it leaves the icons alone, so the read-only fields show none.
	 */
	private class LoginTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!"LogOut".equals(optionSubLoginLoginOutButton.getTag())) {
				if (optionSubLoginId.length() != 0) {
					optionSubLoginIdClear.setVisibility(View.VISIBLE);
				} else {
					optionSubLoginIdClear.setVisibility(View.GONE);
				}

				if (optionSubLoginPw.length() != 0) {
					optionSubLoginPwClear.setVisibility(View.VISIBLE);
				} else {
					optionSubLoginPwClear.setVisibility(View.GONE);
				}
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}	
	/**
	 * Any focus change on either field re-applies the password input type to the password field,
	 * keeping it masked.
	 */
	private class LoginFocusChangedListener implements OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			optionSubLoginPw.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}	
	private class LoginTextClearListener implements OnClickListener {
		public void onClick(View v) {
			// Both clear icons share this listener: the ID icon clears the ID, and any other view
			// clears the password.
			if (v.getId() == R.id.option_sub_login_id_clear) {
				optionSubLoginId.setText("");
				optionSubLoginIdClear.setVisibility(View.GONE);
			} else {
				optionSubLoginPw.setText("");
				optionSubLoginPwClear.setVisibility(View.GONE);
			}
		}
	}	
	
	/**
	 * Locks the form into the logged-in state as initView's LogOut branch does, and also hides
	 * both clear icons. The sel value does not change what it does.
	 */
	public void processAfterLogin(int sel) {
		
		optionSubLoginLoginOutButton.setTag("LogOut");
		optionSubLoginLoginOutButton.setBackgroundResource(R.drawable.bookshelf_option_sub_logout_button_selector);
		optionSubLoginAutologin.setEnabled(false);
		optionSubLoginId.setEnabled(false);
		optionSubLoginPw.setEnabled(false);
		optionSubLoginId.setFocusable(false);
		optionSubLoginPw.setFocusable(false);
		optionSubLoginIdClear.setVisibility(View.GONE);
		optionSubLoginPwClear.setVisibility(View.GONE);
	}	
	
	/**
	 * On tab 3 the main layout is shown again; on other tabs it switches to tab 0. An auto-login
	 * flag with no ID or password behind it is turned off. removeAllViews then drops the form, so
	 * initView must run again before it is reused.
	 */
	public void pressPreviousOrBack() { 
		
		int curTab = TabMenu.instance.tabHost.getCurrentTab();
		
		if (curTab == 3) {
			
			this.optionMainContentsLayout.setVisibility(View.VISIBLE);
			this.optionSubContentsLayout.setVisibility(View.GONE);
			
		} else {
			TabMenu.instance.getTabHost().setCurrentTab(0);
		}
		
		if(optionSubLoginId.length()==0 && optionSubLoginPw.length()==0 && HandlePreference.getAutoLogin()){
			HandlePreference.setAutoLogin(false);
		}
		
		this.optionSubContentsLayout.removeAllViews();

		TabMenu.instance.ClearKeyPad();
	}

}
