/*
 * Downloads one purchased ePub and installs it, showing a progress dialog and reporting the
 * outcome to an IEBookFiledownload listener. eBookFiledownload decrypts the stored login, builds
 * the download request and starts the GrabURL task. The task's worker thread runs the stages in
 * order: a size check, a storage check, cache setup, image download, a second storage check, ePub
 * download, DRM unzip and install to the SD card. For a large file the worker blocks on the task's
 * monitor until the user's choice calls asyncTaskNotify or asyncTaskFinalize. Any failure stores a
 * code in the shared resCode and cancels the task, so onCancelled passes that code to the listener
 * instead of onPostExecute reporting success.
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

public class EBookFiledownload extends EBookDocumentParam
{

	//************************************
	// 파일 다운로드를 위한 필드
	//************************************

	private GrabURL 								  grabUrl;

	/**
	 * Holds the failure code that onCancelled hands to the listener: the server return code, a
	 * stage status turned into a string, "12" after an exception, or "OVER_SIZE" when the user
	 * declines.
	 */
	private String									  resCode;

	private IEBookFiledownload						  iEBookFiledownload;

	/**
	 * Stays -1 unless the four-argument constructor sets it; onPreExecute passes it to the
	 * progress view's setScreenAlign.
	 */
	private int 									  progressAlign = -1;

	/**
	 * Threshold in whole megabytes, compared with getFileMegaByte; a file at or above it needs the
	 * user's confirmation before downloading.
	 */
	private final int SIZELIMIT = 20;
		
	/**
	 * Leaves activity, listener and item unset; eBookFiledownload reads the item, so the
	 * four-argument constructor is the one that prepares a download.
	 */
	public EBookFiledownload()
	{	
		
	}

	/**
	 * 
	 * @param activity - 작업 수행 엑티비티
	 * @param iEBookFiledownload - 파일 다운로드 외부 처리조치
	 * @param xmlStoreParserDataSub - 다운로드할 Item
	 * @param progress_align - 진행 표시 화면 정렬
	 */
	public EBookFiledownload(Activity activity, IEBookFiledownload iEBookFiledownload, XmlStoreParserDataSub xmlStoreParserDataSub, int progress_align)
	{
		this.activity			  		  = activity;
		this.iEBookFiledownload	  		  = iEBookFiledownload;
		this.xmlStoreParserDataSub 		  = xmlStoreParserDataSub;
		this.progressAlign = progress_align;
	}
	
	
	//************************************
	// 사용 Method
	//************************************
	public void eBookFiledownload()
	{
		// user id, password  복호화
		String LoginId = "";
		String LoginPw= "";
		try{
			// Both values must decrypt; any exception from either call shows the account error
			// dialog and returns before a task is created.
			LoginId =  Crypto.decrypt("USER_ID_KEY_PLACEHOLDER", HandlePreference.getLoginID());
			LoginPw = Crypto.decrypt("USER_PW_KEY_PLACEHOLDER", HandlePreference.getLoginPW());
		}catch(Exception e){
			CustomAlertDialog.showAlertDialog(activity, CustomAlertDialog.SYSTEM_ACCOUNT_ERROR);
			return;
		}

		String username 					     = LoginId;
		String pin			  	  			     = LoginPw;
		String orderNo						     = xmlStoreParserDataSub.mXi.getOrderNo();
		String orderSeq						     = xmlStoreParserDataSub.mXi.getOrderSeq();
		String barcode		               	     = xmlStoreParserDataSub.mXi.getBarCode();
		String fileType						     = "epub";	//고정값
		String subbarcode		                 = xmlStoreParserDataSub.mXi.getSubBarcode(); 
		String checkBarcount = ""; 
		
		
		
		EbookHttpRequest  httpRequest 	   	      = new EbookHttpRequest();

		// The request carries the decrypted credentials, the order and barcode fields of the item,
		// the fixed "epub" type and an empty checkBarcount.
		httpRequest.setFileDownUrl(5,username, pin, orderNo,
								   orderSeq, barcode, fileType,subbarcode, checkBarcount );
		grabUrl 	       			  	  			 = new GrabURL();
		grabUrl.setHttpRequest(httpRequest);
		// The same item is passed as the task parameter, so doInBackground's selectedData and the
		// outer xmlStoreParserDataSub refer to one object.
		grabUrl.execute(xmlStoreParserDataSub);

	}
	
	public void asyncTaskCancel()
	{
		// cancel(false) does not interrupt the worker; each caller returns from doInBackground
		// right after, and because the task is flagged cancelled the framework then runs
		// onCancelled, not onPostExecute.
		grabUrl.cancel(false);

	}
	
	public void asyncTaskWait()
	{
		try
		{
			synchronized(grabUrl)
			{
				// Called from doInBackground, so it blocks the worker thread on the task's monitor
				// until the dialog's choice calls notify on the same object.
				grabUrl.wait();
			}
		}
		catch (InterruptedException e)
		{
			// An interrupt only prints the trace; isCancelled is still false, so the worker goes
			// on downloading as if confirmed.
			e.printStackTrace();
		}
	}
	
	public void asyncTaskNotify()
	{
		synchronized(grabUrl)
		{
			// Wakes the worker parked in asyncTaskWait without cancelling, so it carries on with
			// the download.
			grabUrl.notify();
		}
	}
	
	public void asyncTaskFinalize()
	{
		DebugSet.Debug("test", "* asyncTaskFinalize");
		try
		{
			// Resets the shared click flag to 0, as onCancelled also does on every failure.
			CheckDoubleClick.CLICK_STATUS = 0;
			
			// Set before cancelling so onCancelled reports this code to the listener.
			resCode = "OVER_SIZE";
			synchronized(grabUrl)
			{
				// Cancels the task and wakes the worker parked in asyncTaskWait, which then ends;
				// the listener hears of it through onCancelled.
				grabUrl.cancel(false);
				grabUrl.notify();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	//***********************************
	// inner Class
	//***********************************

	private class GrabURL extends AsyncTask<Object, Object, Object> implements IGuiControl
	{

		private EbookHttpRequest 	  httpRequest	    			  			;
		private StoreFileDownloadMgr  fileDownloadMgr       			  		;

		private XmlStoreParserDataSub selectedData						  		;
		
		private DownloadProgress	  downloadProgress					  = new DownloadProgress();
		private int contentMegaByte;
		
		/**
		 * Scale for updateProcessDialog's percentage; it holds a storage-check size in steps 1 and
		 * 4 and is replaced in step 5 before the ePub download.
		 */
		private	int targetSize = 0;
		/**
		 * Starts at -1 so the first computed percentage, even 0, is always shown.
		 */
		int currentDownCnt = -1;

		/**
		 * Initialize Value
		 * @param httpRequest
		 */
		protected void setHttpRequest(EbookHttpRequest httpRequest)
		{
			this.httpRequest = httpRequest;
		}

		/**
		 * run this method before working a Background Work
		 */
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the worker starts, so the alignment is applied before
			// PROGRESS_INIT.
			downloadProgress.setScreenAlign(progressAlign);
		}

		/**
		 * Background Work
		 */
		@Override
		protected Void doInBackground(Object... params)
		{
			
			// publishProgress hands each key to onProgressUpdate on the UI thread; the dialog is
			// initialised, shown and given its text in that order.
			publishProgress("PROGRESS_INIT");
			publishProgress("PROGRESS_SHOW");
			publishProgress("PROGRESS_TEXT", activity.getResources().getString(R.string.download_down_ready));
			
			contentMegaByte = getFileMegaByte();
			
			DebugSet.Debug("test", "fileSize : " + contentMegaByte + "Mbyte");
			
			// With SIZELIMIT 20, a 24 MB file prompts; a file whose size is unknown counts as 0 MB
			// and never prompts.
			if(contentMegaByte >= SIZELIMIT)
			{
				publishProgress("OVER_SIZE");
				
				asyncTaskWait();
				// True only after asyncTaskFinalize, which cancels before notifying; a confirmed
				// download falls through.
				if(isCancelled())
					return null;
			}
			
			
			// The success flag stays false until EBookFiledownloadComplete confirms the download;
			// while it is false, that class's onCancelled removes the stored book.
			HandlePreference.setIsDownloadSuccess(false);
			selectedData = (XmlStoreParserDataSub)params[0];

			httpRequest.requestFileDownload();											

			// Any code other than "00200" skips every stage and cancels with this code left in
			// resCode.
			resCode = EbookHttpRequest.getHttpReturnCode();
			if(resCode.equals("00200") == true)
			{
				resCode = EbookHttpRequest.getHttpReturnCode();

				if(resCode.equals("00200") == true)
				{
					try
					{
						// The item's metadata is copied into the manager before any stage because
						// the later install steps run on the manager.
						fileDownloadMgr = httpRequest.getStoreFileDownloadMgr();	
						fileDownloadMgr.setBarCode(xmlStoreParserDataSub.mXi.getBarCode());
						fileDownloadMgr.setPublisher(xmlStoreParserDataSub.mXi.getPublisher());
						fileDownloadMgr.setClassName(xmlStoreParserDataSub.mXi.getClassName());
						fileDownloadMgr.setPageCount(xmlStoreParserDataSub.mXi.getPageCount());
						fileDownloadMgr.setCateCode(xmlStoreParserDataSub.mXi.getCateCode());
						fileDownloadMgr.setTitle(xmlStoreParserDataSub.mXi.getTitle());
						fileDownloadMgr.setAuthor(xmlStoreParserDataSub.mXi.getAuthor());
						fileDownloadMgr.setSubBarcode(xmlStoreParserDataSub.mXi.getSubBarcode());
						fileDownloadMgr.setFileType("epub");
						
						
						GuiControlHandler guiControlHandler = GuiControlHandler.getInstance();

						// Registers this task as the handler's output object; of the IGuiControl
						// methods here only updateProcessDialog has a body.
						guiControlHandler.setOutputObj(this);
						
						// sd 카드 체크
						int iSdcardFlag;

						/****************************************************************
						* 1. SD카드 용량 체크 시작
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "sd 카드 체크 시작");
						DebugSet.Debug("", "***********************************");

						// 1차 sd 카드 체크
						targetSize = fileDownloadMgr.getMaxCnt();
						// Anything other than SD_CARD_CHK_OK stops the download, with the status
						// stored in resCode.
						iSdcardFlag = fileDownloadMgr.chkSdcard(targetSize);

						SystemClock.sleep(100);
					
						if(iSdcardFlag == CustomAlertDialog.SD_CARD_CHK_OK)
						{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 체크 종료");
							DebugSet.Debug("", "***********************************");
						} 
						else
						{
							resCode = String.valueOf(iSdcardFlag);

							asyncTaskCancel();
							
							return null;
						}

						/****************************************************************
						* 2. 캐쉬 초기화
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "캐쉬 초기화 시작");
						DebugSet.Debug("", "***********************************");

						// 캐쉬 디렉토리 생성 및 초기화
						fileDownloadMgr.initCasheDir();	
						
						SystemClock.sleep(100);

						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "캐쉬 초기화 종료");
						DebugSet.Debug("", "***********************************");
						
						/****************************************************************
						* 3. 이미지 다운로드
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "이미지 다운로드 시작");
						DebugSet.Debug("", "***********************************");
						
						// 이미지 다운로드
						fileDownloadMgr.imageFileDownload();
						
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "이미지 다운로드 종료");
						DebugSet.Debug("", "***********************************");

						/****************************************************************
						* 4. sd카드 용량 다시 체크
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "sd 카드 다시 체크 시작");
						DebugSet.Debug("", "***********************************");
						
						// 다운로드 받을 파일 사이즈가 포함된 디렉토리명
						String strCurrentDownloadBookdirName = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);	
						// ePub 파일을 다운로드 받을 디렉토리
						File ePubFileDir = new File(EBookCaseApplication.Instance().getCacheDir(),"/" + strCurrentDownloadBookdirName);
						
					    // The second check covers the cache directory's current size, which now
					    // includes the images, plus the ePub size from the manager.
					    targetSize = FileUtil.dirLength(ePubFileDir) + fileDownloadMgr.getMaxCnt(); 
						
						
						// 이미지, epub 전체 파일 사이즈 체크
						iSdcardFlag = fileDownloadMgr.chkSdcard(targetSize);
					
						
						SystemClock.sleep(100);

						if(iSdcardFlag == CustomAlertDialog.SD_CARD_CHK_OK)
						{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 다시 체크 종료");
							DebugSet.Debug("", "***********************************");
						} 
						else
						{
							resCode = String.valueOf(iSdcardFlag);
							
							// Removes the images already cached before cancelling, since the book
							// will not be installed.
							FileUtil.deleteDir(ePubFileDir);

							asyncTaskCancel();

							return null;
						}

						/****************************************************************
						* 5. epub 파일 다운로드 시작
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "다운로드 프로세스 진행 시작");
						DebugSet.Debug("", "***********************************");

						// Becomes the denominator of updateProcessDialog's percentage for the ePub
						// download, so it must be set before epubFileDownload begins.
						targetSize = fileDownloadMgr.getMaxCnt() / 4096; 
						
						iSdcardFlag = fileDownloadMgr.epubFileDownload();

						
						if(iSdcardFlag == CustomAlertDialog.MAKE_FILE_OK)
						{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "다운로드 프로세스 진행 종료");
							DebugSet.Debug("", "***********************************");
						} 
						else
						{
							resCode = String.valueOf(iSdcardFlag);
							
							asyncTaskCancel();

							return null;
						}
						
						/****************************************************************
						* 6. epub 파일 드엠 복호화
						****************************************************************/
						publishProgress("PROGRESS_TEXT", activity.getResources().getString(R.string.download_down_optimization));
						
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "drm 시작");
						DebugSet.Debug("", "***********************************");
						
						iSdcardFlag = fileDownloadMgr.unZipDRMOfDownload();
						
						if(iSdcardFlag == CustomAlertDialog.UNZIP_DRM_OK)
						{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "drm 종료");
							DebugSet.Debug("", "***********************************");
						} 
						else
						{
							resCode = String.valueOf(iSdcardFlag);

							asyncTaskCancel();
							
							return null;
						}

						/****************************************************************
						* 7. epub 파일 sd카드 복사
						****************************************************************/
						DebugSet.Debug("", "***********************************");
						DebugSet.Debug("", "sd 카드 복사 시작");
						DebugSet.Debug("", "***********************************");
						
						iSdcardFlag = fileDownloadMgr.fileInstallToSdcard();
						
						if(iSdcardFlag == CustomAlertDialog.INSTALL_OK)
						{
							DebugSet.Debug("", "***********************************");
							DebugSet.Debug("", "sd 카드 복사 종료");
							DebugSet.Debug("", "***********************************");
						} 
						else
						{
							resCode = String.valueOf(iSdcardFlag);

							asyncTaskCancel();

							return null;
						}
					}
					catch (Exception e)
					{
						// Any exception during the stages is reported as code "12"; partly written
						// files are left in place on this path.
						resCode = "12";

						asyncTaskCancel();
						
						return null;
					}
				}
				else
				{
					// resCode already holds the non-"00200" return code reported to the listener.
					asyncTaskCancel();
				}
			}
			else
			{
				asyncTaskCancel();
			}
              
			return null;
		}

		/**
		 * Work in progress update
		 */
		@Override
		protected void onProgressUpdate(Object... values)
		{
			String strIndex = (String)values[0];
			
			// Handled apart from the chain below; it only opens the non-cancelable confirmation
			// dialog, which the worker waits on.
			if("OVER_SIZE".equals(strIndex))
			{
				String title = "다운로드 안내";
				String message = "다운로드 용량 : " + contentMegaByte + " MB\n네트워크 연결 상태에 따라 다운로드 시간이\n오래 걸릴 수 있습니다.\n다운로드 받으시겠습니까?";
				
				new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// Declining cancels with "OVER_SIZE" and wakes the worker, which sees
			        	// isCancelled and returns null.
			        	asyncTaskFinalize();
			        }
			    })
			    .setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			   		 	// Confirming only wakes the worker, which then starts the download.
			   		 	asyncTaskNotify();
			        }
			    }).create().show();
			}
			
			if("PROGRESS_INIT".equals(strIndex))
			{
				// A maximum of 100 matches the percentages sent by updateProcessDialog.
				downloadProgress.initialize(activity, 100);
			}
			else if("PROGRESS_SHOW".equals(strIndex))
			{
				downloadProgress.show();
			}
			else if("PROGRESS_TEXT".equals(strIndex))
			{
				String text = (String) values[1];
				
				downloadProgress.setText(text);
			}
			else if("PROGRESS_UPDATE".equals(strIndex))
			{
				// PROGRESS_UPDATE carries the percentage as an Integer in values[1] and its label
				// in values[2].
				Integer iMax = (Integer)values[1];
				String text = (String) values[2];
				
				downloadProgress.updateProcess(iMax, text);
			}
			else if("PROGRESS_DISMISS".equals(strIndex))
			{
				downloadProgress.dismiss();
			}
		}

		/**
		 * run this method after finishing Background work
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			downloadProgress.dismiss();

			// Reached only when doInBackground returned without cancelling, which means all seven
			// stages succeeded.
			iEBookFiledownload.requestSuccess4Filedownload(selectedData);
		}

		/**
		 * if Cancelled, call method 
		 */
		@Override
		protected void onCancelled()          
		{
			downloadProgress.dismiss();
			
			CheckDoubleClick.CLICK_STATUS = 0;

			// resCode holds whichever failure code was stored last before cancelling.
			iEBookFiledownload.requestError4Filedownload(resCode);
		}

		@Override
		public void onCreateDialog(Context parent)
		{

		}

		@Override
		public void initTextDialog(String infoStr, String stateStr)
		{

		}

		@Override
		public void updateProcessDialog(int updateCnt)
		{
			int downCount = updateCnt;
						
			// A zero count is treated as 1, so the first update shows a small nonzero share
			// instead of 0.
			if(downCount == 0)downCount = 1;
			
			// Integer percentage of targetSize: with targetSize 100, 50 gives 50 and 0 gives 1,
			// and with targetSize 200, 50 gives 25.
			downCount = (downCount * 100) / targetSize; 

			// Only a rise over the last value refreshes the dialog, so repeated or lower
			// percentages are skipped.
			if(currentDownCnt < downCount)
			{
				DebugSet.Debug("test", "downCount : " + downCount);
				
				// Calls onProgressUpdate directly rather than through publishProgress, so it runs
				// on whatever thread calls updateProcessDialog.
				onProgressUpdate("PROGRESS_UPDATE", downCount, downCount + " %");	
			}

			currentDownCnt = downCount;
		}

		@Override
		public void showDialog()
		{

			
		}

		@Override
		public void setMaxDialog(int setCnt)
		{

			
		}

		@Override
		public void endAlterDialog(boolean flag)
		{
			
		}
	}
	
	private int getFileMegaByte()
	{
		try
		{
			if(xmlStoreParserDataSub.mXi.getEpubFileSize() != null)
			{
				// The size string is a byte count; both divisions truncate, so 25,165,824 gives 24
				// and 20,971,519 gives 19.
				int fileSize = Integer.parseInt(xmlStoreParserDataSub.mXi.getEpubFileSize()); 
				
				return fileSize / 1024 / 1024;
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		// A missing or unparsable size gives 0, so the size prompt is skipped.
		return 0;
	}
}
