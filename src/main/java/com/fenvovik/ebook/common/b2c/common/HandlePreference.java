/*
 * Persists the app's settings in one private SharedPreferences file and reads them back. Each
 * static getter opens the file named by PREF_NAME through EBookCaseApplication.Instance() and
 * returns the stored value or a fixed default. Each setter writes one key and commits it
 * synchronously. Besides these key/value pairs, askDeviceID derives a device identifier into the
 * shared static DEVICE_ID, and the two checkSDCard overloads report whether external storage is
 * mounted and has room. DEVICE_ID is the only value kept in memory, so every getter reflects the
 * latest committed write.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import com.fenvovik.ebook.common.b2c.util.StorageUtils;

import java.io.File;

/**
 * All members are static, so callers use it without an instance, and the key constants also serve
 * any other code that opens the same file.
 */
public class HandlePreference {
	/**
	 * Name of the preferences file every accessor opens in MODE_PRIVATE; changing it points all
	 * reads at a different, empty file, so every getter would fall back to its default.
	 */
	public static final String		PREF_NAME			= "com.fenvovik.ebook.ebookcase";
	/**
	 * Each String constant below is a key inside that file; the key text, not the constant name,
	 * is what gets stored, so changing a value's text orphans data already saved under the old
	 * text.
	 */
	public static final String		SOUND_EFFECT		= "sound_effect";
	
	public static final String		VIBRATE_EFFECT		= "vibrate_effect";
	
	public static final String		SCROLL_EFFECT		= "scroll_effect";
	
	public static final String		READER_ISCONTINUE_READ	= "reader_iscontinue_read";																// 연속 책 읽기
	/**
	 * Night-mode values live under this exact key text, whatever the constant is called, so it has
	 * to stay unchanged for existing installs to keep their setting.
	 */
	public static final String		READER_NIGHT_MODE	= "raeder_night_mode";
	public static final String		LAST_BOOK			= "last_book";
	public static final String		FREEDOWNLOAD_BARCODE			= "freedownload_bacode";
	public static final String		IS_FREEDOWNLOAD			= "is_freedownload";
	public static final String		IS_FREEDOWNLOAD_COMPLETED			= "is_freedownload_completed";
	public static final String		IS_FREEDOWNLOAD_CANCELED			= "is_freedownload_canceled";
	public static final String		FREEDOWNLOAD_NOT_TODATE			= "freedownload_not_today";
	
	public static final boolean		PUSH_RECEIVE_DEFAULT_VALUE	= true;																	// 수신설정
																																// 디폴트
																																// 값
	public static final String		IS_RUN						= "is_run";																	// 어플이
																																// 실행중인지
																																// 최초
																																// 확인
																																// 부분
	public static final String		DownloadSuccess			= "download_success";
	public static final String		ChkDownloadBookId			= "chk_download_book_id";
	public static final String		AutoLogin			= "store_auto_login";
	/**
	 * Key text under which getLoginID and setLoginID keep the login value; Login_PW below plays
	 * the same role for getLoginPW and setLoginPW.
	 */
	public static final String Login_ID = "dieffect";
	public static final String Login_PW = "wpeffect";

	/**
	 * Pop_Save_ID holds a boolean and Pop_ID a String; each must be read with the matching getter
	 * type or SharedPreferences throws ClassCastException.
	 */
	public static final String		Pop_Save_ID					= "evasdieffect";
	public static final String		Pop_ID							= "popdieffect";
	
	public static final String		READER_FONTSIZE						= "reader_fontsize";
	/**
	 * The getters here do not apply this index or the other default-index constants; they fall
	 * back to 0 when a key is unset.
	 */
	public static final int			READER_FONTSIZE_DEFAULT_INDEX		= 1;
	
	public static final String		READER_BACKGROUND_COLOR				= "reader_background_color";
	
	
	public static final int		READER_ISCONTINUE_READ_DEFAULT_VALUE	= 1;
	
	public static final int		READER_SCROLLTYPE_DEFAULT_INDEX			= 2;

	public static final String	Current_Version						= "current_version";								//현재 버젼
	public static final String	Current_Version_Count				= "current_version_count";								//현재 버젼 카운터
	
	public static final String	Press_Type							= "press_type";
	public static final String	Phone_Number						= "phone_number";							//phone_number
	public static final String	Email_Front							= "email_front";							//email_front
	public static final String	Email_Back							= "email_back";								//email_back
	public static final String	Email_Spinner						= "email_spinner";							//email_spinner
	public static final String	Payment_Check						= "payment_check";
	public static final String	User_Age								= "user_age";
	public static final String	Registration_ID								= "registration_id";				//푸시 아이디
	public static final String	Push_Type								= "push_type";
	public static final String	Push_Msg_A								= "push_msg_a";							//푸시 메세지
	public static final String	Push_Option								= "push_option";							//푸쉬 설정
	/**
	 * Unlike the other keys this is a non-final static, so any code that reassigns it makes
	 * getCheatServer and setCheatServer use a different key from then on.
	 */
	public static String	CheatServer 						= "cheat_server";							//서버
	/**
	 * Shared mutable state: starts as the empty string and is overwritten by askDeviceID with the
	 * telephony device ID, a MAC-derived digit string, or null.
	 */
	public static String	DEVICE_ID 							= "";												//단말 고유번호
	public static final String	SORT_BY								= "sort_by";									//정렬
	public static final String	EDIT_BUTTON								= "edit_button";									//편집
	
	/**
	 * Both path getters fall back to the same literal path when nothing is stored, so an unset
	 * internal path and an unset external path compare equal.
	 */
	public static final String	INTERNAL_SD								= "internal_sd"; // SD카드 경로
	public static final String	EXTERNAL_SD								= "external_sd"; // SD카드 경로
	/**
	 * Returns the saved internal path, or the default literal if setInternalSDPath has never
	 * committed one.
	 */
	public static String getInternalSDPath(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getString(INTERNAL_SD, "/mnt/sdcard");
	}
	/**
	 * commit() writes synchronously, so a getter called right after sees the new value; the cost
	 * is a disk write on the calling thread. Every setter in this class follows this pattern.
	 */
	public static void setInternalSDPath(String input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(INTERNAL_SD, input);
		
		editor.commit();
	}
	 /**
	  * Same lookup as getInternalSDPath but under EXTERNAL_SD; the two keys are independent, so
	  * setting one never changes the other.
	  */
	 public static String getExternalSDPath() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  return settings.getString(EXTERNAL_SD, "/mnt/sdcard");
	  }
	 public static void setExternalSDPath(String input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putString(EXTERNAL_SD, input);
		  
		  editor.commit();
	  }
	
	/**
	 * Reads false until setIsRun(true) has been committed, so a fresh install or cleared data
	 * reads as not running.
	 */
	public static boolean getIsRun(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_RUN, false);
	}
	
	public static void setIsRun(boolean input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(IS_RUN, input);
		
		editor.commit();
	}
		
	/**
	 * Returns true only when both stored flags are false; unset keys count as false, so a fresh
	 * install yields true. The second flag comes from IS_FREEDOWNLOAD, the key setFreeDownload
	 * writes. So setFreeDownloadCanceled(true) or setFreeDownload(true) each make this false,
	 * while setFreeDownloadCompleted(true) alone leaves it true.
	 */
	public static boolean getShowFreePopup(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		boolean bCanceled = settings.getBoolean(IS_FREEDOWNLOAD_CANCELED, false);
		boolean bCompleted = settings.getBoolean(IS_FREEDOWNLOAD, false);
		
		return (!bCanceled 
				&& !bCompleted);
	}
	
	public static void setFreeDownloadCanceled(boolean input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(IS_FREEDOWNLOAD_CANCELED, input);
		
		editor.commit();
	}
	
	public static boolean getFreeDownloadCanceled(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getBoolean(IS_FREEDOWNLOAD_CANCELED, false);
	}
	
	/**
	 * Stores the string exactly as given; this class neither parses nor compares it, and
	 * getFreeDownloadNotToday returns it unchanged or an empty string when unset.
	 */
	public static void setFreeDownloadNotToday(String input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(FREEDOWNLOAD_NOT_TODATE, input);
		
		editor.commit();
	}
	
	public static String getFreeDownloadNotToday(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(FREEDOWNLOAD_NOT_TODATE, "");
	}
	
	/**
	 * Reads the same key that getShowFreePopup uses as its second flag, so setting it through
	 * setFreeDownload also changes that result.
	 */
	public static boolean getFreeDownload(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getBoolean(IS_FREEDOWNLOAD, false);
	}
	
	public static void setFreeDownload(boolean input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(IS_FREEDOWNLOAD, input);
		
		editor.commit();
	}
		
	/**
	 * getShowFreePopup does not read this key, so this flag only matters to callers that query it
	 * directly.
	 */
	public static boolean getFreeDownloadCompleted(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getBoolean(IS_FREEDOWNLOAD_COMPLETED, false);
	}
	
	public static void setFreeDownloadCompleted(boolean input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(IS_FREEDOWNLOAD_COMPLETED, input);
		
		editor.commit();
	}
	
	/**
	 * Returns an empty string when no barcode has been saved, which callers cannot tell apart from
	 * a saved empty barcode.
	 */
	public static String getFreeDownloadBarcode(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(FREEDOWNLOAD_BARCODE, "");
	}
	
	public static void setFreeDownloadBarcode(String barcode){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(FREEDOWNLOAD_BARCODE, barcode);
		
		editor.commit();
	}
	
	/**
	 * Stored as a long; 0 comes back when no book has been recorded, so 0 cannot be told apart
	 * from a stored id of 0.
	 */
	public static long getLastBook() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getLong(LAST_BOOK, 0);
	}
	
	public static void setLastBook(long input) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putLong(LAST_BOOK, input);
		
		editor.commit();
	}
	
	public static boolean getReaderNightMode() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(READER_NIGHT_MODE, false);
	}
	
	public static void setReaderNightMode(boolean input) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(READER_NIGHT_MODE, input);
		
		editor.commit();
	}
	  
	/**
	 * Returns 0 when unset, not READER_ISCONTINUE_READ_DEFAULT_VALUE; the int is stored as given
	 * with no range check.
	 */
	public static int getReaderIsContinueRead() { // 연속 책 읽기
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt(READER_ISCONTINUE_READ, 0);
	}
	
	public static void setReaderIsContinueRead(int input) { // 연속 책 읽기
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(READER_ISCONTINUE_READ, input);
		
		editor.commit();
	}
	
	/**
	 * Int setting with default 0; READER_SCROLLTYPE_DEFAULT_INDEX is not applied here.
	 */
	public static int getScrollEffect() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt(SCROLL_EFFECT, 0);
	}
	
	public static void setScrollEffect(int input) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(SCROLL_EFFECT, input);
		
		editor.commit();
	}

	/**
	 * Returns false when unset, so vibration starts off until setVibrateEffect(true) is committed.
	 */
	public static boolean getVibrateEffect() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(VIBRATE_EFFECT, false);
	}
	
	public static void setVibrateEffect(boolean bool) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(VIBRATE_EFFECT, bool);
		
		editor.commit();
	}
	
	public static boolean getSoundEffect() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(SOUND_EFFECT, false);
	}
	
	/**
	 * Writes the key getSoundEffect reads; the method name is spelled with a lowercase s.
	 */
	public static void setsoundEffect(boolean bool) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(SOUND_EFFECT, bool);
		
		editor.commit();
	}
	
	/**
	 * Stores whatever int it is given under READER_BACKGROUND_COLOR, with no range or palette
	 * check.
	 */
	public static void setBackgroundColor(int i) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(READER_BACKGROUND_COLOR, i);
		
		editor.commit();
	}
	
	public static int getBackgroundColor() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getInt(READER_BACKGROUND_COLOR, 0);
	}
	
	public static void setReaderFontSize(int i) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(READER_FONTSIZE, i);
		
		editor.commit();
	}
	
	/**
	 * Returns 0 when unset, even though READER_FONTSIZE_DEFAULT_INDEX is 1; setReaderFontSize
	 * stores any int, so callers that use the value as an index must keep it in range.
	 */
	public static int getReaderFontSize() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getInt(READER_FONTSIZE, 0);
	}
	
	
	
	public static void setCurrentVersion(String ver){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(Current_Version, ver);
		
		editor.commit();
		
	}
	
	/**
	 * Falls back to a fixed version literal when nothing is stored, so the first read yields that
	 * literal rather than an empty string.
	 */
	public static String getCurrentVersion(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(Current_Version, "1.5.1");
		
	}
	
	public static void setCurrentVersionCount(int i){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putInt(Current_Version_Count, i);
		
		editor.commit();
		
	}
	
	/**
	 * Defaults to 0; this class only stores and returns the counter and never increments it.
	 */
	public static int getCurrentVersionCount(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getInt(Current_Version_Count, 0);
		
	}
	
	/**
	 * Fills DEVICE_ID in two steps. It takes the telephony device ID first, and falls back to the
	 * Wi-Fi MAC address only when that is null. The result is not written to preferences, so after
	 * the process restarts DEVICE_ID is the empty string again until this runs.
	 */
	public static void askDeviceID() {
		Settings.Secure.getString(EBookCaseApplication.Instance().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		TelephonyManager telephonyManager = (TelephonyManager) EBookCaseApplication.Instance().getSystemService(Context.TELEPHONY_SERVICE);
		// DEVICE_ID is assigned directly, so a null from getDeviceId replaces the initial empty
		// string and triggers the fallback below.
		HandlePreference.DEVICE_ID = telephonyManager.getDeviceId();
		
		if (HandlePreference.DEVICE_ID == null) {
			// 단말 번호가 없으면 MAC 주소의 각 바이트를 3자리 10진수로 이어 붙여 사용
			WifiManager wifiMan = (WifiManager) EBookCaseApplication.Instance().getSystemService( Context.WIFI_SERVICE );
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// A null WifiInfo yields a null MAC, which skips the conversion and leaves DEVICE_ID
			// null.
			String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
			
			DebugSet.Debug("KYB_EB", "macAddress : " + macAddress);
			
			// Only a colon-separated address is converted; any other form leaves DEVICE_ID null.
			if (macAddress != null && macAddress.indexOf(":")>=0) {
				String macAddressArray[] = macAddress.split(":");
				String tempDeviceId = "";
				
				// Each hex group is parsed in base 16 and appended as a zero-padded three-digit
				// decimal. For 00:1a:2b:3c:4d:5e the groups give 0, 26, 43, 60, 77, 94, so the ID
				// becomes 000026043060077094, 18 digits for six groups. A group that is not valid
				// hex makes parseInt throw NumberFormatException, which is not caught here.
				for (int i = 0; i < macAddressArray.length; i++) {
					int macaddress = Integer.parseInt(macAddressArray[i],16);
					
					// Padding keeps group boundaries fixed, since one byte is at most 255 and
					// needs at most three digits. Without padding, groups 1 and 23 and groups 12
					// and 3 would both produce 123.
					tempDeviceId += String.format("%03d", macaddress);
				}
				
				// Assigned only after the loop finishes, so a parse failure leaves DEVICE_ID null
				// rather than holding a partial string.
				DEVICE_ID = tempDeviceId;
			}
		}
		
		// Logs the final value, which may be null, the telephony ID or the MAC-derived string.
		DebugSet.Debug("KYB_EB", "DEVICE_ID  : " + DEVICE_ID);
	}
	
	/**
	 * Result codes returned by both checkSDCard overloads.
	 */
	public static final int	SD_CARD_OK				= 0;
	public static final int	SD_CARD_NO_SPACE		= 1;
	public static final int	SD_CARD_NONE			= 2;
	/**
	 * Returns SD_CARD_OK when external storage is mounted and has at least 16 MB free. It returns
	 * SD_CARD_NO_SPACE when storage is mounted but has less, and SD_CARD_NONE when it is unmounted
	 * or when any step of reading the size throws.
	 */
	public static int checkSDCard() {
		int result = SD_CARD_OK;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			try{
				File root = Environment.getExternalStorageDirectory();
				// Building the StatFs sits inside the try, so if the constructor throws, the
				// result becomes SD_CARD_NONE even though storage reported mounted.
				StatFs statFs = new StatFs(root.getPath());
				long availableBytes  = StorageUtils.getExternalAvailableSize();
				DebugSet.Debug("KYB_EB", "SDCard availableBytes: " + availableBytes + " bytes");

				// 16 * 1024 * 1024 is 16,777,216 bytes, computed in int without overflow and
				// widened to long for the comparison. Exactly that many free bytes counts as
				// enough because the test is strict.
				if (availableBytes < 16 * 1024 * 1024) {
					result = SD_CARD_NO_SPACE;
				}
			}catch (Exception e){
				result = SD_CARD_NONE;
			}
		} else {
			result = SD_CARD_NONE;
		}
		return result;
	}
	
	/**
	 * Same three results as the no-argument overload, but the threshold is the caller's byte
	 * count. With 50,000,000 bytes free and a target of 60,000,000 the result is SD_CARD_NO_SPACE.
	 * A target of 0 or less always passes once storage is mounted and its size can be read.
	 */
	public static int checkSDCard(long targetSizeByte) {
		int result = SD_CARD_OK;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			try{
				long availableBytes  = StorageUtils.getExternalAvailableSize();
				
				DebugSet.Debug("KYB_EB", "~! SDCard availableBytes: " + availableBytes + " bytes ... targetSizeByte: " + targetSizeByte);

				if (availableBytes < targetSizeByte) {
					result = SD_CARD_NO_SPACE;
				}
			}catch (Exception e){
				result = SD_CARD_NONE;
			}
		} else {
			result = SD_CARD_NONE;
		}
		return result;
	}
	
	/**
	 * The download flag and the book id below are separate keys written by separate calls, so a
	 * reader can see a new flag paired with an old id if only one setter was called.
	 */
	public static boolean getIsDownloadSuccess(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(DownloadSuccess, false);
	}
	
	public static void setIsDownloadSuccess(boolean input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(DownloadSuccess, input);
		
		editor.commit();
	}
	
	/**
	 * Returns an empty string when no book id has been saved.
	 */
	public static String getIsChkDownloadBookId(){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		return settings.getString(ChkDownloadBookId, "");
	}
	
	public static void setIsChkDownloadBookId(String input){
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(ChkDownloadBookId, input);
		
		editor.commit();
	}
	
	
	/**
	 * Returns false when unset, so auto login stays off until setAutoLogin(true) is committed.
	 */
	public static boolean getAutoLogin() {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
 
	    return settings.getBoolean(AutoLogin, false);
	}
	  
	public static void setAutoLogin(boolean input) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
   
		editor.putBoolean(AutoLogin, input);
		  
		editor.commit();
	 }
	
	/**
	 * Returns an empty string when nothing is saved; the value is stored exactly as passed to
	 * setLoginID.
	 */
	public static String getLoginID() {
		   SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		   return settings.getString(Login_ID, "");
	  }
	  
	 public static void setLoginID(String input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putString(Login_ID, input);
		  
		  editor.commit();
	  }
	  
	 /**
	  * Reads the value setLoginPW stored under Login_PW, or an empty string when unset.
	  */
	 public static String getLoginPW() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Login_PW, "");
	  }
	  
	 public static void setLoginPW(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
   
		 editor.putString(Login_PW, input);
		  
		 editor.commit();
	  }
	
	 public static boolean getPopSaveID() {
		   SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		   return settings.getBoolean(Pop_Save_ID, false);
	  }
	  
	 public static void setPopSaveID(boolean input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putBoolean(Pop_Save_ID, input);
		  
		  editor.commit();
	  }
	  
	 public static String getPopID() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Pop_ID, "");
	  }
	  
	 public static void setPopID(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
  
		 editor.putString(Pop_ID, input);
		  
		 editor.commit();
	  }
	 
	 
	 /**
	  * Int setting with default 0; this class gives the stored numbers no meaning.
	  */
	 public static int getPressType() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
 
		  return settings.getInt(Press_Type, 0);
	 }
		  
	 public static void setPressType(int input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putInt(Press_Type, input);
		  
		  editor.commit();
	  }
		
	 public static String getPhoneNumber() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Phone_Number, "");
	  }
	  
	 public static void setPhoneNumber(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
   
		 editor.putString(Phone_Number, input);
		  
		 editor.commit();
	  }
		
	 public static String getEmailFront() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Email_Front, "");
	  }
	  
	 public static void setEmailFront(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
   
		 editor.putString(Email_Front, input);
		  
		 editor.commit();
	  }
	 
	 public static String getEmailBack() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Email_Back, "");
	  }
	  
	 public static void setEmailBack(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
   
		 editor.putString(Email_Back, input);
		  
		 editor.commit();
	  }
	 
	 /**
	  * Stores an int under Email_Spinner and returns 0 when unset.
	  */
	 public static int getEmailSpinner() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		  return settings.getInt(Email_Spinner, 0);
	 }
		  
	 public static void setEmailSpinner(int input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		   
		  editor.putInt(Email_Spinner, input);
		  
		  editor.commit();
	  }
	
	 public static boolean getPayment_check() {
		   SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		   return settings.getBoolean(Payment_Check, false);
	  }
	  
	 public static void setPayment_check(boolean input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putBoolean(Payment_Check, input);
		  
		  editor.commit();
	  }
	
	 /**
	  * Stored and read as a boolean under User_Age; false when unset.
	  */
	 public static boolean getUserAge() {
		   SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		   return settings.getBoolean(User_Age, false);
	  }
	  
	 public static void setUserAge(boolean input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
   
		  editor.putBoolean(User_Age, input);
		  
		  editor.commit();
	  }
	
	 /**
	  * Returns the empty default until an ID is saved. A null passed to setRegistrationID removes
	  * the key, because SharedPreferences treats a null string as a removal, after which this
	  * returns the empty default again.
	  */
	 public static String getRegistrationID() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(Registration_ID, "");
	  }
	  
	 public static void setRegistrationID(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
   
		 editor.putString(Registration_ID, input);
		  
		 editor.commit();
	  }
	 
	 
	 public static boolean getPushType() {
		   SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		   return settings.getBoolean(Push_Type, false);
	  }
	  
	 public static void setPushType(boolean input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
  
		  editor.putBoolean(Push_Type, input);
		  
		  editor.commit();
	  }
	 
     public static String getPushMsgA() {
	     SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	  
	     return settings.getString(Push_Msg_A, "");
     }
	  
     public static void setPushMsgA(String input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
 
		  editor.putString(Push_Msg_A, input);
		  
		  editor.commit();
     }
	 
	 /**
	  * Returns false when unset; PUSH_RECEIVE_DEFAULT_VALUE is not consulted here.
	  */
	 public static boolean getPushOption() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getBoolean(Push_Option, false);
	 }
		  
	 public static void setPushOption(boolean input) {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		   
		  editor.putBoolean(Push_Option, input);
		  
		  editor.commit();
	 }
		
	 /**
	  * Reads under whatever text CheatServer holds at call time; 0 when unset.
	  */
	 public static int getCheatServer() {
	     SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	  
	     return settings.getInt(CheatServer, 0);
     }
	  
     public static void setCheatServer(int input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
 
		 editor.putInt(CheatServer, input);
		  
		 editor.commit();
     }
	 
	 public static boolean getEditButton() {
	     SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	  
	     return settings.getBoolean(EDIT_BUTTON, false);
     }
	  
     /**
      * Takes a boxed Boolean, which is unboxed for putBoolean; passing null throws
      * NullPointerException before anything is written.
      */
     public static void setEditButton(Boolean input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
 
		 editor.putBoolean(EDIT_BUTTON, input);
		  
		 editor.commit();
     }
		 
	 /**
	  * Returns the literal import_date when no sort key has been saved.
	  */
	 public static String getBookSortBy() {
		  SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  
		  return settings.getString(SORT_BY, "import_date");
	 }
	  
	 public static void setBookSortBy(String input) {
		 SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
  
		 editor.putString(SORT_BY, input);
		  
		 editor.commit();
	  }
		 
	  /**
	   * Uses the caller's optionSeq itself as the key, in the same file as every fixed key above,
	   * so an optionSeq equal to one of those key texts overwrites that setting. Writing either
	   * true or false creates the key.
	   */
	  public static void setOptionNewIconCheck(String optionSeq, boolean userSelected) {
	     SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean(optionSeq, userSelected);
	     editor.commit();
	}

	/**
	 * False both when the key is missing and when false was stored. If optionSeq names a key
	 * holding a non-boolean, SharedPreferences throws ClassCastException.
	 */
	public static boolean getOptionNewIconCheck(String optionSeq) {
		SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(optionSeq, false);
	}
	
	/**
	 * Deletes the key so later reads return the false default again. Removing a key that does not
	 * exist leaves the file unchanged, and the log line runs either way.
	 */
	public static void removeOptionNewIconCheck(String optionSeq) {
	    SharedPreferences settings = EBookCaseApplication.Instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.remove(optionSeq);
	    editor.commit();
	    Log.e("###", "### remove " + optionSeq);
	}
	 
}
