/*
 * Sits between the bookshelf and the EPUB viewer. It opens the selected book, syncs reading
 * progress and bookmark files with the server when the book opens and when it closes, and gives
 * the viewer decryption and last-sync text. Opening runs lastBookOpen, then syncConfigReceive,
 * then the user-save-flag reply. That reply can lead to a progress send or receive, a comment file
 * download, a merge and upload, and a last-bookmark request, each callback starting the next step
 * and every branch ending in openEBook. mViewerStatus steers this shared chain: in START openEBook
 * launches the viewer, in CLOSE it stores progress and finishes the activity, and in SYNC the
 * chain reports mSyncResult back to the viewer. Per-user sync flags live in the static
 * TabMenu.syncReadFlag and TabMenu.syncBookmarkFlag maps, which the callbacks read and update, and
 * a separate free-download path turns server error codes into a stored barcode list with a retry
 * dialog.
 */
package com.fenvovik.ebook.common.b2c.reader.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;
import com.fenvovik.ebook.common.b2c.common.BookAlertDialog;
import com.fenvovik.ebook.common.b2c.common.BookInfo;
import com.fenvovik.ebook.common.b2c.common.BookInfoList;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfo;
import com.fenvovik.ebook.common.b2c.common.BookmarkInfoList;
import com.fenvovik.ebook.common.b2c.common.CommentInfo;
import com.fenvovik.ebook.common.b2c.common.CustomAlertDialog;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EffectUtil;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.JSONFileManager;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.IViewHelper;
import com.fenvovik.ebook.common.b2c.reader.epub.data.BookmarkData;
import com.fenvovik.ebook.common.b2c.reader.epub.data.UserData;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.DRMListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.SyncEventListener;
import com.fenvovik.ebook.common.b2c.reader.epub.listener.ViewerEventListener;
import com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;
import com.fenvovik.ebook.common.b2c.store.model.app.CommentFileDownload;
import com.fenvovik.ebook.common.b2c.store.model.app.CommentFileUpload;
import com.fenvovik.ebook.common.b2c.store.model.app.CurrentProgressReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.CurrentProgressSend;
import com.fenvovik.ebook.common.b2c.store.model.app.FreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.ICommentFileDownload;
import com.fenvovik.ebook.common.b2c.store.model.app.ICommentFileUpload;
import com.fenvovik.ebook.common.b2c.store.model.app.ICurrentProgressReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.ICurrentProgressSend;
import com.fenvovik.ebook.common.b2c.store.model.app.IFreeDownloadComplete;
import com.fenvovik.ebook.common.b2c.store.model.app.ILastBookMarkInfo;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.IUserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.model.app.LastBookMarkInfo;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagReceive;
import com.fenvovik.ebook.common.b2c.store.model.app.UserSaveFlagSend;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequestError;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each request below is built with this activity passed twice, and its reply comes back through
 * the implemented callback methods, so the class both drives each sync step and receives its
 * result.
 */
public class ReaderBridge extends Activity implements IFreeDownloadComplete, ViewerEventListener, SyncEventListener,
														DRMListener,
														ICommentFileDownload,
														ICommentFileUpload,
														ICurrentProgressReceive,
														ICurrentProgressSend,
														IUserSaveFlagReceive,
														IUserSaveFlagSend,
														ILastBookMarkInfo{

    ListView booklist;
    /**
     * Set from the "noBooks" intent extra. When true, only the empty-shelf image is shown and
     * neither the wait dialog nor its handler is created, so the sync methods rely on the false
     * path having run.
     */
    private Boolean noBooks = true;
    private ImageView imgViewBridge;
    private ProgressDialog dlgWatingProgress;
    /* 뷰어 관련 값 */
    IViewHelper epubViewHelper = null;
    /**
     * Key the viewer and decryptFile use for the open book, chosen in lastBookOpen from the sub
     * barcode or the barcode.
     */
    String mBookKey = "";
    BookInfo mCurrentBookInfo = new BookInfo();
    /**
     * Path returned by mergeBookmarkFile. commentFileUpload uploads the file at this path and
     * skips the upload when no file exists there, which includes the initial empty value.
     */
    String mUserDataPath = "";
	private ImageView noBookImg;
	private ProgressDialog waitProgDialog;
    
	/**
	 * Comma-separated barcodes kept for the free-download retry. getFreeDownBarcode reloads it
	 * from preferences and addFreeDownBarcode rebuilds it.
	 */
	String mSaveFreeDownBarcode = "";
	private Handler waitDialogHandler;
	boolean isEbookOpen = false;
	/**
	 * Any failing sync step clears it, and only a viewer close sets it back to true. openEBook
	 * shows a failure toast while it is false, and the SYNC path passes it to
	 * completeBookmarkSync.
	 */
	boolean mSyncResult = true;
	/**
	 * Current stage of the viewer lifecycle; the VIEWER enum lists which methods set each value.
	 */
	VIEWER mViewerStatus = VIEWER.READY;
	SORT mSortType = SORT.DATE;
	
	public static ReaderBridge instance = null;
	
	/**
	 * Returns the static field, creating an object with new when it is null; onCreate does not
	 * assign this field.
	 */
	public static ReaderBridge getInstance() {
        if( instance == null ) {
            synchronized( ReaderBridge.class ) {
            	instance = new ReaderBridge();
            }
        }
        
        return instance;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_bridge);
        dlgWatingProgress = new ProgressDialog(this);

        imgViewBridge = (ImageView) findViewById(R.id.reader_bridge_img);

        /**
         * 인텐트로 전달되는 데이터 확인!
         */
        Intent recvIntent = getIntent();
        // Defaults to false, so a start without this extra takes the book-opening path.
        noBooks = recvIntent.getBooleanExtra("noBooks", false);
        noBookImg = (ImageView) this.findViewById(R.id.reader_no_book_backgound);
        noBookImg.setVisibility(View.INVISIBLE);
        if(noBooks) {
            noBookImg.setVisibility(View.VISIBLE);
            noBookImg.setImageResource(R.drawable.no_books02);
        } else {
            noBookImg.setVisibility(View.INVISIBLE);
            // A missing "bookID" gives -1. The id is recorded as the last book in preferences and
            // in BookInfoList before the open starts.
            Long bookID = recvIntent.getLongExtra("bookID", -1);
            /* 마지막 열람 테이블 셋팅 */
            HandlePreference.setLastBook(bookID);
            BookInfoList.last_book = bookID;
            
            // Any message dismisses the wait dialog. Sync callbacks send empty message 0 here
            // right before calling openEBook.
            waitDialogHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(waitProgDialog != null)
						waitProgDialog.dismiss();
				}
            };
            
			waitProgDialog = new ProgressDialog(this);
			waitProgDialog.setMessage("자동 동기화 중입니다.");
            
            // lastBookOpen sets the status to START, so this chain ends with openEBook launching
            // the viewer.
            lastBookOpen(bookID);
        }

    }
    
    /**
     * 무료 시리즈 동기화 Start 
     */
    @Override
	public void requestSuccess4FreeDownloadComplete(
			ArrayList<XmlStoreParserDataSub> requestDataList) {
		DebugSet.Debug("TAG", "requestSuccess4FreeDownloadComplete");
		
		// Only element 1 of the reply is read, so a reply with one or no elements changes nothing.
		if(requestDataList.size() > 1){
			// A result other than "OK" carries a Nok_barcode list such as "001:A,002:B,004:C".
			// Only entries coded 001 or 004 are kept, giving "A,C" for that example.
			if (!requestDataList.get(1).mXi.getResult().equals("OK")){
				String saveDownBarcode = "";
				String freeDownBarcode = requestDataList.get(1).mXi.getNok_barcode();
				String[] freeEventErrList;
				
				if(freeDownBarcode.indexOf(",") >= 0)
					freeEventErrList = freeDownBarcode.split(",");
				else
					freeEventErrList = new String[]{freeDownBarcode};
				
				// Reset before the loop so addFreeDownBarcode starts from an empty list and each
				// kept barcode is appended to the previous result.
				mSaveFreeDownBarcode = "";
				
				for (int i = 0; i < freeEventErrList.length; i++) {
					if(freeEventErrList[i].indexOf(":") >= 0){
						String[] freeEventErrBook = freeEventErrList[i].split(":");
						if(freeEventErrBook.length > 1){
							if(freeEventErrBook[0].equals("001") || freeEventErrBook[0].equals("004")) {
								saveDownBarcode = addFreeDownBarcode(freeEventErrBook[1]);
								mSaveFreeDownBarcode = saveDownBarcode;
							}
						}
					}
				}
				
				// When no entry matched, saveDownBarcode is still empty, so the stored list is
				// cleared and no dialog is shown.
				HandlePreference.setFreeDownloadBarcode(saveDownBarcode);
				mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
				
				if(mSaveFreeDownBarcode != null && !mSaveFreeDownBarcode.equals("")){
					BookAlertDialog dialog = new BookAlertDialog(this){};
					dialog.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK retries only when the user is logged in (auto-login, or a stored
							// non-empty id and password), the free-download flag is on and it is
							// not yet marked completed. The retry reports back to these same
							// callbacks.
							if((HandlePreference.getAutoLogin() || (!HandlePreference.getLoginID().equals("") && !HandlePreference.getLoginPW().equals(""))) && HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()){
								int BarCount = getFreeDownBarcode();
								FreeDownloadComplete fdown = new FreeDownloadComplete(ReaderBridge.this, ReaderBridge.this, mSaveFreeDownBarcode, BarCount);
								fdown.checkFreeDownloadCompleted();
							}
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(getString(R.string.alert_txt_cancle), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title), getString(R.string.alert_txt_freeEventPopupErr_msg));
					dialog.show();
				}
			} else {
				// An "OK" result ends the free-download state: the flag goes off, completed goes
				// on and the stored barcodes are cleared.
				HandlePreference.setFreeDownload(false);
				HandlePreference.setFreeDownloadCompleted(true);
				HandlePreference.setFreeDownloadBarcode("");
			}
		}
	}

	@Override
	public void requestError4FreeDownloadComplete(final String errorCode) {
		DebugSet.Debug("TAG", "requestError4FreeDownloadComplete");
		
		// Any request error shows the same retry dialog that the success callback shows for a
		// non-OK result.
		BookAlertDialog dialog = new BookAlertDialog(this){};
        dialog.setPositiveButton(getString(R.string.alert_txt_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if((HandlePreference.getAutoLogin() || (!HandlePreference.getLoginID().equals("") && !HandlePreference.getLoginPW().equals(""))) && HandlePreference.getFreeDownload() && !HandlePreference.getFreeDownloadCompleted()){
					int BarCount = getFreeDownBarcode();
					FreeDownloadComplete fdown = new FreeDownloadComplete(ReaderBridge.this, ReaderBridge.this, mSaveFreeDownBarcode, BarCount);
					fdown.checkFreeDownloadCompleted();
				}
				dialog.dismiss();
			}
		});
        dialog.setNegativeButton(getString(R.string.alert_txt_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancel first shows the server's return message if there is one. Otherwise an
				// error code not starting with "00" is shown as an alert resource number, and all
				// other codes go to the shared error handler.
				String returnMsg = EbookHttpRequest.getReturnMsg();
				/** 무료 시리즈 - 웹 서버에서 받은 Message  표시 */
				if(StringUtil.getStringCheck(returnMsg)){
					CustomAlertDialog.showAlertDialog(ReaderBridge.this, "알림", returnMsg);
				} else {
					if(StringUtil.getStringCheck(errorCode) && !errorCode.startsWith("00")){
						CustomAlertDialog.showAlertDialog(ReaderBridge.this, Integer.valueOf(errorCode));
					} else {
						EbookHttpRequestError.ebookHttpRequestError(errorCode, ReaderBridge.this);
					}
					dialog.dismiss();
				}
			}
		});
        dialog.getDialog(getString(R.string.alert_txt_freeEventPopupErr_title), getString(R.string.alert_txt_freeEventPopupErr_msg));
        dialog.show();
	}

	/**
	 * 무료 다운로드한 바코드 갯수를 구한다..
	 * @return int
	 */
	private int getFreeDownBarcode(){
		// Counts the stored barcodes: "A,B,C" gives 3 and an empty string gives 0. As a side
		// effect it refreshes mSaveFreeDownBarcode from preferences.
		String[] barcodes = null;
		mSaveFreeDownBarcode = HandlePreference.getFreeDownloadBarcode();
        if(!mSaveFreeDownBarcode.equals("")){
	        if(mSaveFreeDownBarcode.indexOf(",") >= 0)
	        	barcodes = mSaveFreeDownBarcode.split(",");
	        else
	        	barcodes = new String[]{mSaveFreeDownBarcode};
        }
        
        return barcodes== null?0:barcodes.length;
	}
	
	/**
	 * Appends selBarcode to the current list unless it is already present. For the list "A,B", "C"
	 * gives "A,B,C" and "B" leaves "A,B" unchanged; items are compared whole, so "A" does not
	 * match "AB".
	 */
	private String addFreeDownBarcode(String selBarcode){
		String saveBarcode = mSaveFreeDownBarcode;
		boolean isdown = false;
		if(!saveBarcode.equals("")){
			if(saveBarcode.indexOf(",") >= 0){
				String[] barcodes = saveBarcode.split(",");
				for (int i = 0; i < barcodes.length; i++) {
					if(barcodes[i].equals(selBarcode)){
						isdown = true;
					}
				}
			} else {
				if(saveBarcode.equals(selBarcode))
					isdown = true;
			}
		}
		if(!isdown){
			if(saveBarcode.equals(""))
				saveBarcode = selBarcode;
			else
				saveBarcode += "," + selBarcode;
		}
		return saveBarcode;
	}
    /**
     * 무료 시리즈 동기화 End 
     */
    
    /* =======================================================================
    동기화 요청 메서드
    ======================================================================= */

    /* REQUEST COMMENT INFO - 현재 읽기 위치 전송 */
    public void currentProgressSend(CommentInfo commentInfo) {
    	// Null comment info does nothing. The wait dialog is shown only outside OPEN and SYNC, so
    	// a sync started from inside the viewer runs without it. An exception is only logged, and
    	// no callback follows.
    	if(commentInfo != null) {
    		try {
    			if(!waitProgDialog.isShowing()){
    				if(!mViewerStatus.equals(VIEWER.OPEN) && !mViewerStatus.equals(VIEWER.SYNC))
    					waitProgDialog.show();
    			}
    			CurrentProgressSend crps = new CurrentProgressSend(this, this, commentInfo);
    			crps.currentProgressSend();
    		} catch(Exception e) {
    			DebugSet.Error("KYB_EB", e.getMessage());
    		}
    	}
    }

    /* REQUEST COMMENT INFO - 현재 읽기 위치 수신 */
    public void currentProgressReceive(CommentInfo commentInfo) {
    	// Same shape as currentProgressSend, but this is the step taken before opening. Its reply
    	// can overwrite the stored read percent.
    	if(commentInfo != null) {
    		try {
    			if(!waitProgDialog.isShowing()){
    				if(!mViewerStatus.equals(VIEWER.OPEN) && !mViewerStatus.equals(VIEWER.SYNC))
    					waitProgDialog.show();
    			}
    			CurrentProgressReceive crpr = new CurrentProgressReceive(this, this, commentInfo);
    			crpr.currentProgressReceive();
    		} catch(Exception e) {
    			DebugSet.Error("KYB_EB", e.getMessage());
    		}
    	}
    }

    /* REQUEST COMMENT INFO - 코멘트 파일 다운로드 */
    public void commentFileDownload(CommentInfo commentInfo, String rootPath) {
    	if(commentInfo != null) {
    		try {
    			if(!waitProgDialog.isShowing()){
    				if(!mViewerStatus.equals(VIEWER.OPEN) && !mViewerStatus.equals(VIEWER.SYNC))
    					waitProgDialog.show();
    			}
    			
    			// The server's bookmark file is downloaded to bookmark.temp in the book's root
    			// folder, and the download callback merges it from there.
    			String downFilePath = rootPath + "/" + "bookmark.temp";
    			CommentFileDownload cmfd = new CommentFileDownload(this, this, commentInfo, downFilePath);
    			cmfd.commentFileDownload();
    		} catch(Exception e) {
    			DebugSet.Error("KYB_EB", e.getMessage());
    		}
    	}
    }

    /* REQUEST COMMENT INFO - 코멘트 파일 업로드 */
    public void commentFileUpload(CommentInfo commentInfo) {
    	if(commentInfo != null) {
    		try {
    			if(!waitProgDialog.isShowing()){
    				if(!mViewerStatus.equals(VIEWER.OPEN) && !mViewerStatus.equals(VIEWER.SYNC))
    					waitProgDialog.show();
    			}
    			
    			// With no merged file there is nothing to upload, so the chain ends here. It
    			// dismisses the dialog, runs openEBook and, in SYNC, reports the result and
    			// returns the viewer to OPEN, skipping the last-bookmark request.
    			File commentFile = new File(mUserDataPath);
    			if(!commentFile.exists()) {
    				waitDialogHandler.sendEmptyMessage(0);
    				openEBook(mCurrentBookInfo);
    				if(mViewerStatus.equals(VIEWER.SYNC)) {
    					epubViewHelper.completeBookmarkSync(mSyncResult);
    					mViewerStatus = VIEWER.OPEN;
    				}
    				return;
    			} else {
    				// Upload metadata is save type "F" plus the file length in bytes as a decimal
    				// string.
    				commentInfo.setSaveFileType("F");
    				commentInfo.setSaveFileSize(String.valueOf(commentFile.length()));
    				CommentFileUpload cmfu = new CommentFileUpload(this, this, commentInfo, commentFile);
    				cmfu.commentFileUpload();
    			}
    		} catch(Exception e) {
    			DebugSet.Error("KYB_EB", e.getMessage());
    		}
    	}

    }

    /* SYNC 환경 설정 수신 */
    private void syncConfigReceive(BookInfo bookInfo) {
    	try {
			// Server sync is tried only when the stored comment info has a user id and a device
			// type and matches this barcode; otherwise the book opens locally. Info freshly
			// written by commentDataInit has an empty user id, so it always opens locally.
			CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(bookInfo.rootPath);
			if(commentInfo != null) {
				if(!commentInfo.getUserId().equals("")
						&& !commentInfo.getDeviceType().equals("")
						&& commentInfo.getBarCode().equals(bookInfo.barCode)) {
					UserSaveFlagReceive scbr = new UserSaveFlagReceive(this, this, commentInfo.getUserId(), commentInfo.getDeviceType());
					scbr.userSaveFlagReceive();
				} else {
					openEBook(mCurrentBookInfo);
				}
			} else {
				// Every exception in this method is logged, and then openEBook is still called.
				openEBook(mCurrentBookInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugSet.Debug("TAG", "UserSaveFlag Receive Error ");
			openEBook(mCurrentBookInfo);
		}
    }
    
    /* 마지막 읽은 책 열기 함수 */
    public void lastBookOpen(Long bookId) {
    	/* 1. THE OPENED BOOK INFO RECEIVED. */
    	mCurrentBookInfo  = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(bookId);
    	
    	/* 2. COMMENT INFO CHECK - json 파일 생성*/
    	commentInfoFilecheck();
    	
    	/* 3. DB DATA CHECK - 3.0user_data 파일 생성*/
    	migrationDBdataCheck();

        // The viewer key is the sub barcode when that starts with "489", otherwise the barcode. A
        // sub barcode "4891234" gives key "4891234", while "" or "12" give the barcode;
        // commentInfoFilecheck and deleteEBook use the same rule.
        if(!mCurrentBookInfo.subBarcode.equals("")
        		&& mCurrentBookInfo.subBarcode.length() >= 3 
        		&& mCurrentBookInfo.subBarcode.substring(0,3).equals("489"))
    		mBookKey = mCurrentBookInfo.subBarcode;
    	else
    		mBookKey = mCurrentBookInfo.barCode;
    	
		/* VIEWER STATUS SET. */
    	mViewerStatus = VIEWER.START;
		
		/* VIEWER ADD. */
		epubViewHelper = new EpubViewHelper();
		// Listeners are registered before syncConfigReceive because its callbacks can reach
		// openEBook. openEBook opens the book through this helper, and close, open, sync and
		// decryption events then come back here.
		epubViewHelper.addViewerListener(this);
		epubViewHelper.setDRMListener(this);
		epubViewHelper.setSyncEventListener(this);
		
		// The comment info file and the migrated bookmarks are already on disk, so both the sync
		// check and the viewer see them.
		syncConfigReceive(mCurrentBookInfo);
    }
    
    /**
     * 코멘트 정보 파일(json) 체크, 없거나 서브 바코드가 바뀌었으면 새로 생성
     * @return 성공 여부
     */
    private boolean commentInfoFilecheck(){
    	try {
			// Rebuilds the comment info when it is missing, has an empty device type, or matches
			// this barcode but records a non-empty sub barcode that differs from the book's
			// non-empty one. Returns false only when an exception is thrown.
			CommentInfo commentinfo = JSONFileManager.getInstance().getCommentInfoJSON(mCurrentBookInfo.rootPath);
			if(commentinfo == null || commentinfo.getDeviceType().equals("")
					|| (commentinfo.getBarCode().equals(mCurrentBookInfo.barCode) 
						&& !commentinfo.getSubBarcode().equals(mCurrentBookInfo.subBarcode)
						&& !commentinfo.getSubBarcode().equals("")
						&& !mCurrentBookInfo.subBarcode.equals(""))){
				// Books in the "mybook" category are registered as "nonDrm"; all others are "drm".
				String isDrm = "drm";
				if(mCurrentBookInfo.category.equals("mybook"))
					isDrm = "nonDrm";
		        // A local helper is used here, so the epubViewHelper field is not touched.
		        IViewHelper epubViewHelper = new EpubViewHelper();
		        String bookkey = mCurrentBookInfo.barCode;
		        if(!mCurrentBookInfo.subBarcode.equals("")
		        		&& mCurrentBookInfo.subBarcode.length() >= 3 
		        		&& mCurrentBookInfo.subBarcode.substring(0,3).equals("489")){
		        	bookkey = mCurrentBookInfo.subBarcode;
		        }
		        // Registers the book with the viewer under the same key rule as lastBookOpen.
		        epubViewHelper.addEpubBook(mCurrentBookInfo.rootPath, bookkey, mCurrentBookInfo.title, 
		        		mCurrentBookInfo.author, mCurrentBookInfo.publisher, "", mCurrentBookInfo.genre, "0", isDrm, mCurrentBookInfo.category, "", "");
		        // json 생성 부분 처리 
		        commentDataInit(mCurrentBookInfo.barCode, mCurrentBookInfo.subBarcode, "epub", mCurrentBookInfo.rootPath);
		        JSONFileManager.getInstance().getCommentInfoJSON(mCurrentBookInfo.rootPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	return true;
    }
    
    private void commentDataInit(String barCode, String subBarCode, String downFileType, String rootpath) {
    	
		try {
			// Writes fresh comment info with an empty user id, file type "epub", comment type "B"
			// and device type "2". Errors are printed and ignored.
			CommentInfo commentinfo = new CommentInfo();
			commentinfo.setBarCode(barCode);
			commentinfo.setSubBarcode(subBarCode);
			commentinfo.setUserId("");
			commentinfo.setFileType("epub");
			commentinfo.setCommentType("B");
			commentinfo.setDeviceType("2");
			
			JSONFileManager.getInstance().makeCommentInfoJSON(rootpath, commentinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    private boolean migrationDBdataCheck(){
    	try {
			// Moves legacy bookmarks from SQLite into the viewer's bookmark file. The loop reads
			// the first bookmarkCount entries of BookmarkInfoList.bookmarkList, so that list must
			// hold at least that many. Returns true also when there is nothing to move.
			long bookmarkCount = SQLiteBooksDatabase.getInstance().selectBookmarkInfoListExt(mCurrentBookInfo.bookID);
			if (bookmarkCount > 0) {
				UserDataManager userDataMgr = new UserDataManager();
				// Uses the plain barcode as the key, not the sub-barcode rule used for mBookKey.
				String bookKey = mCurrentBookInfo.barCode;
				
				userDataMgr.createUserDataDir("", bookKey);
				
				userDataMgr.loadBookmarkFile(bookKey);
				for (int i = 0; i < bookmarkCount; i++) {
					// Each bookmark's time is now plus i seconds, so ids formatted to the second
					// differ within one run: three bookmarks get now, now+1s and now+2s.
					Date date = new Date(System.currentTimeMillis() + i * 1000L);
					// A new formatter is made on each pass because applyPattern below switches it
					// to the display pattern. The id pattern's kk counts hours from 1 to 24.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss",Locale.KOREA);
					Long bookmarkId = ((BookmarkInfo) BookmarkInfoList.bookmarkList.elementAt(i)).bookmarkID;
					String bookmarkTitle = ((BookmarkInfo) BookmarkInfoList.bookmarkList.elementAt(i)).title;
					double bookmarkStart = ((BookmarkInfo) BookmarkInfoList.bookmarkList.elementAt(i)).start;
					BookmarkData bookmarkData = new BookmarkData(bookmarkStart, bookmarkTitle, -1.0, -1);
					bookmarkData.setBookmarkId(formatter.format(date));
					formatter.applyPattern("yyyy-MM-dd-HH-mm-ss");
					bookmarkData.setBookmarkTime(formatter.format(date));
					bookmarkData.setBookmarkColor("#80ffff00");
					userDataMgr.addBookmarkObject(bookmarkData);	
					SQLiteBooksDatabase.getInstance().DeleteBookmarkInfoStatement(bookmarkId);
				}
				// All migrated bookmarks are saved in one write after the loop, then the in-memory
				// user data is cleared.
				userDataMgr.saveBookmarkFile(bookKey);
				UserData.clearUserData();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }

    /* EPUB BOOK OPEN*/
    void openEBook(BookInfo bookInfo) {
    	
    	// Any failed step since the last viewer close shows this toast, whichever branch follows.
    	if(!mSyncResult)
    		Toast.makeText(this, "자동 동기화를 실패하였습니다.", Toast.LENGTH_SHORT).show();
    	
    	// This branch finishes the sync after the viewer closed. It stores the final read percent,
    	// reloads the book list in the current sort order, returns to READY, detaches from the
    	// viewer, switches to the first tab and finishes this activity.
    	if(mViewerStatus.equals(VIEWER.CLOSE) && epubViewHelper != null) {
		    CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(bookInfo.rootPath);
		    double readPercent = epubViewHelper.getReadPercent(mBookKey);
		    
		    DebugSet.Debug("test", "**************************************");
		    DebugSet.Debug("test", "bookInfo.rootPath : " + bookInfo.rootPath);
		    DebugSet.Debug("test", "commentInfo.getBarCode() : " + commentInfo.getBarCode());
		    DebugSet.Debug("test", "readPercent : " + readPercent);
		    DebugSet.Debug("test", "**************************************");
		    
		    commentInfo.setCurrentProgress(String.valueOf(readPercent));
		    
		    mCurrentBookInfo.readPercent  = readPercent;
		    SQLiteBooksDatabase.getInstance().UpdateBookInfoReadnPercent(mCurrentBookInfo.bookID, mCurrentBookInfo.readPercent);
			
		    /* UPDATE BOOK INFO LIST WITH READ PERCENT! */
		    if(mSortType.equals(SORT.TITLE)){
				SQLiteBooksDatabase.getInstance().selctBookInfoByTitle();
			} else if(mSortType.equals(SORT.AUTHOR)){
				SQLiteBooksDatabase.getInstance().selctBookInfoByAuthor();
			} else {
				SQLiteBooksDatabase.getInstance().selctBookInfoByImportDate();
			}
		    
		    mViewerStatus = VIEWER.READY;
		    
		    epubViewHelper.removeViewerListener(this);
		    
			/* 첫 번째 탭으로 이동 */
			if(TabMenu.instance.tabHost.getCurrentTab() != 0) {
				TabMenu.instance.tabHost.setCurrentTab(0);
			}
			
    		this.finish();
    		
    	}else if(mViewerStatus.equals(VIEWER.START)) {
	    	// This branch opens the viewer. In OPEN, SYNC or READY, the toast above is the only
	    	// effect.
	    	SQLiteBooksDatabase.getInstance().selectBookInfoByOid(bookInfo.bookID);
	        HandlePreference.setLastBook(bookInfo.bookID);
	        BookInfoList.last_book = bookInfo.bookID;
	     
	        boolean chkFile = true;
	        if (chkFile == false) {
	            CustomAlertDialog.showAlertDialog(this, 14); 
	        } else {
	        	
	        	// An old-format data file in the book folder must be migrated first. If the
	        	// migration fails, alert 14 is shown and the viewer does not open.
	        	File bookDatFile = new File(bookInfo.rootPath + File.separator + StoreFileDownloadMgr.BOOK_DATAFILE);
	        	
	        	if(bookDatFile.exists()) {
	        		boolean oldMigrationResult = FileUtil.oldBbookDataMigration(bookInfo.rootPath);
	        		DebugSet.Error("test", "*oldBbookDataMigration : " + oldMigrationResult);
	        		
	        		if(!oldMigrationResult) {
	        			CustomAlertDialog.showAlertDialog(this, 14);
	        			return;
	        		}
	        	}
	        	
	        	/* MAKE A NO_MEDIA FILE */
	        	FileUtil.makeNoMediaFile(bookInfo.rootPath);
	        	
	            EffectUtil.vibrate();
	
	            EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
	            String syncCheck = "Y";
	            CommentInfo commentinfo = JSONFileManager.getInstance().getCommentInfoJSON(bookInfo.rootPath);
	            // syncCheck becomes "N" when there is no comment info, the user id is null or
	            // empty, the bookmark flag map is empty, or the user's bookmark flag is "N". A
	            // user id that is missing from a non-empty map also gives "N".
	            if(commentinfo == null || (commentinfo != null && commentinfo.getUserId() == null) || (commentinfo != null && commentinfo.getUserId().equals("")) || (TabMenu.syncBookmarkFlag.size() <= 0 || (commentinfo != null && (TabMenu.syncBookmarkFlag.get(commentinfo.getUserId()) == null || TabMenu.syncBookmarkFlag.get(commentinfo.getUserId()).equals("N"))))){
	            	syncCheck = "N";
	            }
	            
	            //=============================싱크 사용 플래그=============================
	            Boolean isSyncRead = true;
	            // Read-position sync is on only when comment info exists and the user's read flag
	            // is "Y"; otherwise "-1" is passed as readPercent below.
	            if(commentinfo == null || TabMenu.syncReadFlag == null || (TabMenu.syncReadFlag.size() <= 0 || (commentinfo != null && TabMenu.syncReadFlag.get(commentinfo.getUserId()) == null) || (commentinfo != null && TabMenu.syncReadFlag.get(commentinfo.getUserId()).equals("N")))){
	            	isSyncRead = false;
	            }
	            
	            //==========================================================================
	            
	            
	            HashMap<String, String> intentMap = new HashMap<String, String>();
	            // Options handed to openEpubBook; syncCheck is sent in lowercase, "y" or "n".
	            intentMap.put("bookType", "epub");
	            intentMap.put("device", "phone");
	            intentMap.put("rootPath", bookInfo.rootPath);
	            intentMap.put("bookKey", mBookKey);
	            intentMap.put("readPercent", (isSyncRead?String.valueOf(bookInfo.readPercent):"-1"));
	            intentMap.put("syncCheck", syncCheck.toLowerCase());
	            
	            // The status stays START until onViewerOpened sets OPEN.
	            epubViewHelper.openEpubBook(this, intentMap);
	            overridePendingTransition(R.anim.hold, R.anim.hold);
	        }
	    }
    }
    
    /* EPUB BOOK DELETE */
    public void deleteEBook(BookInfo item) {
    	// Deletes the book's viewer data under its key, then the whole current-book folder in the
    	// cache directory. Any exception is printed and ignored, and the epubViewHelper field is
    	// replaced by a new helper.
    	try {
    		JSONFileManager.getInstance().getCommentInfoJSON(item.rootPath);
    		
    		epubViewHelper = new EpubViewHelper();
    		// The book key is worked out from item with the same rule as lastBookOpen.
    		String itemBookKey = (!item.subBarcode.equals("") && item.subBarcode.length() >= 3 && item.subBarcode.substring(0,3).equals("489")) ? item.subBarcode : item.barCode;
    		epubViewHelper.deleteEpubBook(item.rootPath, itemBookKey);
    		
	        String ResourceFilePath = EBookCaseApplication.Instance().getResources().getString(R.string.current_book_directory);
	        File deleteTarget = new File(EBookCaseApplication.Instance().getCacheDir() + "/" + ResourceFilePath);
				FileUtil.deleteDir(deleteTarget);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /* =======================================================================
    콜백 메서드
    ======================================================================= */
    
    /* 현재 읽기 위치 수신 성공 */
    @Override
    public void requestSuccess4CurrentProgressReceive(ArrayList<XmlStoreParserDataSub> requestDataList, CommentInfo commentInfo) {
    	
    	// A server progress of null, "" or "null" is ignored. Otherwise it is parsed (for example
    	// "35.5" becomes 35.5), saved to the book row and shown by refreshing the shelf; a
    	// non-numeric value throws out of this callback.
    	DebugSet.Debug("TAG", "CurrentProgressReceive Success!!");
    	
    	if(requestDataList.get(0).mXi.getCurrentProgress() != null 
    			&& !requestDataList.get(0).mXi.getCurrentProgress().equals("")
    			&& !requestDataList.get(0).mXi.getCurrentProgress().equals("null")) {
		    Double readPercent = Double.parseDouble(requestDataList.get(0).mXi.getCurrentProgress());
		    DebugSet.Debug("TAG", "readPercent : " + readPercent);
		    
		    mCurrentBookInfo.readPercent  = readPercent;
			SQLiteBooksDatabase.getInstance().UpdateBookInfoReadnPercent(mCurrentBookInfo.bookID, mCurrentBookInfo.readPercent);
			
			BookShelf.getInstance().bookShelfListView.refresh();
    	}
    	
    	TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
    	// The next step depends on this user's bookmark flag: "Y" downloads the comment file,
    	// while any other value or no entry dismisses the dialog and opens the book.
    	if(TabMenu.syncBookmarkFlag.size() > 0 && (TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")){
    		commentFileDownload(commentInfo, mCurrentBookInfo.rootPath);
    	} else {
    		waitDialogHandler.sendEmptyMessage(0);
    		openEBook(mCurrentBookInfo);
   		}
    }

    /* 현재 읽기 위치 수신 실패 */
    @Override
    public void requestError4CurrentProgressReceive(String errorCode, CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CommentFileDownload Error : " + errorCode);
    	
    	/* PRGRESS RATE  RESET... */
	    mCurrentBookInfo.readPercent = -1;
    	
    	// Progress is reset to -1 on any error. Error "609" does not count as a sync failure;
    	// every other code does.
    	if(!errorCode.equals("609"))
    		mSyncResult = false;
		
    	TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
    	if(TabMenu.syncBookmarkFlag.size() > 0 && (TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")){
    		commentFileDownload(commentInfo, mCurrentBookInfo.rootPath);
   		} else {
    		waitDialogHandler.sendEmptyMessage(0);
    		openEBook(mCurrentBookInfo);
   		}
    }

    /* 현재 읽기 위치 전송 성공 */
    @Override
    public void requestSuccess4CurrentProgressSend(CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CurrentProgressSend Success!!");

    	TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
    	if(TabMenu.syncBookmarkFlag.size() > 0 && (TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")){
    		commentFileDownload(commentInfo, mCurrentBookInfo.rootPath);
   		} else {
    		waitDialogHandler.sendEmptyMessage(0);
    		openEBook(mCurrentBookInfo);
   		}
    }

    /* 현재 읽기 위치 전송 실패 */
    @Override
    public void requestError4CurrentProgressSend(String errorCode, CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CurrentProgressSend Error : " + errorCode);
    	
    	// A failed send always marks the sync as failed, but the chain still goes on to the
    	// bookmark step.
    	mSyncResult = false;
    	
    	TabMenu.syncBookmarkFlag.get(commentInfo.getUserId());
    	if(TabMenu.syncBookmarkFlag.size() > 0 && (TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")){
    		commentFileDownload(commentInfo, mCurrentBookInfo.rootPath);
   		} else {
    		waitDialogHandler.sendEmptyMessage(0);
    		openEBook(mCurrentBookInfo);
   		}
    }


    /* 코멘트 파일 다운로드 성공 */
    @Override
    public void requestSuccess4CommentFileDownload(String barcode, CommentInfo commentInfo, String downfilepath) {

    	DebugSet.Debug("TAG", "CommentFileDownload Success!!");
    	// The merge runs only when the downloaded file exists. Otherwise mUserDataPath keeps its
    	// earlier value, and the upload step checks that path instead.
    	if(epubViewHelper != null && new File(downfilepath).exists()) {
    		mUserDataPath = epubViewHelper.mergeBookmarkFile(downfilepath, mBookKey);
    	}
    	
    	// A null merge result skips the upload and goes straight to the last-bookmark request.
    	if(mUserDataPath != null) {
    		commentFileUpload(commentInfo);
    	} else {
	    	LastBookMarkInfo lbmi = new LastBookMarkInfo(this, this, commentInfo);
	    	lbmi.lastBookMarkInfo();
    	}

    }

    /* 코멘트 파일 다운로드 실패 */
    @Override
    public void requestError4CommentFileDownload(String errorCode, CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CommentFileDownload Error : " + errorCode);
    	
    	/* 코멘트 파일이 없는 경우 */
    	if(errorCode.equals("00202") || errorCode.equals("00203")) {
    		// Codes "00202" and "00203" merge with an empty download path and then upload. Any
    		// other code marks a failure and skips straight to the last-bookmark request.
    		if(epubViewHelper != null) {
    			mUserDataPath = epubViewHelper.mergeBookmarkFile("", mBookKey);
    		}
    		commentFileUpload(commentInfo);
    	} else {
    		mSyncResult = false;
	    	LastBookMarkInfo lbmi = new LastBookMarkInfo(this, this, commentInfo);
	    	lbmi.lastBookMarkInfo();
    	}
    }

    /* 코멘트 파일 업로드 성공 */
    @Override
    public void requestSuccess4CommentFileUpload(CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CommentFileUpload Success!!");
    	// The chain goes on to the last-bookmark request whether the upload succeeds or fails;
    	// only a failure clears mSyncResult.
    	LastBookMarkInfo lbmi = new LastBookMarkInfo(this, this, commentInfo);
    	lbmi.lastBookMarkInfo();
    }

    /* 코멘트 파일 업로드 실패 */
    @Override
    public void requestError4CommentFileUpload(String errorCode, CommentInfo commentInfo) {
    	DebugSet.Debug("TAG", "CommentFileUpload Error : " + errorCode);
    	mSyncResult = false;
    	LastBookMarkInfo lbmi = new LastBookMarkInfo(this, this, commentInfo);
    	lbmi.lastBookMarkInfo();
    }

    /* 동기화 환경 설정 수신 성공 */
    @Override
    public void requestSuccess4UserSaveFlagReceive(ArrayList<XmlStoreParserDataSub> requestDataList, String userId, String deviceType) {
    	DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagReceive Success!!");
    	
    	// Any flag other than "Y" or "N", including null and empty, is treated as "N".
    	String readFlag = requestDataList.get(0).mXi.getCurrent_progress_save_flag();
    	if(readFlag == null || readFlag.equals("") || (!readFlag.equals("Y") && !readFlag.equals("N")))
    		readFlag = "N";

    	String bookmarkFlag = requestDataList.get(0).mXi.getComment_file_save_flag();
    	if(bookmarkFlag == null || bookmarkFlag.equals("") || (!bookmarkFlag.equals("Y") && !bookmarkFlag.equals("N")))
    		bookmarkFlag = "N";
    	
    	// A "NONAME" entry in either map overrides the server value. It is moved under this user
    	// id, and the resulting pair is sent to the server with UserSaveFlagSend, whose callbacks
    	// only log.
    	if(TabMenu.syncReadFlag.get("NONAME") != null || TabMenu.syncBookmarkFlag.get("NONAME") != null){
	    	if(TabMenu.syncReadFlag.get("NONAME") != null) {
	    		readFlag = TabMenu.syncReadFlag.get("NONAME");
	    		TabMenu.syncReadFlag.remove("NONAME");
	    	}
	    	TabMenu.syncReadFlag.put(userId, readFlag);
	    	
	    	if(TabMenu.syncBookmarkFlag.get("NONAME") != null) {
	    		bookmarkFlag = TabMenu.syncBookmarkFlag.get("NONAME");
	    		TabMenu.syncBookmarkFlag.remove("NONAME");
	    	}
	    	TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);
	    	
			UserSaveFlagSend usafs = new UserSaveFlagSend(this, this, userId, readFlag, bookmarkFlag, deviceType);
			usafs.UserSaveFlagSend();
    	} else {
	    	TabMenu.syncReadFlag.put(userId, readFlag);
	    	TabMenu.syncBookmarkFlag.put(userId, bookmarkFlag);
    	}
    	
    	// The user id used below comes from the comment file, not from the userId argument.
    	CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(mCurrentBookInfo.rootPath);
    	commentInfo.setCurrentProgress(String.valueOf(mCurrentBookInfo.readPercent));
    	
    	// A read flag of "Y" sends progress after a close and receives it before opening.
    	// Otherwise a bookmark flag of "Y" goes to the comment download, and with both flags off
    	// the book opens at once.
    	if(TabMenu.syncReadFlag.size() > 0 && (TabMenu.syncReadFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncReadFlag.get(commentInfo.getUserId()).equals("Y")){
    		if(mViewerStatus.equals(VIEWER.CLOSE) && epubViewHelper != null) {
	    		currentProgressSend(commentInfo);
	    	} else {
	    		currentProgressReceive(commentInfo);
	    	}
    	} else if(TabMenu.syncBookmarkFlag.size() > 0 && (TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()) != null) && TabMenu.syncBookmarkFlag.get(commentInfo.getUserId()).equals("Y")){
    		commentFileDownload(commentInfo, mCurrentBookInfo.rootPath);
    	} else {
	    	openEBook(mCurrentBookInfo);
    	}
    }

    /* 동기화 환경 설정 수신 실패 (동기화 미사용 설정 및 마지막 읽은 책 열기) */
    @Override
    public void requestError4UserSaveFlagReceive(String errorCode, String userId) {
    	DebugSet.Debug("TAG", "requestError4UserSaveFlagReceive Error : " + errorCode);

    	// A failed request turns both flags off for this user, so later steps skip server sync,
    	// and then the book opens.
    	TabMenu.syncReadFlag.put(userId, "N");
    	TabMenu.syncBookmarkFlag.put(userId, "N");
    	
    	openEBook(mCurrentBookInfo);
    }

    /* 동기화 환경 설정 전송 성공 */
    @Override
    public void requestSuccess4UserSaveFlagSend(ArrayList<XmlStoreParserDataSub> requestDataList) {
    	DebugSet.Debug("TAG", "requestSuccess4UserSaveFlagSend Success!!");
    }

    /* 동기화 환경 설정 전송 실패 */
    @Override
    public void requestError4UserSaveFlagSend(String errorCode) {
    	DebugSet.Debug("TAG", "requestError4UserSaveFlagSend Error : " + errorCode);
    }

    @Override
	public void requestSuccess4LastBookMarkInfo(CommentInfo commentInfo) {
		DebugSet.Debug("TAG", "requestSuccess4LastBookMarkInfo Success!!");
		// Stores the server's last-bookmark info, which onLastBookmarkSyncDataRequested reads
		// later.
		JSONFileManager.getInstance().makeLastBookmarkInfoJSON(mCurrentBookInfo.rootPath, commentInfo);
		waitDialogHandler.sendEmptyMessage(0);
		openEBook(mCurrentBookInfo);
		
		// Must follow openEBook. In SYNC, openEBook only shows the failure toast; then the viewer
		// gets the result and the status returns to OPEN.
		if(mViewerStatus.equals(VIEWER.SYNC)) {
			epubViewHelper.completeBookmarkSync(mSyncResult);
			mViewerStatus = VIEWER.OPEN;
		}
	}

	@Override
	public void requestError4LastBookMarkInfo(String errorCode) {
		DebugSet.Debug("TAG", "requestError4LastBookMarkInfo Error : " + errorCode);
		waitDialogHandler.sendEmptyMessage(0);
		openEBook(mCurrentBookInfo);
		
		if(mViewerStatus.equals(VIEWER.SYNC)) {
			epubViewHelper.completeBookmarkSync(mSyncResult);
			mViewerStatus = VIEWER.OPEN;
		}
	}

	/* =======================================================================
    리스너 메서드
    ======================================================================= */
	
	/* 북마크 동기화 요청 */
    @Override
    public void onBookmarkSyncRequested(String barcode, String rootpath) {
    	// SYNC stops openEBook from relaunching the viewer or finishing at the end of the chain,
    	// and keeps the wait dialog hidden. This sync starts directly at the comment download,
    	// with the viewer's current read percent, whatever the sync flags say.
    	mViewerStatus = VIEWER.SYNC;
    	
    	CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(rootpath);
    	double readPercent = epubViewHelper.getReadPercent(mBookKey);
    	commentInfo.setCurrentProgress(String.valueOf(readPercent));
    	
    	commentFileDownload(commentInfo, rootpath);
    }

    /* 마지막 읽은 동기화 데이터 요청 */
    @Override
    public String onLastBookmarkSyncDataRequested(String bookKey, String rootPath) {

    	// Builds "<device type> <date>" from the last-bookmark file: dashes in the date become
    	// dots and the last five characters are dropped. "1-2-3-45678" gives "1.2.3.", and the
    	// date must have at least five characters. Returns "" when the file has no info.
    	CommentInfo commentInfo = JSONFileManager.getInstance().getLastBookmarkInfoJSON(rootPath);
    	
    	StringBuffer lastSyncInfo = new StringBuffer();
    	
    	if(commentInfo != null) {
    		if(!"".equals(commentInfo.getDeviceType()))
    			lastSyncInfo.append(commentInfo.getDeviceType());

    		lastSyncInfo.append(" ");

    			if(!"".equals(commentInfo.getDate())) {
    				String datetime = commentInfo.getDate().replace("-", ".");
    				datetime = datetime.substring(0, datetime.length()-5);
    				lastSyncInfo.append(datetime);
    			}
    	}
    	
    	return lastSyncInfo.toString();
    }

    /* 뷰어 종료시 */
    @Override
    public void onViewerClosed(String barcode, String rootpath) {
    	
    	DebugSet.Debug("test", "Viwer CLOSE!!");

    	// CLOSE makes the chain send progress instead of receiving it, and makes openEBook finish
    	// the activity.
    	mViewerStatus = VIEWER.CLOSE;
    	
    	// Each close starts with a clean result, so only failures from this round show the toast.
    	mSyncResult = true;
    	
	    CommentInfo commentInfo = JSONFileManager.getInstance().getCommentInfoJSON(rootpath);
	    double readPercent = epubViewHelper.getReadPercent(mBookKey);
	    
	    DebugSet.Debug("test", "**************************************");
	    DebugSet.Debug("test", "rootpath : " + rootpath);
	    DebugSet.Debug("test", "commentInfo.getBarCode() : " + commentInfo.getBarCode());
	    DebugSet.Debug("test", "readPercent : " + readPercent);
	    DebugSet.Debug("test", "**************************************");
	    
	    commentInfo.setCurrentProgress(String.valueOf(readPercent));
	    
	    // The read percent is saved and the shelf refreshed before any sync request, so the value
	    // survives even if every request fails.
	    mCurrentBookInfo.readPercent  = readPercent;
	    SQLiteBooksDatabase.getInstance().UpdateBookInfoReadnPercent(mCurrentBookInfo.bookID, mCurrentBookInfo.readPercent);
	    
	    /* UPDATE BOOK INFO LIST WITH READ PERCENT! */
	    if(mSortType.equals(SORT.TITLE)){
			SQLiteBooksDatabase.getInstance().selctBookInfoByTitle();
		} else if(mSortType.equals(SORT.AUTHOR)){
			SQLiteBooksDatabase.getInstance().selctBookInfoByAuthor();
		} else {
			SQLiteBooksDatabase.getInstance().selctBookInfoByImportDate();
		}
	    
	    BookShelf.getInstance().refreshBookitem();
	    
        // Ends in openEBook's CLOSE branch, which stores the percent again and finishes this
        // activity.
        syncConfigReceive(mCurrentBookInfo);
        
    }

    /* 뷰어 열렸을 경우 */
    @Override
    public void onViewerOpened(String barcode, String rootpath) {
    	DebugSet.Debug("test", "Viwer OPEN!!");
    	// From now on, sync requests run without the wait dialog.
    	mViewerStatus = VIEWER.OPEN;
    }

    /* EPUB 복호화 함수 */
    @Override
    public byte[] decryptFile(String encryptFilePath, String drmKey, String bookKey) {
    	
    	// Returns null when bookKey differs from mBookKey, the file is missing or an exception
    	// occurs; otherwise it returns the extracted contents. A null or blank drmKey is logged as
    	// a non-DRM file.
    	byte[] buffer = null;
    	
    	try {
			
    		DebugSet.Debug("test", "**************************************");
    		DebugSet.Debug("test", "*encryptFilePath : " + encryptFilePath);
    		DebugSet.Debug("test", "*drmKey : " + (drmKey == null ? "null" : "****"));
    		DebugSet.Debug("test", "*bookKey : " + bookKey);
    		DebugSet.Debug("test", "*북키 체크...");
    		
    		/* 1. bookKey same check. */
    		if(bookKey != null && mBookKey != null && mBookKey.equals(bookKey)) {
    			
    			DebugSet.Debug("test", "*북키 체크 OK");
        		DebugSet.Debug("test", "*파일유무 체크...");
    			
    			/* 2. file check. */
    			File file = new File(encryptFilePath);
    			if(file != null && file.exists()) {
    				
    				DebugSet.Debug("test", "*파일유무 체크 OK");
    				
    				/* 3. DRM 복호화 */
    				DebugSet.Debug("test", "*DRM 복호화");
    				
    				buffer = FileUtil.extractContents(encryptFilePath, drmKey, bookKey);

    				DebugSet.Debug("test", "*DRM 복호화 OK...."
    									+"DRM여부 : " 
    									+ (drmKey == null || drmKey.trim().length() == 0 ? "NoN-DRM FILE" : "DRM FILE"));
    			}
    		}
    		
    	} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    	
    	return buffer;
    }
    
    /* =======================================================================
    INNER CLASS
    ======================================================================= */
    enum VIEWER{
    	/**
    	 * READY is the start and end state. lastBookOpen sets START, onViewerOpened and a finished
    	 * bookmark sync set OPEN, onViewerClosed sets CLOSE and onBookmarkSyncRequested sets SYNC.
    	 */
    	READY,
    	START,
    	OPEN,
    	CLOSE,
    	SYNC;
    }
    
    /**
     * Order the close path uses to reload the book list; any value other than TITLE or AUTHOR
     * reloads by import date.
     */
    enum SORT{
    	TITLE,
    	AUTHOR,
    	DATE;
    }    
}
