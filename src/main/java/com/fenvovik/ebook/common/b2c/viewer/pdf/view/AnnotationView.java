/*
 * Shows the saved bookmarks and comments of the open PDF inside a given container. From there the
 * user can jump to one, delete one, switch the sort order or pull to refresh a server sync. init
 * inflates the layout into the container, builds a BookInfo from ViewerConfig for a
 * SynchronizationManager that reports back through synchronize, and calls setupList to bind a
 * CommentListAdapter to pdfView.buildBookmarkList. The sort choice is kept as a label in
 * AppPreferences and copied into pdfView.sortOrder. Closing, the back key and item selection each
 * send empty messages to the shared handler, while show and hide only switch the container's
 * visibility and the visible flag.
 */
package com.fenvovik.ebook.common.b2c.viewer.pdf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvovik.ebook.common.b2c.viewer.pdf.adapter.CommentListAdapter;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CommonDialogs;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.util.WindowUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SynchronizationManager;
import db.NavigatorContract;
import com.fenvovik.ebook.common.b2c.viewer.pdf.model.ViewerConfig;
import eb.BookmarkItem;
import gb.ViewUtil2;
import app.prefs.AppPreferences;
import logging.AppLog;
import com.fenvovik.ebook.common.b2c.viewer.common.synchronization.SyncListener;
import viewer.WindowHelper;
import com.fenvovik.ebook.common.b2c.viewer.common.data.BookInfo2;

public class AnnotationView implements NavigatorContract, SyncListener {

  private static final String __CLZ_NM__ = "AnnotationView";
  
  private Context context;
  private LinearLayout rootView;
  private final Handler handler;
  /**
   * Set by show and hide and returned by isShowing. Nothing in this class reads the container's
   * real visibility.
   */
  private boolean visible = false;
  private boolean modeEnabled = false;
  private Dialog networkDialog;
  private Dialog progressDialog;
  private Dialog deleteDialog;
  private CommentListAdapter commentAdapter;
  private ListView commentList;
  private LinearLayout emptyView;
  private final BCPdfView pdfView;
  private SynchronizationManager syncManager;
  /**
   * Initialised from ViewerConfig in init and overwritten in synchronize with the sync result
   * message and extra.
   */
  private String resultCode = "";
  private String resultExtra = "";
  private final ViewGroup container;
  private boolean fullLayout;
  /**
   * Public and looked up again on every setupList call, so it always refers to the swipe layout of
   * the current rootView.
   */
  public SwipeRefreshLayout refreshLayout;

  /**
   * The context must be an Activity, because init casts it to one to apply window insets.
   */
  public AnnotationView(Context context, Handler handler, BCPdfView pdfView, ViewGroup container, Boolean fullLayout) {
    this.context = context;
    this.handler = handler;
    this.pdfView = pdfView;
    this.container = container;
    this.fullLayout = fullLayout;
    WindowHelper.setImmersive(context);
    init();
  }

  private void init() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Because a root is passed, inflate attaches the layout to the container and returns the
    // container itself. rootView is therefore the container, and the cast needs the container to
    // be a LinearLayout.
    rootView = (LinearLayout) inflater.inflate(R.layout.viewerpdf_comments_popup, container);

    WindowUtil.applyWindowInsets((Activity) context, rootView, fullLayout);

    // The book identity for syncing is gathered from the ViewerConfig singleton, except bookID,
    // which comes from BookInfo2's book status. These values must already be set before this view
    // is built.
    BookInfo bookInfo = new BookInfo();
    bookInfo.barCode = ViewerConfig.getInstance().getBarcode();
    bookInfo.bookID = BookInfo2.getInstance().getBookStatus();
    bookInfo.fileType = ViewerConfig.getInstance().getFileType();
    bookInfo.rootPath = ViewerConfig.getInstance().getRootPath();
    bookInfo.subBarcode = ViewerConfig.getInstance().getSubBarcode();
    bookInfo.userId = ViewerConfig.getInstance().getUserId();

    syncManager = new SynchronizationManager(context, bookInfo, this);

    ((TextView) rootView.findViewById(R.id.optionTopTitle)).setText(context.getString(R.string.viewer_bookmark_popup_title));
    ((Button) rootView.findViewById(R.id.optionBtnSubTopView)).setOnClickListener(new CloseClickListener());

    Button sortButton = ((Button) rootView.findViewById(R.id.optionBtnSubSort));
    String btnText = AppPreferences.Companion.getInstance().getCommentSortCheck();
    sortButton.setText(btnText);

    // The stored label decides the sort order. A match with the first label gives sortOrder 1, and
    // any other label, including an unexpected one, gives 0.
    if (btnText.equals("등록순")) {
      pdfView.sortOrder = 1;
    } else {
      pdfView.sortOrder = 0;
    }

    // A lambda captures the button so that toggleSortOrder can relabel it after the stored
    // preference flips.
    sortButton.setOnClickListener(view -> toggleSortOrder(sortButton, view));

    resultCode = ViewerConfig.getInstance().getResultCode();
    resultExtra = ViewerConfig.getInstance().getResultExtra();

    setupList();
  }

  /**
   * Flips the stored label between the two known values and mirrors it into sortOrder. For
   * example, a stored first label becomes the second and sortOrder goes from 1 to 0. setupList
   * then rebuilds the adapter from a fresh buildBookmarkList, so the new order takes effect.
   */
  private void toggleSortOrder(Button sortBtn, View view) {
    if (AppPreferences.Companion.getInstance().getCommentSortCheck().equals("등록순")) {
      AppPreferences.Companion.getInstance().setCommentSortCheck("목차순");
      pdfView.sortOrder = 0;
    } else {
      AppPreferences.Companion.getInstance().setCommentSortCheck("등록순");
      pdfView.sortOrder = 1;
    }

    sortBtn.setText(AppPreferences.Companion.getInstance().getCommentSortCheck());

    commentAdapter.notifyDataSetChanged();

    setupList();
  }

  /**
   * Looks up the list views again and creates a new adapter on every call, so toggleSortOrder can
   * reuse it to re-sort. The adapter gets a DeleteClickListener for its rows' delete controls.
   */
  private void setupList() {
    refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setOnRefreshListener(refreshListener);
    commentList = rootView.findViewById(R.id.commentList);
    emptyView = rootView.findViewById(R.id.comment_empty);
    commentAdapter = new CommentListAdapter(context, pdfView.buildBookmarkList(),pdfView);
    commentAdapter.setClickListener(new DeleteClickListener());
    commentList.setAdapter(commentAdapter);
    commentList.setOnItemClickListener(new ItemClickListener());
    commentList.setItemsCanFocus(true);

    updateEmptyView();
  }

  @Override
  public void show() {
    AppLog.infoTagged(__CLZ_NM__, "annotations show");
    visible = true;
    container.setVisibility(View.VISIBLE);
  }

  // 스와이프를 통한 코멘트 모아보기 수동 업데이트 관련 [START]
  private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::syncManually;

  /**
   * A pull to refresh syncs only when the free-book flag is empty and the book type is not 3.
   * Otherwise a toast is shown and the spinner is stopped, since nothing else would clear it.
   */
  private void syncManually() {
    AppLog.infoTagged(__CLZ_NM__, "수동 동기화");
    EBookCaseApplication.getInstance().logFirebaseEvent("PDFViewer_MemoSync_PullToRefreshCount");
    if (ViewerConfig.getInstance().getFreeBookFlag().equals("") && ViewerConfig.getInstance().getBookType() != 3) {
        new SyncTask().execute();
    } else {
      Toast.makeText(context, context.getString(R.string.sync_no_free_or_mybook), Toast.LENGTH_SHORT).show();
      hideRefreshing();
    }
  }

  /**
   * onPreExecute opens a progress dialog and doInBackground checks connectivity off the UI thread.
   * onPostExecute then either starts the sync or clears the dialog and spinner. On success the
   * dialog stays open until synchronize dismisses it.
   */
  private class SyncTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      try {
        progressDialog = CommonDialogs.showProgressDialog(context, R.string.viewer_alert_txt_menual_sync);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        // Returns true only when the network is available and checkLock passes. A failed lock
        // check, a missing network and an exception all give false.
        if (NetworkUtils.isNetworkAvailable()) {
          if (NetworkUtils.checkLock()) {
            return true;
          }
        } else {
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      try {
        if (result != null && result) {
          BookInfo2 viewerBookInfo = BookInfo2.getInstance();
          // Copies the barcode, sub-barcode and file type from ViewerConfig into the BookInfo2
          // singleton before it is passed to startSync.
          viewerBookInfo.setFilePath(ViewerConfig.getInstance().getBarcode());
          viewerBookInfo.setBookTitle(ViewerConfig.getInstance().getSubBarcode());
          viewerBookInfo.setPubDate(ViewerConfig.getInstance().getFileType());

          syncManager.startSync(SynchronizationManager.SYNC_TYPE.SYNC, viewerBookInfo);
        } else {
          progressDialog.dismiss();
          hideRefreshing();
          // The checks are run again on the UI thread. If either now fails, the Wi-Fi dialog
          // replaces the generic error toast.
          if (!NetworkUtils.isNetworkAvailable() || !NetworkUtils.checkLock()) {
            showNetworkError();
            return;
          }
          showSyncResult(false);
        }
      } catch (Exception e) {
        // If anything in the handler throws, the dialog and spinner are still cleared. The nested
        // try guards a progressDialog that is null because onPreExecute failed to create it.
        e.printStackTrace();
        try {
          progressDialog.dismiss();
          hideRefreshing();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }

    @Override
    protected void onCancelled() {
      // Only shows the failure toast. The progress dialog and spinner are left as they are.
      showSyncResult(false);
    }
  }

  private void hideRefreshing() {
    refreshLayout.setRefreshing(false);
  }
  // 스와이프를 통한 코멘트 모아보기 수동 업데이트 관련 [END]

  private void showSyncResult(boolean state) {
    String resultMsg = state ? context.getString(R.string.viewer_alert_txt_menual_sync_success) : context.getString(R.string.viewer_alert_txt_menual_sync_error);
    Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
  }

  private void showNetworkError() {
    try {
      // networkDialog is kept in a field so the three listeners can close the popup they belong
      // to. Only the confirm button opens the Wi-Fi settings before dismissing.
      networkDialog = CommonDialogs.showConfirmCancelPopup(context, true, true, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2), context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          networkDialog.dismiss();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
          context.startActivity(intent);
          networkDialog.dismiss();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          networkDialog.dismiss();
        }
      });
    } catch (Exception e) {
      AppLog.errorWithTrace(__CLZ_NM__, e);
    }
  }

  //동기화 작업 처리 시작
  @Override
  public void synchronize(Context context, int resultCode, String resultMsg, String resultExtra, String userId, boolean isReSync) {
    // Callback from SynchronizationManager. It clears the progress UI first. Result code 0 counts
    // as success. Code 2 with "serverSyncNo" shows its own toast and returns before any refresh.
    // Any other code still reloads the list but reports failure.
    AppLog.infoTagged(__CLZ_NM__, "수동동기화 Result : requestSynchronizationResult");
    AppLog.infoTagged(__CLZ_NM__, "수동동기화 Result : " + resultMsg);
    try {
      // Wrapped in a try because progressDialog may be null or the refresh layout may have been
      // replaced by reload.
      progressDialog.dismiss();
      hideRefreshing();
    } catch (Exception ignored) {
    }
    boolean result = false;
    if (resultCode == 0) {
        result = true;
    } else if (resultCode == 2 && resultMsg.equals("serverSyncNo")) {
        result = false;
        String noSyncMsg = this.context.getString(R.string.sync_server_no);
        Toast.makeText(this.context, noSyncMsg, Toast.LENGTH_SHORT).show();
        return;
    }

    // The bookmark store is closed before buildBookmarkList, so the rebuilt list reflects the
    // synced data.
    pdfView.closeBookmarkStore();

    commentAdapter.setItems(pdfView.buildBookmarkList());
    pdfView.sendPageNumberMessage("" + pdfView.getCurrentPage());

    this.resultCode = resultMsg;
    this.resultExtra = resultExtra;

    updateEmptyView();

    showSyncResult(result);
  }
  // 동기화 작업 처리 끝

  private void updateEmptyView() {
    // Calls buildBookmarkList again instead of reading the adapter, so the empty state follows
    // pdfView's current data.
    if (pdfView.buildBookmarkList().size() == 0) {
      commentList.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
      commentList.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only a true flag is recorded. A false flag returns false and leaves modeEnabled unchanged.
   */
  @Override
  public boolean setMode(boolean flag) {
    AppLog.errorTagged(__CLZ_NM__, "isMode ==> " + flag);
    if(flag) {
      modeEnabled = true;
      return true;
    }
    return false;
  }

  @Override
  public void destroy() {
    AppLog.info5(__CLZ_NM__+"destroy");
    ViewUtil2.recycleViews(rootView);
  }

  /**
   * A back-key release sends 1001 and returns false. Any other key release falls through to return
   * true, as do all key presses and other actions.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    AppLog.infoTagged(__CLZ_NM__, "dispatchKeyEvent annotations");
    switch (event.getAction()) {
      case KeyEvent.ACTION_UP:
          if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handler.sendEmptyMessage(1001);
            return false;
          }
      case KeyEvent.ACTION_DOWN:
      default:
        return true;
    }
  }

  @Override
  public boolean isShowing() {
    return visible;
  }

  /**
   * The container is emptied between recycling and init. Since inflate attaches to the container,
   * skipping this would stack a second layout. init also builds a new SynchronizationManager.
   */
  @Override
  public void reload() {
    destroy();
    container.removeAllViews();
    init();
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onEvent(Object... data) {
  }

  @Override
  public void hide() {
    AppLog.infoTagged(__CLZ_NM__, "annotations hide");
    visible = false;
    container.setVisibility(View.GONE);
  }

  private class ItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      AppLog.infoTagged(__CLZ_NM__, "BookmarkListItemClickListener");
      try {
        // The page is stored as a string. A non-numeric value throws during parsing, which is
        // caught and logged, so nothing moves. On success, 7101 and then 1001 are sent to the
        // handler after the jump.
        BookmarkItem item = commentAdapter.getItem(position);
        if (item != null) {
          int pageNumber = Integer.parseInt(item.getPage());
          pdfView.movePage(pageNumber, BCPdfView.PAGE_MOVE_TYPE.JUMP_MOVE);
          handler.sendEmptyMessage(7101);
          handler.sendEmptyMessage(1001);
        }
      } catch(Exception ex) {
        AppLog.errorWithTrace(__CLZ_NM__, ex);
      }
    }
  }

  private class CloseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      handler.sendEmptyMessage(1001);
    }
  }

  /**
   * The outer view v is the row control that was clicked. Its tag carries the bookmark id that the
   * confirm handler reads.
   */
  private class DeleteClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
      try {
        // The confirm handler casts the clicked view's tag to Long as the id passed to
        // deleteBookmark.
        deleteDialog = CommonDialogs.showConfirmCancelPopup(context, true, true, context.getString(R.string.noti_str), "삭제하시겠습니까?", context.getString(R.string.cancel_str), context.getString(R.string.confirm_str), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The cancel listener and the third listener both only dismiss, so neither deletes.
            deleteDialog.dismiss();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v2) {
            AppLog.debugTagged(__CLZ_NM__, "Delete Annotation uniqueID : " + v.getTag());
            // The bookmark is saved and the list, page message and empty view are refreshed only
            // when deleteBookmark returns true. The dialog closes either way.
            if (pdfView.deleteBookmark((Long) v.getTag())) {
              pdfView.saveCurrentPageBookmark();

              commentAdapter.setItems(pdfView.buildBookmarkList());
              pdfView.sendPageNumberMessage("" + pdfView.getCurrentPage());

              updateEmptyView();
            }
            deleteDialog.dismiss();
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteDialog.dismiss();
          }
        });
      } catch (Exception e) {
        AppLog.errorWithTrace(__CLZ_NM__, e);
      }
    }
  }
}
