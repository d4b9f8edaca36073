/*
 * Downloads a free EPUB for the given store item, installs it to the SD card, shows progress in a
 * DownloadProgress view and reports through IEBookFreeFiledownload. eBookFreeFiledownload builds
 * the request and starts GrabURL. In the background the task first checks the book's size. At 20
 * MB or more it blocks on its own monitor until the user answers a dialog, whose buttons call
 * asyncTaskNotify or asyncTaskFinalize. It then runs storage checks, cache reset, image and EPUB
 * download, DRM unzip and install in that order; a failing step stores its code in the shared
 * resCode and cancels, so onCancelled reports it instead of onPostExecute.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.buylist.DownloadProgress;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.store.GuiControlHandler;
import com.fenvovik.ebook.common.b2c.store.IGuiControl;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;

import java.io.File;

public class EBookFreeFiledownload extends EBookDocumentParam{
	
	private IEBookFreeFiledownload iEBookFreeFiledownload;
	
	private GrabURL grabUrl;
	/**
	 * Written by the background thread and by the dialog's cancel handler; holds an HTTP code, a
	 * step result code, "12" after an exception, or "OVER_SIZE".
	 */
	private String resCode;
	/**
	 * Passed to DownloadProgress.setScreenAlign in onPreExecute.
	 */
	private int progressAlign = -1;
	
	/**
	 * Megabyte threshold for the confirmation dialog; it is compared with the truncated megabyte
	 * value, so any value of 20 or more prompts.
	 */
	private final int SIZELIMIT = 20;
	
	public EBookFreeFiledownload() {		
	}

	public EBookFreeFiledownload(Activity activity, IEBookFreeFiledownload iEBookFreeFiledownload, XmlStoreParserDataSub xmlStoreParserDataSub, int progress_align) {
		this.activity				= activity;
		this.iEBookFreeFiledownload = iEBookFreeFiledownload;
		this.xmlStoreParserDataSub = xmlStoreParserDataSub;
		this.progressAlign = progress_align;
	}
	
	/**
	 * 이북 온라인 서점 eBook 무료 파일 다운로드 요청
	 */
	public void eBookFreeFiledownload() {
		String strLoginID = "";
    	String strLoginPW = "";
    	try {
    		// Decrypts only when both ID and password are stored; otherwise both go to the request
    		// as empty strings.
    		if(!HandlePreference.getLoginID().equals("") && !HandlePreference.getLoginPW().equals("")) {
				strLoginID = Crypto.decrypt("LOGIN_ID_KEY_PLACEHOLDER", HandlePreference.getLoginID());
				strLoginPW = Crypto.decrypt("LOGIN_PW_KEY_PLACEHOLDER", HandlePreference.getLoginPW());
    		}
    	} 
    	// 로그인 정보 복호화에 실패하면 안내 메시지를 띄우고 요청을 중단한다.
		catch (Exception cryptoException) {
			CustomAlertDialog.showAlertDialog(activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
			return;
		}
		
		EbookHttpRequest ehr = new EbookHttpRequest();
		
		// EPUB 형식으로 요청한다.
		ehr.setFreeFileDownUrl(31, strLoginID, strLoginPW, xmlStoreParserDataSub.mXi.getBarCode(), "epub", "0", "0", "ANDROID");
		
		grabUrl = new GrabURL();
		grabUrl.setHttpRequest(ehr);
		// The store item is the task parameter and comes back as selectedData inside
		// doInBackground.
		grabUrl.execute(xmlStoreParserDataSub);
	}
	
	/**
	 * AsyncTask Cancel
	 */
	public void asyncTaskCancel() {
		// cancel(false) does not interrupt the background thread; doInBackground runs on to its
		// return, after which onCancelled runs instead of onPostExecute.
		grabUrl.cancel(false);
	}
	
	/**
	 * AsyncTask Wait
	 */
	public void asyncTaskWait() {
		try {
			synchronized (grabUrl) {
				// Called from doInBackground; blocks the background thread on the task object
				// until asyncTaskNotify or asyncTaskFinalize notifies on the same monitor.
				grabUrl.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * AsyncTask Notify
	 */
	public void asyncTaskNotify() {
		synchronized (grabUrl) {
			grabUrl.notify();
		}
	}
	
	/**
	 * AsyncTask Finalize
	 */
	public void asyncTaskFinalize() {
		try {
			CheckDoubleClick.CLICK_STATUS = 0;
			// Set before cancelling so that onCancelled reports "OVER_SIZE" as the reason.
			resCode = "OVER_SIZE";
			synchronized (grabUrl) {
				// Cancels the task and wakes the background thread blocked in wait, which then
				// ends; the callback hears of it through onCancelled.
				grabUrl.cancel(false);
				grabUrl.notify();
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}
	
	/**
	 * Epub 파일의 용량을 MB 단위로 반환한다
	 */
	private int getFileMegaByte(){
		// Integer division truncates: 25,165,824 bytes gives 24 MB. A null or unparsable size
		// yields 0, so such books skip the confirmation.
		try{
			if(xmlStoreParserDataSub.mXi.getEpubFileSize()!=null){
				int fileSize = Integer.parseInt(xmlStoreParserDataSub.mXi.getEpubFileSize());
				return (fileSize/1024/1024);	
			}			
		}catch(NullPointerException ne){
			ne.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * AsyncTask Grab URL
	 */
	private class GrabURL extends AsyncTask<Object, Object, Object> implements IGuiControl{
		private EbookHttpRequest httpRequest;
		private XmlStoreParserDataSub selectedData;
		
		/**
		 * Set in doInBackground and read on the UI thread by the OVER_SIZE dialog text.
		 */
		private int contentMegaByte;
		/**
		 * First holds a byte total for the storage checks, then the progress base getMaxCnt()/4096
		 * used by updateProcessDialog.
		 */
		private int targetSize = 0;
		private DownloadProgress downloadProgress = new DownloadProgress();
		/**
		 * Last published percentage; starting at -1 lets the first computed value, even 0, be
		 * shown.
		 */
		int currentDownCnt = -1;
		
		private StoreFileDownloadMgr fileDownloadMgr;
		
		/**
		 * setHttpRequest
		 */
		protected void setHttpRequest(EbookHttpRequest ehr) {
			httpRequest = ehr;
		}
		
		/**
		 * onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			downloadProgress.setScreenAlign(progressAlign);
		}
		
		/**
		 * doInBackground
		 */
		@Override
		protected Void doInBackground(Object... params) {	
			
			// These calls go through publishProgress so the progress view is set up on the UI
			// thread.
			publishProgress("PROGRESS_INIT");
			publishProgress("PROGRESS_SHOW");
			publishProgress("PROGRESS_TEXT", activity.getResources().getString(R.string.download_down_ready));
			
			contentMegaByte = getFileMegaByte();
			DebugSet.Debug("test", "fileSize : "+contentMegaByte+"Mbyte");
			
			// 모바일에서 다운 가능한 최대 용량 초과하면 다운로드 팝업 표시
			if(contentMegaByte >= SIZELIMIT){
				publishProgress("OVER_SIZE");
				asyncTaskWait();
				if(isCancelled()) {
					return null;
				}
			}

			// Clears the success flag before any download work begins.
			HandlePreference.setIsDownloadSuccess(false);
			selectedData = (XmlStoreParserDataSub)params[0];
			httpRequest.requestFileDownload();
			resCode = EbookHttpRequest.getHttpReturnCode();
			
        	// A failed HTTP request cancels the task with the HTTP code left in resCode.
        	if(!resCode.equals("00200")) {
        		asyncTaskCancel();
        	}
        	else {
	        	resCode = EbookHttpRequest.getHttpReturnCode();
				if(resCode.equals("00200")) {
					try{
						fileDownloadMgr = httpRequest.getStoreFileDownloadMgr();
						fileDownloadMgr.setBarCode(xmlStoreParserDataSub.mXi.getBarCode());	// 도서번호 저장
						fileDownloadMgr.setPublisher(xmlStoreParserDataSub.mXi.getPublisher());
						fileDownloadMgr.setClassName(xmlStoreParserDataSub.mXi.getClassName());
						fileDownloadMgr.setPageCount(xmlStoreParserDataSub.mXi.getPageCount());
						fileDownloadMgr.setCateCode(xmlStoreParserDataSub.mXi.getCateCode());
						fileDownloadMgr.setTitle(xmlStoreParserDataSub.mXi.getTitle());
						fileDownloadMgr.setAuthor(xmlStoreParserDataSub.mXi.getAuthor());							
						fileDownloadMgr.setFileType("epub");
						GuiControlHandler guiCtrl = GuiControlHandler.getInstance();
						// Registers this task, as an IGuiControl, as the output object of the
						// shared GuiControlHandler before any download starts.
						guiCtrl.setOutputObj(this);
						
						// sd 카드 체크
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "sd 카드 체크 시작");
						DebugSet.Debug("", "***********************************");
						// 다운로드 받을 도서 MAX_SIZE 구하기				
						targetSize = fileDownloadMgr.getMaxCnt();
						int iResult = fileDownloadMgr.chkSdcard(targetSize);
						SystemClock.sleep(100);
						
						if(iResult != CustomAlertDialog.SD_CARD_CHK_OK) { 
							resCode = String.valueOf(iResult);
				    		asyncTaskCancel();
				    	}	
						else{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 체크 종료");
							DebugSet.Debug("", "***********************************");
							
							// 캐시 초기화
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "캐쉬 초기화 시작");
							DebugSet.Debug("", "***********************************");
								
							fileDownloadMgr.initCasheDir();
							SystemClock.sleep(100);
							
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "캐쉬 초기화 종료");
							DebugSet.Debug("", "***********************************");
							
							// 이미지 파일 다운로드 
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "이미지 다운로드 시작");
							DebugSet.Debug("", "***********************************");
							fileDownloadMgr.imageFileDownload();
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "이미지 다운로드 종료");
							DebugSet.Debug("", "***********************************");
							
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 다시 체크 시작");
							DebugSet.Debug("", "***********************************");
							String current_download_dir = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory) ;
							File currentFileDir = new File(EBookCaseApplication.Instance().getCacheDir(),"/"+current_download_dir+"");
							// The second check adds the size the cache directory already holds
							// after the image download to the size still to fetch; if it fails,
							// that directory is deleted before cancelling.
							targetSize = FileUtil.dirLength(currentFileDir);//메타이미지와 다운로드때문에 이미 생성한 폴더의 사이즈를 더해줌
							targetSize += fileDownloadMgr.getMaxCnt();							
							iResult = fileDownloadMgr.chkSdcard(targetSize);
							SystemClock.sleep(100);	
							if(iResult != CustomAlertDialog.SD_CARD_CHK_OK) { 
								resCode = String.valueOf(iResult);
								FileUtil.deleteDir(currentFileDir);
					    		asyncTaskCancel();
					    	}
					    	else{
								DebugSet.Debug("", "***********************************");
								DebugSet.Debug("", "sd 카드 다시 체크 종료");
								DebugSet.Debug("", "***********************************");
								
								DebugSet.Debug("", "***********************************");
								DebugSet.Debug("", "다운로드 프로세스 진행 시작");
								DebugSet.Debug("", "***********************************");
								// 진행률 계산 기준 크기
								targetSize = fileDownloadMgr.getMaxCnt()/4096;
								iResult = fileDownloadMgr.epubFileDownload();
									
						    	if(iResult != CustomAlertDialog.MAKE_FILE_OK) {
									resCode = String.valueOf(iResult);
						    		asyncTaskCancel();
						    	}
						    	else{
									DebugSet.Debug("", "***********************************");
									DebugSet.Debug("", "다운로드 프로세스 진행 종료");
									DebugSet.Debug("", "***********************************");
									// The text changes after the EPUB download and before the DRM
									// unzip and the install.
									publishProgress("PROGRESS_TEXT",activity.getResources().getString(R.string.download_down_optimization));
										
									// unzip drm
									DebugSet.Debug("", "***********************************");
									DebugSet.Debug("", "drm 시작");
									DebugSet.Debug("", "***********************************");
									iResult = fileDownloadMgr.unZipDRMOfDownload();
									if(iResult != CustomAlertDialog.UNZIP_DRM_OK) { 
										resCode = String.valueOf(iResult);
							    		asyncTaskCancel();
									}
									else{
										DebugSet.Debug("", "***********************************");
										DebugSet.Debug("", "drm 종료");
										DebugSet.Debug("", "***********************************");
											
										DebugSet.Debug("", "***********************************");
										DebugSet.Debug("", "sd 카드 복사 시작");
										DebugSet.Debug("", "***********************************");
										//file copy to sd card
										iResult = fileDownloadMgr.fileInstallToSdcard();
										if(iResult != CustomAlertDialog.INSTALL_OK) {
											resCode = String.valueOf(iResult);
								    		asyncTaskCancel();
										}
										else{
											DebugSet.Debug("", "***********************************");
											DebugSet.Debug("", "sd 카드 복사 종료");
											DebugSet.Debug("", "***********************************");
										}
									}
						    	}//end of if(iResult != CustomAlertDialog.MAKE_FILE_OK)
				    		}//end of if(iResult != CustomAlertDialog.SD_CARD_CHK_OK) 
						}//end of if(iResult != CustomAlertDialog.SD_CARD_CHK_OK) 
					}catch(Exception e){    
						// Any exception thrown in these steps is reported as code "12".
						resCode = String.valueOf(12);
						asyncTaskCancel();
					}				
				} // end of if(resCode.equals("00200"))
            	else { // if(!resCode.equals("00200"))
            		asyncTaskCancel();
            	}
        	}
			return null;
		}
		
		/**
		 * onProgressUpdate
		 */
		@Override
		protected void onProgressUpdate(Object... params) {
			String strIndex = (String)params[0];
			// OVER_SIZE is handled in its own if, apart from the else-if chain below; the dialog
			// cannot be dismissed without a button, so the waiting background thread is released
			// only through one of its two buttons.
			if("OVER_SIZE".equals(strIndex)) {
				String title = "다운로드 안내";
				String message = "다운로드 용량 : "+contentMegaByte+" MB"+"\n네트워크 연결 상태에 따라 다운로드 시간이\n오래 걸릴 수 있습니다.\n다운로드 받으시겠습니까?";
				new AlertDialog.Builder(activity)
				.setTitle(title).setMessage(message).setCancelable(false)
				.setNegativeButton("취소", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id){
								asyncTaskFinalize();
							}
						})
				.setPositiveButton("다운로드", 
				new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					asyncTaskNotify();
	    			}
				})
				.create().show();
			}
			
			if("PROGRESS_INIT".equals(strIndex)){
				// The bar runs from 0 to 100, matching the percentages computed in
				// updateProcessDialog.
				downloadProgress.initialize(activity, 100);
			}else if("PROGRESS_SHOW".equals(strIndex)){
				downloadProgress.show();				
			}else if("PROGRESS_TEXT".equals(strIndex)){				
				String text = (String)params[1];
				downloadProgress.setText(text);
			}else if("PROGRESS_UPDATE".equals(strIndex)){
				Integer iMax = (Integer)params[1];
				String text = (String)params[2];
				downloadProgress.updateProcess(iMax, text);
			}else if("PROGRESS_DISMISS".equals(strIndex)){
				downloadProgress.dismiss();
			}
		}
		
		/**
		 * onPostExecute
		 */
		@Override
		protected void onPostExecute(Object result) {
			// Reached only when no step cancelled; reports the item that was passed to execute.
			downloadProgress.dismiss();
			iEBookFreeFiledownload.requestSuccess4FreeFiledownload(selectedData);
		}
		
		/**
		 * onCancelled
		 */	
		@Override
		protected void onCancelled() {
			// Runs after doInBackground returns on any cancelled path, including the OVER_SIZE
			// cancel.
			downloadProgress.dismiss();
			CheckDoubleClick.CLICK_STATUS = 0;
			iEBookFreeFiledownload.requestError4FreeFiledownload(resCode);
		}
		
		//IGuiControl 구현
		@Override
		public void onCreateDialog(Context context) {				
			
		}
		
		@Override
		public void initTextDialog(String text1, String text2) {			
			
		}
		
		@Override
		public void setMaxDialog(int max) {
			
		}
		
		@Override
		public void updateProcessDialog(int increase) {			
				if(increase==0){
					increase =1;
				}
				// E.g. with targetSize 1000, an increase of 250 gives 25; a value is published
				// only when it is above the last one, so repeated values are skipped.
				int downCount =(increase*100)/targetSize;							
				if(currentDownCnt < downCount){
					DebugSet.Debug("test", "downCount : "+downCount);
					// Calls onProgressUpdate directly, so the update runs on whichever thread
					// invokes this method.
					onProgressUpdate("PROGRESS_UPDATE", downCount, String.valueOf(downCount)+" %");
				}
				currentDownCnt  = downCount;
		}
		
		@Override
		public void showDialog() {			
			
		}
		
		@Override
		public void endAlterDialog(boolean blnExcetionFlag) {
			
		}
	}
}
