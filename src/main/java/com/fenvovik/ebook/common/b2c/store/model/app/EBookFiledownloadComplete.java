/*
 * Confirms a finished ePub download with the server and then tidies up the local state.
 * eBookFiledownloadComplete decrypts the stored login and starts a GrabURL task that shows a wait
 * dialog and sends the completion request. When the server answers "00200" twice, once as the HTTP
 * code and once as the parsed code, onProgressUpdate marks the download as successful and clears
 * the stored book id. onPostExecute then tells the listener and opens a completion dialog
 * activity. On failure, onCancelled deletes the pending book's record and directory if the success
 * flag is still false and storage is usable, then reports the code. A static reference to the
 * newest instance lets finishApp, moveMainPage and directRead be reached through getInstance.
 */
package com.fenvovik.ebook.common.b2c.store.model.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.Crypto;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.RemoveDir;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.store.SimpleDialog;
import com.fenvovik.ebook.common.b2c.store.WebBrowser;
import com.fenvovik.ebook.common.b2c.store.model.dto.EBookDocumentParam;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;

public class EBookFiledownloadComplete extends EBookDocumentParam
{
	public static final int STORE_PAGE = 2;
	public static final int ORDER = 0;
	public static EBookFiledownloadComplete mThis = null;
	
	/**
	 * Stored through the setter and getter only; nothing else in this class reads it.
	 */
	private int downloadCompliteType;
	/**
	 * 파일 다운로드 완료 처리 인스턴스 리턴
	 * @return
	 */
	public static EBookFiledownloadComplete getInstance() {
		// Creates an instance only when none exists; because both constructors assign mThis, it
		// returns the most recently constructed instance.
		if(mThis == null)
		{
			synchronized(EBookFiledownloadComplete.class)
			{
				mThis = new EBookFiledownloadComplete();
			}
		}
		return mThis;
	}
	
	//************************************
	// 파일 다운로드 완료를 위한 필드
	//************************************

	private GrabURL 								  grabUrl;


	private IEBookFiledownloadComplete 				  iEBookFiledownloadComplete;
	
	public EBookFiledownloadComplete()
	{
		mThis = this;	
	}

	/**
	 * 
	 * @param activity - 작업 수행 엑티비티
	 * @param iEBookFiledownloadComplete - 파일 다운로드 외부 처리조치
	 * @param xmlStoreParserDataSub - 다운로드한 Item
	 */
	public EBookFiledownloadComplete(Activity activity, IEBookFiledownloadComplete iEBookFiledownloadComplete, XmlStoreParserDataSub xmlStoreParserDataSub)
	{
		mThis							  = this;
		this.activity					  = activity;
		this.iEBookFiledownloadComplete	  = iEBookFiledownloadComplete;
		this.xmlStoreParserDataSub 		  = xmlStoreParserDataSub;
	}
	
	public void setDownloadCompliteType(int type)
	{
		downloadCompliteType = type;
	}
	
	public int getDownloadCompliteType()
	{
		return downloadCompliteType;
	}
	
	//************************************
	// 사용 Method
	//************************************
	public void eBookFiledownloadComplete()
	{
		// user id, password  복호화
		String LoginId = "";
		String LoginPw= "";
		try{
			// A decryption failure shows the account error dialog and returns before any request
			// is sent.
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

		// Sends the same order, barcode and credential fields as the download request, but builds
		// the completion request.
		httpRequest.setFileDownCompleteUrl(6,username, pin, orderNo,
								   orderSeq, barcode, fileType,subbarcode, checkBarcount );
		grabUrl 	       			  	  			 = new GrabURL();
		grabUrl.setHttpRequest(httpRequest);
		grabUrl.execute(xmlStoreParserDataSub);

	}
	
	public void asyncTaskCancel()
	{
		grabUrl.cancel(false);

	}
	
	//***********************************
	// inner Class
	//***********************************

	private class GrabURL extends AsyncTask<Object, Object, Object>
	{

		private EbookHttpRequest 	  httpRequest	    			  			;

		private String				  resCode									;

		private XmlStoreParserDataSub selectedData						  		;
		
		/**
		 * Built when GrabURL is created, so the outer activity must already be set, which
		 * eBookFiledownloadComplete ensures by building the task after construction.
		 */
		private ProgressDialog Dialog = new ProgressDialog(activity); 

		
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
			Dialog.setMessage("컨텐츠 유효성 체크중 입니다.\n잠시만 기다려 주십시요.");
			Dialog.show();
		}

		/**
		 * Background Work
		 */
		@Override
		protected Void doInBackground(Object... params)
		{
			
			selectedData = (XmlStoreParserDataSub)params[0];

			httpRequest.requestHttpDocument();											

			resCode = EbookHttpRequest.getHttpReturnCode();
			if(resCode.equals("00200") == true)
			{
				XmlStoreParserDataSub xmlStoreParserDataSub = httpRequest.getXmlStoreParserData();
				// The parsed code is prefixed with "00" to match the HTTP code's form, so a
				// strCode of "200" becomes "00200".
				resCode = String.format("00%s", xmlStoreParserDataSub.strCode);

				if(resCode.equals("00200") == true)
				{
					// The empty value only serves to run onProgressUpdate on the UI thread; the
					// value itself is ignored.
					publishProgress("");
				}
				else
				{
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
			
			// Marking success before onPostExecute means no later onCancelled deletes the book
			// that was just installed.
			HandlePreference.setIsDownloadSuccess(true);
			
			// 다운로드 플래그 초기화
			HandlePreference.setIsChkDownloadBookId("");

		}

		/**
		 * run this method after finishing Background work
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			// The listener is told before the wait dialog is dismissed and the completion activity
			// starts.
			iEBookFiledownloadComplete.requestSuccess4FiledownloadComplete(selectedData);
			
			if(Dialog != null) Dialog.dismiss();
			////////////////////////////////////////////////
			// 다운로드 완료 다이얼로그 노출.
			///////////////////////////////////////////////
			
			Intent simpleDialog = new Intent(activity,SimpleDialog.class);
			
			// The completion activity is started with FLAG_ACTIVITY_NEW_TASK.
			simpleDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(simpleDialog);
		}

		/**
		 * if Cancelled, call method 
		 */
		@Override
		protected void onCancelled()          
		{
			boolean isSdCard = chkSdCard();
			
			// 다운로드 정상 체크
			if(isSdCard == true)
			{
				// The cleanup runs only while the success flag is false, meaning the download
				// never reached confirmation.
				if(HandlePreference.getIsDownloadSuccess() == false)
				{
					// 저장해둔 book_id의 책 정보와 디렉토리 삭제
					try 
					{
						String id_str 	= HandlePreference.getIsChkDownloadBookId();
						// An empty or non-numeric stored id throws here; the catch skips the
						// cleanup and leaves both flags unchanged.
						long id 		= Integer.valueOf(id_str).longValue();
						// The record is read before it is deleted so that its rootPath is still
						// available for removing the directory.
						BookInfo book 	= SQLiteBooksDatabase.getInstance().selectBookInfoByOid(id);
						
						if(SQLiteBooksDatabase.getInstance().DeleteBookInfoStatement(id) >= 0)
						{
							RemoveDir.DeleteDir(new File(book.rootPath));
						}		
						// Clearing the flags here stops a second cancellation from trying to
						// delete the same book again.
						HandlePreference.setIsDownloadSuccess(true);
						HandlePreference.setIsChkDownloadBookId("");
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
						
			}
	
			CheckDoubleClick.CLICK_STATUS = 0;

			iEBookFiledownloadComplete.requestError4FiledownloadComplete(resCode);
			
			if(Dialog != null) Dialog.dismiss();

		}
		
		public boolean chkSdCard()
		{

			// Storage counts as usable unless checkSDCard reports no card or no space.
			int sdCardState = HandlePreference.checkSDCard();
								
			if(sdCardState == HandlePreference.SD_CARD_NONE || sdCardState == HandlePreference.SD_CARD_NO_SPACE)
			{
			    return false;
			}
			else
			{
			    return true;
			}
				
		}
		
	}
	
	
	// 종료, 메인 처리.
	public void finishApp() {
	
		// Finishes both the current activity and the tab menu's activity.
		activity.finish();
		TabMenu.instance.finish();
	}

	public void moveMainPage() {
		WebBrowser.getInstance().goMyLibrary();	
	}
	
	public void directRead() {

		// Opens the downloaded book by the item's barcode and sub-barcode.
		BookShelf.getInstance().outsideBookOpen(xmlStoreParserDataSub.mXi.getBarCode(), xmlStoreParserDataSub.mXi.getSubBarcode());
	}
}
