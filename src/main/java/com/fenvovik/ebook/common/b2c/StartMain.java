/*
 * Runs the launch screen: it checks external storage, performs first-run setup, loads saved reader
 * state, registers for push, and then routes to the tab menu or a free-event popup. onCreate leads
 * to installCheck, either directly or from the storage-error dialog's button. installCheck either
 * runs the first-run AsyncTask, whose onPostExecute calls initStartMain, or calls initStartMain
 * itself. initStartMain either posts a delayed jump to TabMenu or asks EBookFreeEventBookList for
 * the event list with this activity as listener, so one of the two callbacks finishes the screen.
 * Push registration keeps its id in a text file on external storage and shares it through
 * HandlePreference.
 */
package com.fenvovik.ebook.common.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.EBookBackgroundImageMgr;
import com.fenvovik.ebook.common.b2c.store.EventPopup;
import com.fenvovik.ebook.common.b2c.store.WebBrowser;
import com.fenvovik.ebook.common.b2c.store.model.app.EBookFreeEventBookList;
import com.fenvovik.ebook.common.b2c.store.model.app.IEBookFreeEventBookList;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StartMain extends Activity implements IEBookFreeEventBookList {
	public static int status = 0; // HandlePreference.checkSDCard() 결과, 0 이외는 SD Card 오류
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// The result is kept in a public static field, so it stays readable after this activity
		// finishes, until the next onCreate overwrites it.
		status = HandlePreference.checkSDCard();
		
		// A storage problem does not stop startup: the dialog only informs, and its button
		// continues into the same installCheck path as the OK case. Dismissing the dialog with
		// Back does not call onClick, so startup then stays on this screen.
		if (status != HandlePreference.SD_CARD_OK) {
			DebugSet.Debug("test", "===== handle registration_id ===== " + HandlePreference.getRegistrationID());
			String msg = "";
			if (status == HandlePreference.SD_CARD_NONE) {
				msg = CustomAlertDialog.getAlertMessage(CustomAlertDialog.NOT_SD_CARD); 
			} else {
				msg = CustomAlertDialog.getAlertMessage(CustomAlertDialog.SD_CARD_NO_SPACE); 
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("SD Card Error");
			alert.setMessage(msg);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					installCheck();
				}
			}).create().show();
		} else {
			installCheck();
		}
	}


	/**
	 * Prepares shared resources on the main thread and then branches on the first-run flag.
	 */
	public void installCheck() {
		EBookBackgroundImageMgr.eBookBgImg(this, 4);
		FileUtil.makeSDCardImportDirctory(); // SD Card Import 디렉토리 생성
		HandlePreference.askDeviceID();
		SQLiteBooksDatabase.getInstance();
		// getIsRun is false only until AppInitInstall sets it, so the defaults are written once
		// and later launches go straight to initStartMain.
		if (!HandlePreference.getIsRun()) {
		new AppInitInstall().execute("");
		} else {
			initStartMain();
		}
	}

	/**
	 * Must run after the first-run defaults exist, because it reads the push option and effect
	 * settings from HandlePreference.
	 */
	public void initStartMain() {

		int ntChk = checkNetwork();

		// checkNetwork returns -1 only when no network is connected, so push registration is
		// skipped offline.
		if (ntChk != -1) {
			if (HandlePreference.getPushOption()) {
				registrationId();
			}
		}

		// db에서 Book List 읽어오기
		SQLiteBooksDatabase.getInstance().selectBookInfoList();
		// The null check guards the log in case selectBookInfoList left the static list unset.
		if (null != BookInfoList.bookList)
			DebugSet.Debug("KYB_EB", BookInfoList.bookList.toString());
		// Last Read Book 읽어오기
		BookInfoList.last_book = HandlePreference.getLastBook();
		// 진동/사운드 옵션 설정
		EffectUtil.isVibrateEffect = HandlePreference.getVibrateEffect();
		EffectUtil.isSoundEffect = HandlePreference.getSoundEffect();

		// Main Instance 종료, 웹뷰 종료
		if (TabMenu.instance != null) {
			// An existing tab menu and its web view are closed, so the TabMenu started below is
			// the only one running.
			TabMenu.instance.finish();
			WebBrowser.webviewFinish();
		}

			// The stored not-today value is compared with today's date formatted as yyyyMMdd. A
			// cancellation therefore holds only for the day it was stored, and both flags are
			// cleared on the first launch of a later day.
			if (StartMainNetrowkChk.mRcvStatus== StartMainNetrowkChk.ReceiveType.NONE  && HandlePreference.getFreeDownloadCanceled() && !HandlePreference.getFreeDownloadNotToday().equals((new java.text.SimpleDateFormat("yyyyMMdd")).format(new java.util.Date())))
				{
				HandlePreference.setFreeDownloadCanceled(false);
				HandlePreference.setFreeDownloadNotToday("");
				}
		
		// The event list is requested only when no receive is in progress, a network is connected
		// and the user has not cancelled for today; if any condition fails, startup falls through
		// to the timed jump.
		if (StartMainNetrowkChk.mRcvStatus== StartMainNetrowkChk.ReceiveType.NONE && ntChk != -1 && !HandlePreference.getFreeDownloadCanceled()) {			
		
		// 무료 Event Book 리스트 요청
			 EBookFreeEventBookList febl = new EBookFreeEventBookList(this,this);
			 	 // The request answers through requestSuccess4FreeEventBookList or
			 	 // requestError4FreeEventBookList, and each of them starts the next screen and
			 	 // finishes this one.
			 	 febl.eBookFreeEventBookList();
		}		 
		else
		{	
			// The handler is created on the main thread, so the runnable runs there after 1000 ms,
			// leaving the intro layout visible for a second.
			Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					
					Intent intent = new Intent(StartMain.this, TabMenu.class);
					// Any extras this activity was launched with are copied onto the TabMenu
					// intent.
					Bundle bndl = getIntent().getExtras();
					if (bndl != null) {
						intent.putExtras(bndl);
					}
					startActivity(intent);
					finish();
				}
			}	 , 1000);		
		}
	}

	/**
	 * Returns the ConnectivityManager type constant of the first network in CONNECTED state, or -1
	 * when none is; callers compare only against -1.
	 */
	public int checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return info[i].getType();
				}
			}
		}
		return -1;
	}

	/**
	 * Builds the same storage error message as onCreate, but without a button that continues
	 * startup.
	 */
	protected void showErrorDialog(int status) {
		String msg = "";
		if (status == HandlePreference.SD_CARD_NONE) {
			msg = CustomAlertDialog.getAlertMessage(CustomAlertDialog.NOT_SD_CARD); 
		} else {
			msg = CustomAlertDialog.getAlertMessage(CustomAlertDialog.SD_CARD_NO_SPACE); 
		}
		new AlertDialog.Builder(this).setTitle("SD Card Error").setMessage(msg).create().show();

	}

	/**
	 * First-run setup creates the book and user data directories and writes default reader
	 * settings off the main thread, while a non-cancelable progress dialog covers the screen.
	 */
	private class AppInitInstall extends AsyncTask<String, Object, Object> {
		private ProgressDialog Dialog = new ProgressDialog(StartMain.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("설치 중 입니다.");
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected Object doInBackground(String... strUrl) {
				FileUtil.makeSDCardBookDataDirctory(); // SD Card bookdata 디렉토리 생성
				FileUtil.makeSDCardUserDataDirectory(); // SD Card userdata 디렉토리 생성
				HandlePreference.setIsRun(true);
				// These defaults are written only on first run, so later launches keep whatever
				// the user changed.
				HandlePreference.setReaderFontSize(1); // 기본 1로 설정
				HandlePreference.setScrollEffect(2); // 기본 2로 설정
				HandlePreference.setReaderIsContinueRead(1);
				HandlePreference.setPushOption(true);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Continues startup on the main thread only after the background writes are done, so
			// initStartMain sees the new defaults, such as the push option.
			initStartMain();
			if (Dialog != null) {
				Dialog.dismiss();
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	
	/* ******************************************************
	* FreeEventBookListEvent
	*********************************************************** */
	@Override
	public void requestSuccess4FreeEventBookList(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		int dataSize=0;
		// The first element carries the total count, and an empty list or empty count leaves
		// dataSize at 0. For example, a header whose count is "3" followed by three items gives
		// dataSize 3.
		if(requestDataList.size()>0 && !requestDataList.get(0).mXis.getTotalCount().equals(""))
			dataSize = Integer.parseInt(requestDataList.get(0).mXis.getTotalCount());
		
		// With more than one element the header is dropped, so in that example the popup gets just
		// the three items; a lone header is kept.
		if(requestDataList.size()>1)
		requestDataList.remove(0);

		// 무료다운로드 .... 리스트 이벤트 팝업 셋팅
		if ( dataSize > 0 ) {
			showFreeEventPopup(requestDataList);
		}else{
			// A zero count skips the popup and goes to TabMenu with a fade, forwarding the launch
			// extras.
			Intent intent = new Intent(StartMain.this, TabMenu.class);
			Bundle bndl = this.getIntent().getExtras();
			if (bndl != null) intent.putExtras(bndl);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}		
	}

	@Override
	public void requestError4FreeEventBookList(String errorCode) {
		// A request error still lets startup continue to TabMenu, without the fade used on the
		// success path.
		Intent intent = new Intent(StartMain.this, TabMenu.class);
		Bundle bndl = this.getIntent().getExtras();
		if (bndl != null) intent.putExtras(bndl);
		startActivity(intent);
		finish();
		
	}
	/**
	* 무료 이벤트 팝업 표시
	* @param requestDataList
	*/
	public void showFreeEventPopup(ArrayList<XmlStoreParserDataSub> requestDataList) {
		// The list is sent as a Serializable extra, so each element must be serializable for the
		// intent to be delivered. This activity then finishes, so Back from the popup does not
		// return to the intro.
		Intent evnetIntent = new Intent(this, EventPopup.class);		
		evnetIntent.putExtra("freeEventData", requestDataList);
		startActivity(evnetIntent);
		finish();
		
	}	

	/**
	 * Resolves the push registration id. A value held in default SharedPreferences is first copied
	 * to the file, and the file is then read back. That result decides between asking C2DM for a
	 * new id and reporting the existing one to the server.
	 */
	public void registrationId() {
		String regId = "";
		// 기존에 등록되어있던 registration_id를 파일에 저장한다.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(StartMain.this);
		String beforUserRegId = pref.getString("registration_id", null);

		if (beforUserRegId != null) {
			saveRegistration(beforUserRegId);
		}

		// 이전에 등록된 registration id값을 가져온다.
		regId = getRegistrationId();
		DebugSet.Debug("test", "===== registration_id handle set ===== " + regId);
		// 파일에서 읽은 registration id 값을 handle preference에 저장해둔다.
		HandlePreference.setRegistrationID(regId);

		// An empty string means the file was missing, empty or unreadable, and the REGISTER intent
		// then asks for a new id.
		if (regId.equals("")) { // 저장해둔것이 없다면
			DebugSet.Debug("test", "===== registration_id 22222 ===== " + regId);
			// C2DM 서버에 Registration id를 요청한다
			Intent intentRG = new Intent("com.google.android.c2dm.intent.REGISTER");
			intentRG.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
			intentRG.putExtra("sender", "push-sender@mail.example");
			startService(intentRG);
		} else {
			// With auto-login, the stored login ID is decrypted and sent with the id; a decryption
			// failure is only logged, so no push data is sent on that launch.
			if (HandlePreference.getAutoLogin()) {
				// 로그인 상태인데 Application이 실행되었을 시, 서버에 이전에 저장해둔 registration_id 와 고객아이디를 전달한다.
				try {
					String user_unique_id_decrypt = Crypto.decrypt("CRYPTO_KEY_PLACEHOLDER", HandlePreference.getLoginID());
					setPushUserData(user_unique_id_decrypt);
				} catch (Exception e) {
					DebugSet.Error("KYB_EB", "RegistrationID send Exception " + e.getMessage());
				}
			} else {
				// 로그아웃 상태인데 Application이 실행되었을 경우, 서버에 Registration_id만 전달한다.
				setPushUserData("");
			}
		}
		DebugSet.Debug("test", "===== registration_id ===== " + regId);
	}

	// 파일에 저장된 registration id를 가져온다.
	public String getRegistrationId() {
		// Lines are joined without separators, so an id stored over two lines comes back as one
		// string.
		String filePath = Environment.getExternalStorageDirectory() + "/android/data/androidreg/androidregdata.txt";

		File checkFile = new File(filePath);
		boolean isExist = checkFile.exists();

		String returnVal = "";

		try {
			if (isExist) {
				FileInputStream fin = new FileInputStream(filePath);
				BufferedReader in = new BufferedReader(new InputStreamReader(fin));
				String line = "";

				while ((line = in.readLine()) != null) {
					returnVal += line;
				}
				in.close();
			}
		} catch (Exception e) {
			// Any read error yields the same empty string as a missing file, which makes
			// registrationId request a new id.
			returnVal = "";
		}
		return returnVal;
	}

	// registration id를 파일에 저장한다.
	public void saveRegistration(String regID) {
		// Creates the directory if needed, then overwrites the file with the id's bytes in the
		// platform default charset. Write errors are ignored, so callers get no signal of failure.
		String filePath = Environment.getExternalStorageDirectory() + "/android/data/androidreg/";

		File fileType = new File(filePath);

		if (!fileType.exists()) {
			fileType.mkdirs();
		}

		String realFilePath = filePath + "/androidregdata.txt";
		File file = new File(realFilePath);
		try {
			FileOutputStream fosi = new FileOutputStream(file);
			fosi.write(regID.getBytes());
			fosi.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the user id, which is empty for a logged-out user, together with the registration id
	 * already stored in HandlePreference. registrationId must therefore set that id before calling
	 * here.
	 */
	public void setPushUserData(String user_id) {
		EbookHttpRequest httpRequest = new EbookHttpRequest();

		final EbookHttpRequest eb = new EbookHttpRequest();
		eb.setPushAddUserInfoUrl(36, user_id, HandlePreference.getRegistrationID(), "2");
		// A network request: sent off the UI thread, on the serial executor the later requests
		// (the free-event list's) queue on, so it still goes first.
		AsyncTask.execute(new Runnable() {
			public void run() {
				eb.requestHttpDocument();
			}
		});
	}

}
