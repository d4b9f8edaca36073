/*
 * Runs a search screen that looks up a keyword in two places at once. The local bookshelf is
 * searched through BookDao and shown as a vertical list of BookshelfListItemView rows, while a
 * store search request goes through ApiClient and is padded and paged in a ViewPager. Rows feed
 * the shared download queue held by DownloadManager, and a local broadcast receiver turns
 * progress, cancel and error intents into row and panel updates. Opening a book passes a throttle,
 * an optional lock screen, an expiry check and, for owned or free books, a file-completeness check
 * before ViewerBridge opens it; the bridge reports back through the three listener interfaces.
 * Context-menu actions and the delete, hide and SAM ticket flows pass their target through
 * selectedBook, selectedBooks, pendingAction and pendingActionCode, and the static seriesMode flag
 * switches every refresh between the series list and the bookshelf rows.
 */
package com.fenvovik.ebook.common.b2c.ui.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint.LibraryEndpoints;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.common.orientation.OrientationHelper;
import app.db.BookDao;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.manager.BookShelfCoverManager;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.AppSettings;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookRental;
import com.fenvovik.ebook.common.b2c.model.SearchInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.KeyValue;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.receiver.SchemeReceiver;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ActivityBookLock;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ActivitySelectBookshelf;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookshelfContextListAdapter;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.BookshelfListItemView;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.DialogBookDetail;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.DownloadCancelAdapter;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.SamListAdapter;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMain;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMainSeriesList;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadErrorActivity;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadNotifier;
import com.fenvovik.ebook.common.b2c.ui.main.DownloadView;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import viewer.ToastHelper;
import com.fenvovik.ebook.module.util.AppLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ViewerBridge's close, result and sync listeners. openViewer registers this instance
 * for all three just before opening a book, so callbacks from that viewer session reach this
 * activity.
 */
public class ActivitySearch extends PermissionActivity implements View.OnClickListener, ViewerBridge.CloseDataListener,
		ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

	/**
	 * When true, refreshBookItem, updateBookItem, BookDeleteTask and onActivityResult act on
	 * seriesList and the series group instead of the bookshelf rows. loadSeriesBooks and
	 * showSeriesView set it. The back button, the back key and a failed series reload in
	 * BookDeleteTask clear it. Being static, it keeps its value across instances of this activity.
	 */
	public static boolean seriesMode;

	private RelativeLayout searchInputLayout;
	private EditText searchInput;
	private LinearLayout searchInfoLayout;
	private LinearLayout storeLayout;
	private LinearLayout storeViewPagerLayout;
	private LinearLayout bookshelfLayout;
	private LinearLayout bookshelfListLayout;
	private LinearLayout storeProgressLayout;
	private LinearLayout emptyLayout;
	private ImageView progressImage;
	private TextView titleText;
	private TextView bookshelfTitleText;
    private AnimationDrawable progressAnimation;

	/**
	 * Dialog slots. Each popup is stored in one of these fields so that its own click handlers can
	 * dismiss it. alertDialog is shared by many popups, so a handler dismisses whichever dialog
	 * the field holds when the click arrives.
	 */
	private Dialog popupDialog = null;
	private Dialog expireDialog = null;
	private Dialog samDialog = null;
	private Dialog alertDialog = null;
	private DialogBookDetail bookDetailDialog = null;
	
	private ViewPager storeViewPager;
	private TabLayout storeTabLayout;
	/**
	 * Series list shown over the search results while seriesMode is on. showSeriesView fills it,
	 * and both back paths hide it.
	 */
	private ViewBookshelfMainSeriesList seriesList;
	private DownloadNotifier downloader;
	private DownloadView downloadView;

	/**
	 * Store results after padding. Blank SearchInfo entries are appended until the size is a
	 * multiple of 3 on phones or 4 on tablets, and SearchStorePagerAdapter.getCount and
	 * instantiateItem depend on that.
	 */
	private ArrayList<SearchInfo> storeSearchList;
	/**
	 * Bookshelf matches in display order. Entry i corresponds to child i of bookshelfListLayout,
	 * because loadBookshelfSearch and updateBookItem add one row per entry in list order.
	 * refreshBookItem uses that index to find the row.
	 */
	private ArrayList<BookInfo> bookshelfSearchList;
	/**
	 * Book whose series is currently shown. onActivityResult and BookDeleteTask reload the series
	 * from its rep_barcode and sd.
	 */
	private BookInfo seriesBook;
	/**
	 * Target of the context menu and of the SAM ticket flow. A long press, a series long press or
	 * the SAM expiry dialog sets it before showBookMenu, addShortcut, changeFileType or
	 * useSamTicket read it.
	 */
	private BookInfo selectedBook;
	private SearchStorePagerAdapter storePagerAdapter;
	/**
	 * Batch of books for the move, delete and hide requests. It is built just before those flows
	 * start. requestBooksHidden, sendBookshelfUpdate, updateBookshelf's no-record paths and the
	 * delete dialog's cancel button set it back to null.
	 */
	private ArrayList<BookInfo> selectedBooks = null;
	/**
	 * Delete mode chosen by deleteBooks or the expiry dialogs. 21000, 21001 and 21002 select the
	 * branches in deleteBooks and BookDeleteTask, and any other positive value makes deleteBooks
	 * move the books to bookshelf 1.
	 */
	private int pendingActionCode;
	/**
	 * These two hold the very vectors that CacheHolder.entries and SharedList.items refer to when
	 * they are assigned; the assignment shares the object rather than copying it.
	 */
	private Vector bookshelfBooks = null;
	private Vector 	seriesAllBooks	   = null;
	private ArrayList<BookInfo> seriesBooks	= null;
	private ArrayList<BookInfo> allBooks	= null;
	/**
	 * Bookshelf action code that buildBookshelfUpdateItems writes into each ScheduleRecord.
	 * updateBookshelf maps "U" to dltYn "N" and "D" to "Y". It has to be set before the records
	 * are built, and it is reset to an empty string afterwards.
	 */
	private String pendingAction;
	private View backButton;
	private View searchButton;
	private View clearButton;
	/**
	 * SAM tickets parsed from the last requestSamTicketList response. showSamListPopup keeps the
	 * checked flag on these objects, so a selection lives in the list itself.
	 */
	private ArrayList<SamInfo> samList;
	/**
	 * Books keyed by barCode_subBarcode, with _orderNo appended when service_type is 1. This class
	 * only looks entries up and removes them, through hasKeyedBook and removeKeyedBook, and both
	 * do nothing when the map is null.
	 */
	public HashMap<String, BookInfo> keyedBooks = null;

	/**
	 * Lets processDownloadQueue show its start toast once per batch. It is set back to true
	 * wherever the download panel is hidden after a batch finishes or is cancelled.
	 */
	private boolean showStartToast = true;
	/**
	 * Timestamps handed to MainActivity.throttleTime by openBookWithExpiryCheck and
	 * openBookWithLockCheck; a return of -1 drops the call. openViewer sets both to 0 when it
	 * sends the user to a download instead, so the next tap is not swallowed.
	 */
	private long lastOpenTime = 0;
	private long lastMenuTime = 0;

	static {
		new Comparator<BookInfo>() {
			{
				Collator.getInstance();
			}

			@Override
			public int compare(BookInfo left, BookInfo right) {
				if(left.rep_barcode.equalsIgnoreCase(right.rep_barcode)){
					return 0;
				}else{
					return 1;
				}
			}
		};
	}

	/**
	 * Receives the local download broadcasts registered in onCreate and dispatches them by action.
	 * down_start and down_complete are also registered but match none of the branches, so they
	 * arrive here without effect.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppLog.trace("ActivitySearch", "ActivitySearch mBroadcastReceiver action = " + action);
			// The book_info extra is read for every action. Only the error, cancel, file-size and
			// search branches pass it on, and onDownloadCancelled replaces it with the queue head
			// when the queue is not empty.
			BookInfo info = (BookInfo)intent.getSerializableExtra("book_info");
			if (action.equals("down_error")) {
				String msg = intent.getStringExtra("book_error_msg");
				String code = intent.getStringExtra("book_error_code");
				onDownloadError(info, msg, code);
			}
			else if (action.equals("down_progress")) {
				int prg = intent.getIntExtra("book_progress", 0);
				onDownloadProgress(prg);
			}
			else if (action.equals("down_cancel")) {
				// USER_CANCEL defaults to false when absent, which keeps the book's URL, size and
				// progress in onDownloadCancelled.
				boolean isUserCancel = intent.getBooleanExtra("USER_CANCEL", false);
				onDownloadCancelled(info, isUserCancel);
			}
			else if (action.equals("down_file_size")) {
				long fileSize = intent.getLongExtra("book_size", 0);
				onDownloadFileSize(info, fileSize);
			}
			else if(action.equals("down_search_complete")) {
				refreshBookItem(info);
			}
			else if(action.equals("down_search_finish")) {
				// A finished batch hides the download panel, resets its progress and re-arms the
				// start toast before the row is refreshed.
				if(downloadView.getVisibility() == View.VISIBLE){
					showStartToast = true;
					downloadView.setProgress(0);
					downloadView.setVisibility(View.GONE);
				}
				refreshBookItem(info);
			}
		}
	};

	/**
	 * Handles a tap on a bookshelf row's download button. Series-type books (sd S, D, G or A) with
	 * more than one volume open the series list. Everything else, including a series of one, goes
	 * to openBookWithLockCheck.
	 */
	BookshelfListItemView.OnDownloadBtnClickListener bookDownloadListener = new BookshelfListItemView.OnDownloadBtnClickListener() {
		@Override
		public void onDownloadClick(BookInfo book) {
			if(book.sd.equals("S") || book.sd.equals("D") || book.sd.equals("G") || book.sd.equals("A")) {
				if(book.seriesCnt > 1) showSeriesView(book);
				else openBookWithLockCheck(book);
			}
			else {
				openBookWithLockCheck(book);
			}
		}
		
	};
	
	/**
	 * Handles a long press on a bookshelf row. It records the book as selectedBook and runs the
	 * same rep-barcode lookup that openBookWithExpiryCheck makes, logging and ignoring a failure.
	 * It then shows the context menu unless the book has expired.
	 */
	private BookshelfListItemView.OnListItemLongClickListener bookLongClickListener = new BookshelfListItemView.OnListItemLongClickListener() {

		@Override
		public void onListItemLongClick(BookInfo book) {
			selectedBook = book;
			try {
				BookDao.getInstance().getBookListByRepBarcode(selectedBook.rep_barcode, selectedBook.title, AppPreferences.getDecryptedDieffect());
			} catch (Exception e) {
				AppLog.log("ActivitySearch", "seriesBookSortBy : " + e);
			}
			checkExpiryAndShowMenu(selectedBook);
		}
	};

    /**
     * Updates the search box styling and clears results as the text changes. It never starts a
     * search itself; searching happens only on Enter or the search button.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty because of the trim, so typing spaces hides
			// both result sections just as deleting everything does.
			if(s.toString().trim().length() == 0){
				searchInputLayout.setBackgroundResource(R.drawable.bg_search_box_nor);
				searchInput.setTypeface(null, Typeface.NORMAL);
				if(clearButton.getVisibility() == View.VISIBLE) clearButton.setVisibility(View.GONE);
				if(emptyLayout.getVisibility() == View.VISIBLE) emptyLayout.setVisibility(View.GONE);
				// Clearing the list and notifying the adapter empties the pager, because
				// getItemPosition returns POSITION_NONE and every page is destroyed on change.
				if(storeSearchList != null && storeSearchList.size() > 0) {
					storeSearchList.clear();
					storePagerAdapter.notifyDataSetChanged();
					storeLayout.setVisibility(View.GONE);
				}
				if(bookshelfSearchList != null && bookshelfSearchList.size() > 0) {
					bookshelfSearchList.clear();
					if(bookshelfListLayout.getChildCount() > 0) bookshelfListLayout.removeAllViews();
					bookshelfLayout.setVisibility(View.GONE);
				}
			}
			else {
                // Non-empty text switches the box to its pressed background and bold type and
                // shows the clear button.
                searchInputLayout.setBackgroundResource(R.drawable.bg_search_box_pre);
                searchInput.setTypeface(null, Typeface.BOLD);
				if(clearButton.getVisibility() != View.VISIBLE) clearButton.setVisibility(View.VISIBLE);
				String keyword = s.toString().trim();
					try{
						if(keyword.length() < 1) {
							if(storeSearchList != null && storeSearchList.size() > 0) {
								storeSearchList.clear();
								storePagerAdapter.notifyDataSetChanged();
							}
						}
					}
					catch(Exception ex) {

					}

			}
		}
    };

    /**
     * Reacts only to the key-up of Enter and consumes it. The key-down returns false, so the
     * EditText still receives it.
     */
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
				hideKeyboard();
				performSearch();
				return true;
			}
			return false;
		}
    };

	public static void registerActivity(ActivitySearch activity) {
	}

	/**
	 * Creates a home-screen shortcut for selectedBook. The inner intent targets SchemeReceiver
	 * with a custom-scheme URL carrying the book's IDs. The outer intent is the launcher
	 * INSTALL_SHORTCUT broadcast with the book title and the bitmap scaled to the platform app
	 * icon size. selectedBook must still be set when this runs, including when it is called later
	 * from the Picasso callback.
	 */
	private void addShortcut(Bitmap bmp){

		int rcnSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
		String isFreeOrMyBook = "";

		// isFreeOrMyBook is "Y" for a free book with service_type 9 or for any book in the mybook
		// category, and "N" otherwise.
		if((selectedBook.freeYn.equals("Y") && selectedBook.service_type == 9) || selectedBook.category.equals("mybook")){
			isFreeOrMyBook = "Y";
		}else {
			isFreeOrMyBook = "N";
		}

		// Barcode, subBarcode and title go through Uri.encode, so spaces or ampersands in them
		// cannot split the query. bookID and userId are inserted as they are.
		String shortcutUrl = "kyoboebook://shortcut?book_id=" + selectedBook.bookID + "&barcode=" + Uri.encode(selectedBook.barCode) + "&subBarcode=" + Uri.encode(selectedBook.subBarcode) + "&title=" + Uri.encode(selectedBook.title) + "&userId=" + selectedBook.userId + "&isFreeOrMyBook=" + isFreeOrMyBook;
		AppLog.log("ActivitySearch", "shortcutUrl : " + shortcutUrl);

		Intent shortcutIntent = new Intent(activity, SchemeReceiver.class);
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortcutIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		shortcutIntent.setData(Uri.parse(shortcutUrl));
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		shortcutIntent.putExtra("direct_wakeup", true);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, selectedBook.title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
				Bitmap.createScaledBitmap(bmp, rcnSize, rcnSize, false));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// The duplicate extra set to false asks launchers that honour it not to add a second
		// shortcut with the same name.
		addIntent.putExtra("duplicate", false);

		activity.sendBroadcast(addIntent);
	}

	/**
	 * Starts, dequeues or cancels a book's download depending on its fileDownStatus and the shared
	 * queue. For a status other than 1, 2 and 4, the book passes a network check and a duplicate
	 * check on bookID, then goes to checkNetworkAndDownload. Status 1, 2 or 4 acts as a toggle. A
	 * queued book that is not at the head is removed, the head itself has its running download
	 * cancelled, and with an empty queue the book is appended and processing resumes.
	 */
	private void startDownload(BookInfo book) {
		if(book.fileDownStatus != 2 && book.fileDownStatus != 4 && book.fileDownStatus != 1) {
			// Going offline cancels every queued download before the popup appears, leaving the
			// queue and panel empty. The middle button opens the Wi-Fi settings screen.
			if(!NetworkUtils.isNetworkAvailable() || !NetworkUtils.isNetworkConnected()) {
				cancelDownloads(false);
				alertDialog = PopupDialogs.showConfirmCancelPopup(this, false, getString(R.string.noti_str),
						getString(R.string.viewer_network_connection_error2),
						getString(R.string.cancel_str), getString(R.string.confirm_move_wifi),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(wifiSettingIntent);
								alertDialog.dismiss();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
				return;
			}
			// Only bookID is compared here, so a book already waiting in the queue is refused with
			// a toast instead of being added twice.
			for(BookInfo info : DownloadManager.getInstance().getDownloadQueue()){
				if(info.bookID == book.bookID){
					Toast.makeText(activity, "이미 다운로드하기 위해 추가한 도서 입니다.", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			checkNetworkAndDownload(book);
		}
		else if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			// The head is matched by barCode and subBarcode. If either differs, the book is not
			// the running download and is searched for among the waiting entries.
			if(!book.barCode.equals(DownloadManager.getInstance().getDownloadQueue().get(0).barCode) || !book.subBarcode.equals(DownloadManager.getInstance().getDownloadQueue().get(0).subBarcode)) {
				// a queued (not the running) book is removed from the queue
				for(int i = 1; i < DownloadManager.getInstance().getDownloadQueue().size(); ++i) {
					if(DownloadManager.getInstance().getDownloadQueue().get(i).bookID == book.bookID) {
						book.fileDownStatus = 0;
						updateDownloadStatus(book, 0);
						refreshBookItem(book);
						DownloadManager.getInstance().getDownloadQueue().remove(i);
						break;
					}
				}
				// The panel counter is recomputed because the queue just shrank. The method
				// returns without touching the running download.
				downloadView.setDownloadCount(downloadProgressText());
				return;
			}
			// The book is the queue head, so tapping it again cancels the running download through
			// DownloadManager.
			DownloadManager.getInstance().cancelDownload(this, null, true);
		}
		else {
			// With an empty queue, a book in status 1, 2 or 4 is added directly, skipping the
			// network and duplicate checks of the first branch.
			DownloadManager.getInstance().getDownloadQueue().add(book);
			processDownloadQueue();
		}
	}
	
	/**
	 * Checks free storage for one book and returns true when the check fails; it never adds to the
	 * download queue. Books with stp "006" skip the check and return false.
	 */
	private boolean enqueueDownload(BookInfo book) {
		int err = 0;
		boolean hasError = false;
		if(!book.stp.equals("006")) {
			long size = 0;
			// A null or empty fileSize counts as 0 bytes. Any other value must be numeric, or
			// Long.parseLong throws to the caller.
			if (book.fileSize == null || book.fileSize.equals("")) {
				size = 0;
			} else {
				size = Long.parseLong(book.fileSize);
			}
			// Any positive result from checkSdCardSpace is treated as a failure: the book joins
			// the cancelled list that DownloadNotifier reports. Code 20 is also reported to the
			// server with cancel code "I".
			err = EBookCaseApplication.getInstance().checkSdCardSpace(this, size, book, true, true);
			if(err == 20) {
				reportDownloadCancel(book, "I");
			}
			if (err > 0) {
				DownloadManager.getInstance().getCancelledBooks().add(book);
				downloader = new DownloadNotifier(getApplicationContext());
				downloader.notifyDownloadError(DownloadManager.getInstance().getCancelledBooks());
			}
			if (err > 0) {
				hasError = true;
			}
		}
		
		return hasError;
	}
	
	/**
	 * Logs the download event, then adds the book straight to the queue. When needCheck is true it
	 * asks first with a popup; that popup's cancel button leaves the queue untouched and shows a
	 * cancelled toast.
	 */
	private void confirmDownload(final BookInfo book, boolean needCheck) {
		EBookCaseApplication.getInstance().logFirebaseEvent("AContentsDownloadCount");
		if(needCheck) {
			if(alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = PopupDialogs.showAllDownloadPopup(this, getString(R.string.alert_alldownload_nonfree_noquestion_msg),
					false, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
							alertDialog = null;
							ToastHelper.showToastWithDuration(activity,
									"다운로드가 취소되었습니다.",
									1);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							addToDownloadQueue(book);
							alertDialog.dismiss();
							alertDialog = null;
						}
					});
		}
		else addToDownloadQueue(book);
	}
	
	/**
	 * Marks the book as status 1 with progress 0 and persists that before appending it to the
	 * shared queue, then redraws its row and kicks the queue. For stp "006" the download URL is
	 * first copied into fileDownUrl, because updateDownloadStatus stores fileDownUrl.
	 */
	private void addToDownloadQueue(BookInfo book) {
		if(book.stp.equals("006")){
			book.fileDownUrl = book.downloadUrl;
		}
		book.fileDownStatus = 1;
		book.progress = 0;
		updateDownloadStatus(book, 1);
		DownloadManager.getInstance().getDownloadQueue().add(book);
		refreshBookItem(book);
		processDownloadQueue();
	}
	
	/**
	 * Chooses the prompt for a mobile connection. With tutorialYn "Y" on mobile data, the user is
	 * asked to accept a mobile download. With any other value on mobile data, the popup's confirm
	 * button switches MainActivity to tab 2 and finishes this screen. On other networks the
	 * download goes ahead without a prompt.
	 */
	private void checkNetworkAndDownload(final BookInfo book) {
		if(AppSettings.getInstance().getTutorialYn().equals("Y")) {
			if(NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				confirmPaidDownload(book);
				return;
			}
		}
		else if(NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
			alertDialog = PopupDialogs.showConfirmCancelPopup(this, false, this.getString(R.string.noti_str),
					this.getString(R.string.alert_alldownload_network_setting_msg),
					this.getString(R.string.cancel_str), this.getString(R.string.confirm_str),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
							alertDialog = null;
							ToastHelper.showToastWithDuration(activity,
									"다운로드가 취소되었습니다.",
									1);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MainActivity.instance.showTab(2);
							alertDialog.dismiss();
							alertDialog = null;
							finish();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
			return;
		}
		confirmDownload(book, false);
	}
	
	/**
	 * Tells the server that the download for book.crttId was cancelled with the given code. A
	 * result other than "0000" shows the server's message and stores that message and code on the
	 * book's error fields. Parse errors are logged.
	 */
	private void reportDownloadCancel(final BookInfo book, String code) {
		ApiRequest req	= new ApiRequest(LibraryEndpoints.downloadCancel);
		req.addParam("crttId", book.crttId);
		req.addParam("cancelCode", code);
		ApiClient.send(activity, req, false, new ApiCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				if(response.getEndpoint() == LibraryEndpoints.downloadCancel) {
					try {
						JSONObject  obj	= new JSONObject(response.getBody());
						String resultCode = obj.getString("resultCode");
						String resultMsg = obj.getString("resultMsg");
						if(!resultCode.equals("0000")) {

							Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
							book.fileDownError = resultMsg;
							book.fileDownErrorCode = resultCode;
						}
					}
					catch(Exception ex) {
						AppLog.exception(null, ex);
					}
				}
			}
		});
	}

	
	/**
	 * Cancels every download and empties the shared queue. Each queued book is reset to status 0
	 * with progress 0, in memory and in the database, walking from the tail to the head. With
	 * encrypting true, the head is then rewritten to status 8 with its URL and size cleared, so it
	 * ends in a different state from the rest.
	 */
	private void cancelDownloads(boolean encrypting) {
		if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			for(int i = DownloadManager.getInstance().getDownloadQueue().size();
					i >= 1 ; i--) {
				BookInfo book = DownloadManager.getInstance().getDownloadQueue().get(i-1);
				book.fileDownStatus = 0;
				book.progress = 0;
				updateDownloadStatus(book, 0);
				refreshBookItem(book);
			}
			// This block must follow the loop: the loop has just written status 0 for the head,
			// and this block overwrites it with 8.
			if(encrypting) {
				BookInfo book = DownloadManager.getInstance().getDownloadQueue().get(0);
				book.fileDownStatus = 8;
				book.fileDownUrl = "";
				book.fileDownSize = "";
				book.progress = 0;
				updateDownloadStatus(book, 8);
			}
			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, null, encrypting);
		}
		else {
			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, null, encrypting);
			for(BookInfo book : DownloadManager.getInstance().getDownloadQueue()) {
				book.fileDownStatus = 0;
				book.progress = 0;
				updateDownloadStatus(book, 0);
				refreshBookItem(book);
			}
		}
		
		// The queue is cleared only after both loops have read it. runOnUiThread lets callers on
		// any thread hide the panel.
		DownloadManager.getInstance().getDownloadQueue().clear();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(downloadView.getVisibility() == View.VISIBLE) downloadView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Offers to cancel either the current download or all downloads; onCancel in onCreate opens
	 * this dialog when more than one book is queued. Choices are matched by comparing the option
	 * text with the string resources built in buildCancelOptions.
	 */
	private void showCancelDownloadDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.DialogStyle);
		final ArrayList<String> items = buildCancelOptions();
		ViewGroup layout = (ViewGroup)	((PermissionActivity) activity).getLayoutInflater().inflate(R.layout.layout_download_cancel_context, null);
		
		ListView lv  = (ListView)      layout.findViewById(R.id.lv_data);
		lv.setAdapter(new DownloadCancelAdapter(activity, items));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(items.get(position).equals(activity.getString(R.string.current_download_cancel))) {
					// Cancelling the current download calls startDownload on the head. When the
					// head's status is 1, 2 or 4, it matches itself as head and
					// DownloadManager.cancelDownload stops it, leaving the rest of the queue.
					startDownload(DownloadManager.getInstance().getDownloadQueue().get(0));
				}
				else if(items.get(position).equals(activity.getString(R.string.all_download_cancel))) {
					// Cancelling all passes encrypting true, so the head ends in status 8 while
					// the others return to 0.
					cancelDownloads(true);
				}

				popupDialog.dismiss();
			}
		});
		b.setView(layout);
		popupDialog = b.create();
		popupDialog.show();
	}

	/**
	 * Persists the status together with book.progress, fileDownUrl, fileDownSize and crttId, so
	 * callers must update those fields on the book first. Database errors are logged and
	 * swallowed.
	 */
	private void updateDownloadStatus(BookInfo book, int status) {
		try {
    		BookDao.getInstance().updateBookDownload(book.barCode, book.subBarcode, book.fileType, book.bookID, book.progress, status, book.fileDownUrl, book.fileDownSize, book.crttId, "");
		}
		catch(Exception ex) {
			AppLog.exception(null, ex);
		}
	}
	
	/**
	 * Fills allBooks with the user's whole library by copying whatever CacheHolder.entries holds
	 * after selectBookInfoAllByUserId. sendBookshelfUpdate calls it while allBooks is still empty.
	 * On an exception, allBooks may stay null or be only partly filled.
	 */
	private void loadAllBooks(){

        try {
            if(BookDao.getInstance() == null){
                AppLog.log("ActivitySearch", "BOOK SHELF INSTANCE NULL!!");
            }
            BookDao.getInstance().selectBookInfoAllByUserId(AppPreferences.getDecryptedDieffect());
            allBooks = new ArrayList<BookInfo>();
            for(int i = 0; i < CacheHolder.entries.size(); i++ ){
                allBooks.add((BookInfo) CacheHolder.entries.get(i));
            }
        }
        catch(Exception e){
        	AppLog.log("ActivitySearch", "getAllBookItems : " + e);
        }
	}
	
	private ArrayList<String> buildCancelOptions() {
		ArrayList<String> menuItems = new ArrayList<String>();
		menuItems.add(activity.getString(R.string.current_download_cancel));
		menuItems.add(activity.getString(R.string.all_download_cancel));
		return menuItems;
	}

	/**
	 * Builds seriesBooks for one series. After getSeriesBookAllDown it copies SharedList.items and
	 * removes repeats using BookInfo's own equality. Among entries with the same barCode and
	 * subBarcode it keeps the one with the later expireDate. Only sd S, D, G and A are handled,
	 * and an empty rep_barcode returns early. On success seriesMode is set to true.
	 */
	private void loadSeriesBooks(String rep_barcode, String sd, String course) {
		if(rep_barcode.equals("")){
            return;
		}
		if(sd.equals("S") || sd.equals("D") || sd.equals("G") || sd.equals("A")) {
			try {
                if(BookDao.getInstance() == null){
                    AppLog.log("ActivitySearch", "BOOK SHELF INSTANCE NULL!!");
                }
                if(AppPreferences.getSortBy() == null){
                    AppLog.log("ActivitySearch", "BOOK SHELF getBookSortBy NULL!!");
                }
                BookDao.getInstance().getSeriesBookAllDown(course, "all_book", rep_barcode);
                seriesAllBooks = SharedList.items;

                seriesBooks = new ArrayList<BookInfo>();
				for(int i = 0 ; i < seriesAllBooks.size(); i++){
					seriesBooks.add((BookInfo) seriesAllBooks.get(i));
					
					AppLog.debug("###", "### BookShelf Item All From DB Here?" + String.valueOf(seriesBooks.get(i)));
				}
				
				// tempSeriesBooks keeps the first occurrence of each entry as judged by contains,
				// which uses BookInfo.equals.
				ArrayList<BookInfo> tempSeriesBooks = new ArrayList<BookInfo>(); 
				for(int i = 0 ; i < seriesBooks.size(); i++){
					if(tempSeriesBooks.contains(seriesBooks.get(i)) == false){
						tempSeriesBooks.add(seriesBooks.get(i));
					}
				}
				
				// on duplicates keep the entry with the later expire date
				if(tempSeriesBooks.size() != seriesBooks.size()){
					// Worked example: a kept entry with expireDate 100 and another with the same
					// barcodes and 200 compare as 100 < 200, so the later one replaces the kept
					// one at the same index. An empty kept expireDate is always replaced. A
					// non-numeric expireDate makes Long.valueOf throw, which the catch below logs,
					// leaving seriesMode unchanged.
					for(int i = 0; i < tempSeriesBooks.size(); i++){
						for(int j = 0; j < seriesBooks.size(); j++){
							if(tempSeriesBooks.get(i).barCode.equals(seriesBooks.get(j).barCode)
							&& tempSeriesBooks.get(i).subBarcode.equals(seriesBooks.get(j).subBarcode)
							&&(tempSeriesBooks.get(i).expireDate.isEmpty()||(tempSeriesBooks.get(i).expireDate.isEmpty() == false && (seriesBooks.get(j).expireDate.isEmpty() == false) && (Long.valueOf(tempSeriesBooks.get(i).expireDate) < Long.valueOf(seriesBooks.get(j).expireDate))))){
								tempSeriesBooks.remove(i);
								tempSeriesBooks.add(i, seriesBooks.get(j));
							}
						}
					}
				}
				
				seriesBooks.clear();
				seriesBooks.addAll(tempSeriesBooks);
				seriesMode = true;
			}
			catch(Exception e) {
				AppLog.log("ActivitySearch", "loadSeriesBooks : " + e);
			}
		}
	}
	
	/**
	 * Builds the panel counter from the queue size and the completed list. Example: 3 queued and 2
	 * completed give a total of 5 and position 3, so the text shows (3/5). With 0 queued and 5
	 * completed, position 6 is clamped to 5.
	 */
	private String downloadProgressText() {
		int leftTotal = DownloadManager.getInstance().getDownloadQueue().size() +
						DownloadManager.getInstance().getCompletedBooks().size();
		int currentPos = DownloadManager.getInstance().getCompletedBooks().size() + 1;
		if(currentPos >= leftTotal) currentPos = leftTotal;
		return String.format("다운로드 진행중 (%d/%d)", currentPos, leftTotal);
	}

    /**
     * Builds the context menu for selectedBook, or an empty list when no book is selected. A book
     * with a non-empty lockpw gets only read, unlock and, unless audioYn is "Y", move. Other books
     * get details, then read or download depending on the files on disk, lock when rootPath has a
     * non-zero length, and move. They also get present when they are eligible paid books, and
     * add-to-home for completed downloads outside EINK builds.
     */
    private ArrayList<KeyValue> buildBookMenuItems() {
        ArrayList<KeyValue> menuItems = new ArrayList<KeyValue>();

        if(selectedBook != null) {
            AppLog.log("ActivitySearch", "item lockpw : " + selectedBook.lockpw);
            if(selectedBook.lockpw != null && !selectedBook.lockpw.equals("") && selectedBook.lockpw.length() > 0) {

                menuItems.add(new KeyValue(activity.getString(R.string.read), R.drawable.ic_livebook_menu_read_n));

                menuItems.add(new KeyValue(activity.getString(R.string.unlock), R.drawable.ic_livebook_menu_unlock_n));
                if(!selectedBook.audioYn.equals("Y")){
                    menuItems.add(new KeyValue(activity.getString(R.string.move_bookshelf), R.drawable.ic_livebook_menu_move_n));
                }

            } else {
                menuItems.add(new KeyValue(activity.getString(R.string.detail_info), R.drawable.ic_livebook_menu_info_n));

                File targetPath = new File(selectedBook.rootPath);
                File targetPathCover = new File(selectedBook.rootPath, "cover");
                File targetPathThumbNail = new File(selectedBook.rootPath, "repcover");
                // The file rule treats cover and repcover as extra entries, so rootPath must hold
                // at least two other entries. Example: cover, repcover and two files give 4 > 3,
                // so the menu offers read. Cover alone with one file gives 2, which is not above
                // 2, so it offers download.
                if(targetPath.exists() && (targetPathThumbNail.exists() && targetPathCover.exists() && targetPath.list().length > 3 || !targetPathCover.exists() && targetPath.list().length > 2 || !targetPathThumbNail.exists() && (targetPathCover.exists() && targetPath.list().length > 2 || !targetPathCover.exists() && targetPath.list().length > 1))) {
                    menuItems.add(new KeyValue(activity.getString(R.string.read), R.drawable.ic_livebook_menu_read_n));
                } else {
                    menuItems.add(new KeyValue(activity.getString(R.string.download), R.drawable.ic_livebook_menu_down_n));
                }
                if(targetPath.exists() && targetPath.length() > 0) {
                    menuItems.add(new KeyValue(activity.getString(R.string.lock), R.drawable.ic_livebook_menu_lock_n));
                }
                menuItems.add(new KeyValue(activity.getString(R.string.move_bookshelf), R.drawable.ic_livebook_menu_move_n));

                // Present appears only for a book outside mybook whose sd is not D, whose
                // freeCategoryCd and isFreeBookYn are empty and whose freeYn is "N", and only
                // outside EINK builds.
                if(!selectedBook.category.equals("mybook") && !selectedBook.sd.equals("D") && selectedBook.freeCategoryCd.equals("") && selectedBook.isFreeBookYn.equals("") && selectedBook.freeYn.equals("N") && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    menuItems.add(new KeyValue(activity.getString(R.string.present), R.drawable.ic_livebook_menu_present_n));
                }
                if(!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                    // Add to home needs the same file rule plus fileDownStatus 7 and progress 101,
                    // the state that openViewer also requires before opening.
                    if(targetPath.exists() && (targetPathThumbNail.exists() && targetPathCover.exists() && targetPath.list().length > 3 ||
                            !targetPathCover.exists() && targetPath.list().length > 2 ||
                            !targetPathThumbNail.exists() && (targetPathCover.exists() && targetPath.list().length > 2 ||
                                    !targetPathCover.exists() && targetPath.list().length > 1)) && selectedBook.fileDownStatus == 7 && selectedBook.progress == 101){
                        menuItems.add(new KeyValue(activity.getString(R.string.add_to_home), R.drawable.ic_livebook_menu_ic_add_home));
                    }
                }

            }
        }

        return menuItems;
    }

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
	}

	/**
	 * Handles a cancel broadcast. With a non-empty queue, the head (not the broadcast's book) gets
	 * status 8, and on a user cancel its URL, size and progress are cleared before saving; that
	 * head is then the row refreshed. With an empty queue, the broadcast's book is reset to status
	 * 0 in memory only and the download panel is hidden.
	 */
	private void onDownloadCancelled(BookInfo book, boolean isUserCancel) {
		if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			BookInfo curr = DownloadManager.getInstance().getDownloadQueue().get(0);
			curr.fileDownStatus = 8;
			if(isUserCancel) {
				curr.fileDownUrl = "";
				curr.fileDownSize = "";
				curr.progress = 0;
			}
			updateDownloadStatus(curr, 8);
			book = DownloadManager.getInstance().getDownloadQueue().get(0);
		} else {
			book.fileDownStatus = 0;
			if(isUserCancel) {
				book.fileDownUrl = "";
				book.fileDownSize = "";
				book.progress = 0;
			}
			if(downloadView.getVisibility() == View.VISIBLE) {
				showStartToast = true;
				downloadView.setProgress(0);
				downloadView.setVisibility(View.GONE);
			}
		}
		refreshBookItem(book);
	}

	
	/**
	 * Refreshes the row of the book at the head of the queue. This screen does not show the
	 * message and code from the broadcast.
	 */
	private void onDownloadError(BookInfo book, String msg, String code) {
		if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			BookInfo curr = DownloadManager.getInstance().getDownloadQueue().get(0);
			refreshBookItem(curr);
		}
	}

	private void onDownloadFileSize(BookInfo book, long fileSize) {
	}

	/**
	 * Copies the broadcast progress into the head of the queue. It then shows the panel with the
	 * head's title, counter and progress on the UI thread and redraws the head's row. Nothing
	 * happens when the queue is empty.
	 */
	private void onDownloadProgress(int progress) {
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			final BookInfo first = DownloadManager.getInstance().getDownloadQueue().get(0);
			first.progress = progress;
			DownloadManager.getInstance().getDownloadQueue().set(0, first);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (downloadView.getVisibility() == View.GONE) {
						downloadView.setVisibility(View.VISIBLE);
					}
					downloadView.setTitle(first.title);
					downloadView.setDownloadCount(downloadProgressText());
					downloadView.setProgress(first.progress);
				}
			});
			refreshBookItem(DownloadManager.getInstance().getDownloadQueue().get(0));
		}
	}

	/**
	 * Opens a book in the viewer after a file check. Two kinds of book are checked: a non-mybook
	 * title of the signed-in owner, and a free book with a free category when no user is signed
	 * in. For these, missing or incomplete files, a status other than 7 or progress other than 101
	 * send the book to a download instead. Other books skip the check. An exception in the check
	 * is logged and the book is opened anyway.
	 */
	private void openViewer(final BookInfo book){
		EBookCaseApplication.getInstance().logFirebaseEvent("ABookshelfSearchResultVieweropenCount");

        try {
            ViewerBridge.getInstance().openBookFromStore(book, activity);
            ReadingTimeTracker.checkStartTime(8);
            ReadingTimeTracker.checkStartTime(10);
            hideKeyboard();
            boolean user = AppPreferences.hasDeviceIdentifiers();
            // The first case needs a device with identifiers whose user ID from
            // getDecryptedDieffect equals book.userId, for a non-mybook book. The second needs a
            // device without identifiers opening a free book with a non-empty freeCategoryCd.
            if((user && AppPreferences.getDecryptedDieffect().equals(book.userId) && !book.category.equals("mybook")) || (!user && book.freeYn.equals("Y") && book.freeCategoryCd != null && book.freeCategoryCd.length() > 0)) {
                File targetPath = new File(book.rootPath);
                File targetPathCover = new File(book.rootPath, "cover");
                File targetPathThumbNail = new File(book.rootPath, "repcover");
                AppLog.debug("ActivitySearch", "file is exist : "+targetPath.exists());
                if(targetPath.exists()){
                    AppLog.debug("ActivitySearch", "file.list().length : "+targetPath.list().length);
                    for(int i = 0; i<targetPath.list().length; i++){
                        AppLog.debug("ActivitySearch", "file list : "+targetPath.list()[i]);
                    }
                }
                // book files are missing or incomplete
                if(!targetPath.exists() || targetPathThumbNail.exists() && (targetPathCover.exists() && targetPath.list().length <= 3 || !targetPathCover.exists() && targetPath.list().length <= 2) || !targetPathThumbNail.exists() && (targetPathCover.exists() && targetPath.list().length <= 2 || !targetPathCover.exists() && targetPath.list().length <= 1) || book.fileDownStatus != 7 || book.progress != 101) {
                    // Statuses 0, 1, 2, 3, 4, 5, 6 and 8 go straight to startDownload, which
                    // toggles or starts the download. Any other status asks first, and on confirm
                    // resets the book to status 0 and progress 0 before starting.
                    if(book.fileDownStatus == 0 || book.fileDownStatus == 3 || book.fileDownStatus == 6 || book.fileDownStatus == 5
                            || book.fileDownStatus == 8 || book.fileDownStatus == 2 || book.fileDownStatus == 4 || book.fileDownStatus == 1){
                        startDownload(book);
                    }else {
                        alertDialog = PopupDialogs.showConfirmCancelPopup(this, false, this.getString(R.string.noti_str),
                                this.getString(R.string.alert_book_file_not_exist_msg),
                                this.getString(R.string.cancel_str), this.getString(R.string.confirm_str),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        book.fileDownStatus = 0;
                                        book.progress = 0;
                                        startDownload(book);
                                        alertDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                    }
                    // Both throttle timestamps are cleared so that throttleTime does not drop the
                    // user's next tap after the download.
                    lastMenuTime = 0;
                    lastOpenTime = 0;
                    return;
                }
            }

        } catch (Exception e) {
            AppLog.exception(null, e);
        }

        ViewerBridge bridge = ViewerBridge.getInstance();
        // The listeners are registered before openBook so that close, sync and result callbacks
        // from this viewer session reach this activity.
        bridge.setCloseDataListener(this);
        bridge.setSyncDataListener(this);
        bridge.setResultListener(this);
        AppLog.record("Viewer Open - BookID : " + book.bookID + ", Title : " + book.title);
		bridge.openBook(activity, book);
	}

	/**
	 * Redraws one book's row on the UI thread. isDownloading is first recomputed from status 2 or
	 * 4. In series mode the series list handles the book; otherwise the first bookshelf row with
	 * the same barCode and subBarcode is rebound to it. Unlike updateBookItem, this does not
	 * replace the list entry itself.
	 */
	private void refreshBookItem(final BookInfo book) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				book.isDownloading = book.fileDownStatus == 2 || book.fileDownStatus == 4;
				if(seriesMode) {
					seriesList.refreshBookInfo(book);
				}
				else if(bookshelfSearchList != null) {
					String userId = AppPreferences.getDecryptedDieffect();
					for(int i = 0; i < bookshelfSearchList.size(); i++) {
						if(bookshelfSearchList.get(i).barCode.equals(book.barCode) && bookshelfSearchList.get(i).subBarcode.equals(book.subBarcode)) {
							AppLog.info("ActivitySearch", "fileStatus ==> " + book.fileDownStatus);
							((BookshelfListItemView) bookshelfListLayout.getChildAt(i)).bindBookDetailed(book, i, false, false, userId);
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * Blocks the context menu for expired books. Only 12- or 14-character expireDate values are
	 * checked: a negative remaining-day count shows a toast and returns. Any other length shows
	 * the menu without a check.
	 */
	private void checkExpiryAndShowMenu(BookInfo book) {
		if(book.expireDate.length() == 14 || book.expireDate.length() == 12) {
			double day = TimeUtil.getBookRemainDays(book);
			if(day < 0d) {
				Context context = activity;
				Toast.makeText(context, context.getString(R.string.expired_book_not_support_context_msg), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		showBookMenu();
	}

	/**
	 * Asks before downloading over mobile data. Confirming goes to confirmDownload with needCheck
	 * false, and cancelling clears alertDialog and shows a cancelled toast.
	 */
	private void confirmPaidDownload(final BookInfo book) {
		if(alertDialog != null) {
			alertDialog.dismiss();
		}
		alertDialog = PopupDialogs.showConfirmCancelPopup(activity, false, activity.getString(R.string.noti_str),
				activity.getString(R.string.alert_alldownload_network_nonfree_msg),
				activity.getString(R.string.cancel_str), activity.getString(R.string.confirm_download),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
						alertDialog = null;
						Toast.makeText(activity, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
						confirmDownload(book, false);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});
	}
	
	/**
	 * Shows the context menu built by buildBookMenuItems and dispatches the tapped entry by
	 * comparing its key with the same string resources, so menu labels and these comparisons must
	 * stay in step. Lock and unlock open ActivityBookLock with request codes 8000 and 8001, and
	 * move opens ActivitySelectBookshelf with 8003; onActivityResult finishes all three. The popup
	 * is dismissed after every choice.
	 */
	private void showBookMenu() {
		AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.DialogStyle);
		final ArrayList<KeyValue> items = buildBookMenuItems();
		
		ViewGroup layout = (ViewGroup)	getLayoutInflater().inflate(R.layout.layout_popup_context, null);
		ListView menuLv = (ListView) layout.findViewById(R.id.lv_data);
		final BookshelfContextListAdapter menuAdapter = new BookshelfContextListAdapter(this, items);
		menuLv.setAdapter(menuAdapter);
		menuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(items.get(position).key.equals(getString(R.string.detail_info))) {
                    ViewerBridge.getInstance().openBookFromStore(selectedBook, activity);
					bookDetailDialog = new DialogBookDetail();
					bookDetailDialog.setBookInfo(selectedBook, new DialogBookDetail.OnButtonClickListener() {

						@Override
						public void onButtonClick(DialogBookDetail.ButtonId btnId, ArrayList<BookInfo> result) {
							// Detail dialog buttons: read goes through the lock check, and
							// download returns selectedBook to the calling screen with RESULT_OK
							// and finishes. A format change with more than one result calls
							// changeFileType.
							if(btnId.equals(DialogBookDetail.ButtonId.BTN_ID_READ)) {
								openBookWithLockCheck(selectedBook);
							}
							else if(btnId.equals(DialogBookDetail.ButtonId.BTN_ID_DOWNLOAD)) {
								Intent intent = new Intent();
								intent.putExtra("selected_book_info", selectedBook);
								setResult(RESULT_OK, intent);

								finish();
							}
							else if(btnId.equals(DialogBookDetail.ButtonId.BTN_ID_FORMAT_CHANGE)) {
								if(result != null && result.size() > 1) {
									changeFileType(result);
								}
							}
							
							bookDetailDialog.dismiss();
						}
					});
					bookDetailDialog.show(getSupportFragmentManager(), null);
				}
				else if(items.get(position).key.equals(getString(R.string.lock))) {
					Intent i = new Intent(ActivitySearch.this, ActivityBookLock.class);
					i.putExtra("mode", 80);
					i.putExtra("selected_item", selectedBook);
					startActivityForResult(i, 8000);
				}
				else if(items.get(position).key.equals(getString(R.string.unlock))) {
					Intent i = new Intent(ActivitySearch.this, ActivityBookLock.class);
					i.putExtra("mode", 81);
					i.putExtra("selected_item", selectedBook);
					startActivityForResult(i, 8001);
				}
				else if(items.get(position).key.equals(getString(R.string.download))) {
					// The download entry acts only for statuses 0, 3, 5, 6 and 8; other statuses
					// ignore the tap.
					if(selectedBook.fileDownStatus == 0 || selectedBook.fileDownStatus == 3 || selectedBook.fileDownStatus == 6 || selectedBook.fileDownStatus == 5 || selectedBook.fileDownStatus == 8) startDownload(selectedBook);
				}
				else if(items.get(position).key.equals(getString(R.string.read))) {
					openBookWithLockCheck(selectedBook);
				}
				else if(items.get(position).key.equals(activity.getString(R.string.move_bookshelf))) {
					// Moving is refused while DownloadManager reports a download. Otherwise
					// selectedBooks holds just this book for setMoveToBookshelf, and the book's
					// current bookshelfOid is passed to the picker.
					if(DownloadManager.getInstance().isDownloading()) {
						ToastHelper.showToastWithDuration(activity, "다운로드 중에는 동작이 불가합니다.", 0);
					} else {
						selectedBooks = new ArrayList<>();
						selectedBooks.add(selectedBook);
						Intent i = new Intent(ActivitySearch.this, ActivitySelectBookshelf.class);
						i.putExtra("bookshelfOid", selectedBook.bookshelfOid);
						startActivityForResult(i, 8003);
					}
				}
				else if(items.get(position).key.equals(activity.getString(R.string.present))) {
					Uri uri = StoreLauncher.buildStoreUri("", activity, ServerConfig.presentSendPath, selectedBook.barCode, "");
                    // EINK builds load the store page inside EinkStoreActivity; other builds hand
                    // the URI to an external viewer with ACTION_VIEW.
                    if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                        Intent i = new Intent(ActivitySearch.this, EinkStoreActivity.class);
                        i.putExtra("load_url", uri.toString());
                        activity.startActivity(i);
                    } else {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                        AppLog.debug("ActivitySearch", "BaseUtil.goStoreLink ==> "+uri);
                        activity.startActivity(storeIntent);
                    }
				} else if(items.get(position).key.equals(activity.getString(R.string.add_to_home))){
					AppLog.log("ActivitySearch", "add to home click");
					// For the shortcut icon, stp "006" books use the bundled no_image2 drawable,
					// and the rest without a cover URL use no_img. Books with a cover URL wait for
					// Picasso to load the cover, and onBitmapLoaded then calls addShortcut. A
					// failed cover load adds no shortcut.
					if(selectedBook.stp != null && selectedBook.stp.equals("006")){
						addShortcut(BitmapFactory.decodeResource(getResources(), R.drawable.no_image2));
					}else if(selectedBook.coverUrl != null && !selectedBook.coverUrl.isEmpty()){
						Picasso.get().load(selectedBook.coverUrl).into(new Target() {

							@Override
							public void onBitmapFailed(Exception e, Drawable errorDrawable) {

							}

							@Override
							public void onPrepareLoad(Drawable placeHolderDrawable) {

							}

							@Override
							public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
								addShortcut(bitmap);
							}
						});

					}else{
						addShortcut(BitmapFactory.decodeResource(getResources(), R.drawable.no_img));
					}
				}
				popupDialog.dismiss();
			}
		});
		b.setView(layout);
		popupDialog = b.create();
		popupDialog.show();
	}
	
	/**
	 * Shows the SAM tickets in samList as a single-choice list. Tapping an entry unchecks every
	 * entry and checks that one. Confirm uses the checked ticket through useSamTicket, or shows a
	 * reminder popup if none is checked. Both buttons close the dialog.
	 */
	private void showSamListPopup() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.DialogStyle);
		buildBookMenuItems();
		
		ViewGroup layout = (ViewGroup)	((PermissionActivity) activity).getLayoutInflater().inflate(R.layout.layout_sam_list_popup, null);
		final SamListAdapter samAdapter = new SamListAdapter(activity, samList);
		
		ListView samLv = (ListView) layout.findViewById(R.id.sam_list_view);
		samLv.setAdapter(samAdapter);
		samLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				for(int i = 0; i < samList.size(); i++){
					samList.get(i).setIsChecked(false);
				}
				samList.get(position).setIsChecked(true);
				samAdapter.notifyDataSetChanged();
			}
		});
		
		TextView okBtn = (TextView) layout.findViewById(R.id.sam_list_btn_confirm);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int checkedItem = 0;
				SamInfo selectedItem = null;
				// selectedItem ends as the last checked entry in list order; checkedItem only
				// decides whether any entry is checked.
				for(int i = 0; i < samList.size(); i++){
					if(samList.get(i).getIsChecked()){
						checkedItem = checkedItem + 1;
						selectedItem = samList.get(i);
					}
				}

				if(checkedItem > 0){
					useSamTicket(selectedItem);
				}else{
					alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(
							R.string.noti_str), activity.getString(R.string.no_selected_sam), 
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							}, 
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
				}
				
				
				samDialog.dismiss();
			}
		});
		
		TextView cancelBtn = (TextView) layout.findViewById(R.id.sam_list_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				samDialog.dismiss();
			}
		});

		b.setView(layout);
		samDialog = b.create();
		samDialog.show();
	}
	
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInput, 0);
	}

	/**
	 * Drives the shared queue. With books waiting, it shows the panel, checks storage for the head
	 * and tests whether mobile data is blocked; either failure cancels the whole queue. Otherwise
	 * DownloadManager.startAll runs and the start toast appears once per batch. With an empty
	 * queue it posts the batch summary: completion toast, review of cancelled books, and clearing
	 * of the completed list.
	 */
	private void processDownloadQueue() {
		if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			if(downloadView.getVisibility() == View.GONE) {
				downloadView.setVisibility(View.VISIBLE);
			}
			final BookInfo curr = DownloadManager.getInstance().getDownloadQueue().get(0);
			// mobileBlocked is true only when mobile data is available and tutorialYn is "N".
			boolean mobileBlocked = NetworkUtils.isMobileAvailable() && AppSettings.getInstance().getTutorialYn().equals("N");
			if (enqueueDownload(curr) || mobileBlocked) {
				cancelDownloads(false);
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!curr.fileDownSize.equals("")) {
						Long.parseLong(curr.fileDownSize);
					}
					File downloadedFile = new File(AppConfig.getDownloadBookPath() + "/" + BookInfo.getCacheFileName(curr));
					if(downloadedFile.exists()){
						try (RandomAccessFile raf = new RandomAccessFile(downloadedFile, "rwd")) {
							raf.length();
						}
						catch(Exception e) {
							AppLog.error(e.getMessage());
						}
					}
					downloadView.setTitle(curr.title);
					downloadView.setDownloadCount(downloadProgressText());
				}
			});

			DownloadManager.getInstance().startAll(this);
			if(showStartToast) {
				showStartToast = false;
				Toast.makeText(activity, "다운로드가 진행됩니다.", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// The summary is posted to the main looper so that its toasts and popups run on the UI
			// thread.
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					DownloadManager.getInstance().notifyBatchComplete(ActivitySearch.this, DownloadManager.getInstance().getCompletedBooks().get(0));
					if(downloadView.getVisibility() == View.VISIBLE) {
						showStartToast = true;
						downloadView.setProgress(0);
						downloadView.setVisibility(View.GONE);
					}
					// Example: with 3 books in the completed list, the toast reports a total of 3.
					// The list is cleared at the end of this runnable, so the next batch counts
					// from 0.
					if(DownloadManager.getInstance().getCompletedBooks().size() > 0) {
						String text     = "총 " +
										  DownloadManager.getInstance().getCompletedBooks().size() + 
						"권의 도서가 다운로드 완료 되었습니다.";
						Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					}
					// Books that failed during the batch are kept until the user closes the popup.
					// The error button passes the list to DownloadErrorActivity before clearing
					// it.
					if(DownloadManager.getInstance().getCancelledBooks().size() > 0) {
						alertDialog = PopupDialogs.showConfirmCancelPopup(activity, false, ActivitySearch.this.getString(R.string.noti_str),
									  ActivitySearch.this.getString(R.string.alert_download_error_msg),
									  ActivitySearch.this.getString(R.string.confirm_str),
									  ActivitySearch.this.getString(R.string.error_str), 
									  new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												DownloadManager.getInstance().getCancelledBooks().clear();
												alertDialog.dismiss();
											}
									  },
									  new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Intent i = new Intent(activity, DownloadErrorActivity.class);
												i.putExtra("ERROR_LIST", DownloadManager.getInstance().getCancelledBooks());
												startActivity(i);
												DownloadManager.getInstance().getCancelledBooks().clear();
												alertDialog.dismiss();
											}
									  },
									  new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												alertDialog.dismiss();
											}
									  });
					}
					DownloadManager.getInstance().getCompletedBooks().clear();
				}
			});
		}
	}

    /**
     * Switches the screen into series mode for one book. The title becomes repTitle or title, the
     * series is loaded and bound to seriesList, and its tap handlers are installed. sd S, D and A
     * load with course "first_episode", and every other sd with "set". Exceptions are printed and
     * leave in place whatever was set before them.
     */
    private void showSeriesView(BookInfo book){
        try{
    		seriesMode = true;
    		seriesBook = book;
            if(book.repTitle != null && book.repTitle.length() > 0) titleText.setText(seriesBook.repTitle);
            else titleText.setText(seriesBook.title);
    		seriesList.setVisibility(View.VISIBLE);
    		String barcode, type, course;

    		if(seriesBook.sd.equals("S") || seriesBook.sd.equals("D") ||  seriesBook.sd.equals("A")){
    			barcode = seriesBook.rep_barcode;
    			type = seriesBook.sd;
    			course = "first_episode";
    		}else{
    			barcode = seriesBook.rep_barcode;
    			type = seriesBook.sd;
    			course = "set";
    		}
    		loadSeriesBooks(barcode, type, course);

    		seriesList.setBookInfoList(seriesBooks);

    		seriesList.setOnSeriesListItemClickListener(new ViewBookshelfMainSeriesList.ItemClickListener() {
    			
    			@Override
    			public void onSeriesItemClick(BookInfo book) {
    				// In a series, a book in status 1, 2 or 4 is passed to startDownload, which
    				// dequeues or cancels it. Other books open through the lock check.
    				if(book.fileDownStatus == 2 || book.fileDownStatus == 4 || book.fileDownStatus == 1) {
    					startDownload(book);
    				} else {
    					openBookWithLockCheck(book);
    				}
    			}
    		});
    		
    		seriesList.setOnSeriesListItemLongClickListener(new ViewBookshelfMainSeriesList.ItemLongClickListener() {
    			
    			@Override
    			public void onSeriesItemLongClick(BookInfo book) {
    				selectedBook = book;
                    checkExpiryAndShowMenu(selectedBook);
    			}
    		});
        } catch(Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Moves or deletes selectedBooks on a bookshelf according to pendingAction, first in the local
	 * database and then, when online, on the server. Each book becomes a BookInBookshelfInfo
	 * record keyed by rep_barcode, or by barCode when rep_barcode is empty. Every selected book
	 * matching that key is updated in BookDao. The finally block always runs the server step and
	 * resets pendingAction.
	 */
	private void updateBookshelf(final long bookshelfOid) {
		try {
			ArrayList<BookInBookshelfInfo> bookList = new ArrayList<BookInBookshelfInfo>();
			
			for(int i = 0; i < selectedBooks.size(); i++){
				BookInBookshelfInfo temp = new BookInBookshelfInfo();
				
				// "U" maps to dltYn "N" and "D" to "Y"; any other pendingAction leaves dltYn
				// unset.
				if(pendingAction.equals("U")){
					temp.setDltYn("N");					
				}else if(pendingAction.equals("D")){
					temp.setDltYn("Y");
				}
				
				temp.setBookshelfSeq(bookshelfOid);
				String repBarcode = (selectedBooks.get(i).rep_barcode != null && !selectedBooks.get(i).rep_barcode.equals("")) ? selectedBooks.get(i).rep_barcode : selectedBooks.get(i).barCode;
				temp.setRepBarcode(repBarcode);
				// The device change time is a 14-digit timestamp in the yyyyMMddHHmmss pattern.
				temp.setDeviceChgeDttm(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
				temp.setServerChgeDttm(selectedBooks.get(i).bookshelfServerChgeDttm);
				bookList.add(temp);
			}
			
			AppLog.log("ActivitySearch", "updateBookshelf bookList size : " + bookList.size());
			
			if(bookList.size() > 0 && selectedBooks != null && selectedBooks.size() > 0){
                String userId = AppPreferences.getDecryptedDieffect();
				
				for(int i = 0; i < bookList.size(); i++){
					BookInBookshelfInfo tempBook = bookList.get(i);
					
					for(int k = 0; k < selectedBooks.size(); k++){
						if((selectedBooks.get(k).rep_barcode != null && selectedBooks.get(k).rep_barcode.equals(tempBook.getRepBarcode())) || (selectedBooks.get(k).barCode != null && selectedBooks.get(k).barCode.equals(tempBook.getRepBarcode()))){
							AppLog.log("ActivitySearch", "matched tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() 
							+ ", repBarcode : " + tempBook.getRepBarcode() +
							", devChgeDttm : " + tempBook.getDeviceChgeDttm() +
							", serverChgeDttm : " + tempBook.getServerChgeDttm());
							AppLog.log("ActivitySearch", "matched selectedItems bookshelfSeq : " + selectedBooks.get(k).bookshelfOid
                            + ", repBarcode : " + selectedBooks.get(k).rep_barcode +
                            ", barcode : " + selectedBooks.get(k).barCode +
                            ", bookId : " + selectedBooks.get(k).bookID +
                            ", title : " + selectedBooks.get(k).title);
                            BookDao.getInstance().updateBookshelfOid(tempBook, selectedBooks.get(k), "Y", "", userId);
						}
					}
				}
			}
			
		} catch (Exception e){
			AppLog.error("updateBookshelf : " + e.toString());  
		} finally {
			// Bookshelf 1 is sent as a null bookshelf value, so sendBookshelfUpdate omits
			// bookshelfSeq for those records. buildBookshelfUpdateItems copies pendingAction into
			// the records here, so the records keep the action when pendingAction is reset below.
			ArrayList<ScheduleRecord> itemList = buildBookshelfUpdateItems(bookshelfOid == 1 ? null : String.valueOf(bookshelfOid), selectedBooks, null);
			if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
				   if(itemList != null && itemList.size() > 0) {
					   sendBookshelfUpdate(itemList, pendingAction);
				   } else {
					   if(pendingAction.equals("D")) {
							Toast toast=(Toast) Toast.makeText(activity, activity.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT);
							toast.show();
					   }
					   else if(pendingAction.equals("U")) {
							Toast toast=(Toast) Toast.makeText(activity, String.format(activity.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT);
							toast.show();
					   }
					   // With no records to send, the confirmation toast is shown here and
					   // selectedBooks is released, as sendBookshelfUpdate would otherwise do.
					   selectedBooks = null;
				   }
			   } else {
				   if(pendingAction.equals("D")) {
                       Toast toast=(Toast) Toast.makeText(activity, activity.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT);
                       toast.show();
				   }
				   else if(pendingAction.equals("U")) {
                       Toast toast=(Toast) Toast.makeText(activity, String.format(activity.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT);
                       toast.show();
				   }
				   selectedBooks = null;
			   }
			   
			   pendingAction = "";
		}
		
	}
	
	/**
	 * A book counts as complete when barCode, subBarcode, fileType and orderNo are all non-empty
	 * and service_type is at least 1. Null input or any exception yields false.
	 */
	private boolean isBookInfoComplete(BookInfo book) {
		if(book == null) return false;
		
    	try {
    		String barcode    = book.barCode;
    		String subBarcode = book.subBarcode;
    		String fileType   = book.fileType;
    		String orderNo    = book.orderNo;
    		long   serviceType = book.service_type;
    		if(barcode != null && barcode.length() > 0 &&
    		   subBarcode != null && subBarcode.length() > 0 &&
    		   fileType != null && fileType.length() > 0 &&
    		   orderNo != null && orderNo.length() > 0 &&  serviceType >= 1 ) {
    			return true;
    		}
    		return false;
    	}
    	catch(NullPointerException npe) {
    		AppLog.exception(null, npe);
    		return false;
    	}
    	catch(Exception ex) {
    		AppLog.exception(null, ex);
    		return false;
    	}
    }

	/**
	 * Switches selectedBook to another file format from the detail dialog's result list. The last
	 * entry whose fileType differs from selectedBook's becomes the target; if it is incomplete,
	 * its cached key is dropped and nothing else happens. If the target's files already satisfy
	 * the file rule, showType is updated for every entry and the row is refreshed. Otherwise, when
	 * online, the target is downloaded and the old copy is deleted in the background if the target
	 * is a ZIP.
	 */
	public void changeFileType(ArrayList<BookInfo> bookinfos) {
		BookInfo changedBookInfo = null;
		

		for(int i = 0 ; i < bookinfos.size(); i++){
			AppLog.log("ActivitySearch", "bookinfos bookId : " + bookinfos.get(i).bookID + ". barcode : " + bookinfos.get(i).barCode + ", subBarcode : " + bookinfos.get(i).subBarcode +
					", fileType : " + bookinfos.get(i).fileType + ", downStatus : " + bookinfos.get(i).fileDownStatus + ", rootPath : " + bookinfos.get(i).rootPath);
			AppLog.log("ActivitySearch", "file type bookinfos : "+bookinfos.get(i).fileType +", selectedBookItem : "+selectedBook.fileType+", bookId : "+ selectedBook.bookID);
			if(!bookinfos.get(i).fileType.equals(selectedBook.fileType)){
				ViewerBridge.getInstance().openBookFromStore(bookinfos.get(i), activity);
				changedBookInfo = bookinfos.get(i);
			}
		}

		if(!isBookInfoComplete(changedBookInfo)) {
			try {
				if(hasKeyedBook(changedBookInfo)) removeKeyedBook(changedBookInfo);
			}
			catch(Exception ex) {
				AppLog.exception(null, ex);
			}
			return;
		}

		try{
			if(!changedBookInfo.showType.equals(changedBookInfo.fileType)){
				changedBookInfo.showType = changedBookInfo.fileType;
				
			}
			AppLog.log("ActivitySearch", "after changeBookInfo showType : " + changedBookInfo.showType + ", fileType : " + changedBookInfo.fileType + ", bookId : " + changedBookInfo.bookID);

			File targetPath = new File(changedBookInfo.rootPath);
			File targetPathCover = new File(changedBookInfo.rootPath, "cover");
			File targetPathThumbNail = new File(changedBookInfo.rootPath, "repcover");
			if(targetPath.exists() && (targetPathThumbNail.exists() && targetPathCover.exists() && targetPath.list().length > 3 || !targetPathCover.exists() && targetPath.list().length > 2 || !targetPathThumbNail.exists() && (targetPathCover.exists() && targetPath.list().length > 2 || !targetPathCover.exists() && targetPath.list().length > 1))) {
				// The lock password of the current format is carried over to the new one before
				// the show types are written.
				changedBookInfo.lockpw = selectedBook.lockpw;
				for(int i = 0 ; i < bookinfos.size(); i++){
					bookinfos.get(i).showType = changedBookInfo.showType;
					AppLog.log("ActivitySearch", "show type bookinfos : " + bookinfos.get(i).showType + ", changebBookInfo : " + changedBookInfo.showType);
					BookDao.getInstance().updateShowTypeWithBarcode(bookinfos.get(i));
				}
				// The book is reread by ID so the refreshed row shows the database state, and its
				// cached key is removed first.
				BookInfo result = BookDao.getInstance().findBookByOid(changedBookInfo.bookID);
				if(hasKeyedBook(result)) removeKeyedBook(result);
				updateBookItem(result);
				Toast.makeText(activity, activity.getString(R.string.book_type_changed_str), Toast.LENGTH_SHORT).show();
			}else {
				if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
					// updateBookItem runs before startDownload, so the row already shows the new
					// format when the download begins.
					updateBookItem(changedBookInfo);
					startDownload(changedBookInfo);

					final BookInfo target = changedBookInfo;

					Thread deleteThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// remove the previously selected ZIP copy
							if (FileType.getFileType(target.stp, target.fileType, target.samYn, target.audioYn).equals(FileType.Type.ZIP)) {
								DirectoryRemover.deleteDirectory(new File(selectedBook.rootPath));

								File parentFile = new File(selectedBook.rootPath).getParentFile();
								// The parent directory is removed only when the deletion has left
								// it with no files.
								if (parentFile != null && parentFile.exists() && parentFile.listFiles().length <= 0) {
									DirectoryRemover.deleteDirectory(parentFile);
								}
							}
						}
					});
					deleteThread.start();
				} else {
					alertDialog = PopupDialogs.showConfirmCancelPopup(activity, false, activity.getString(R.string.noti_str),
							activity.getString(R.string.viewer_network_connection_error2),
							activity.getString(R.string.cancel_str),
							activity.getString(R.string.confirm_move_wifi), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent wifiSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
									activity.startActivity(wifiSettingIntent);
									alertDialog.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
				}
			}
			
		}catch(Exception ex){
			AppLog.exception(null, ex);
		}
	}

	/**
	 * Applies a bookshelf choice. With a non-empty selectedBooks, it sets pendingAction to "U" and
	 * passes the chosen bookshelf's sequence to updateBookshelf.
	 */
	public void setMoveToBookshelf(int position, BookshelfNewInfo bookshelf) {
		try {
			if(selectedBooks != null && selectedBooks.size() > 0) {
				pendingAction = "U";
				updateBookshelf(Long.valueOf(bookshelf.getBookshelfSeq()));
			}
		} catch(Exception e) {
			AppLog.log("ActivitySearch", "setMoveToBookshelf : " + e);
		}
	}

    /**
     * Only RESULT_OK is handled. 8000 and 8001 come from the lock and unlock menu entries and
     * reload the current series or bookshelf search. 8002 comes from openBookWithLockCheck and
     * continues to the expiry check with the book the lock screen returns. 8003 comes from the
     * move entry and applies the chosen bookshelf.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
        	switch(requestCode) {
        	case 8000:
        	case 8001:
        		if(seriesMode) {
            		String barcode, type, course;
            		
            		// Uses the same course selection as showSeriesView, so a reload after locking
            		// shows the same list.
            		if(seriesBook.sd.equals("S") || seriesBook.sd.equals("D") || seriesBook.sd.equals("A")){
            			barcode = seriesBook.rep_barcode;
            			type = seriesBook.sd;
            			course = "first_episode";
            		}else{
            			barcode = seriesBook.rep_barcode;
            			type = seriesBook.sd;
            			course = "set";
            		}
            		loadSeriesBooks(barcode, type, course);
            		seriesList.setBookInfoList(seriesBooks);
            	}
            	else {
            		loadBookshelfSearch(searchInput.getText().toString().trim());
            	}
        		break;
        	case 8002:
        		if(data != null && data.hasExtra("selected_item")) {
        			openBookWithExpiryCheck((BookInfo) data.getSerializableExtra("selected_item"));
        		}
        		break;
        	case 8003:
        		if(data != null && data.hasExtra("selected_bookshelf") && data.hasExtra("selected_position")) {
        			setMoveToBookshelf(data.getIntExtra("selected_position", -1),
        					(BookshelfNewInfo) data.getSerializableExtra("selected_bookshelf"));
        		}
        		break;
        	default:
        		break;
        	}
        }
    }

	/**
	 * Back leaves series mode and restores the plain search results, rerunning the store search
	 * with type "A" when online and the bookshelf search on the trimmed text. Outside series mode
	 * it returns RESULT_OK and finishes. The search button hides the keyboard and searches. The
	 * clear button empties the text, which triggers the TextWatcher reset.
	 */
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			hideKeyboard();
			if(seriesMode) {
				seriesMode = false;
				titleText.setText(getString(R.string.search));
				seriesList.setVisibility(View.GONE);
				if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) searchStore(searchInput.getText().toString().trim(), "A", false);
				loadBookshelfSearch(searchInput.getText().toString().trim());
			}
			else {
				setResult(RESULT_OK);
				finish();
			}
		}
		else if(v == searchButton) {
			hideKeyboard();
			performSearch();
		}
		else if(v == clearButton) {
			if(searchInput.getText().length() > 0) searchInput.setText("");
		}
	}

	/**
	 * Sets up the screen: inflates the layout, fills the activity field used by the dialogs and
	 * toasts, locks orientation, registers the download receiver and wires the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		activity = this;
		registerActivity(this);
		OrientationHelper.lockOrientation(this);

		// One receiver is registered under eight separate filters; the single unregisterReceiver
		// call in onDestroy removes all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_start"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_error"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_progress"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_cancel"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_file_size"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_search_complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_search_finish"));

		backButton = findViewById(R.id.sub_title_menu_btn_layout);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.title_txt_name);
		titleText.setText(getString(R.string.search));

		searchInputLayout = (RelativeLayout) findViewById(R.id.search_input_layout);
		searchButton = findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		clearButton = findViewById(R.id.search_text_delete_btn);
		clearButton.setOnClickListener(this);
		clearButton.setVisibility(View.GONE);

		searchInput = (EditText) findViewById(R.id.search_input_et);
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnKeyListener(searchKeyListener);

		searchInfoLayout = (LinearLayout) findViewById(R.id.search_info_layout);
		storeLayout = (LinearLayout) findViewById(R.id.search_store_layout);
		storeViewPagerLayout = (LinearLayout) findViewById(R.id.search_store_view_pager_layout);
		bookshelfLayout = (LinearLayout) findViewById(R.id.search_bookshelf_layout);
		bookshelfListLayout = (LinearLayout) findViewById(R.id.search_bookshelf_list_layout);
		storeProgressLayout = (LinearLayout) findViewById(R.id.search_store_progress_layout);
		progressImage = (ImageView) findViewById(R.id.search_store_progress_imgAnimation);
		emptyLayout = (LinearLayout) findViewById(R.id.search_empty_layout);
		bookshelfTitleText = (TextView) findViewById(R.id.search_bookshelf_title_tv);

		storeViewPager = (ViewPager) findViewById(R.id.search_store_view_pager);
		storeTabLayout = (TabLayout) findViewById(R.id.search_store_tab_layout);
		storeTabLayout.setupWithViewPager(storeViewPager, true);

		seriesList = (ViewBookshelfMainSeriesList) findViewById(R.id.search_series_list_layout);
		
		downloadView = (DownloadView) findViewById(R.id.search_download_layout);
		// The panel's cancel button offers a choice only when more than one book is queued; a
		// single download is cancelled outright with encrypting true.
		downloadView.setDownloadCancelListener(new DownloadView.OnDownloadCancelListener() {
			
			@Override
			public void onCancel() {
				if(DownloadManager.getInstance().getDownloadQueue().size() > 1) {
					showCancelDownloadDialog();
				}
				else {
					cancelDownloads(true);
				}
			}
		});

		// Focus and keyboard are requested from a 100 ms delayed post rather than directly inside
		// onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();
				showKeyboard();
			}
		}, 100);

		getIntent();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * The back key mirrors the back button. In series mode it restores the search results and
	 * consumes the key; otherwise it sets RESULT_OK and finishes. Every path returns false except
	 * series mode.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			hideKeyboard();
			if(seriesMode) {
				seriesMode = false;
				titleText.setText(getString(R.string.search));
				seriesList.setVisibility(View.GONE);
				if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) searchStore(searchInput.getText().toString().trim(), "A", false);
				loadBookshelfSearch(searchInput.getText().toString().trim());
				return true;
			}
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}

    /**
     * Throttles repeated taps with lastMenuTime, then opens a book directly when lockpw is null or
     * not exactly 4 characters. A 4-character lockpw opens ActivityBookLock in mode 82, and
     * onActivityResult with 8002 continues to openBookWithExpiryCheck.
     */
    private void openBookWithLockCheck(BookInfo book) {

        if((lastMenuTime = MainActivity.throttleTime(MainActivity.scrollUpThreshold, lastMenuTime)) == -1){
        	return;
		}

        String lockPasswd = book.lockpw;
        if(lockPasswd == null || lockPasswd.length() != 4) { openBookWithExpiryCheck(book); return; }
        Intent i = new Intent(ActivitySearch.this, ActivityBookLock.class);
        i.putExtra("mode", 82);
        i.putExtra("selected_item", book);
        startActivityForResult(i, 8002);
    }

    /**
     * Second gate before the viewer, throttled separately through lastOpenTime. It loads the
     * book's rep-barcode group and marks it as a SAM group when the group has more than one entry
     * and any entry has stp "008". Expired books get a popup chosen by stp and sd instead of
     * opening. Unexpired books, and books outside the checked types, go to openViewer.
     */
    public void openBookWithExpiryCheck(final BookInfo book) {
		if((lastOpenTime = MainActivity.throttleTime(MainActivity.scrollUpThreshold, lastOpenTime)) == -1){
			return;
		}

		AppLog.trace("ActivitySearch", "title : " + book.title + ", expire date : " + book.expireDate 
				+ ", service type : " + book.service_type + ", stp : " + book.stp);
		try{
			BookDao.getInstance().getBookListByRepBarcode(book.rep_barcode, book.title, AppPreferences.getDecryptedDieffect());
			boolean samBookyn = false;
			Vector cachedList = SharedList.items;
			// samBookyn stays false for a single-entry group even if that entry has stp "008"; the
			// direct stp checks below cover that case.
			if(cachedList != null && SharedList.items.size() > 1){
				for(int i = 0; i < SharedList.items.size(); i++ ){
					if(((BookInfo) SharedList.items.get(i)).stp.equals("008")){
						samBookyn = true;
					}
				}
			}
			// The paid-book check applies when expireDate is set and differs from both fixed
			// expireDate strings. The book must also have service_type 2, one of stp 001, 002,
			// 006, 008 and 010, or belong to a SAM group.
			if(book.expireDate != null && (!book.expireDate.equals("299912312359")) && (!book.expireDate.equals("2999.12.31 23:59")) && !book.toString().equals("") && (book.service_type == 2 || book.stp.equals("001") || book.stp.equals("010") || book.stp.equals("006") || book.stp.equals("008") || book.stp.equals("002") || (SharedList.items.size() > 1 && samBookyn))) {

				double day = TimeUtil.getBookRemainDays(book);
				if(day < 0d) {
					// For SAM books the popup offers deletion through deleteBooks(21000), which
					// asks once more, or reopening through requestSamTicketList. The other expired
					// popups start BookDeleteTask directly with code 21000.
					if(book.stp.equals("008") || (SharedList.items.size() > 1 && samBookyn)){
						expireDialog = PopupDialogs.showConfirmCancelPopup(activity, true, activity.getString(R.string.noti_str),
								activity.getString(R.string.expire_sam_noti_msg),
								activity.getString(R.string.delete_all_str),
								activity.getString(R.string.reopen_str), new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										deleteBooks(21000);
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// selectedBook is set before requestSamTicketList because
										// that request and the later useSamTicket read its
										// barcodes.
										selectedBook = book;
										requestSamTicketList();
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										expireDialog.dismiss();
									}
								});
					}else if(book.stp.equals("002")){
						expireDialog = PopupDialogs.showConfirmCancelPopup(activity, true, activity.getString(R.string.noti_str),
								activity.getString(R.string.expire_noti_audio_msg), 
								activity.getString(R.string.alert_txt_cancle),
								activity.getString(R.string.delete_list_str),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										pendingActionCode = 21000;
										new BookDeleteTask().execute();
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								});
					}else if(book.sd.equals("A")){
						expireDialog = PopupDialogs.showConfirmCancelPopup(activity, true, activity.getString(R.string.noti_str),
								activity.getString(R.string.expire_noti_audio_rent_msg), 
								activity.getString(R.string.alert_txt_cancle),
								activity.getString(R.string.delete_list_str),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										pendingActionCode = 21000;
										new BookDeleteTask().execute();
										expireDialog.dismiss();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								});
					}else{
						expireDialog = PopupDialogs.showConfirmCancelPopup(activity, true, activity.getString(R.string.noti_str), 
								activity.getString(R.string.expire_noti_msg), activity.getString(R.string.cancel_str), 
								activity.getString(R.string.delete_list_str),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								}, 
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										pendingActionCode = 21000;
										new BookDeleteTask().execute();
										expireDialog.dismiss();
									}	
								}, 
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										expireDialog.dismiss();
									}
								});
					}
					
					return;
				}
			} else if(book.expireDate != null && (!book.expireDate.equals("299912312359")) && (!book.expireDate.equals("2999.12.31 23:59")) && !book.expireDate.equals("") && (book.freeCategoryCd.length() > 0)) {
				double day = TimeUtil.getBookRemainDays(book);
				if(day < 0d) {
					
					expireDialog = PopupDialogs.showConfirmCancelPopup(activity, false, activity.getString(R.string.noti_str), 
							activity.getString(R.string.expire_free_noti_msg), activity.getString(R.string.cancel_str), 
							activity.getString(R.string.delete_list_str),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									expireDialog.dismiss();
								}
							}, 
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									selectedBooks = new ArrayList<BookInfo>();
									selectedBooks.add(book);
									pendingActionCode = 21000;
									new BookDeleteTask().execute();
									expireDialog.dismiss();
								}
							}, 
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									expireDialog.dismiss();
								}
							});
					
					return;
				}
			}
			
			openViewer(book);
			
            AppLog.trace("", "bookInfo.bookID : " + book.bookID + " BookInfoList.last_book : "+CacheHolder.lastSeq);
		} catch(Exception e){
			AppLog.exception("Viewer Open", e);
		}
	}
    
    /**
     * Saves what the viewer reports on close. The book is marked through updateBookInfoNewBook and
     * reread. A non-negative percent stores reading progress, bookmark count, completion date and
     * lockpw; audio books (sd A) update the password across their rep barcode, and other books per
     * book. The access date is then updated and the bookshelf search reloaded. Errors are logged.
     */
    @Override
    public void onCloseData(long bookKey, double percent, long bookmarkCoount, String lockpw, Date readCompleteDate) {
    	AppLog.print("Viewer Interface closeViewerData bookKey : " + bookKey);
        AppLog.print("Viewer Interface closeViewerData percent : " + percent);
        AppLog.print("Viewer Interface closeViewerData bookmarkCoount : " + bookmarkCoount);
        AppLog.debug("test", "closeViewerEpubData lockpw : "+lockpw);
        AppLog.print("Viewer Interface closeViewerData readCompleteDate : " + readCompleteDate);
        try {
        	BookDao.getInstance().updateBookInfoNewBook(bookKey);
        	BookInfo book = BookDao.getInstance().findBookByOid(bookKey);
			if(percent >= 0) {

                BookDao.getInstance().updateReadingProgress(bookKey, percent, bookmarkCoount, lockpw, readCompleteDate);
				if(book != null && book.sd.equals("A")){
					BookDao.getInstance().updateAudioBookInfoLockPw(book.rep_barcode, book.service_type, book.orderNo, lockpw);
				}else if(book != null){
					BookDao.getInstance().updateBookLockPw(book.bookID, book.barCode, book.subBarcode, book.service_type, book.orderNo, lockpw);
				}
			}
            BookDao.getInstance().updateAccessDateByRepBarcode(book.rep_barcode, book.barCode, bookKey);
			loadBookshelfSearch(searchInput.getText().toString());
        } catch(Exception e) {
        	AppLog.exception("Viewer Interface", e);
          }
    }

    /**
     * Replaces a book's entry in bookshelfSearchList and rebuilds every row, or delegates to
     * seriesList in series mode. Only the first entry with matching barCode and subBarcode is
     * replaced. Unlike refreshBookItem, it does not post to the UI thread, so it must be called
     * there.
     */
    public void updateBookItem(BookInfo book) {
        if(seriesMode) {
            seriesList.refreshBookInfo(book);
        }
        else {
            if (bookshelfSearchList != null && bookshelfSearchList.size() > 0) {
                for (int i = 0; i < bookshelfSearchList.size(); ++i) {
                    if (bookshelfSearchList.get(i).barCode.equals(book.barCode) && bookshelfSearchList.get(i).subBarcode.equals(book.subBarcode)) {
                        bookshelfSearchList.set(i, book);
                        if (bookshelfListLayout != null && bookshelfListLayout.getChildCount() > 0)
                            bookshelfListLayout.removeAllViews();
                        String userId = AppPreferences.getDecryptedDieffect();
                        for (int j = 0; j < bookshelfSearchList.size(); ++j) {
                            BookshelfListItemView temp = new BookshelfListItemView(this);
                            temp.bindBookDetailed(bookshelfSearchList.get(j), j, false, false, userId);
                            temp.setOnDownloadBtnClickListener(bookDownloadListener);
                            temp.setOnListItemLongClickListener(bookLongClickListener);
                            bookshelfListLayout.addView(temp);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens the book that matches a viewer sync record. If ViewerBridge is already READY it opens
     * at once; otherwise ViewerReadyWaiter first polls in the background.
     */
    @Override
    public void onSyncDataReady(String URI, String anchor,
            String memo, String createdDate, boolean isNew) {
        try {
            BookInfo book = BookDao.getInstance().selectViewerBookInfo(URI, anchor, memo, createdDate, AppPreferences.getDecryptedDieffect());
            if(book != null){
                if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY) {
                    openBookWithExpiryCheck(book);
                } else {
                    new ViewerReadyWaiter(book).execute();
                }
            }
        } catch (Exception e) {
            AppLog.exception("Viewer Interface", e);
        }
    }

    /**
     * Waits in the background for the viewer state to reach READY, then opens the book on the UI
     * thread.
     */
    class ViewerReadyWaiter extends AsyncTask<Void, Void, Boolean> {

        private int waitMillis = 0;

        private BookInfo book;

        public ViewerReadyWaiter(BookInfo book) {
            this.book = book;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // poll the viewer state every 100 ms for up to 15 seconds
                do {
                    // The counter rises before the check, so the loop sleeps at most 149 times.
                    // After the 149th sleep, waitMillis reaches 15000 on the next pass and false
                    // is returned without sleeping.
                    waitMillis += 100;
                    if (waitMillis >= 15000) {
                        return false;
                    }
                    Thread.sleep(100);
                } while (ViewerBridge.getInstance().getViewerState() != ViewerBridge.VIEWER.READY);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The book is opened whether the wait ended in READY or in the timeout; the result is
            // not consulted.
            if (book != null) {
                openBookWithExpiryCheck(book);
            }
        }
    }

    /**
     * Removes a book from keyedBooks using the same key as hasKeyedBook. Example: barCode A,
     * subBarcode B and orderNo C give A_B_C when service_type is 1, and A_B otherwise.
     */
    public void removeKeyedBook(BookInfo book) {
		if(keyedBooks == null) return;
		String key;
		if(book.service_type == 1) key = book.barCode + "_" + book.subBarcode + "_" + book.orderNo;
		else key = book.barCode + "_" + book.subBarcode;
		keyedBooks.remove(key);
	}

	/**
	 * Builds the key the same way as removeKeyedBook. Returns true only when the map exists and
	 * holds a non-null value for that key.
	 */
	public boolean hasKeyedBook(BookInfo book) {
		String key;
		if(book.service_type == 1) key = book.barCode + "_" + book.subBarcode + "_" + book.orderNo;
		else key = book.barCode + "_" + book.subBarcode;
		return (keyedBooks != null && keyedBooks.get(key) != null);
	}

    /**
     * Viewer result 3000 shows the refund-rejection message, and confirming reloads the bookshelf
     * search from the database. Other results are ignored.
     */
    @Override
	public void onResult(int result) {
    	if(result == 3000) {
    		alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(R.string.noti_str), 
                	 activity.getString(R.string.purchase_refund_viewing_rejected), 
                	 new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           loadBookshelfSearch(searchInput.getText().toString());
                           alertDialog.dismiss();
                       }
                   }, 
                   new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           alertDialog.dismiss();
                       }
                   });
		}
	}
    
    /**
     * Sends a hide request for selectedBooks to the server and, on success, marks each book's
     * status as "2" locally. The list is captured in hiddenBooks because the finally block sets
     * selectedBooks to null while the callback may still need the books.
     */
    private void requestBooksHidden(){
        try{
        	JSONArray jsonArray = new JSONArray();
        	final ArrayList<BookInfo> hiddenBooks = selectedBooks;
        	AppLog.info("ActivitySearch", "selectedItems sixze : " + selectedBooks.size());
            String userId = AppPreferences.getDecryptedDieffect();
        	for(int i = 0 ; i < selectedBooks.size(); i++){
        		BookInfo book = selectedBooks.get(i);
        		if(book.rep_barcode != null && book.rep_barcode.length() > 0 && book.title != null && book.title.length() > 0){
        			BookDao.getInstance().getBookListByRepBarcode(book.rep_barcode, book.title, userId);
        		}
        		JSONObject item = null;
        		// Group deletion applies to sd G, and to S, D or A outside series mode when the
        		// rep-barcode group has more than one entry; those items also carry repBarcode.
        		// groupDltYn is "Y" for sd A or outside series mode, so sd G inside series mode
        		// sends "N".
        		if(book.sd.equals("G") || ((book.sd.equals("S") || book.sd.equals("D") || book.sd.equals("A")) && !seriesMode && SharedList.items.size() > 1)){
        			item = new JSONObject();
        			item.put("barcode", book.barCode);
        			item.put("subBarcode", book.subBarcode);
        			item.put("repBarcode", book.rep_barcode);
        			item.put("contentType", book.sd);
        			item.put("serviceType", book.stp);
        			item.put("orderNo", book.orderNo);
        			item.put("orderSeq", book.orderSeq);
        			if(book.sd.equals("A") || !seriesMode){
						item.put("groupDltYn", "Y");
					}else{
						item.put("groupDltYn", "N");
					}
        		}else{
        			item = new JSONObject();
        			item.put("barcode", book.barCode);
        			item.put("subBarcode", book.subBarcode);
        			item.put("contentType", book.sd);
        			item.put("serviceType", book.stp);
        			item.put("orderNo", book.orderNo);
        			item.put("orderSeq", book.orderSeq);
        			item.put("groupDltYn", "N");
        		}
        		jsonArray.put(item);
        	}
        	
        	// The body has the form {"deleteBarcodeList": [item, ...]}.
        	JSONObject items = new JSONObject();
        	items.put("deleteBarcodeList", jsonArray);
        	AppLog.info("ActivitySearch", "itemsJson : "+items.toString());
        	
        	ApiRequest req = new ApiRequest(LibraryEndpoints.myroomHidden);
        	req.setBody(items.toString());
        	ApiClient.send(activity, req, true, new ApiCallback() {

				@Override
				public void onResponse(ApiResponse response) {
					try{
						if(response.getEndpoint() == LibraryEndpoints.myroomHidden){
							new GsonBuilder().create();
							JSONObject  obj	= new JSONObject(response.getBody());
							String temp	= obj.optString("resultCode");
							
							if(temp.equals("0000")){
								Toast.makeText(activity, activity.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT).show();
								for(int i = 0; i < hiddenBooks.size() ; i++){
				        			BookInfo book = hiddenBooks.get(i);
				                	book.status = "2";
									BookDao.getInstance().updateBookInfoStatus(book.barCode, book.subBarcode, book.service_type, book.orderNo, book.status);
				                }
							}
						}
					}catch (Exception e){
						AppLog.debug("ActivitySearch", "requestBooksHidden : " + e);
					}
				}
        	});
        	
        	
        }catch(Exception e){
        	AppLog.error("requestBooksHidden : " + e.toString());
        }finally{
        	selectedBooks	= null; 
        }
    }

    /**
     * Fetches the SAM tickets usable for selectedBook's barcodes. A non-empty resultData list
     * fills samList and opens the picker. An empty or missing list shows the no-ticket message.
     */
    private void requestSamTicketList(){
    	ApiRequest req = new ApiRequest(LibraryEndpoints.sam);
    	req.addParam("barcode", selectedBook.barCode);
    	req.addParam("subBarcode", selectedBook.subBarcode);
    	ApiClient.send(activity, req, true, new ApiCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				try{
					if(response.getEndpoint() == LibraryEndpoints.sam){
						Gson gson = new GsonBuilder().create();
				    	Type type = new TypeToken<Collection<SamInfo>>() {}.getType();
				    	// resultData is itself a JSON string inside the body, so it is read with
				    	// optString and parsed again by Gson into a list of SamInfo.
				    	samList = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), type);
				    	if(samList != null && samList.size() != 0){
				    		showSamListPopup();
				    	}else{
				    		alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(
	        						R.string.noti_str), activity.getString(R.string.expire_noti_no_sam), 
	        						new View.OnClickListener() {
	        							@Override
	        							public void onClick(View view) {
	        								alertDialog.dismiss();
	        							}
	        						}, 
	        						new View.OnClickListener() {
	        							@Override
	        							public void onClick(View view) {
	        								alertDialog.dismiss();

	        							}
	        						});
				    	}
					}
				}catch(Exception e){
					AppLog.info("ActivitySearch", "requestSamTicketList : " + e);
				}
			}
		});
    }
    
    /**
     * Spends the chosen SAM ticket on selectedBook. On "0000", the returned rental end date is
     * saved and a bookshelf update with action "U" is sent for that book. The book's in-memory
     * expiry and order fields are then refreshed, and the book is downloaded, or opened when
     * fileDownStatus is already 7. Result "5001" shows the not-available message, and other codes
     * show the response's error message.
     */
    private void useSamTicket(final SamInfo sam){
    	EBookCaseApplication.getInstance().logFirebaseEvent("AsamTicketUsedCount");
    	ApiRequest req = new ApiRequest(LibraryEndpoints.samDeduction);
    	req.addParam("barcode", selectedBook.barCode);
    	req.addParam("subBarcode", selectedBook.subBarcode);
    	req.addParam("orderNo", sam.getOrderNo());
    	req.addParam("orderSeq", sam.getOrderSeq());
    	ApiClient.send(activity, req, true, new ApiCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				try{
				    	Gson gson = new GsonBuilder().create();
				    	String resultKey = gson.fromJson(new JSONObject(response.getBody()).optString("resultCode"), String.class);

				    	if(resultKey != null && resultKey.equals("0000")){
					    	BookRental rent = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), BookRental.class);

                            BookDao.getInstance().updateBookDate(rent.getBarcode(), rent.getSubBarcode(), rent.getEndDate(), rent.getSamUnlimitedYn(), selectedBook.stp, sam);
                            // pendingAction is set to "U" only for the call that copies it into
                            // the records, then reset; sendBookshelfUpdate receives "U" as its own
                            // argument.
                            pendingAction = "U";
                            ArrayList<ScheduleRecord> itemList = buildBookshelfUpdateItems(String.valueOf(selectedBook.bookshelfOid), null, selectedBook);
                            pendingAction = "";
                            sendBookshelfUpdate(itemList, "U");
                            if(selectedBook != null) {

                                AppLog.log("ActivitySearch", "sam item title : " + selectedBook.title);
                                selectedBook.expireDate = rent.getEndDate();
                                selectedBook.orderNo    = sam.getOrderNo();
                                selectedBook.orderSeq   = sam.getOrderSeq();
                                if(selectedBook.fileDownStatus != 7){
                                    startDownload(selectedBook);
                                }else{
                                    openBookWithLockCheck(selectedBook);
                                }
                            }
						}else if(resultKey.equals("5001")){
					    	if(alertDialog != null){
					    		alertDialog.dismiss();
					    	}
                            alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(
                            		R.string.noti_str), activity.getString(R.string.not_available_book_msg), 
                            		new View.OnClickListener() {
                            			@Override
                            			public void onClick(View view) {
                            				alertDialog.dismiss();
                                     }
                            		}, 
                            		new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                    	 alertDialog.dismiss();
                                     }
                            		});
				    	}else{
					    	if(alertDialog != null){
					    		alertDialog.dismiss();
					    	}
                            alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(
                            		R.string.noti_str), response.getErrorMessage(),
                            		new View.OnClickListener() {
                            			@Override
                            			public void onClick(View view) {
                                            alertDialog.dismiss();
                            			}
                            		}, 
                            		new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                    	 alertDialog.dismiss();
                                     }
                            		});
					    	
				    	}
				}catch(Exception e){
					AppLog.info("ActivitySearch", "requestSamUp[date : " + e);
				}
			}
		});
    	
    }

    /**
     * Runs the local search and rebuilds the bookshelf section from it. BookDao sorts with
     * "title_inverse", and the rows come from CacheHolder.entries after that call, one
     * BookshelfListItemView per book in order. Example: 5 matches give 5 rows and a title ending
     * in (5). No matches hide the section, and so does an exception.
     */
    private void loadBookshelfSearch(String keyword){
        bookshelfLayout.setVisibility(View.VISIBLE);
        if(bookshelfListLayout.getChildCount() > 0) bookshelfListLayout.removeAllViews();

        try{
			BookDao.getInstance().searchAndSortBooks(keyword, "title_inverse");
			bookshelfBooks = CacheHolder.entries;
			bookshelfSearchList = new ArrayList<BookInfo>();
			ArrayList<BookInfo> searchRemoveList = new ArrayList<BookInfo>();
			for(int i = 0; i < bookshelfBooks.size(); i++){
				bookshelfSearchList.add((BookInfo) bookshelfBooks.get(i));
			}

			// The empty message is not shown here; the store callback shows it only when this
			// method has hidden the bookshelf section.
			if(bookshelfSearchList.size() > 0){
				emptyLayout.setVisibility(View.GONE);
				bookshelfListLayout.setVisibility(View.VISIBLE);
                String userId = AppPreferences.getDecryptedDieffect();
                for(int i = 0; i < bookshelfSearchList.size(); i++) {
                    BookshelfListItemView temp = new BookshelfListItemView(this);
                    temp.bindBookDetailed(bookshelfSearchList.get(i), i, false, false, userId);
                    temp.setOnDownloadBtnClickListener(bookDownloadListener);
                    temp.setOnListItemLongClickListener(bookLongClickListener);
                    bookshelfListLayout.addView(temp);
                }
				bookshelfTitleText.setText(getString(R.string.bookshelf_str) + "(" + bookshelfSearchList.size() + ")");

			}else{
				bookshelfListLayout.setVisibility(View.GONE);
				bookshelfLayout.setVisibility(View.GONE);
				bookshelfTitleText.setText(getString(R.string.bookshelf_str));
			}
			
			
		}catch(Exception e){
			AppLog.log("ActivitySearch", "requestSearchBookshelf : " + e);
			bookshelfListLayout.setVisibility(View.GONE);
			bookshelfLayout.setVisibility(View.GONE);
		}
    }

    /**
     * Requests store results for a keyword and search type. On "0000", the list is parsed, padded
     * to full pages and placed in a fresh SearchStorePagerAdapter. An empty list, another code or
     * an exception hides the pager and shows the empty message when the bookshelf section is
     * hidden too. The finally block stops the spinner if it was shown.
     */
    private void searchStore(String keyword, String catType, boolean isHttps){
    	if(isHttps){
    		storeProgressLayout.setVisibility(View.VISIBLE);
            progressAnimation = (AnimationDrawable) progressImage.getDrawable();
            progressAnimation.start();
    	}
    	ApiRequest req = new ApiRequest(LibraryEndpoints.search);
    	req.addParam("searchWord", keyword);
    	req.addParam("searchType", catType);
    	ApiClient.send(this, req, false, new ApiCallback() {
			
			@Override
			public void onResponse(ApiResponse response) {
				try{
					Gson gson			= new GsonBuilder().create();
					JSONObject  obj		= new JSONObject(response.getBody());
					String temp			= obj.optString("resultCode");
					if(temp.equals("0000")){
						Type type 				= new TypeToken<Collection<SearchInfo>>(){}.getType();
						storeSearchList 	= gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), type);
						AppLog.log("ActivitySearch", "before mStoreSearchInfoList size : " + storeSearchList.size());
						if(storeSearchList != null && storeSearchList.size() > 0){

							// pad the list so every page is full
							if(AppConfig.isTabletDevice() == false){
								if(storeSearchList.size() % 3 > 0){
									// Worked example on a phone: 7 results, 7 % 3 = 1, padding =
									// 2, the list grows to 9, and getCount gives 3 pages. The
									// blank SearchInfo objects only fill empty slots.
									int padding = 3 - (storeSearchList.size() % 3);
									for(int i = 0; i < padding; i++){
										SearchInfo blankItem = new SearchInfo();
										storeSearchList.add(blankItem);
									}
								}
							}else{
								// Tablet example: 10 results leave 10 % 4 = 2, so 2 blanks make 12
								// and getCount gives 3 pages. An exact multiple such as 8 gets no
								// padding.
								if(storeSearchList.size() % 4 > 0){
									int padding = 4 - (storeSearchList.size() % 4);
									for(int i = 0; i < padding; i++){
										SearchInfo blankItem = new SearchInfo();
										storeSearchList.add(blankItem);
									}
								}
							}
							AppLog.log("ActivitySearch", "after mStoreSearchInfoList size : " + storeSearchList.size());
							storePagerAdapter = new SearchStorePagerAdapter(ActivitySearch.this);
							storeViewPager.setAdapter(storePagerAdapter);
							storeTabLayout.setupWithViewPager(storeViewPager, true);
							
							if(emptyLayout.getVisibility() == View.VISIBLE) emptyLayout.setVisibility(View.GONE);
							if(storeLayout.getVisibility() != View.VISIBLE) storeLayout.setVisibility(View.VISIBLE);
							if(storeViewPagerLayout.getVisibility() != View.VISIBLE) storeViewPagerLayout.setVisibility(View.VISIBLE);
						}
						else {
							storeViewPagerLayout.setVisibility(View.GONE);
							if(bookshelfLayout.getVisibility() != View.VISIBLE) {
								storeLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					} else {
						storeViewPagerLayout.setVisibility(View.GONE);
						if(bookshelfLayout.getVisibility() != View.VISIBLE) {
							storeLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
					
				}
				 catch (Exception e) {
					AppLog.log("ActivitySearch", "requestSearchStore : " + e);
					storeViewPagerLayout.setVisibility(View.GONE);
					if(bookshelfLayout.getVisibility() != View.VISIBLE) {
						storeLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
                 finally {
                     if(storeProgressLayout.getVisibility() == View.VISIBLE) {
                         storeProgressLayout.setVisibility(View.GONE);
                         progressAnimation.stop();
                     }

                }
			}
		});
    }
    
    /**
     * Searches with the trimmed text when it is non-empty. The hint section is hidden, the store
     * is queried with type "D" when a network is connected, and the bookshelf is searched in every
     * case.
     */
    private void performSearch(){
    	if(searchInput.getText().toString().trim().length() > 0) {
    		String keyword = searchInput.getText().toString().trim();
    		try{
    			if(keyword.length() >= 1) {
    				searchInfoLayout.setVisibility(View.GONE);
    				if(NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) searchStore(keyword, "D", false);
    				loadBookshelfSearch(keyword);
    			}
    		} catch(Exception ex) {
    			
    		}
    	}
    }

    /**
     * Prepares deletion of selectedBooks for a positive mode; zero, negative values or an empty
     * selection do nothing. Modes 21000, 21001 and 21002 show a confirmation whose texts depend on
     * the mode, and confirming runs BookDeleteTask. Any other positive mode moves each book to
     * bookshelf sequence 1 in the database without asking.
     */
    public void deleteBooks(int mode) {
        if(mode > 0) {
            pendingActionCode = mode;
        	if(selectedBooks != null && selectedBooks.size() > 0) {
        		if(pendingActionCode != 21001 && pendingActionCode != 21002 && pendingActionCode != 21000) {
        			try {
        				if(selectedBooks != null && selectedBooks.size() > 0) {
        					for(int i = 0; i < selectedBooks.size(); i++) {
        						BookDao.getInstance().updateBookshelfSeq(1L, selectedBooks.get(i).barCode, selectedBooks.get(i).subBarcode, selectedBooks.get(i).orderNo);
        					}
        				}
        			} catch(Exception ex) {
        				AppLog.error(ex.toString());
        			}
        		} else {
                    // hasExpired is set when any selected book has an expireDate, has service_type
                    // 2 or stp 010, 006 or 008, and has negative remaining days. It only adds a
                    // line to the 21000 description.
                    boolean hasExpired = false;
                    for(int i = 0 ; i < selectedBooks.size() ; i++){
                        BookInfo temp = selectedBooks.get(i);
                        if(temp.expireDate != null && !temp.toString().equals("") && (temp.service_type == 2 || temp.stp.equals("010") || temp.stp.equals("006") || temp.stp.equals("008"))
                                && TimeUtil.getBookRemainDays(temp) < 0d) {
                            hasExpired = true;
                        }
                    }

                    String title = null;
                    String msg = null;
                    String desc = null;
                    if(pendingActionCode == 21001) {
                        title = activity.getString(R.string.delete_file_str);
                        msg   = activity.getString(R.string.delete_selected_books_reuest_msg);
                        desc  = activity.getString(R.string.delete_seriesbook_msg);
                    }
                    else if(pendingActionCode == 21002) {
                        title = activity.getString(R.string.delete_list_str);
                        msg   = activity.getString(R.string.delete_selected_books_reuest_msg);
                        desc  = activity.getString(R.string.delete_seriesbook_msg);
                    }else if(pendingActionCode == 21000) {
                        title = activity.getString(R.string.delete_all_str);
                        msg   = activity.getString(R.string.delete_selected_books_reuest_msg);
                        desc = activity.getString(R.string.delete_all_book_msg);
                        if(hasExpired){
                            desc = desc + "\n" + activity.getString(R.string.delete_expired_book_msg);
                        }
                    }

        			alertDialog = PopupDialogs.showDeleteConfirmCancelPopup(activity, title, msg, desc, new View.OnClickListener() {	
        				@Override
        				public void onClick(View v) {
        					// Cancelling releases the selection, so a later flow starts from a
        					// fresh list.
        					selectedBooks = null;
        					alertDialog.dismiss();
        				}
        			}, new View.OnClickListener() {	
        				@Override
        				public void onClick(View v) {
        					try {
		        				new BookDeleteTask().execute();
        					}
        					catch(Exception ex) {
        						AppLog.exception("ActivitySearch", ex);
        					}
        					alertDialog.dismiss();
        				}
        			});
        		}
        	}
        }
    }
    
    /**
     * Pages the padded store results in groups of 3 on phones or 4 on tablets. getCount divides
     * the list size, and instantiateItem binds the consecutive entries of one page, so both rely
     * on searchStore having padded the list to a full multiple.
     */
    public class SearchStorePagerAdapter extends PagerAdapter{
    	
    	public SearchStorePagerAdapter(Context context){
    		LayoutInflater.from(context);
    	}
    	@Override
		public int getCount() {
			if(!AppConfig.isTabletDevice()){
        		return storeSearchList.size() / 3;
        	}else{
        		return storeSearchList.size() / 4;
        	}
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

    	@Override
		public Object instantiateItem(ViewGroup container, int position){
			LinearLayout itemView;
			if(AppConfig.isTabletDevice() == false){
				// Example: on a phone, page 2 starts at index 6 and binds entries 6, 7 and 8.
				int index = position * 3;
				SearchStoreView storeView = new SearchStoreView(ActivitySearch.this);
				itemView = storeView;
				storeView.bindItems(storeSearchList.get(index), storeSearchList.get(index+1), storeSearchList.get(index+2));
				storeView.setOnSearchStoreItemClickListener(new SearchStoreView.SearchStoreItemClickListener() {

					@Override
					public void onItemClick(SearchInfo book) {
						AppLog.log("ActivitySearch", "item barcode : " + book.getBarcode() + 
								", item title : " + book.getTitle());
						EBookCaseApplication.getInstance().logFirebaseEvent("AStoreSearchResultLinkCount");
						// A tap opens the store content page for the item's barcode, inside
						// EinkStoreActivity on EINK builds and through ACTION_VIEW elsewhere.
						Uri uri = StoreLauncher.buildStoreUri("", ActivitySearch.this, ServerConfig.contentPath, book.getBarcode(), "");
						Intent i;
						if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
							i = new Intent(ActivitySearch.this, EinkStoreActivity.class);
							i.putExtra("load_url", uri.toString());
						} else{
							i = new Intent(Intent.ACTION_VIEW, uri);
						}
						startActivity(i);
					}
				});
			}else{
				int index = position * 4;
				TabletSearchStoreView tabletView = new TabletSearchStoreView(ActivitySearch.this);
				itemView = tabletView;
				tabletView.bindItems(storeSearchList.get(index), storeSearchList.get(index+1),storeSearchList.get(index+2),storeSearchList.get(index+3));
				tabletView.setOnSearchStoreItemClickListener(new TabletSearchStoreView.TabletSearchStoreItemClickListener() {
					
					@Override
					public void onItemClick(SearchInfo book) {
						AppLog.log("ActivitySearch", "item barcode : " + book.getBarcode() + 
								", item title : " + book.getTitle());
						EBookCaseApplication.getInstance().logFirebaseEvent("AStoreSearchResultLinkCount");
						Uri uri = StoreLauncher.buildStoreUri("", ActivitySearch.this, ServerConfig.contentPath, book.getBarcode(), "");
						Intent i;
						if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
							i = new Intent(ActivitySearch.this, EinkStoreActivity.class);
							i.putExtra("load_url", uri.toString());
						} else{
							i = new Intent(Intent.ACTION_VIEW, uri);
						}
						startActivity(i);
					}
				});
			}
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View) object);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and recreate every page on
			// notifyDataSetChanged, which is how clearing the list empties it.
			return POSITION_NONE;
		} 
    }

	/**
	 * Deletes selectedBooks in the background according to pendingActionCode, then refreshes the
	 * screen. onPreExecute shows a non-cancelable progress dialog, doInBackground updates the
	 * database and removes files, and onPostExecute sends the hide request and reloads the lists.
	 */
	private class BookDeleteTask extends AsyncTask<Object, Object, Object> 
    {
		/**
		 * The progress dialog fragment is created with the task, so each execution has its own.
		 */
		private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
		
        @Override
        protected Object doInBackground(Object... params) {
            try{
    			String userId = AppPreferences.getDecryptedDieffect();
            	for(BookInfo item : selectedBooks){
        			// Books with drmType 2 have their license removed first, in every mode.
        			if( 2L == item.drmType ){
        				DrmUtil.deleteBookLicense( item );
        			}
            		// Database status "2" applies to every book in modes 21000 and 21002. In mode
            		// 21001 it applies only to free books whose isFreeBookYn is "N" and to mybook
            		// books.
            		if(pendingActionCode == 21002 || pendingActionCode == 21000 || (pendingActionCode == 21001 && (!item.freeCategoryCd.equals("") && item.isFreeBookYn.equals("N") || item.category.equals("mybook")))){
						if(seriesMode) {
							BookDao.getInstance().updateBookInfoStatus(item.barCode, item.subBarcode, item.service_type, item.orderNo, "2");
						}
						else {
							if(item.rep_barcode != null && item.rep_barcode.length() > 0 && item.title != null && item.title.length() > 0){
								BookDao.getInstance().getBookListByRepBarcode(item.rep_barcode, item.title, userId);
							}
							String sd = item.sd;
							Vector cachedList = SharedList.items;
							AppLog.debug("ActivitySearch", "deleteAsyncTask sd : " + item.sd + ", repBarcode : " + item.rep_barcode + ", barcode : " +item.barCode + ", repTitle : " + item.repTitle + item.title + ", series size : " + cachedList.size());
							// Outside series mode, a series-type book whose rep-barcode group has
							// more than one entry marks every member of the group, unless
							// ViewBookshelfMain.bypassSeriesCheck is set.
							if((sd.equals("S") || sd.equals("D") || sd.equals("G") || sd.equals("A")) && !ViewBookshelfMain.bypassSeriesCheck && cachedList.size() > 1) {
								for(int i = 0 ; i < cachedList.size(); i++){
									BookInfo temp = (BookInfo) cachedList.get(i);
									BookDao.getInstance().updateBookInfoStatus(temp.barCode, temp.subBarcode, temp.service_type, temp.orderNo, "2");
								}
							}
							else if(pendingActionCode == 21001 && (!item.freeCategoryCd.equals("") && item.isFreeBookYn.equals("N") || item.category.equals("mybook"))){
								if(!item.freeCategoryCd.equals("") && item.isFreeBookYn.equals("N")){
									BookDao.getInstance().updateFreeBookDownloaded(item.barCode, item.subBarcode, item.fileType, "2");
								}else if(item.category.equals("mybook")){
									BookDao.getInstance().updateFreeBookDownloaded(item.barCode, item.subBarcode, item.fileType, "2");

								}
							}
							else {
	                        	BookDao.getInstance().updateBookInfoStatus(item.barCode, item.subBarcode, item.service_type, item.orderNo, "2");
							}
							AppLog.debug("ActivitySearch", "isFreeBook : " + item.freeYn + ", " + item.freeCategoryCd);

							// Free books with isFreeBookYn "N" are also moved back to bookshelf 1.
							if(!item.freeCategoryCd.equals("") && item.isFreeBookYn.equals("N")){
								BookDao.getInstance().updateBookShelfOid(item, 1L);
							}
                        }
					}
            		// Modes 21000 and 21001 also remove the files. The book leaves
            		// SharedList.items in series mode or CacheHolder.entries otherwise, its cover
            		// and directory are deleted, and an emptied parent directory goes too. The
            		// download record is then reset to 0 with the "del" marker.
            		if(pendingActionCode == 21001 || pendingActionCode == 21000){
            			if(seriesMode) {
                            SharedList.items.remove(item);
                            BookShelfCoverManager.getInstance().removeCover(item.rootPath + File.separator + "cover");
		            		DirectoryRemover.deleteDirectory(new File(item.rootPath));
                            File bookPath = new File(item.rootPath).getParentFile();
                            if(bookPath != null && bookPath.exists() && bookPath.listFiles().length <= 0) {
                                DirectoryRemover.deleteDirectory(bookPath);
                            }
                        }
		            	else {
                            CacheHolder.entries.remove(item);
							BookShelfCoverManager.getInstance().removeCover(item.rootPath + File.separator + "cover");
		            		DirectoryRemover.deleteDirectory(new File(item.rootPath));
		            		// Deleting the last opened book resets the stored last book to 0 and
		            		// reloads lastSeq from preferences.
		            		if(item.bookID == CacheHolder.lastSeq) {
		            			AppPreferences.setLastBook(0L);
                                CacheHolder.lastSeq = AppPreferences.getLastBook();
		            		}

                            File bookPath = new File(item.rootPath).getParentFile();
                            if(bookPath != null && bookPath.exists() && bookPath.listFiles().length <= 0) {
                                DirectoryRemover.deleteDirectory(bookPath);
                            }
                        }

						BookDao.getInstance().updateBookInfoNewBook(item.bookID);
						BookDao.getInstance().updateBookDownload(item.barCode, item.subBarcode, item.fileType, item.bookID, 0, 0, "", "", "", "del");
	            	}
            	}
            	
            	
            }
            catch(Exception ex) {
                AppLog.exception(null, ex);
                // The failure popup is posted to the UI thread because doInBackground runs on a
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                alertDialog = PopupDialogs.showConfirmPopup(activity, false, activity.getString(R.string.noti_str), 
              		 activity.getString(R.string.delete_fail_msg), 
              		 new View.OnClickListener() {
	              		 @Override
	              		 public void onClick(View view) {
	              			alertDialog.dismiss();
	              		 }
	                },
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
                    }
                });
            }
            return null;
        }
        

        @Override
        protected void onPostExecute(Object obj) {
			// requestBooksHidden reads selectedBooks and then sets it to null, so it runs before
			// anything else that could reuse the field.
			requestBooksHidden();
			if(seriesMode) {
                long result;
				try {
					// A result of -1, or an exception, means the series could not be reloaded.
					// Series mode then ends and only the bookshelf search is refreshed.
					result = BookDao.getInstance().searchSeriesBooks(AppPreferences.getSortBy(), seriesBook.rep_barcode);
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				if(result == -1) {
                    seriesMode = false;
                    seriesBook = null;
					loadBookshelfSearch(searchInput.getText().toString());
                }
				else {
					loadBookshelfSearch(searchInput.getText().toString());
					showSeriesView(seriesBook);
				}
            }
            else {
				loadBookshelfSearch(searchInput.getText().toString());
			}
			
			try{
				// Any exception from dismissing the progress dialog is ignored.
				progressDialog.dismiss();
			}catch(Exception e){
				
			}

        }

        @Override
        protected void onPreExecute() {
        	progressDialog.setCancelable(false);
			progressDialog.show(getFragmentManager(), null);
        }
    }
	
	/**
	 * Sends bookshelf changes to the server and merges the reply into the local database. The body
	 * carries serverChgeDttm when the database has books and the value is longer than one
	 * character. It also carries an ebooks array built from the ScheduleRecords: getSecond as
	 * bookshelfSeq when non-empty, getFifth as repBarcode, getFirst as actionType and getFourth as
	 * deviceChgeDttm. The finally block shows the toast for type and releases selectedBooks and
	 * pendingAction.
	 */
	private void sendBookshelfUpdate(ArrayList<ScheduleRecord> itemList, final String type){
    	JSONObject items	= new JSONObject();
    	
    	try
    	{
    		String bookLastDate	= "";
    		if(BookDao.getInstance().getBookCount() > 0){
	
    			bookLastDate = BookDao.getInstance().getBookLastServerChgeDttm(null);

        	}else{
        		bookLastDate = "";
        	}
    		
    		if(bookLastDate != null && bookLastDate.length() > 1){
    			items.put("serverChgeDttm", bookLastDate);
    		}
			JSONArray args = new JSONArray();
			
			for(int i = 0 ; i < itemList.size(); i++){
   
				JSONObject item 	= new JSONObject();
				
				if(itemList.get(i).getSecond() != null && itemList.get(i).getSecond().length() > 0){
					item.put("bookshelfSeq", itemList.get(i).getSecond());
				}
				item.put("repBarcode", itemList.get(i).getFifth());
				item.put("actionType", itemList.get(i).getFirst());
				item.put("deviceChgeDttm", itemList.get(i).getFourth());
				
				args.put(item);
			}
			
			items.put("ebooks", args);
    	}
    	catch(Exception ex)
    	{
    		// A JSON error is logged, and the request is still sent with whatever was built.
    		AppLog.error(ex.toString()); 
    	}
		ApiRequest req 			= new ApiRequest(LibraryEndpoints.bookshelfMove);
		req.setBody(items.toString());
		ApiClient.send(activity, req, true, new ApiCallback() {
				@Override
				public void onResponse(ApiResponse response) {
					try{
						if(response.getEndpoint() == LibraryEndpoints.bookshelfMove){
					    	Gson gson 			= new GsonBuilder().create();
							JSONObject  obj		= new JSONObject(response.getBody());
							String temp			= obj.optString("resultCode");
			                
							if(temp.equals("0000")){
						    	Type listType 						= new TypeToken<Collection<BookInBookshelfInfo>>(){}.getType();
						    	ArrayList<BookInBookshelfInfo> updateBook = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), listType);
						    	// allBooks is loaded lazily on the first successful reply.
						    	if(allBooks == null || allBooks.size() == 0){
						    		loadAllBooks();
						    	}
						    	if(updateBook != null && updateBook.size() > 0 && allBooks != null && allBooks.size() > 0){
									ArrayList<BookInBookshelfInfo> updateBookList = new ArrayList<BookInBookshelfInfo>();
									String userId = AppPreferences.getDecryptedDieffect();
									for(int i = 0 ; i < updateBook.size(); i++){
										BookInBookshelfInfo book = updateBook.get(i);
										// A returned record is added once for every local book
										// whose rep_barcode or barCode matches, so two local books
										// sharing a rep barcode put the same record in the list
										// twice.
										for(int k = 0 ; k < allBooks.size(); k++){
											if((allBooks.get(k).rep_barcode != null && allBooks.get(k).rep_barcode.equals(book.getRepBarcode())) || (allBooks.get(k).barCode != null && allBooks.get(k).barCode.equals(book.getRepBarcode()))){
												updateBookList.add(book);
											}
										}
									}
									BookDao.getInstance().insertBookInfoTransaction(updateBookList, "N", "", userId);
								}
							}

						}
						
					} catch(Exception e){
						AppLog.info("ActivitySearch", e.toString());
					} finally {
						if(type != null && type.equals("D")){
							Toast.makeText(activity, activity.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT).show();
		        		}
						else if(type.equals("U") && selectedBooks != null && selectedBooks.size() > 0) {
							Toast.makeText(activity, String.format(activity.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT).show();
		        		}
						
						selectedBooks = null;
						if(pendingAction != null && pendingAction.length() > 0){
							pendingAction = "";
						}
					}
				}
		});
		
    }

	/**
	 * Turns the selected books into ScheduleRecords: rep_barcode in the fifth slot, the bookshelf
	 * value in the second, pendingAction in the first and the current time in the fourth.
	 * Free-category books are skipped unless they are mybook. When selectedItems is non-null, the
	 * selectedBook parameter, which shadows the field, is ignored; otherwise that single book is
	 * used.
	 */
	private ArrayList<ScheduleRecord> buildBookshelfUpdateItems(String repBookshelfOid, ArrayList<BookInfo> selectedItems, BookInfo selectedBook){
		ArrayList<ScheduleRecord>	items	= new ArrayList<ScheduleRecord>();
		
		if(selectedItems != null){
			for(int i = 0; i < selectedItems.size(); i++){
				if(selectedItems.get(i).freeCategoryCd == null || selectedItems.get(i).freeCategoryCd.equals("") || selectedItems.get(i).category.equals("mybook")){
					ScheduleRecord temp 	= new ScheduleRecord();
					BookInfo book = selectedItems.get(i);
					temp.setFifth(book.rep_barcode);
					temp.setSecond(repBookshelfOid);
					temp.setFirst(pendingAction);
					temp.setFourth(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
					
					items.add(temp);
				}
				
			}
		}else{
			if(selectedBook.freeCategoryCd == null || selectedBook.freeCategoryCd.equals("") || selectedBook.category.equals("mybook")){
				ScheduleRecord  temp	= new ScheduleRecord();
				BookInfo book           = selectedBook;
				
				temp.setFifth(book.rep_barcode);
				temp.setSecond(repBookshelfOid);
				temp.setFirst(pendingAction);
				temp.setFourth(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
				
				items.add(temp);
			}
		}
		
		return items;
	}
}
