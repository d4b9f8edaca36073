package com.belnovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belnovex.android.NetworkUtility.NetworkBitmapListener;
import com.belnovex.android.NetworkUtility.ObjectListener;
import com.belnovex.android.dataset.DeviceInfo;
import com.belnovex.android.dataset.PushContent;
import com.belnovex.android.dataset.PushList;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class BelnoVexManager {
	private final String logTag = "BelnoVexManager";
	private static Context context;
	
	private static BelnoVexManager instance;
	private static String appKey = "";
	private static String appSecret = "";
	private static String googleProjectId = "";
	private NetworkInfo networkInfo;
	
	public BelnoVexManager() {
	}
	
	/**
	 * 푸시 성공/실패 여부와 재확인을 요청합니다.
	 * @param intent Intent 객체
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void checkPush(Intent intent, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		if(intent == null || intent.getExtras() == null) {
			listener.onError("", "Intent 값이 null 입니다. 값을 확인바랍니다.");
			return;
		}
		
		String tag = intent.getStringExtra("data.msgTag");
		// The mode comes from the PT group of data.code, so data.code must be present and well
		// formed (see getReceiveCode).
		String mode = getReceiveCode(intent.getStringExtra("data.code")).optString("PT");
		String labelCode = intent.getStringExtra("data.labelCode");
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("tag", tag);
		params.put("mode", mode);
		params.put("appver", getAppVersionName(context));
		params.put("lcode", labelCode);
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.checkPush(GCMConstants.URL_CHECK_PUSH,
				params,
				listener);
	}
	
	/**
	 * 푸시 성공/실패 여부와 재확인을 요청합니다.
	 * @param pushInfo FingerPush에 응답 받은 pushList를 받아오는 클래스
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void checkPush(PushList pushInfo, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("tag", pushInfo.msgTag);
		params.put("mode", pushInfo.mode);
		params.put("appver", getAppVersionName(context));
		params.put("lcode", pushInfo.labelCode);
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.checkPush(GCMConstants.URL_CHECK_PUSH,
				params,
				listener);
	}
	
	/**
	 * 푸시 성공/실패 여부와 재확인을 요청합니다.
	 * @param tag 푸시 수신결과에서 응답 받은 Tag 값
	 * @param mode 푸시 수신결과에서 응답 받은 mode 값
	 * @param labelCode 푸시 수신결과조회 API 에서 응답 받은 label_code 값
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void checkPush(String tag, String mode, String labelCode, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("tag", tag);
		params.put("mode", mode);
		params.put("appver", getAppVersionName(context));
		params.put("lcode", labelCode);
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.checkPush(GCMConstants.URL_CHECK_PUSH,
				params,
				listener);
	}
	
	/**
	 * 저장된 식별자가 아직 해시되지 않았다면 해시하여 다시 저장합니다.
	 * */
	protected static void encryptIdentityIfNeeded() {
		SPUtility sp = SPUtility.getInstance(context);
		
		// The flag stops an already hashed value from being hashed a second time. If the stored
		// identity is null or empty, it is saved unchanged and the flag is still set.
		if(!sp.getBoolean("IS_ENCRYPT_IDENTITY", false)){
			String encryptedMessage = hashIdentity(sp.getString("IDENTITY"));
			saveIdentity(encryptedMessage);
		}
	}
	
	/**
	 * app 의 version name 을 가져옵니다.
	 * @param context context
	 */
	private String getAppVersionName(Context context) {
		// An empty string is returned when the package cannot be found.
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * app 의 version code 를 가져옵니다. 실패하면 -1 을 리턴합니다.
	 */
	private int getAppVersionCode(Context context) {
		// -1 is returned when the package cannot be found.
		int versionCode = -1;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * 식별자를 SHA-512 해시의 16진수 문자열로 변환합니다.
	 */
	private static String hashIdentity(final String message) {
		String digest = null;

		// Null or empty input is returned unchanged rather than hashed. If SHA-512 is unavailable,
		// the result is null.
		if(message == null || message.length() == 0) return message;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			// getBytes() uses the platform default charset, so the same identity must be encoded
			// the same way wherever hashes are compared.
			byte[] hash = md.digest(message.getBytes());
			StringBuilder sb = new StringBuilder();

			// Adding 0x100 forces three hex digits, so dropping the first keeps a zero-padded
			// pair. For example, byte 0x0A gives 10 + 256 = 266, which is "10a", which becomes
			// "0a". SHA-512 gives 64 bytes, so the result is 128 hex characters.
			for (int i = 0; i < hash.length; ++i) {
				sb.append(Integer
						.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
			}
			digest = sb.toString();
			GCMConstants.showLog(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}
	
	/**
	 * 해시된 식별자를 저장하고 해시 완료 여부를 표시합니다.
	 */
	private static void saveIdentity(String identity) {		
		SPUtility.getInstance(context).put("IDENTITY", identity);
		SPUtility.getInstance(context).put("IS_ENCRYPT_IDENTITY", true);
	}
	
	/**
	 * BelnoVex.properties 파일에서 APP KEY, APP Secret, Google Project ID 값을 읽어서 설정합니다.
	 */
	private static void loadAppConfig() {
		try (InputStream is = context.getResources().getAssets().open("BelnoVex.properties")) {
			
			Properties props = new Properties();
			props.load(is);
			
			// A missing key makes get() return null, and toString() then throws. The catch below
			// ends loading, but any fields assigned before the missing key keep their new values.
			appKey = props.get("APP_KEY").toString();
			appSecret = props.get("APP_SECRET").toString();
			googleProjectId = props.get("GOOGLE_PROJECT_ID").toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 현재 단말의 SDK 버전을 읽어서 리턴합니다.
	 */
	private String getSdkVersion(){
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	/**
	 * APP KEY 를 설정합니다. BelnoVex.properties 에서 읽는 값과 같은 값입니다.
	 */
	public static void setAppKey(String key) {
		appKey = key;
	}

	/**
	 * APP Secret 을 설정합니다.
	 */
	public static void setAppSecret(String secret) {
		appSecret = secret;
	}

	/**
	 * BelnoVexManager 의 싱글턴 객체를 리턴합니다.
	 * @param context context
	 */
	public static BelnoVexManager getInstance(Context context) {
		// The static context is replaced on every call, even when the instance already exists. All
		// instance methods use the context from the latest call.
		BelnoVexManager.context = context;
		GCMConstants.load(context);
		
		if(instance == null) {
			instance = new BelnoVexManager();
		}
		
		// This runs on every call but does work only until IS_ENCRYPT_IDENTITY is set.
		encryptIdentityIfNeeded();
		
		return instance;
	}
	
	/**
	 * Google Play Service 를 체크합니다. 
	 * @return google play service 가 정상적으로 동작하면 true, 아니면 false
	 */
	private boolean checkGooglePlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		// For a user-resolvable error, the dialog is shown only when context is an Activity.
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				if(context instanceof Activity) {
					googleAPI.getErrorDialog((Activity)context, result, 9000).show();
				}
			}
			else {
				GCMConstants.showLog("This device is not supported.");
				Log.e("Google Play Services", "======= This device is not supported =======");
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * 핑거푸시 서버에 디바이스 정보를 등록합니다. 
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	protected void requestDeviceRegistration(final ObjectListener listener) {
		new AsyncTask<Void, Void, String> () {
			@Override
			protected String doInBackground(Void... params) {
				String token = null;
				
				try {
					token = FirebaseInstanceId.getInstance().getToken();
				} catch(NoClassDefFoundError e) {
					token = FirebaseInstanceId.getInstance().getToken();
				} catch(Exception e) {
					token = null;
					e.printStackTrace();
				}
				
				return token;
			}
			
			@Override
			protected void onPostExecute(String fcm_token) {
				super.onPostExecute(fcm_token);
				
				try {
					if(TextUtils.isEmpty(fcm_token)) throw new Exception();
					
					new GCMDeviceRegistration(context).registerDevice(appKey,
							appSecret,
							googleProjectId,
							fcm_token,
							getAppVersionName(context),
							getAppVersionCode(context),
							getSdkVersion(),
							SPUtility.getLanguage(),
							listener);
					
				} catch (Exception e) {
					// 서버 등록에 실패하여 리스너에 오류를 알림
					if(listener != null) {
						listener.onError("", "단말 등록에 실패했습니다.");
					}
				}
				
			}
		}.execute(null, null, null);
	}

	/**
	 * 요청 파라메터인 Network 연결상태, AppKey, AppSecret, GoogleProjectId 값을 확인합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 * @return 네트워크가 연결되지 않았거나 설정이 잘못되어 있다면 true, 모두 정상이면 false
	 */
	protected boolean validateParams(Object listener) {
		networkInfo = new NetworkInfo(context);
		
		// This returns true to mean "stop". Callers return immediately on true. Errors are
		// reported only when the listener is an ObjectListener.
		if(!networkInfo.isConnected()){
			
			if((listener != null) && (listener instanceof ObjectListener)) {
				((ObjectListener)listener).onError("", "인터넷이 연결되지 않았습니다.");	
			}
			
			return true;
		}
		// The properties file is read lazily, at most once per missing value. The checks run in a
		// fixed order, so only the first missing setting is reported: 904 for the key, 903 for the
		// secret, 902 for the project ID.
		if(appKey == null || appKey.equals("")) {
			loadAppConfig();
			
			if(appKey == null || appKey.equals("")) {
				if(listener instanceof ObjectListener) {
					((ObjectListener)listener).onError("904", "AppKey 정보가 없거나 잘못되었습니다.");
				}
				
				return true;
			}
		}
		
		if(appSecret == null || appSecret.equals("")) {
			loadAppConfig();
			
			if(appSecret == null || appSecret.equals("")) {
				if(listener instanceof ObjectListener) {
					((ObjectListener)listener).onError("903", "SecretKey 정보가 없거나 잘못되었습니다.");
				}
				
				return true;
			}
		}
		
		if(googleProjectId == null || googleProjectId.equals("")) {
			loadAppConfig();
			
			if(googleProjectId == null || googleProjectId.equals("")) {
				if(listener instanceof ObjectListener) {
					((ObjectListener)listener).onError("902", "구글 프로젝트 아이디 정보가 없거나 잘못되었습니다.");
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 이미지 발송 여부를 확인합니다. 
	 * @param imgurl getPushList API 에 요청에서 응답으로 받은 imgurl 항목
	 * @return 이미지 발송이면 true, 아니면 false
	 */
	public boolean existImageURL(String imgurl) {
		// This is true only for the exact value "1" after trimming, so " 1 " is true, while an
		// image URL string is false.
		if(imgurl != null && !imgurl.trim().equals("") && imgurl.trim().equals("1")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * 등록된 전체 태그를 조회합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getAllTag(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		// getAllTag and getDeviceTag use the same endpoint and differ only in this type value. The
		// enum constant name is what gets sent.
		params.put("type", FINGER_TAG_TYPE.app.toString());
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getTagList(GCMConstants.URL_TAG_LIST,
				params,
				listener);
	}
	
	/**
	 * 앱 리포트 정보를 요청합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getAppReport(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getAppReport(GCMConstants.URL_APP_REPORT,
				params,
				listener);
	}
	
	/**
	 * Bitmap 형태로 이미지 URL 가져옵니다.
	 * @param imageURL 이미지 알림용 푸시에서 OnReceive 에 수신한 Base URL
	 * @param listener 네트워크 응답을 수신할 리스너 
	 *
	 */
	public void getAttachedImageURL(String imageURL, NetworkBitmapListener listener) {
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getPushImageUrl(imageURL, listener);
	}
	
	/**
	 * Bitmap 형태로 이미지 URL 가져옵니다.
	 * @param jsonPushContent 푸시 컨텐츠에서 이미지 URL 을 가져올 JSONObject 형태의 객체
	 * @param listener 네트워크 응답을 수신할 리스너 
	 */
	public void getAttachedImageURL(JSONObject jsonPushContent, NetworkBitmapListener listener) {
		try {
			// optString gives "" when the image URL is absent. A null JSON object is caught below
			// and no request is made.
			String imgURL = jsonPushContent.optString(PushContent.IMGURL);
			
			NetworkUtility networkUtility = new NetworkUtility(context);
			networkUtility.getPushImageUrl(imgURL, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 등록된 푸시 수신 활성 및 식별자 값을 조회합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getDeviceInfo(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		final ObjectListener getDeviceInfoListener = listener;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getDeviceInfo(GCMConstants.URL_DEVICE_INFO, params, new ObjectListener() {
			@Override
			public void onError(String errorCode, String errorMessage) {
				if(getDeviceInfoListener != null) {
					getDeviceInfoListener.onError(errorCode, errorMessage);
				}
			}

			@Override
			public void onComplete(String code, String message, JSONObject data) {
				// A successful lookup refreshes the local state: the server identity is stored
				// hashed, and "A" maps to true for ENABLE and AD_ENABLE. An empty server identity
				// is stored as an empty string.
				if(code.equals("200") && data != null) {
					
					String activity = data.optString(DeviceInfo.ACTIVITY);
					String advActivity = data.optString(DeviceInfo.AD_ACTIVITY);
					String identity = data.optString(DeviceInfo.IDENTITY);
					
					SPUtility sp = SPUtility.getInstance(context);
					
					saveIdentity(hashIdentity(identity));
					sp.put("ENABLE", (activity.equals("A"))?true:false);
					sp.put("AD_ENABLE", (advActivity.equals("A"))?true:false);
				}
				
				if(getDeviceInfoListener != null) {
					getDeviceInfoListener.onComplete(code, message, data);
				}
			}
			
		});
	}
	
	/**
	 * 해당 디바이스에 등록된 태그를 조회합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getDeviceTag(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		// The type "device" asks for the tags on this device only. getAllTag sends "app" to the
		// same endpoint.
		params.put("type", FINGER_TAG_TYPE.device.toString());
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getTagList(GCMConstants.URL_TAG_LIST,
				params,
				listener);
	}
	
	/**
	 * 발송된 푸시의 상세내용을 요청합니다.
	 * @param pushInfo FingerPush에 응답 받은 pushList 정보
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getPushContent(PushList pushInfo, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("tag", pushInfo.msgTag);
		params.put("mode", pushInfo.mode);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getPushContent(GCMConstants.URL_PUSH_CONTENT,
				params,
				listener);
	}
	
	/**
	 * 발송된 푸시의 상세내용을 조회합니다.
	 * @param tag 푸시 수신결과에서 응답 받은 tag 값
	 * @param mode 푸시 수신결과에서 응답 받은 mode 값
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void getPushContent(String tag, String mode, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("tag", tag);
		params.put("mode", mode);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getPushContent(GCMConstants.URL_PUSH_CONTENT,
				params,
				listener);
	}
	
	/**
	 * 수신한 푸시 내역을 조회합니다. 
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	@Deprecated
	public void getPushList(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getPushList(GCMConstants.URL_PUSH_LIST,
				params,
				listener); 
	}
	
	/**
	 * 수신한 푸시 내역을 페이지 단위로 조회합니다. 
	 * @param pageNumber 원하는 페이지 번호
	 * @param pageSize 페이지당 항목 개수
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	@Deprecated
	public void getPushListPage(int pageNumber, int pageSize, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("page", pageNumber);
		params.put("listcnt", pageSize);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.getPushListPage(GCMConstants.URL_PUSH_LIST_PAGE,
				params,
				listener); 
	}
	
	/**
	 * receive intent 로 부터 receive 코드를 가져옵니다.
	 * @param rawCode intent 로부터 가져온 rawCode
	 * @return CD, IM, PT 값을 담은 JSONObject
	 */
	public JSONObject getReceiveCode(String rawCode){
		JSONObject codes = new JSONObject();
		
		try {
			rawCode = URLDecoder.decode(rawCode, "UTF-8");
			
			// The expected decoded form is groups separated by ';', each "KEY:value", for example
			// "CD:1;IM:0;PT:a", which gives {"CD":"1","IM":"0","PT":"a"}. All three groups must be
			// present, or the put below throws NullPointerException, which is caught here and keeps
			// the groups put so far. A null rawCode also throws inside decode.
			String[] codeGroups = rawCode.split(";");
			
			String[] value_cd = null;
			String[] value_im = null;
			String[] value_pt = null;
			
			for(int i = 0 ; i < codeGroups.length ; i++){
				// Groups are matched by substring in the order CD, IM, PT. A group whose text
				// contains more than one of these keys is taken by the first match.
				if(codeGroups[i].contains("CD")){
					value_cd = codeGroups[i].split(":");
				}else if(codeGroups[i].contains("IM")){
					value_im = codeGroups[i].split(":");
				}else if(codeGroups[i].contains("PT")){
					value_pt = codeGroups[i].split(":");
				}
			}
			// The key is the text before the first ':' and the value is only the text up to the
			// next ':'.
			codes.put(value_cd[0], value_cd[1]);
			codes.put(value_im[0], value_im[1]);
			codes.put(value_pt[0], value_pt[1]);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return codes;
	}
	
	/**
	 * 푸시 수신내역의 메시지가 줄바꿈되도록 파싱한 컨텐츠를 리턴
	 * @param message getPushList API 호출에서 응답받은 message 항목
	 */
	@Deprecated
	public String getText(String message) {
		return parseText(message);
	}
	
	/**
	 * 푸시 수신내역의 메시지가 줄바꿈되도록 파싱한 컨텐츠를 리턴
	 * @param message getPushList API 호출에서 응답받은 message 항목
	 */
	public String parseText(String message) {
		// The order of replacement is <br> to newline, <bs> to a backslash, then <quat> to a
		// double quote. For example, "a<br>b<quat>" becomes "a\nb\"". A null message throws.
		message = message.replace("<br>", "\n");
		message = message.replace("<bs>", "\\");
		message = message.replace("<quat>", "\"");
		
		return message;
	}
	
	/**
	 * 해당 디바이스에 등록된 전체 태그를 제거합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void removeAllTag(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.removeAllTag(GCMConstants.URL_REMOVE_ALL_TAG, 
				params, 
				listener);
	}
	
	/**
	 * 등록된 식별자를 제거합니다. 
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void removeIdentity(final ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.removeIdentity(GCMConstants.URL_REMOVE_IDENTITY, 
				params, 
				new ObjectListener() {
					
					@Override
					public void onError(String errorCode, String errorMessage) {
						if(listener != null){
							listener.onError(errorCode, errorMessage);
						}
					}
					
					@Override
					public void onComplete(String code, String message,
							JSONObject data) {
						
						// A 404 is treated as already removed, so the local identity is cleared.
						// The caller still receives it through onError, not onComplete.
						if (code.equals("200") || code.equals("404")) {
							SPUtility sp = SPUtility.getInstance(context);

							sp.remove("IDENTITY");

							if (listener != null && code.equals("404")) {
								listener.onError(code, message);
								return;
							}
						}
						
						if(listener != null) {
							listener.onComplete(code, message, data);
						}
					}
				});
	}
	
	/**
	 * 태그를 제거합니다.
	 * @param tag 제거할 tag 값.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void removeTag(String tag, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("tag", tag);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.removeTag(GCMConstants.URL_REMOVE_TAG, 
				params, 
				listener);
	}
	
	/**
	 * 광고성 푸시 수신에 대한 활성화를 설정합니다.
	 * @param enable 광고성 푸시 수신 활성 여부(true / false)
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void setAdvertisePushEnable(final boolean enable, final ObjectListener listener) {
		String idx = null;
		final SPUtility sp = SPUtility.getInstance(context);
		
		// IDX is read before validateParams and is sent directly as token_idx. An empty IDX means
		// the device has no registration yet.
		idx = sp.getString("IDX");
		
		if(validateParams(listener)) return;
		
		if(idx == null || idx.length() == 0 || idx.equals("")) {
			if(listener != null) {
				listener.onError("900", "IDX 값이 정상적이지 않습니다. 잠시후에 다시 시도바랍니다.");
			}
			return;
		}
		
		// When the stored state already equals the request, no request is sent and "201" is
		// reported through onError.
		if(sp.contains("AD_ENABLE") && enable == sp.getBoolean("AD_ENABLE", false)){
			if(listener != null) {
				listener.onError("201", "이미 등록되어 있습니다.");
			}
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", idx);
		params.put("device_type", "A");
		// The server expects "A" to activate and "D" to deactivate.
		params.put("active", enable?"A":"D");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.setBeAdPush(GCMConstants.URL_SET_AD_PUSH, 
				params, 
				new ObjectListener() {
					
					@Override
					public void onError(String errorCode, String errorMessage) {
						if(listener != null) {
							listener.onError(errorCode, errorMessage);
						}
					}
					
					@Override
					public void onComplete(String code, String message,
							JSONObject data) {
						
						// The local AD_ENABLE flag changes only after the server answers 200 or
						// 201.
						if(code.equals("200") || code.equals("201")) {
							sp.put("AD_ENABLE", enable);
						}
						
						if(listener != null) {
							listener.onComplete(code, message, data);
						}
					}
				});
	}
	
	/**
	 * 사용자 단말을 등록하기 위해 단말 정보를 서버에 등록합니다.
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void setDevice(ObjectListener listener) {
		if(validateParams(listener)) return;
		
		// 구글 서비스 사용 가능 여부를 확인합니다.
		// 사용할 수 없는 경우에는 단말을 등록하지 않습니다.
		if(checkGooglePlayServices()) {
			// 토큰을 받아 핑거푸시 서버에 단말을 등록합니다.
			requestDeviceRegistration(listener);
		}
	}
	
	/**
	 * 해당 단말 소유자에 대한 식별자를 등록합니다. 
	 * @param identity 등록할 식별자 값
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void setIdentity(final String identity, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		SPUtility sp = SPUtility.getInstance(context);
		
		// The null and empty checks run only when a listener is given.
		if(listener != null){
			if(identity == null) {
				listener.onError("505", "식별자 값은 null을 사용할 수 없습니다.");
				return;
			}
			if(identity.length() == 0 || identity.equals("")) {
				listener.onError("505", "식별자 값이 빈값이거나 정상적인 값이 아닙니다.");
				return;
			}
		}
		
		GCMConstants.showLog("input identity : " + identity);
		GCMConstants.showLog("input enc identity : " + hashIdentity(identity));
		GCMConstants.showLog("save identity : " + sp.getString("IDENTITY"));
		
		// A registration counts as a duplicate only when both the hashed identity and the stored
		// APPKEY match, so switching app keys allows the same identity again.
		if(hashIdentity(identity).equals(sp.getString("IDENTITY")) && appKey.equals(sp.getString("APPKEY"))){
			if(listener != null) {
				listener.onError("504", "이미 등록된 ID입니다.");
			}
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("identity", identity);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.setIdentity(GCMConstants.URL_SET_IDENTITY,
								   params,
								   new ObjectListener() {
										@Override
										public void onError(String errorCode, String errorMessage) {
											if(listener != null) {
												listener.onError(errorCode, errorMessage);
											}
										}

										@Override
										public void onComplete(String code, String message,
															   JSONObject data) {
											// Only a 200 stores the identity locally, and it is
											// stored hashed, never as the raw value.
											if(code.equals("200")) {
												saveIdentity(hashIdentity(identity));
											}

											if(listener != null) {
												listener.onComplete(code, message, data);
											}
										}
									});
	}
	
	/**
	 * 푸시 수신 활성 경우에 대한 설정입니다.
	 * @param active 푸시 수신 활성화 여부 (true / false)
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void setPushAlive(boolean active, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		new GCMDeviceRegistration(context).setPushAlive(appKey, appSecret, googleProjectId, active, listener);
	}
	
	/**
	 * 사용자 단말에 대한 태그를 등록합니다.
	 * @param tag 등록할 태그 값 ex) 구분코드 / 성별태그 / 월간구독 등
	 * @param listener 요청결과를 받을 응답 리스너
	 */
	public void setTag(String tag, ObjectListener listener) {
		if(validateParams(listener)) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("tag", tag);
		params.put("device_type", "A");
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.setTag(GCMConstants.URL_SET_TAG, 
				params, 
				listener);
	}
	
	public void setUniqueIdentity(final String identity, final boolean mflag, final String uMsg, final ObjectListener listener) {
		if(validateParams(listener)) return;
		
		if(listener != null){
			if(identity == null) {
				listener.onError("505", "식별자 값은 null을 사용할 수 없습니다.");
				return;
			}
			if(identity.length() == 0 || identity.equals("")) {
				listener.onError("505", "식별자 값이 빈값이거나 정상적인 값이 아닙니다.");
				return;
			}
		}
		
		SPUtility sp = SPUtility.getInstance(context);
		final String storedIdentity = sp.getString("IDENTITY");
		
		// A local match only proves this device stored the same hash for the same app key. The
		// server is asked to confirm before reporting 504, because the server's identity may have
		// changed.
		if(hashIdentity(identity).equals(storedIdentity) && appKey.equals(sp.getString("APPKEY"))){
			getDeviceInfo(new ObjectListener() {
				
				@Override
				public void onError(String errorCode, String errorMessage) {
					if(listener != null){
						listener.onError("", "Internal SDK error (getDeviceInfo error) : " + errorMessage);
					}
				}
				
				@Override
				public void onComplete(String code, String message,
						JSONObject data) {
					if(!code.equals("200") || data == null) {
						if(listener != null) {
							listener.onError(code, message);
						}
						return;
					}
					
					String serverIdentity = data.optString(DeviceInfo.IDENTITY);
					
					// Before this callback runs, the getDeviceInfo wrapper has already overwritten
					// the stored IDENTITY with the hash of the server's identity. On a mismatch,
					// the recursive call therefore no longer passes the local duplicate check and
					// goes on to register.
					if(storedIdentity.equals(hashIdentity(serverIdentity))){
						if(listener != null) {
							listener.onError("504", "이미 등록된 ID입니다.");
						}
					}else {
						// 단말에 저장된 identity 와 서버에 등록된 identity 가 다른경우 setUniqueIdentity 를 다시 호출함
						setUniqueIdentity(identity, mflag, uMsg, listener);
					}
				}
			});
			
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("appid", appKey);
		params.put("appkey", appSecret);
		params.put("token_idx", GCMConstants.getDeviceIDX(context));
		params.put("identity", identity);
		params.put("device_type", "A");
		// mflag is sent as "Y" or "N".
		params.put("mflag", mflag ? "Y" : "N");
		params.put("u_msg", uMsg);
		params.put("country", SPUtility.getCountry());
		
		NetworkUtility networkUtility = new NetworkUtility(context);
		networkUtility.setUniqueIdentity(GCMConstants.URL_SET_UNIQUE_IDENTITY,
								   params,
								   new ObjectListener() {
										@Override
										public void onError(String errorCode, String errorMessage) {
											if(listener != null) {
												listener.onError(errorCode, errorMessage);
											}
										}
		
										@Override
										public void onComplete(String code, String message,
															   JSONObject data) {
											// Only a 200 stores the identity locally, and it is
											// stored hashed.
											if(code.equals("200")) {
												saveIdentity(hashIdentity(identity));
											}
		
											if(listener != null) {
												listener.onComplete(code, message, data);
											}
										}
									});
	}
	
	
	/**
	 * The lower-case constant names are sent as-is as the tag list type.
	 */
	private enum FINGER_TAG_TYPE {
		device, app
	}
}
