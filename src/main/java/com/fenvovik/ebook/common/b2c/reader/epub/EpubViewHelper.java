/*
 * Prepares and opens an EPUB book. On open it stores the caller's context, which must be an
 * Activity, locks the screen to its current rotation, and runs a background task with the caller's
 * info map. That task checks the book's root path and, for an "epub" book type, fills the shared
 * static StateManager flags and loads book and user data through the two managers created in the
 * constructor. On success it starts the viewer activity; on failure it passes the activity to
 * CustomAlertDialog. A progress dialog covers the load and is dismissed on success, failure and
 * cancel.
 */
package com.fenvovik.ebook.common.b2c.reader.epub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.reader.common.CacheInstall;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderDebug;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderFileUtil;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.ReadingDataManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.StateManager;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;

import java.io.File;
import java.util.HashMap;

public class EpubViewHelper extends ViewHelper 
{
	private ProgressDialog mWatingProgressDlg	  = null;
	private LoadDataHandler mLoadDataHandler;
	/**
	 * Configuration snapshot taken once in initEpubViewerData; getRotation reads it, while
	 * setCurrentState rereads the live configuration.
	 */
	private Configuration mCurrentconfiguration	  = null;
	private Context mContext  = null;

	public EpubViewHelper()
	{
		initDataManager();
	}
	
	@Override
	public void openEpubBook(Context context, HashMap<String, String> infoMap)
	{
		super.openEpubBook(context, infoMap);

		initEpubViewerData(context, infoMap);
	}

	public void initEpubViewerData(final Context context, HashMap<String, String> infoMap) {
		// mContext must be set before applyRotate, since getRotation reaches the window service
		// and the configuration through it.
		mContext = context;
		mWatingProgressDlg	 = new ProgressDialog(mContext); 
		mCurrentconfiguration = mContext.getResources().getConfiguration();		
		applyRotate();
		
		mLoadDataHandler = new LoadDataHandler();
		mLoadDataHandler.execute(infoMap);

		return;
	}

	/**
	 * Maps the display rotation to one of the four Surface rotations that applyRotate locks to, or
	 * -1 when the orientation is neither portrait nor landscape. In portrait the result is 90 or
	 * 270: a reported 0 becomes 270 and 2 becomes 90. In landscape it is 0 or 180: a reported 1
	 * becomes 0 and 3 becomes 2, and before SDK 9 it is 0.
	 */
	private int getRotation(){
						
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
		int rotation = 0;
		
		if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){
			rotation = display.getOrientation();
			if(rotation % 2 != Surface.ROTATION_90){
				if(rotation == Surface.ROTATION_0){
					rotation = Surface.ROTATION_270;
				}else{
					rotation -=1;
				}
			}
		}else if(mCurrentconfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(SDK_VERSION < 9){
				rotation = Surface.ROTATION_0;
			}else{
				rotation = display.getOrientation();
				if(rotation % 2 != Surface.ROTATION_0){
					rotation -=1;
				}
			}
		}else{
			rotation = -1;
		}
		return rotation;		
	}
	
	private void applyRotate(){
		// Each branch calls getRotation again; a result of -1 matches none, so no orientation is
		// requested. For example a portrait display reporting rotation 0 yields 270 and locks to
		// SCREEN_ORIENTATION_PORTRAIT.
		if(getRotation() == Surface.ROTATION_0) {	
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(getRotation() == Surface.ROTATION_90) {			
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}else if(getRotation() == Surface.ROTATION_180) {
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}else if(getRotation() == Surface.ROTATION_270) {	
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void initDataManager()
	{
		mReadingDataMgr = new ReadingDataManager();
		mUserDataMgr = new UserDataManager();
	}
	
	
	/**
	 * Runs on the background thread and writes the shared static StateManager fields. infoMap must
	 * hold "device" and "syncCheck", or the equals calls throw; a device value other than phone or
	 * tablet leaves the previous device state unchanged, as does an undefined orientation.
	 */
	private void setCurrentState(HashMap<String, String> infoMap)
	{
		int currentOrientation = mContext.getResources().getConfiguration().orientation;
		
		//상태 정의
		if(infoMap.get("device").equals("phone"))
		{
			StateManager.mCurrentDevice = StateManager.DeviceState.PHONE_DEVICE;
		}
		else if(infoMap.get("device").equals("tablet"))
		{
			StateManager.mCurrentDevice = StateManager.DeviceState.TABLET_DEVICE;
		}
		
		if(infoMap.get("syncCheck").equals("y"))
		{
			StateManager.isBookmarkSync	= true;
		}
		else
		{
			StateManager.isBookmarkSync	= false;
		}
		
		if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			StateManager.mCurrentOrientation = StateManager.OrientationState.PORTRAIT;
		}
		else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			StateManager.mCurrentOrientation = StateManager.OrientationState.LANDSCAPE;
		}

		StateManager.mCurrentSearchState = StateManager.SearchState.TOTAL_SEARCH;
		
		StateManager.mAdState = false;
		StateManager.mContinueReadState = ReaderPreference.isContinueRead();
		StateManager.mTotalStringState = false;
		StateManager.mSearchDataState  = false;
		
		StateManager.mBookmarkSyncState = false;
		
		StateManager.isCalculatedTotalPage = false;
		StateManager.isMoveSearchPage = false;
	}
	
	private void setReadingData(HashMap<String, String> infoMap){
		
		// setEpubInfo must run first, because every later line reads the current book data it
		// fills.
		mReadingDataMgr.setEpubInfo(infoMap);
		
		mUserDataMgr.createUserDataDir(mReadingDataMgr.getCurrentBookData().getRootPath(), mReadingDataMgr.getCurrentBookData().getBookBarCode());
		mUserDataMgr.loadBookmarkFile(mReadingDataMgr.getCurrentBookData().getBookBarCode());

		// The guide is hidden when a saved read position was restored and shown otherwise.
		if(mUserDataMgr.setReadPositionFromFile(mReadingDataMgr.getCurrentBookData())){
			ReaderPreference.setGuideVisible(false);
		}else{
			ReaderPreference.setGuideVisible(true);
		}
		
		
		// "-1" keeps the stored position. Otherwise the given percent replaces it only when it
		// differs as text from the stored one, so numerically equal values written differently
		// still overwrite it.
		if(!infoMap.get("readPercent").equals("-1") && !infoMap.get("readPercent").equals(String.valueOf(mUserDataMgr.getPercentInTotal(mReadingDataMgr.getCurrentBookData().getBookBarCode())))){
			mReadingDataMgr.getCurrentBookData().setPercentInTotal(Double.valueOf(infoMap.get("readPercent")));
		}
	}
	
	private int checkEpubFilePath(String rootPath){

		return ReaderFileUtil.checkFile(rootPath)?0:-1;
	}
	
	/**
	 * Reuses the cache when the cached EPUB checks out and the preferences name the same book type
	 * and barcode; otherwise it records this book in the preferences and returns the result of
	 * installing from rootPath.
	 */
	private int installToCache(HashMap<String, String> infoMap){
		
		int result = 0;
		
		String bookType    = infoMap.get("bookType");
		String bookBarcode = infoMap.get("bookBarcode");
		String rootPath	   = infoMap.get("rootPath");
		String cachePath   = infoMap.get("cachePath");
		
		File cacheFile = new File(cachePath);
		
		if(ReaderFileUtil.chkEpubFile4SdCard(cacheFile) && ReaderPreference.getLastBookType().equals(bookType) && ReaderPreference.getLastBookBarcode().equals(bookBarcode)){
			result = 0;
		}else{
			ReaderDebug.debug(  "READER_DEBUG" ,  "ReaderPreference set start" );
			
			ReaderPreference.setLastBookBarcode(bookBarcode);
			ReaderPreference.setLastBookType(bookType);
			
			ReaderDebug.debug(  "READER_DEBUG" , "ReaderPreference set end" );
			
			result = CacheInstall.cacheInstall(rootPath);
		}
		
		return result;
	}
	
	private class LoadDataHandler extends AsyncTask<HashMap<String, String>, Integer, Long>{

		private HashMap<String, String> infoMap = new HashMap<String, String>();
		
		@Override
		protected void onPreExecute(){    
			
			mWatingProgressDlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			mWatingProgressDlg.setMessage("컨텐츠 확인 중 입니다.");
			mWatingProgressDlg.setCancelable(false);
			mWatingProgressDlg.show();
		}
		
		@Override
		protected Long doInBackground(HashMap<String, String>... params)
		{
			ReaderDebug.Debug("READER_DEBUG", "EpubViewHelper.LoadDataHandler.doInBackground()");
			
			// 1 means ready to open; 0 only when the root path check fails, so a non-epub book
			// type still returns 1 without loading state or data.
			long result = 1;

			infoMap = params[0];

			if(checkEpubFilePath(infoMap.get("rootPath")) == 0){
				if(infoMap.get("bookType").equals("epub")){
					setCurrentState(infoMap);
					setReadingData(infoMap);
				}
			}else{
				result = 0;
			}
			
			return result;
		}
	    
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}
	    
		@Override
		protected void onPostExecute(Long result) {
			if(result > 0){
				Intent intent = new Intent(mContext, EPubViewer.class);
				((Activity)mContext).startActivityForResult(intent, 2);
				
				// Tablets release the rotation lock set by applyRotate once the viewer starts.
				if(StateManager.mCurrentDevice == StateManager.DeviceState.TABLET_DEVICE){
					((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				
				if (mWatingProgressDlg != null && mWatingProgressDlg.isShowing()) {
					mWatingProgressDlg.dismiss();
				}
				
				ReaderDebug.Debug("READER_DEBUG", ">> OPEN VIEWER [EPUB]");
			}else{
				if (mWatingProgressDlg != null && mWatingProgressDlg.isShowing()) {
					mWatingProgressDlg.dismiss();
				}
								
				CustomAlertDialog.showAndFinishDialog(mContext, 14, (Activity) mContext);
			}
		}
	    
		@Override
		protected void onCancelled()
		{
			if (mWatingProgressDlg != null && mWatingProgressDlg.isShowing())
			{
				mWatingProgressDlg.dismiss();
			}
			super.onCancelled();
		}

	}
}
