/*
 * Shows the bookmarks of the open comic as a sortable list and hands a chosen bookmark's page back
 * to the caller as the activity result. onCreate reads the bookmark list, page count, book info
 * and two byte arrays from the launching Intent, and the toolbar setup builds a
 * SynchronizationManager before setupList builds the list. Sorting, deletion and sync results all
 * rebuild bookmarkItems, reorder it by the sort preference, and push it into the adapter. Deletion
 * and sync go through the static ViewerComicMainActivity.comicControl, and the list is then
 * reloaded from it. The sync outcome comes back through the synchronize callback.
 */
package com.fenvovik.ebook.common.b2c.viewer.comic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import com.garrevio.viewer.framework.comic.annotation.ComicBookmarkInfo;

import java.util.ArrayList;

import com.fenvovik.ebook.common.b2c.viewer.comic.listener.BookmarkActionListener;
import app.prefs.AppPreferences;
import logging.AppLog;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import text.ViewerUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;
import com.garrevio.viewer.framework.data.ComicDataSource;
import crypto.AesFileDecryptor;
import com.fenvovik.ebook.common.b2c.viewer.comic.view.BookmarkGridView;
import com.fenvovik.ebook.common.b2c.viewer.comic.adapter.BookmarkListAdapter;
import viewer.AnnotationSorter;
import viewer.BrightnessHelper;

public class ComicBookmarkListActivity extends BaseAppCompatActivity implements SyncListener {

  private final String TAG = ComicBookmarkListActivity.class.getSimpleName();

  /**
   * Raw list from the Intent, later replaced by comicControl.getBookmarkInfo(); updateEmptyView
   * checks this list, not the sorted one.
   */
  private ArrayList<ComicBookmarkInfo> bookmarks;

  /**
   * Sorted copy shown by the adapter; positions from the click listener index into this list, so
   * it must match what the adapter holds.
   */
  private ArrayList<Object> bookmarkItems = new ArrayList<Object>();

  private SwipeRefreshLayout swipeRefreshLayout;

  private BookmarkListAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Stays 0 if the TOTAL_PAGE extra is missing; it is passed to the percent sort and to the list
   * views.
   */
  private int totalPage = 0;

  private BookInfo2 viewerBookInfo;

  private Dialog deleteDialog = null;
  private Dialog wifiDialog;

  private SynchronizationManager synchronizationManager;
  /**
   * Seeded in initToolbar from viewerBookInfo and overwritten by each synchronize callback that
   * gets past the serverSyncNo check.
   */
  private String lastSyncResult = "";
  private String lastSyncTime = "";

  private Dialog syncProgressDialog;

  /**
   * The 16-byte arrays are replaced in onCreate by the info and xhtml extras, which are null if
   * absent; fileReader passes them to AesFileDecryptor.
   */
  private byte[] infoBytes = new byte[16];
  private byte[] xhtmlBytes = new byte[16];

  private void updateEmptyView() {
    if (bookmarks.isEmpty()) {
      findViewById(R.id.comment_empty_layout).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.comment_empty_layout).setVisibility(View.GONE);
    }
  }

  private void setupList(ArrayList<ComicBookmarkInfo> bookmarks) {
    // With an empty list, bookmarkItems keeps its initial empty contents and the empty layout's
    // visibility is not changed here.
    if (!bookmarks.isEmpty()) {
      // 빈화면 처리
      findViewById(R.id.comment_empty_layout).setVisibility(View.GONE);

      bookmarkItems.clear();
      bookmarkItems.addAll(bookmarks);
    }

    // The sort preference holds the button label: "등록순" sorts by time, any other value sorts by
    // percent location. The sorter's return value replaces the field.
    if (AppPreferences.companion.getInstance().getCommentSortCheck().equals("등록순")) {
      // 시간 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByTime(bookmarkItems, true);
    } else {
      // 목차 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByPercent(bookmarkItems, false, false, totalPage);
    }

    // The RecyclerView is created in code and added to the swipe container. setupList is only
    // called once, from onCreate, so only one grid is added.
    recyclerView = new BookmarkGridView(getApplicationContext(), bookmarkItems, totalPage, bookmarkClickListener);

    // Lookup the swipe container view
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
    // Setup refresh listener which triggers new data loading
    swipeRefreshLayout.setOnRefreshListener(refreshListener);

    swipeRefreshLayout.addView(recyclerView);

    // The adapter also gets fileReader, so it loads file bytes through the decrypt-or-read rule
    // defined at the end of the class.
    adapter = new BookmarkListAdapter(swipeRefreshLayout.getContext(), bookmarkItems, totalPage, bookmarkClickListener, fileReader);

    recyclerView.setAdapter(adapter);
  }

  private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      EBookCaseApplication.getInstance().logFirebaseEvent("ZIPViewer_MemoSync_PullToRefreshCount");

      // Sync runs only when getVersion() is empty and getLastReadTime() is not 3; otherwise a
      // toast says sync is unavailable for this book.
      if (viewerBookInfo.getVersion().equals("") && viewerBookInfo.getLastReadTime() != 3) {
        new BookmarkSyncTask().execute();
      } else {
        Toast.makeText(ComicBookmarkListActivity.this, getString(R.string.sync_no_free_or_mybook), Toast.LENGTH_SHORT).show();
      }

      // The pull spinner is cleared at once; BookmarkSyncTask shows its own progress dialog while
      // syncing.
      swipeRefreshLayout.setRefreshing(false);
    }
  };

  private void initToolbar() {
    TextView titleView = findViewById(R.id.optionTopTitle);
    titleView.setText("   독서메모   ");

    Button bookOptionBtn = findViewById(R.id.optionBtnSubTopView);
    bookOptionBtn.setOnClickListener(v -> onTopButtonClick(v));

    Button bookOptionSubSortBtn  = findViewById(R.id.optionBtnSubSort);

    bookOptionSubSortBtn.setText(AppPreferences.companion.getInstance().getCommentSortCheck());
    bookOptionSubSortBtn.setOnClickListener(v -> onSortButtonClick(bookOptionSubSortBtn, v));

    // Copies viewerBookInfo fields into a BookInfo using the field mapping below, with fileType
    // fixed to "8". The activity is passed as both context and SyncListener, so sync results
    // arrive in synchronize.
    BookInfo bookInfo = new BookInfo();
    bookInfo.barCode = viewerBookInfo.getFilePath();
    bookInfo.bookID = viewerBookInfo.getBookStatus();
    bookInfo.fileType = "8";
    bookInfo.rootPath = viewerBookInfo.getDownloadUrl();
    bookInfo.subBarcode = viewerBookInfo.getBookTitle();
    bookInfo.userId = viewerBookInfo.getBookId();
    synchronizationManager = new SynchronizationManager(ComicBookmarkListActivity.this, bookInfo, ComicBookmarkListActivity.this);

    lastSyncResult = viewerBookInfo.getGroupName();
    lastSyncTime = viewerBookInfo.getDescription();
  }

  private void onTopButtonClick(View v) {
    onBackPressed();
  }

  /**
   * Toggles the preference between the two labels, re-sorts the list the adapter already holds,
   * and updates the button text to the new label.
   */
  private void onSortButtonClick(Button bookOptionSubSortBtn, View v) {
    if (AppPreferences.companion.getInstance().getCommentSortCheck().equals("등록순")) {
      // 목차 정렬
      AppPreferences.companion.getInstance().setCommentSortCheck("목차순");
      bookmarkItems = AnnotationSorter.getInstance().sortByPercent(bookmarkItems, false, false, totalPage);
    } else {
      // 시간 정렬
      AppPreferences.companion.getInstance().setCommentSortCheck("등록순");
      bookmarkItems = AnnotationSorter.getInstance().sortByTime(bookmarkItems, true);
    }
    bookOptionSubSortBtn.setText(AppPreferences.companion.getInstance().getCommentSortCheck());
    // setItems is needed because sorting may have replaced bookmarkItems with a different list
    // object than the adapter had.
    adapter.setItems(bookmarkItems);
    adapter.notifyDataSetChanged();
  }

  private final BookmarkActionListener bookmarkClickListener = new BookmarkActionListener() {
    @Override
    public void onItemClick(int position) {
      // position refers to the sorted list, so the bookmark returned is the one shown at that row.
      ComicBookmarkInfo bookmarkInfo = (ComicBookmarkInfo) bookmarkItems.get(position);
      Intent intent = new Intent();
      // The percent location is narrowed to int and returned as the target page, and the list
      // closes.
      intent.putExtra("BOOKMARK_TARGET_PAGE", (int) bookmarkInfo.getPercentLocation());
      setResult(Activity.RESULT_OK, intent);
      finish();
    }

    @Override
    public void onDeleteClick(int position) {
      confirmDeleteBookmark(position);
    }

    @Override
    public void onItemLongClick(int position) {
      confirmDeleteBookmark(position);
    }
  };

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // On back key release the activity finishes with RESULT_OK and an Intent without
    // BOOKMARK_TARGET_PAGE, unlike a row click.
    if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
      setResult(Activity.RESULT_OK, new Intent());
      finish();
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_bookmark_list);
    // The extras must be read before initToolbar, which builds BookInfo and the sync manager from
    // viewerBookInfo. setupList must run next so the adapter exists before the sort button or a
    // sync callback uses it.
    bookmarks = (ArrayList<ComicBookmarkInfo>) getIntent().getSerializableExtra("BOOKMARK");
    totalPage = getIntent().getIntExtra("TOTAL_PAGE", 0);

    viewerBookInfo = getIntent().getExtras().getParcelable("VIEWER_BOOKINFOVO");

    infoBytes = getIntent().getExtras().getByteArray("info");
    xhtmlBytes = getIntent().getExtras().getByteArray("xhtml");

    initToolbar();

    setupList(bookmarks);
  }

  @Override
  public void synchronize(Context context, final int resultCode, final String requestSynchronizationResult,
      final String lastSyncTime, final String serverLastSyncTime, final boolean clearChk) {
    try {
      // Any exception from dismissing, such as when the dialog was never created because
      // onPreExecute failed, is swallowed so the result is still handled.
      syncProgressDialog.dismiss();
    } catch (Exception e) {
    }
    AppLog.infoTagged(TAG, "수동 동기화 Result : " + requestSynchronizationResult);
    // A resultCode of 2 with "serverSyncNo" only shows a toast and returns, leaving the list and
    // the stored sync values unchanged.
    if ((resultCode == 2) && requestSynchronizationResult.equals("serverSyncNo")) {
      Toast.makeText(ComicBookmarkListActivity.this, getString(R.string.sync_server_no), Toast.LENGTH_SHORT).show();
      return;
    }

    // Reloads bookmarks inside comicControl so the list shown reflects what the sync wrote.
    ViewerComicMainActivity.comicControl.loadBookmarks(); // clear bookmark, load bookmarks

    // 북마크 정보 다시 불러 옴
    bookmarks = ViewerComicMainActivity.comicControl.getBookmarkInfo();

    bookmarkItems.clear();
    bookmarkItems.addAll(bookmarks);

    // 정렬
    if (AppPreferences.companion.getInstance().getCommentSortCheck().equals("등록순")) {
      // 시간 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByTime(bookmarkItems, true);
    } else {
      // 목차 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByPercent(bookmarkItems, false, false, totalPage);
    }

    adapter.setItems(bookmarkItems);
    adapter.notifyDataSetChanged();

    this.lastSyncResult = requestSynchronizationResult;
    this.lastSyncTime = lastSyncTime;

    // 빈화면 처리
    updateEmptyView();

    // Only resultCode 0 counts as success; any other code that reaches this point shows the error
    // toast.
    showSyncResultToast((resultCode == 0));
  }

  /**
   * Removes the bookmark at deleteIndex in the sorted list, then rebuilds from comicControl
   * instead of removing locally, so the list matches the stored bookmarks. After deletion,
   * updateEmptyView shows the empty layout if none remain.
   */
  private void deleteBookmark(int deleteIndex) {
    ComicBookmarkInfo bookmarkInfo = (ComicBookmarkInfo) bookmarkItems.get(deleteIndex);
    ViewerComicMainActivity.comicControl.removeBookmark(bookmarkInfo);

    // 북마크 정보 다시 불러 옴
    bookmarks = ViewerComicMainActivity.comicControl.getBookmarkInfo();

    bookmarkItems.clear();
    bookmarkItems.addAll(bookmarks);

    // 정렬
    if (AppPreferences.companion.getInstance().getCommentSortCheck().equals("등록순")) {
      // 시간 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByTime(bookmarkItems, true);
    } else {
      // 목차 정렬
      bookmarkItems = AnnotationSorter.getInstance().sortByPercent(bookmarkItems, false, false, totalPage);
    }

    adapter.setItems(bookmarkItems);
    adapter.notifyDataSetChanged();
    // 빈화면 처리
    updateEmptyView();
  }

  /**
   * deleteIndex is captured when the dialog opens; only the confirm listener (the second) deletes,
   * and the other two just dismiss.
   */
  private void confirmDeleteBookmark(final int deleteIndex) {

    deleteDialog = CommonDialogs.showConfirmCancelPopup(ComicBookmarkListActivity.this, true, true,
        getString(R.string.noti_str), getString(R.string.annotation_delete),
        getString(R.string.cancel_str), getString(R.string.confirm_str), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteDialog.dismiss();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteBookmark(deleteIndex);
            deleteDialog.dismiss();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteDialog.dismiss();
          }
        });
  }

  private class BookmarkSyncTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
      boolean res = false;
      try {
        // Bookmarks are saved before the network check, so local changes are written even when
        // sync cannot start.
        ViewerComicMainActivity.comicControl.saveBookmarks();
        // Returns true only when the network is available and checkLock passes. An exception from
        // saving also yields false.
        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
          res = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return res;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      try {
        if ((result != null) && result.booleanValue()) {
          // comic
          viewerBookInfo.setPubDate("8");

          synchronizationManager.startSync(SynchronizationManager.SYNC_TYPE.SYNC, viewerBookInfo);
        } else {

          syncProgressDialog.dismiss();

          // The network is checked again to pick the message: with a network the failure came from
          // saving, so an error toast is shown; without one the user is offered Wi-Fi settings.
          if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
            showSyncResultToast(false);
          } else {
            showWifiSettingsDialog();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        try {
          syncProgressDialog.dismiss();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }

    @Override
    protected void onCancelled() {
      // A cancelled task shows the failure toast.
      showSyncResultToast(false);
    }

    @Override
    protected void onPreExecute() {
      try {
        // If creating the dialog throws, syncProgressDialog stays unset; the later dismiss calls
        // are each wrapped in try blocks.
        syncProgressDialog = CommonDialogs.showProgressDialog(ComicBookmarkListActivity.this.context, R.string.viewer_alert_txt_menual_sync);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void showSyncResultToast(final boolean result) {
    String msg = getString(R.string.viewer_alert_txt_menual_sync_error);
    if (result) {
      msg = getString(R.string.viewer_alert_txt_menual_sync_success);
    }
    Toast.makeText(ComicBookmarkListActivity.this, msg, Toast.LENGTH_SHORT).show();
  }

  private void showWifiSettingsDialog() {
    try {
      // The first and third listeners only dismiss; the second opens system Wi-Fi settings, then
      // dismisses. Failures building the popup are logged.
      wifiDialog = CommonDialogs.showConfirmCancelPopup(ComicBookmarkListActivity.this, true, true, getString(R.string.noti_str),
          getString(R.string.viewer_network_connection_error2), getString(R.string.cancel_str), getString(R.string.confirm_move_wifi),
          new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              wifiDialog.dismiss();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
              startActivity(wifiIntent);
              wifiDialog.dismiss();
            }
          }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
              wifiDialog.dismiss();
            }
          });

    } catch (Exception e) {
      AppLog.errorWithTrace(TAG, e);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restores the screen brightness from the stored preference each time the list returns to the
    // foreground.
    BrightnessHelper.restoreBrightness(ComicBookmarkListActivity.this, AppPreferences.companion.getInstance().getSystemBrightnessCheck());
  }

  // Encrypted books (type 2) are decrypted with the passed keys, others are read directly
  private final ComicDataSource fileReader = new ComicDataSource() {
    @Override
    public byte[] loadBytes(String filePath) {
      // Decryption uses the byte arrays from onCreate. On any decryption failure the error is
      // logged and null is returned, so callers must handle a null result.
      if (viewerBookInfo.getFileSize() == 2L) {
        try {
          AesFileDecryptor aesFileDecryptor = new AesFileDecryptor(infoBytes, xhtmlBytes);
          AppLog.debugTagged(TAG, "Path = " + filePath);
          return aesFileDecryptor.decrypt(filePath);
        } catch (Exception e) {
          AppLog.errorWithTrace(TAG, e);
          e.printStackTrace();
        }
      } else {
        return ViewerUtils.readFileBytes(filePath);
      }

      return null;
    }
  };
}
