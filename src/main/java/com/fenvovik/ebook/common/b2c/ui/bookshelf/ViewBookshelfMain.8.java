package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import org.json.JSONObject;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {
    private Context context = null ;
    private String viewType = "aligh.view.type.thumbnail";
    private Vector bookshelfList = null;
    private LinearLayout leftLayout = null;
    private LinearLayout listLayout = null;
    private View loadingView = null;
    private View emptyView = null;
    private TextView titleText = null;
    private TextView countText = null;

    private CustomViewPager viewPager = null;
    private BookshelfPagerAdapter pagerAdapter = null;
    private SwipeRefreshLayout refreshLayout = null;

    private RefreshListener refreshListener = null;
    private Vector pendingItems = null;

    private BookshelfHandler handler = null;
    private BookInfo pendingBook = null;
    private ArrayList<BookInfo> allBookItems = null;
    private ArrayList<BookInfo> selectedBooks = null;
    private ArrayList<BookInfo> filteredBooks = null;

    private ArrayList<MyRoom> myRooms = null;
    private boolean autoDeleting = false;
    private boolean isSelectAll = false;
    private boolean needsRefresh = false;

    private ProgressDialogFragment progressDialog = null;
    private int bookshelfMode = 0;

    public String bookshelfAction = null;
    public SchemeData schemeData = null;


    private boolean isPaidBook(BookInfo book) {
        String freeCd = book.freeCategoryCd;
        if(freeCd != null && freeCd.equals("") == false) {
            // A book is paid only when its free category code is non-empty and isFreeBookYn is
            // exactly "N". A null isFreeBookYn throws when a code is present.
            if(book.isFreeBookYn.equals("N")) return true;
        }

        return false;
    }

    private boolean isAudioBook(BookInfo book) {
        // A null category throws here.
        return book.category.equals("mybook") ? true : false;
    }

    /**
     * Fetches bookshelves and books, incrementally when local change timestamps exist, then
     * applies server deletions and changes to the local DB.
     */
    private void requestBookshelfAndBooks(String bookshelfId, boolean forceRefresh) {
        String bookTiem = "";
        String bookshelfTime = "";
        try {
            long bCount = BookDao.getInstance().getBookCount();
            // With no local books, or if the DAO throws, both timestamps stay empty and the
            // request is unfiltered.
            if (bCount > 0) {
                bookTiem = BookDao.getInstance().getBookLastServerChgeDttm(bookshelfId);
                bookshelfTime = BookDao.getInstance().getBookshelfLastServerChgeDttm();
            } else {
                bookTiem = "";
            }
        } catch (Exception e) {
            AppLog.error5(e.toString());
        }


        ApiRequest request = new ApiRequest(ApiEndpoint.LibraryEndpoints.bookshelfEbooksAll);
        if (bookshelfId != null && bookshelfId.length() > 0) {
            request.addParam("bookshelfSeq", bookshelfId);
        }

        // isSelectAll is one-shot. When set, both change timestamps are left out, so the server
        // sends the full list, and the flag is cleared so the next call is incremental again.
        if (isSelectAll) {
            isSelectAll = false;
        } else {
            // Empty or one-character timestamps are not sent, which also asks for the full list.
            if (bookshelfTime != null && bookshelfTime.length() > 1) {
                request.addParam("serverChgeDttm", bookshelfTime);
            }
            if (bookTiem != null && bookTiem.length() > 1) {
                request.addParam("ebookServerChgeDttm", bookTiem);
            }
        }

        ApiClient.request(this.context, request, forceRefresh, new ApiCallback() {
            private void loadData(boolean isRefresh) {
                // A pending auto-delete takes precedence over sync and refresh. bookshelfMode is
                // set before the task starts.
                if (autoDeleting && isNeededDeleteAutoSync()) {
                    bookshelfMode = 21000;
                    new DeleteBookTask().execute();
                } else {
                    autoDeleting = false;

                    // Sync runs only when the network is available, Wi-Fi is connected and a user
                    // ticket exists; otherwise control falls through to refreshAndNotify.
                    if (!NetworkUtil.isNetworkAvailable()) ;
                    else if (!NetworkUtil.isWifiConnected()) ;
                    else if (AppPreferences.getUserTicket() == null || AppPreferences.getUserTicket().length() <= 0) ;
                    else {
                        if (isNeededRemoveDefaultBook()) {
                            ArrayList<ScheduleRecord> syncItems = buildSyncItems(String.valueOf(1), filteredBooks, null);
                            requestBookManage(syncItems, "D");
                        }

                        if (isNeededDeleteItemSync() || isNeededSynchronization()) {
                            buildSyncChanges();
                            syncBookshelfChanges();

                            if (selectedBooks != null) {
                                selectedBooks.clear();
                                selectedBooks = null;
                            }
                            // This path returns without calling refreshAndNotify.
                            return;
                        }
                    }

                    refreshAndNotify(isRefresh);
                }
            }

            private void insertChangedBooks(ArrayList<BookInBookshelfInfo> bookList) {
                if ((bookList != null) && (bookList.size() > 0)) {
                    // 로딩중 처리
                    if (progressDialog == null) {
                        // The context must be an Activity or this cast throws. A dialog is shown
                        // only if none is already open.
                        Activity activity = (Activity) context;
                        progressDialog = new ProgressDialogFragment();
                        progressDialog.show(activity.getFragmentManager(), null);
                    }

                    getAllBookItems();

                    ArrayList<BookInBookshelfInfo> insertBooks = new ArrayList<BookInBookshelfInfo>();

                    if (allBookItems != null) {
                        if (allBookItems.size() > 0) {
                            String tempDrmInfo = AppPreferences.getDecryptedDieffect();
                            for (BookInBookshelfInfo tempBook : bookList) {

                                for (BookInfo book : allBookItems) {
                                    if ((book.rep_barcode != null && book.rep_barcode.equals(tempBook.getRepBarcode()))
                                            || (book.barCode != null && book.barCode.equals(tempBook.getRepBarcode()))) {
                                        AppLog.debug2("ViewBookshelfMain", "requestBookshelfAndBooks tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode() + ", devChgeDttm : " + tempBook.getDeviceChgeDttm() + ", serverChgeDttm : " + tempBook.getServerChgeDttm());
                                        AppLog.debug2("ViewBookshelfMain", "requestBookshelfAndBooks allBookItems bookshelfSeq : " + book.bookshelfOid + ", repBarcode : " + book.rep_barcode + ", barcode : " + book.barCode + ", devChgeDttm : " + book.bookshelfDeviceChgeDttm + ", serverChgeDttm : " + book.bookshelfServerChgeDttm + ", title : " + book.title);
                                        // This parse is outside the inner try, so a null or
                                        // non-numeric server time throws to the outer catch. The
                                        // remaining books are then not inserted, but the finally
                                        // block still runs.
                                        long serverTime = Long.valueOf(tempBook.getServerChgeDttm());
                                        long bookServerTime = 0;

                                        try {
                                            // A missing or unparsable local server time counts as
                                            // 0.
                                            bookServerTime = Long.valueOf(book.bookshelfServerChgeDttm);
                                        } catch (Exception e) {
                                            // 변환할 수 없으면 0으로 둔다
                                        }

                                        // 서버 변경 시각과 기기 변경 시각을 비교해 반영하지 않을 도서는 건너뛴다
                                        if (book.bookshelfServerChgeDttm == null && serverTime <= bookServerTime
                                                && (serverTime != bookServerTime
                                                    || !book.bookshelfDeviceChgeDttm.equals("0") && book.bookshelfDeviceChgeDttm.length() <= 0
                                                    || Long.valueOf(tempBook.getDeviceChgeDttm()) < Long.valueOf(book.bookshelfDeviceChgeDttm))) {
                                            // A null local server time leaves bookServerTime at 0,
                                            // so this skip can only apply when the incoming server
                                            // time is 0 or less; every other match is queued for
                                            // insertion.
                                            continue;
                                        }
                                        // A server book that matches several local items, by
                                        // rep_barcode or barCode, is added once per match.
                                        insertBooks.add(tempBook);
                                    }
                                }
                            }

                            // Inserts happen only when local books already exist; with an empty
                            // local list, nothing from bookList is written here.
                            BookDao.getInstance().insertBookInfoTransaction(insertBooks, "N", "", tempDrmInfo);
                        }
                    }
                }
            }

            @Override
            public void onResponse(ApiResponse response) {
                UiDispatchThread dispatchThread = new UiDispatchThread(context, response, new UiDispatchThread.ResultCallback() {
                    @Override
                    public void onResult(ApiResponse response) {
                        // A null response still triggers a refresh, so the screen is not left
                        // waiting.
                        if (response == null) {
                            sendRefreshMessage();
                            return;
                        }

                        JSONObject result = null;
                        // Responses from any other endpoint are ignored entirely, with no refresh.
                        if (response.getEndpoint() == ApiEndpoint.LibraryEndpoints.bookshelfEbooksAll) {
                            try {
                                Gson gson = new GsonBuilder().create();
                                JSONObject bodyObj = new JSONObject(response.getBody());
                                String resultCode = bodyObj.optString("resultCode");
                                // Codes 5005 and 5006 only show a toast; no local data changes,
                                // but the finally block still refreshes.
                                if (resultCode != null && resultCode.equals("5005")) {
                                    Toast t = Toast.makeText(context, context.getString(R.string.bookshelf_max_count_error), Toast.LENGTH_SHORT);
                                    t.show();
                                } else if (resultCode != null && resultCode.equals("5006")) {
                                    Toast t = Toast.makeText(context, context.getString(R.string.bookshelf_name_input_duplicate_error), Toast.LENGTH_SHORT);
                                    t.show();
                                } else if (isDeletableSeries(resultCode)) {
                                    result = bodyObj.optJSONObject("resultData");
                                    syncBookshelfList(result, gson);

                                    Type ebookSet = new TypeToken<Collection<BookInBookshelfInfo>>() {
                                    }.getType();
                                    ArrayList<BookInBookshelfInfo> bookList = gson.fromJson(result.optString("ebookList"), ebookSet);
                                    Type bookshelfSet = new TypeToken<Collection<BookInBookshelfInfo>>(){}.getType();
                                    ArrayList<BookInBookshelfInfo> bookshelfs = gson.fromJson(result.optString("bookshelfList"), bookshelfSet);

                                    // 삭제 표시된 서재를 로컬에서 지운다.
                                    for (BookInBookshelfInfo info : bookshelfs) {
                                        if (info.getDltYn().equals("Y"))
                                            BookDao.getInstance().deleteBookshelfNewInfo(info.getBookshelfSeq());
                                    }

                                    insertChangedBooks(bookList);
                                }
                            } catch (Exception e) {
                                AppLog.error5("requestBookshelfAndBooks : " + e.toString());
                            } finally {
                                // This runs after every bookshelfEbooksAll response, including
                                // errors. needsRefresh is consumed by loadData and then cleared,
                                // so it applies to one load only.
                                try {
                                    BookDao.getInstance().deleteBookshelfNewDeleteList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                loadData(needsRefresh);
                                needsRefresh = false;

                                // A pending scheme action takes precedence over restoring the
                                // history data.
                                if (bookshelfAction != null && schemeData != null) {
                                    handleDefaultAction();
                                } else {
                                    setHistoryData(true);
                                }
                            }
                        }
                    }
                });
                dispatchThread.start();
            }
        });
    }

    class WaitForViewerTask extends AsyncTask<Void, Void, Boolean> {
        private final BookInfo book;
        private int elapsedMs = 0;

        public WaitForViewerTask(BookInfo book) {
            this.book = book;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                while (true) {
                    // The counter is raised before the sleep, so the check at 15000 ms stops the
                    // loop after 149 sleeps of 100 ms, about 14.9 s.
                    elapsedMs = elapsedMs + 100;
                    if (elapsedMs >= 15000) {
                        return false;
                    }

                    Thread.sleep(100);
                    ViewerBridge viewer = ViewerBridge.getInstance();
                    if (viewer.getViewerState() == ViewerBridge.VIEWER.READY) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // The book is opened whether the viewer became ready or the wait timed out.
            if (this.book != null) {
                openBookAfterViewerReady(this.book);
            }
        }
    }

    public interface BookshelfBookListener {
        void onAllDownloadClick(BookshelfNewInfo info, boolean isSuccess, boolean isSelectedAll, BookInfo fileUrl);
    }


    public interface BookOpenListener {
        void onBookAction(BookInfo book, boolean isTrailer, boolean isDownload);
    }
}
