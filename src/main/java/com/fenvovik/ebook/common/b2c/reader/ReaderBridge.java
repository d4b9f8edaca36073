/*
 * Sits between book selection and the viewer: it either shows a no-books image or prepares the
 * chosen book in the background and then opens WebViewer. LoadDataHandler shows a progress dialog
 * that cannot be cancelled, runs initializeData off the UI thread, and on success copies the
 * book's extras and the temporary DRM key into the viewer intent. The activity finishes in both
 * outcomes. The temporary key set during preparation is shared through DRMCommon with
 * HtmlDataHandler, which decrypts the chapters.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.CacheInstall;
import com.fenvovik.ebook.common.b2c.common.CheckCacheCurrent;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.drm.DRMCommon;

import java.io.File;

public class ReaderBridge extends Activity{
	
	ImageView imgViewBridge;
	private ImageView noBookImg;
	/**
	 * Starts as true but is overwritten from the intent, which gives false when the extra is
	 * absent; onDestroy also uses it to tell whether the task was created.
	 */
	private Boolean noBooks = true;
	private LoadDataHandler loadDataHandler;	// 책 선택 후, 컨텐츠 데이터 준비를 위한 핸들러
	private ProgressDialog dlgWatingProgress;	// 해당 작업이 진행되는 동안 UI 단을 Lock시키는 progress dialog
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader_bridge);

		dlgWatingProgress = new ProgressDialog(this);

		imgViewBridge = (ImageView)findViewById(R.id.reader_bridge_img);
		
		Intent recvIntent = getIntent();
		noBooks = recvIntent.getBooleanExtra("noBooks", false);
		
		noBookImg = (ImageView)findViewById(R.id.reader_no_book_backgound);
		
		noBookImg.setVisibility(View.INVISIBLE);
		if(noBooks) {
			noBookImg.setVisibility(View.VISIBLE);
			noBookImg.setImageResource(R.drawable.no_books02);
			
		}
		else {
			noBookImg.setVisibility(View.INVISIBLE);
			loadDataHandler = new LoadDataHandler();
			loadDataHandler.execute(recvIntent);
		}
		recvIntent = null;
	}
	
	@Override
	protected void onDestroy() {
		if(dlgWatingProgress != null){
			if (dlgWatingProgress.isShowing()) {
				dlgWatingProgress.dismiss();
			}
		}
		// The task exists only when noBooks is false, so this check keeps onDestroy from touching
		// a null handler.
		if(!noBooks)
			loadDataHandler.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Installs the cache when a different book is chosen, or when the last book's cache fails the
	 * current check. It then records the book as last read. It returns false on any error, so
	 * the viewer is not opened after a failed preparation.
	 */
	private 
	boolean initializeData(Intent intent) {
		try {
   			// A negative or missing ID skips all preparation, yet the method still returns true
   			// and the viewer opens with that ID.
   			long selectedBookID = intent.getLongExtra("bookID", -1);
   			ReaderCommon.debug("ReaderBridge.initializeData() " + selectedBookID);
   			if(selectedBookID >= 0) {
   				
   				String epubFilePath = intent.getStringExtra("epubFilePath");
   				File tempFile = new File(epubFilePath);
   				// The temporary DRM key is taken from the epub file before any cache install; the
   				// viewer receives it later and chapter decryption uses it.
   				DRMCommon.setTempDrmKey(DRMCommon.getDrmKey(tempFile));
   				
   				// A book other than the last one always gets its cache reinstalled; the same book
   				// keeps its cache unless the barcode and file-size check reports it out of date.
   				if(selectedBookID != BookInfoList.last_book) {   					
   					CacheInstall.cacheUnInstallCurrentDir();
					CacheInstall.cacheInstall(selectedBookID);
   				}
   				else {
   					
   					String bookBarcode =intent.getStringExtra("bookBarcode");					
   					long epubFileSize = intent.getLongExtra("epubFileSize",-1);  					 
   										
   					CheckCacheCurrent checkCacheCurrent=new CheckCacheCurrent();  
   											
   					checkCacheCurrent.setBookBarcode(bookBarcode);
   					checkCacheCurrent.setEpubFileSize(epubFileSize);  					
  										
   					if(!checkCacheCurrent.checkCacheCurrent()) {  						
   						CacheInstall.cacheUnInstallCurrentDir();
   						CacheInstall.cacheInstall(selectedBookID);
   					}
   				}
   				
   				// 마지막 열람 컨텐츠 번호를 셋팅한다.
   				HandlePreference.setLastBook(selectedBookID);
   				// The in-memory copy is what the branch above compares against on the next call.
   				BookInfoList.last_book = selectedBookID;
   			}
		}
		catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Takes the intent as input and returns 1 on success or 0 on failure; the progress type is
	 * unused.
	 */
	private class LoadDataHandler extends AsyncTask<Intent, Integer, Long> {
		Intent intent;
		
		/**
		 * Runs on the UI thread before the background work; because the dialog cannot be
		 * cancelled, the user waits until onPostExecute or onCancelled dismisses it.
		 */
		protected void onPreExecute() {
			dlgWatingProgress.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			dlgWatingProgress.setMessage("컨텐츠 확인 중 입니다.");
			dlgWatingProgress.setCancelable(false);
			dlgWatingProgress.show();
		}
        
        protected Long doInBackground(Intent... intent) {
        	ReaderCommon.debug("ReaderBridge.LoadDataHandler.doInBackground()");
        	
            long totalTimeSpent = 0;
            
            // Kept so that onPostExecute can copy extras from the same intent.
            this.intent = intent[0];

            if(initializeData(intent[0]))
            	totalTimeSpent = 1;
            
            return totalTimeSpent;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * The system calls this when engine processing has completed
         */
        protected void onPostExecute(Long result) {
            // result is 0 when initializeData failed to prepare the book.
            if(result > 0) {
            	Intent selectBookIntent = new Intent(
        				ReaderBridge.this , WebViewer.class);
            	selectBookIntent.putExtra("rootPath", intent.getStringExtra("rootPath"));
				selectBookIntent.putExtra("cachePath", intent.getStringExtra("cachePath"));
				selectBookIntent.putExtra("bookID", intent.getLongExtra("bookID", -1));
				selectBookIntent.putExtra("bookTitle", intent.getStringExtra("bookTitle"));
				selectBookIntent.putExtra("bookTempDrmKey", DRMCommon.getTempDrmkey());
				selectBookIntent.putExtra("bookTempDrmKey", DRMCommon.getTempDrmkey());
				selectBookIntent.putExtra("readPosition", intent.getDoubleExtra("readPosition", 0));
 
				// A stored value of 0 sets continueRead to false; any other value sets it to true.
				int tmp = HandlePreference.getReaderIsContinueRead();
				if(tmp==0)
					selectBookIntent.putExtra("continueRead", false);
				else
					selectBookIntent.putExtra("continueRead", true);
					
	            startActivity(selectBookIntent);	  						
				// 화면 전환 Animation 없이 전환
				overridePendingTransition(R.anim.hold, R.anim.hold);
			
				if(dlgWatingProgress != null){
					if (dlgWatingProgress.isShowing()) {
						dlgWatingProgress.dismiss();
					}
				}				
	            finish();        
            }
            else {
            	if(dlgWatingProgress != null){
            		if (dlgWatingProgress.isShowing()) {
            			dlgWatingProgress.dismiss();
            		}
            	}
            	finish();
            }
        }
        /**
         * AsyncTask calls this instead of onPostExecute after cancel(true) from onDestroy, so the
         * only cleanup needed is closing the dialog.
         */
        @Override
        protected void onCancelled() {
        	if(dlgWatingProgress != null){
    			if (dlgWatingProgress.isShowing()) {
    				dlgWatingProgress.dismiss();
    			}
    		}
        	super.onCancelled();
        }
    }
}
