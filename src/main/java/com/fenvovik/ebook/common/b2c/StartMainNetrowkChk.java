/*
 * Runs at app launch: it stores app and carrier details in EBookOsInfo, reads optional
 * gift-certificate extras from the launching intent, and then picks a start path from the current
 * connection type. On Wi-Fi or WiMAX it starts an AppCheck at once. On mobile data it first shows
 * a confirm dialog. With any other result it opens StartMain directly. AppCheck fetches version
 * data off the UI thread and passes it to updatePopup, which either shows an update dialog or
 * calls startApp. schemeDataCheck must run before any of these paths, because startApp forwards
 * mRcvdata to StartMain as "rcvBookData".
 */
package com.fenvovik.ebook.common.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EBookClientNetworkChk;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.model.app.CheckAppVersion;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 클래스 설명 : StartMainNetrowkChk Class
 * 		- 앱기동시 네트워크 환경 체크(WiFi/3G)
 * 		- 문화상품권 스킴데이타 수신
 */
public class StartMainNetrowkChk extends Activity {
	private TelephonyManager tpManager;

	/**
	 * Compared against the network type returned by checkNetwork, which is a ConnectivityManager
	 * type constant.
	 */
	int NETWORK_STATE_WIFI = 1;
	int NETWORK_STATE_MOBILE = 2;

	InputStream is;
	
	LinearLayout lineLayout ;
	
	BitmapDrawable drawable;
	
	int sharedCount;
	String sharedNewVersion;
	SharedPreferences sharedVersion;
	boolean isShowPopUpNewVersion = false;
	String newVersion = "";
	
	// 수신된 데이타
	public static enum ReceiveType {
		NONE,START,GIFTICONDOWN,DETAIL,VIEWER,BOOKDOWN,SEARCH,WEBDOWN
	}
	/**
	 * Static, so the value outlives this activity instance; onCreate resets it to NONE before
	 * reading the intent.
	 */
	public static ReceiveType mRcvStatus = ReceiveType.NONE;
	/**
	 * Set only by schemeDataCheck, and only for a GIFTICONDOWN launch; it is null in every other
	 * case.
	 */
	XmlStoreParserDataSub mRcvdata = null;
	
	// 안드로이드 업데이트 확인용
	private AppCheck mAppCheck;
	/**
	 * Static list filled through checkUpdateData, so it is shared by all instances of this
	 * activity.
	 */
	private static ArrayList<XmlStoreParserDataSub> updateXmlData;	// 업데이트 정보
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setAppInfo and setDeviceMNC run before super.onCreate so that EBookOsInfo is filled
		// before any layout or network work starts.
		EbookHttpUrl.changeServer();

		setAppInfo();
		
		this.setDeviceMNC();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);

 	 		// Reset here because a static value from an earlier launch in the same process would
 	 		// otherwise remain.
 	 		mRcvStatus = ReceiveType.NONE;
 	 		schemeDataCheck();
 	 		
 	 		// 네트워크 체크
 	 		int chkNet = checkNetwork();
			// getType returns 1 for Wi-Fi and 6 for WiMAX, and both of these skip the mobile-data
			// prompt.
			if (chkNet == this.NETWORK_STATE_WIFI || chkNet == 6 ) {   // 6번(WiMAX)도 WIFI와 동일하게 처리
				mAppCheck = new AppCheck();
				mAppCheck.execute("");
			} else if (chkNet == 0) { // MOBILE 이면 안내 팝업
					displayMoblieWarning();
			} else {
				// 그외의 경우(연결 없음 등)에는 버전 체크 없이 바로 실행
				Intent intent = new Intent(StartMainNetrowkChk.this, StartMain.class);
				Bundle bndl = getIntent().getExtras();
				if (bndl != null) {
					intent.putExtras(bndl);
				}
				if (mRcvdata != null) {
					intent.putExtra("rcvBookData", mRcvdata);
				}
				startActivity(intent);
				finish();
			} // if
 	}
	
	// 문화상품권 스킴데이타 가져오기 ///////////////////////////////////////////////////
	private void schemeDataCheck() {
		boolean result = false;
			// The extra is cast to ReceiveType, so the sender must put an enum value under "auth";
			// an absent extra gives null.
			ReceiveType auth = (ReceiveType)getIntent().getSerializableExtra("auth");
			DebugSet.Debug("test", " auth : " + auth);
			// Only GIFTICONDOWN builds data. For example, auth=DETAIL leaves result false, so the
			// block at the end clears both mRcvdata and mRcvStatus.
			if (auth != null) {
				if (auth == ReceiveType.GIFTICONDOWN) {
					result = true;
					mRcvdata = new XmlStoreParserDataSub();
					String barcode = getIntent().getStringExtra("barcode");
					String orderNo = getIntent().getStringExtra("orderNo");
					String orderSeq = getIntent().getStringExtra("orderSeq");
					DebugSet.Debug("test", " gifticon data : [ " + barcode + " , " + orderNo + " , " + orderSeq + " ]");
					// Barcode and order values go into the mXi sub-object, which StartMain
					// receives inside the serialized "rcvBookData" extra.
					mRcvdata.mXi.setBarCode(barcode);
					mRcvdata.mXi.setOrderNo(orderNo);
					mRcvdata.mXi.setOrderSeq(orderSeq);
					mRcvStatus = ReceiveType.GIFTICONDOWN;
				}  
			}
		
		if (!result) {
			mRcvdata = null;
			mRcvStatus = ReceiveType.NONE;
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////

 	public void displayUpgradeWarning(){
 		// The toast uses a custom view, a LinearLayout holding one centred TextView, instead of
 		// Toast.makeText.
 		Toast toast = new Toast(this); 
 		LinearLayout vToast = new LinearLayout(this); 
 		TextView tvMsg = new TextView(this);
 		tvMsg.setGravity(Gravity.CENTER);
 		tvMsg.setText(R.string.Upgrade_Info); 
 		vToast.addView(tvMsg); 
 		toast.setView(vToast); 
 		toast.setDuration(Toast.LENGTH_LONG); 
 		toast.show();
 	}

	public void displayWiFiWarning(){
 		AlertDialog.Builder alter = new AlertDialog.Builder(this);
		alter.setTitle("네트워크 이용안내");
		alter.setMessage(R.string.WiFi_Info);
		alter.setCancelable(false);
		alter.setPositiveButton("확인",new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Each press makes a new AppCheck, because an AsyncTask instance can run only
		    	// once.
		    	AppCheck appCheck = new AppCheck();
		    	appCheck.execute("");
		    }
		});
		
		alter.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        	
	        }
	    });
		
		// onKey fires for both key down and key up; returning false leaves the event unconsumed.
		alter.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
		        }
				return false;
			}
		});
		
		alter.show();
 	}
	
	/**
	 * 템플릿 HTML을 암호화하여 SD카드에 기록한 뒤 다시 읽어본다.
	 */
	public void writeEncryptedTemplate() {
		try {
			String sdcard = HandlePreference.getInternalSDPath();	
	 		// The asset is read fully into memory, encrypted with Crypto.encrypt, and written to a
	 		// file under the internal storage path.
	 		InputStream input = getAssets().open("temp/feelingk_template.html");
			String html = new String(readFully(input));
			input.close();
			String enHtml = Crypto.encrypt(html);
			File tempFile = new File(sdcard + "/feelingk_template.html");
			if (tempFile.exists() != true) {
				tempFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.write(enHtml.getBytes());
			fos.close();
			
			// The file is read back and the resulting string is discarded.
			File file = new File(sdcard + "/feelingk_template.html");
			
			FileInputStream fis = new FileInputStream(file);
			new String(readFully(fis));
			fis.close();
		} catch (Exception e) {
		}
 	}
	
	/**
	 * Copies the stream into a byte array in 1024-byte reads until read returns -1; a 2500-byte
	 * stream takes reads of 1024, 1024 and 452. The caller must close the stream. If a read
	 * throws, the result is null.
	 */
	public static byte[] readFully(InputStream istream){
		 byte[] bs = null;
		 try {
             ByteArrayOutputStream bout = new ByteArrayOutputStream();
             byte[] buf = new byte[1024];
             int num = -1;
             while( (num = istream.read(buf)) != -1){
                     bout.write(buf, 0, num);
             }
              
             bs = bout.toByteArray();
                            
             bout.close();
		} catch (Exception e) {
		}
		return bs;
	}

	public void displayMoblieWarning(){
 		AlertDialog.Builder alter = new AlertDialog.Builder(this);
		alter.setTitle("네트워크 이용안내");
		alter.setMessage(R.string.Mobile_Info);
		alter.setCancelable(false);
		// Confirming starts the same AppCheck flow that Wi-Fi uses; cancelling or pressing back
		// closes the launch activity.
		alter.setPositiveButton("확인",new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// 3G 사용이 될때도 업데이트 체크
		    	AppCheck appCheck = new AppCheck();
		    	appCheck.execute("");
		    }
		});
		alter.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        }
	    });
		alter.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					DebugSet.Debug("test", "===== backkey click!!!!! =====");
		        	finish();
		        }
				return false;
			}
		});
		alter.show();
 	}
	
 	/**
 	 * Returns the type of the first CONNECTED entry in getAllNetworkInfo order. For example, a
 	 * disconnected mobile entry followed by a connected Wi-Fi entry gives 1. It returns -1 when
 	 * nothing is connected or the array is null.
 	 */
 	public int checkNetwork() {
 		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo[] info = conn.getAllNetworkInfo();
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
	 * 메서드 설명 : 단말 app정보 세팅(App명, App버전, Package)
	*/
	private void setAppInfo() {
		try {
			// Looks up this app's own package by a fixed name. If the lookup fails, only an error
			// is logged and EBookOsInfo keeps its earlier values.
			PackageInfo pInfo = getPackageManager().getPackageInfo("com.fenvovik.ebook.common.b2c", PackageManager.GET_META_DATA);
			// versionCode is an int and is stored as a string, for example 12 becomes "12".
			String versionCode = String.valueOf(pInfo.versionCode);
			String versionName = pInfo.versionName;
			String packageName = pInfo.packageName;

			String deviceApp = getResources().getString(R.string.app_name);
			EBookOsInfo.setDeviceApp(deviceApp);
			EBookOsInfo.setDeviceAppVersion(versionName);
			EBookOsInfo.setDeviceAppVersionCode(versionCode);
			EBookOsInfo.setDeviceAppPackage(packageName);

		} catch (PackageManager.NameNotFoundException e) {
			DebugSet.Error("", e.getMessage());
		}
	}
 	
 	/**
 	 * 디바이스 이동사 정보 설정
 	 */
 	private void setDeviceMNC(){
 		
 		try {
 			
 			// "phone" is the string value of Context.TELEPHONY_SERVICE. When no manager is
 			// returned, the carrier name is stored as an empty string.
 			tpManager = (TelephonyManager)getSystemService("phone");
			
			String deviceTelecom = "";
			if (tpManager != null) {
				deviceTelecom = tpManager.getNetworkOperatorName();
			}
			
			EBookOsInfo.setDeviceMNC(deviceTelecom);
			
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}

 	
 	/**
 	 * 업데이트 필요 정보 셋팅
 	 * @param fromUpdateXmlData
 	 */
 	public static void checkUpdateData(ArrayList<XmlStoreParserDataSub> fromUpdateXmlData) {
 		updateXmlData = fromUpdateXmlData;
 	}
 	
 	/**
 	 * 업데이트 팝업 설정 함수
 	 * @param xmlData
 	 */
 	private void updatePopup(XmlStoreParserDataSub xmlData) {
 		
 		try {
 			
 	 		// A null in any of these fields throws at trim or toUpperCase; the catch at the end
 	 		// then calls startApp, so launching never stops on bad version data.
 	 		String appVersion = xmlData.mXi.getAppVersion();
 			String deviceVersion = xmlData.mXi.getDeviceVersion();
 			String newVersionYN = xmlData.mXi.getNewVersionYn();
 	 		String forceYN = xmlData.mXi.getForceYn();
 	 		String updateMsg = xmlData.mXi.getUpdateMsg();
 	 		
 	 		updateMsg = updateMsg.trim();
 	 		
 			DebugSet.Debug("test", "*VersionCheck*********************");
 			DebugSet.Debug("test", "appVersion : " + appVersion);
 			DebugSet.Debug("test", "deviceVersion : " + deviceVersion);
 			DebugSet.Debug("test", "newVersionYN : " + newVersionYN);
 			DebugSet.Debug("test", "forceYN : " + forceYN);
 			DebugSet.Debug("test", "updateMsg : " + updateMsg);
 			DebugSet.Debug("test", "**********************************");
 			
 			// The comparison ignores case, so "y" also counts. Any value other than Y starts the
 			// app with no dialog.
 			if (newVersionYN.toUpperCase().equals("Y")) {
 				AlertDialog.Builder alert = new AlertDialog.Builder(this);
 				alert.setMessage(updateMsg);
 				alert.setCancelable(false);
 				
 		    	// 강제 업데이트
 		    	if (forceYN.toUpperCase().equals("Y")) {
 		    		alert.setPositiveButton("최신 버전 업데이트", new DialogInterface.OnClickListener() { 
 		    			public void onClick(DialogInterface dialog, int which) { 
 		    				// The explicit component sends the view intent straight to the store
 		    				// app's browser activity instead of offering a chooser.
 		    				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.fenvovik.ebook.common.b2c"));
							marketIntent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
							startActivity(marketIntent);
							finish();
 		    			}
 		    		}); 
 		    		
 		    		
 		    		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
 						@Override
 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 							if (keyCode == KeyEvent.KEYCODE_BACK) {
 			    				// 백키 누를시에는 앱을 종료해 버린다.
 			    				finish();
 			    	        }
 							return false;
 						}
 					});
 		    		
 		    		
 		    	// 선택 업데이트	
 		    	} else {
 		    		
 		    		// 예 클릭일때
 		    		alert.setPositiveButton("예", new DialogInterface.OnClickListener() {
 		    			public void onClick(DialogInterface dialog, int which) { 
 		    				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.fenvovik.ebook.common.b2c"));
							marketIntent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
							startActivity(marketIntent);
 		    				finish();
 		    			}
 		    		}); 
 		    		
 		    		// 아니오 클릭일때
 		    		alert.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
 		    			public void onClick(DialogInterface dialog, int which) { 
 		    				// 아니오 누를시에는 현재 버전으로 앱을 실행하게 유도한다.
 		    				startApp();
 		    	        }
 		    	    });
 		    	    
 		    	    alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
 						@Override
 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 							// Checking ACTION_UP makes back call startApp once per press, not on
 							// both key down and key up.
 							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
 								// 백키 누를시에는 '아니오'로 간주한다 - 현재버전 실행하게 유도
 								startApp();
 			    	        }
 							return false;
 						}
 					});
 		    	}
 				
 		    	alert.show();
 		    	
 			} else {
 				// 신버전 업데이트가 없는 경우에는 애플리케이션을 실행 시켜준다.
 				startApp();
 			}
 			
 		} catch (Exception e) {
 			e.printStackTrace();
 			// 실행 애러발생시 애플리케이션 정상실행을 위해 앱 실행시켜준다.(필수)
 			startApp();
 		}
 	}
 	
 	
 	/**
 	 * 애플리케이션 실행 함수
 	 */
 	private void startApp() {
 		
 		// All original extras are copied so StartMain sees the same launch data, and the gift data
 		// is added on top when present.
 		Intent intent = new Intent(StartMainNetrowkChk.this, StartMain.class);
		Bundle bndl = getIntent().getExtras();
		if (bndl != null) {
			intent.putExtras(bndl);
		}

		if (mRcvdata != null) {
			intent.putExtra("rcvBookData", mRcvdata);
		}

		startActivity(intent);
		// finish removes this splash activity, so back from StartMain does not return to it.
		finish();
 	}
 	
 	/**
	 * 클래스 설명 : AppCheck Class
	 * 		- 백그라운드에서 앱 버전 체크를 처리함.
	 */
	private class AppCheck extends AsyncTask<String, Boolean, XmlStoreParserDataSub> {

		/**
		 * Built in the constructor, which runs on the UI thread because execute is called there,
		 * so the dialog is tied to the activity.
		 */
		private ProgressDialog Dialog = null;
		
		public AppCheck() {
			Dialog = new ProgressDialog(StartMainNetrowkChk.this);
		}

		@Override
		protected void onPreExecute() {
			
			Dialog.setMessage("버전 체크 중입니다.");
			// Not cancelable, so the user cannot dismiss the progress dialog while the background
			// check runs.
			Dialog.setCancelable(false);
			Dialog.show();
			
		}

		@Override
		protected XmlStoreParserDataSub doInBackground(String... params) {
			
			CheckAppVersion checkAppVersion = new CheckAppVersion();
			// The params passed to execute are ignored. A null return means the version data could
			// not be obtained, and onPostExecute then starts the app directly.
			return checkAppVersion.checkAppVersion();
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {}

		
		/*
		 * <용도 및 구현 설명>
		 * - doInBackground 끝난후 호출됨
		 * 1) 예/아님 버튼눌렀을시 호출되는 메서드 등록(최신버전 여부 판단후 호출)
		 * 2) 앱버전 업데이트 가능여부 판단후
		 */
		@Override
		protected void onPostExecute(XmlStoreParserDataSub result) {
			
			try {

				// Dismissing can throw if the activity window is already gone; in that case the
				// activity finishes instead of showing more UI.
				if ((Dialog != null) && Dialog.isShowing()) {
					Dialog.dismiss();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				finish();
				return;
			}
			
			// The update dialog is shown only when data came back and EBookClientNetworkChk still
			// reports a usable network; otherwise the app starts on the current version.
			if ( (result != null) && EBookClientNetworkChk.chkClientNetwork() ) {
				
				updatePopup(result);
				
			} else {
				
				// 어떠한 이유로 버전 체크 XML 데이타를 파싱하지 못했다면 애플리케이션이 실행되게
				startApp();
			}
		}

		@Override
		protected void onCancelled() {
			
			try {

				// The same guarded dismissal is used here; after a cancel the activity always
				// finishes and never starts StartMain.
				if ((Dialog != null) && Dialog.isShowing()) {
					Dialog.dismiss();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				finish();
				return;
			}
			
			// '취소'발생시 애플리케이션을 종료한다.
			finish();
		}
		
	}
 	
 	
}
