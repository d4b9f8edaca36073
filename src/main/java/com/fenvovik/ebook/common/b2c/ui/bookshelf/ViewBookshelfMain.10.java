package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.helper.BookshelfHelper;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookRental;
import com.fenvovik.ebook.common.b2c.model.BookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.NewBookshelfList;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioListActivity;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import org.json.JSONObject;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {
    /**
     * Static, so it is shared by every instance. When set, a scheme book whose sd is not "E" also
     * becomes selectedBook.
     */
    public static boolean bypassSeriesCheck;
    private String errorCode = null;
    private LinearLayout footerLayout;
    private LinearLayout leftLayout;
    /**
     * Base value passed to MainActivity.throttleTime; it holds -1 after an open was dropped.
     */
    private long lastActivityTime;
    private BookOpenListener bookOpenListener;
    private ViewBookshelfMainSeriesList seriesList;
    private Context context;
    private View contentView;
    private View overlayView;
    private BookshelfHelper bookshelfHelper;
    private BookshelfPagerAdapter pagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View selectAllButton;
    private TextView titleText;
    private TextView selectedCountText;
    private Dialog dialog = null;
    private DialogBookDetail bookDetailDialog = null;
    private ArrayList<BookshelfNewInfo> bookshelfList2 = null;
    private Vector bookVector = null;
    private BookInfo pendingBook = null;
    private ArrayList<BookInfo> bookInfoList = null;
    private boolean editMode = false;
    private String bookInBookshelfActionType = "";
    public String bookshelfAction = null;
    public SchemeData schemeData = null;

    // Polls every 100 ms, for at most 15 seconds, until the viewer is ready, then opens the book
    class ViewerReadyWaitTask extends AsyncTask<Void, Void, Boolean> {
        private int waitedMillis = 0;
        private final BookInfo book;

        public ViewerReadyWaitTask(BookInfo book) {
            this.book = book;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                do {
                    // The counter is raised before each sleep, so the task gives up after 149
                    // sleeps (about 14.9 s). The state is read only after a sleep, so even a
                    // viewer that is already READY costs one 100 ms delay.
                    if ((waitedMillis += 100) >= 15000) {
                        return Boolean.FALSE;
                    }
                    Thread.sleep(100L);
                } while (ViewerBridge.getInstance().getViewerState() != ViewerBridge.VIEWER.READY);
                return Boolean.TRUE;
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean ready) {
            BookInfo target = book;
            if (target != null) {
                ViewBookshelfMain.this.openBookAfterViewerReady(target);
            }
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface SeriesListListener {
        void onSeriesList(ArrayList<BookInfo> books, BookInfo book);
    }

    public interface BookOpenListener {
        void onBookAction(BookInfo book, boolean open, boolean update);
    }

    public interface BookshelfActionListener {
        void onBookshelfAction(BookshelfNewInfo bookshelf, boolean open, boolean update, BookInfo book);
    }

    public interface CloseListener {
        void onClose();
    }

    private boolean handleUserIdMismatch() {
        // errorCode must be non-null, since equals is called on it. On a match, the code and both
        // history values are cleared so the toast is shown only once.
        if (errorCode.equals("userID_not_matched")) {
            Toast.makeText(context, context.getString(R.string.bookshelf_userid_not_matched), 0).show();
            errorCode = null;
            AppPreferences.setHistoryThirdTier("");
            AppPreferences.setHistoryUserId("");
            return true;
        }
        return false;
    }

    private void handleDefaultAction() {
        int downloadMode = 0;
        // bookshelfAction must be non-null. "freeDownload" calls checkSchemeTypeInsert first and
        // selects mode 1, the silent path of processWebDownload.
        if (bookshelfAction.equals("freeDownload")) {
            downloadMode = 1;
            checkSchemeTypeInsert();
        }
        processWebDownload(downloadMode);
    }

    public BookInfo selectedBook = null;

    private void updateSeriesBookshelf(BookInfo book, String userId) {
        try {
            // Only sd codes S, D, G and A are handled as series. Any exception, including one from
            // a null sd, is printed and swallowed.
            if (book.sd.equals("S") || book.sd.equals("D") || book.sd.equals("G") || book.sd.equals("A")) {
                // The return value is ignored; the loop reads SharedList.items as this call leaves
                // it, and only a series with more than one book is walked.
                BookDao.getInstance().getSeriesBookOrderByRepBarcode(book.rep_barcode, userId);
                if (SharedList.items != null && SharedList.items.size() > 1) {
                    for (int a = 0; a < SharedList.items.size(); a++) {
                        AppLog.error5("seriesBookList.get(a)).bookshelfOid ==> " + ((BookInfo) SharedList.items.get(a)).bookshelfOid);
                        // Books whose bookshelfOid is 1 are skipped. Every other book's shelf is
                        // written for its rep_barcode.
                        if (((BookInfo) SharedList.items.get(a)).bookshelfOid != 1) {
                            AppLog.info3("bookshelfOid ==> " + ((BookInfo) SharedList.items.get(a)).bookshelfOid);
                            BookDao.getInstance().updateBookshelfOid(((BookInfo) SharedList.items.get(a)).bookshelfOid, ((BookInfo) SharedList.items.get(a)).rep_barcode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHistoryData(boolean isWebDownload) {
        if (this.categoryCode != null && this.categoryCode.length() > 0) {
            // categoryCode has the form "bookshelf_.<seq>", e.g. "bookshelf_.12" gives seq "12".
            // replace removes every occurrence of the marker, not just the prefix.
            if (this.categoryCode.startsWith("bookshelf_.")) {
                String bookshelfSeq = this.categoryCode.replace("bookshelf_.", "");
                if (!bookshelfSeq.equals("")) {
                    if (!(this.bookshelfList2 == null || this.bookshelfList2.size() <= 0)) {
                        // A seq that matches no shelf leaves position at 0, so the pager falls
                        // back to the first page.
                        int position = 0;
                        for (int i = 0; i < this.bookshelfList2.size(); i++) {
                            AppLog.debug2("ViewBookshelfMain", "position : " + i + ", bookshelfSeq : " + bookshelfSeq + ", bookITems seq : " + ((BookshelfNewInfo) this.bookshelfList2.get(i)).bookshelfSeq);
                            if (((BookshelfNewInfo) this.bookshelfList2.get(i)).bookshelfSeq.equals(bookshelfSeq)) {
                                position = i;
                                break;
                            }
                        }
                        this.viewPager.setCurrentItem(position);
                        // categoryCode is cleared only after the pager moved; with no shelves
                        // loaded it is kept for a later call.
                        this.categoryCode = null;
                    }
                }
            }
        }
        // processHistory runs only for web downloads, after the shelf page has been chosen.
        if (isWebDownload) {
            processHistory();
        }
    }

    private void processWebDownload(int downloadMode) {
        try {
            // Mode 1 looks the book up under the stored user id instead of the scheme's, and
            // leaves the scheme state in place after opening.
            boolean isSilentDownload = downloadMode == 1;
            // schemeData must be non-null; a null here ends in the catch below and is only logged.
            AppLog.infoChunked("ViewBookshelfMain", "mSchemeData : barcode => " + this.schemeData.getBarCode() + " :: subBarcode => " + this.schemeData.getSubBarcode() + " :: user_id => " + this.schemeData.getUser_id());
            AppLog.infoChunked("ViewBookshelfMain", "mSchemeData : order_no => " + this.schemeData.getOrderNo() + " :: order_seq => " + this.schemeData.getOrderSeq() + " :: stp => " + this.schemeData.getStp());
            ArrayList<BookInfo> schemeItems = BookDao.getInstance().findBookInfo(this.schemeData.getBarCode(), this.schemeData.getSubBarcode(), isSilentDownload ? AppPreferences.getDecryptedDieffect() : this.schemeData.getUser_id());
            if (schemeItems == null || schemeItems.size() <= 0) {
                this.selectedBookItem = null;
            } else {
                this.selectedBookItem = (BookInfo) schemeItems.get(0);
                // When the first match has stp "010" and a second match exists, the second one is
                // used.
                if (this.selectedBookItem.stp.equals("010") && schemeItems.size() > 1) {
                    this.selectedBookItem = (BookInfo) schemeItems.get(1);
                }
            }
            AppLog.error4("ViewBookshelfMain", "processWebDownload selectedBookItem : " + this.selectedBookItem);
            if (this.selectedBookItem != null) {
                // A book whose fileType differs from its showType is updated before it is opened
                // or handed on.
                if (!this.selectedBookItem.fileType.equals(this.selectedBookItem.showType)) {
                    updateBookItem(this.selectedBookItem);
                }
                if (!this.selectedBookItem.sd.equals("E") && bypassSeriesCheck) {
                    this.selectedBook = this.selectedBookItem;
                }
                if (isDownloadComplete(this.selectedBookItem)) {
                    openInViewer(this.selectedBookItem);
                    // Clearing this view's and MainActivity's static scheme fields keeps the same
                    // link from being handled again. The silent path returns without clearing
                    // them.
                    if (!isSilentDownload) {
                        this.bookshelfAction = null;
                        this.schemeData = null;
                        MainActivity.schemeType = null;
                        MainActivity.schemeData = null;
                        return;
                    }
                    return;
                } else if (this.bookOpenListener != null) {
                    AppLog.debugIfEnabled("ViewBookshelfMain", "processWebDownload file type : " + this.selectedBookItem.fileType);
                    this.bookOpenListener.onBookAction(this.selectedBookItem, false, false);
                    return;
                } else {
                    return;
                }
            }
            // With no local copy, the book is added for the stored user id whatever user id the
            // scheme carried. The shelf UI is rebuilt only outside silent mode.
            addBookFromScheme(AppPreferences.getDecryptedDieffect());
            if (!isSilentDownload) {
                setBookUI();
                getBookItems();
            }
            AppLog.debugIfEnabled("ViewBookshelfMain", "processWebDownload : " + this.selectedBookItem);
            if (this.bookOpenListener != null) {
                AppLog.debugIfEnabled("ViewBookshelfMain", "processWebDownload file type : " + this.selectedBookItem.fileType);
                this.bookOpenListener.onBookAction(this.selectedBookItem, false, false);
            }
        } catch (Exception e) {
            AppLog.error5("processWebDownload : " + e.toString());
        }
    }

    // Merges the server bookshelf list into the local bookshelf table
    private void syncBookshelfList(JSONObject jsonObject, Gson gson) {
        clearBookCovers();
        // This reloads NewBookshelfList.newItems, and the merge compares against that snapshot,
        // not against bookshelfList2.
        BookDao.getInstance().loadAllBookshelfNewList();
        ArrayList<BookshelfNewInfo> bookshelfAll = new ArrayList();
        if (NewBookshelfList.newItems != null && NewBookshelfList.newItems.size() > 0) {
            bookshelfAll.addAll(NewBookshelfList.newItems);
        }
        ArrayList<BookshelfInfo> bookshelfList = (ArrayList) gson.fromJson(jsonObject.optString("bookshelfList"), new TypeToken<Collection<BookshelfInfo>>() {
        }.getType());
        if (bookshelfList != null && bookshelfList.size() > 0) {
            // With at most one local shelf there is nothing to merge against, so the whole server
            // list is inserted in one transaction.
            if (bookshelfAll.size() > 1) {
                boolean isExist;
                boolean isSameBookshelfWithNameExist;
                boolean isArngNoExist;
                String userId = AppPreferences.getDecryptedDieffect();
                for (int i = 0; i < bookshelfList.size(); i++) {
                    isExist = false;
                    isSameBookshelfWithNameExist = false;
                    isArngNoExist = false;
                    // The inner loop never breaks, so every local shelf is compared and a later
                    // match can still set a flag. All three flags are reset for each server entry.
                    for (int a = 0; a < bookshelfAll.size(); a++) {
                        AppLog.debug2("ViewBookshelfMain", "temp seq :" + ((BookshelfInfo) bookshelfList.get(i)).getBookshelfSeq() + ", name : " + ((BookshelfInfo) bookshelfList.get(i)).getBookshelfName() + ", arngNo : " + ((BookshelfInfo) bookshelfList.get(i)).getArngNo() + ", dltYn : " + ((BookshelfInfo) bookshelfList.get(i)).getDltYn());
                        AppLog.debug2("ViewBookshelfMain", "bookshelfAll seq : " + ((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfSeq() + ", name : " + ((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfName() + ", arngNo : " + ((BookshelfNewInfo) bookshelfAll.get(a)).getArngNo() + ", dltYn : " + ((BookshelfNewInfo) bookshelfAll.get(a)).getDltYn());
                        // A server shelf with the same seq counts as existing only if the local
                        // copy has no server change time or the server copy is at least as new.
                        // When the server copy of the same seq is older, isExist stays false and
                        // the entry goes to the insert branch below.
                        if (((BookshelfInfo) bookshelfList.get(i)).getBookshelfSeq().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfSeq())) {
                            if (((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm().isEmpty()) {
                                isExist = true;
                            } else if (((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm().length() > 0 && Long.valueOf(((BookshelfInfo) bookshelfList.get(i)).getServerChgeDttm()).longValue() >= Long.valueOf(((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm()).longValue()) {
                                isExist = true;
                            }
                        } else if (!((BookshelfInfo) bookshelfList.get(i)).getBookshelfSeq().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfSeq()) && ((BookshelfInfo) bookshelfList.get(i)).getBookshelfName().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfName()) && ((BookshelfInfo) bookshelfList.get(i)).getDeviceChgeDttm().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getDeviceChgeDttm())) {
                            if (((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm().isEmpty()) {
                                isSameBookshelfWithNameExist = true;
                            } else if (((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm().length() > 0 && Long.valueOf(((BookshelfInfo) bookshelfList.get(i)).getServerChgeDttm()).longValue() >= Long.valueOf(((BookshelfNewInfo) bookshelfAll.get(a)).getServerChgeDttm()).longValue()) {
                                isSameBookshelfWithNameExist = true;
                            }
                        } else if (!((BookshelfInfo) bookshelfList.get(i)).getBookshelfSeq().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getBookshelfSeq()) && ((BookshelfInfo) bookshelfList.get(i)).getArngNo().equals(((BookshelfNewInfo) bookshelfAll.get(a)).getArngNo())) {
                            isArngNoExist = true;
                        }
                    }
                    AppLog.debug2("ViewBookshelfMain", "isExist : " + isExist + ", isSameBookshelfWithNameExist : " + isSameBookshelfWithNameExist + ", isArngNoExist : " + isArngNoExist + ", bookshelf :  " + ((BookshelfInfo) bookshelfList.get(i)).getBookshelfSeq() + " // " + ((BookshelfInfo) bookshelfList.get(i)).getBookshelfName() + " // " + ((BookshelfInfo) bookshelfList.get(i)).getArngNo() + " // " + ((BookshelfInfo) bookshelfList.get(i)).getDltYn());
                    if (isExist || isSameBookshelfWithNameExist) {
                        // Updated rows are built with an empty user id; inserted rows get the
                        // current one.
                        BookshelfNewInfo temp = createBookshelfNewInfo((BookshelfInfo) bookshelfList.get(i), "");
                        if (isExist) {
                            BookDao.getInstance().updateBookshelfNewInfo2(temp);
                        } else if (isSameBookshelfWithNameExist) {
                            BookDao.getInstance().updateBookshelfNewInfo(temp);
                        }
                        // Mirrors the change into bookshelfList2 so the pager shows the new name,
                        // order and delete flag without a reload. bookshelfList2 must be non-null
                        // here.
                        for (int j = 0; j < this.bookshelfList2.size(); j++) {
                            if (temp.getBookshelfSeq().equals(((BookshelfNewInfo) this.bookshelfList2.get(j)).getBookshelfSeq())) {
                                ((BookshelfNewInfo) this.bookshelfList2.get(j)).setBookshelfName(temp.getBookshelfName());
                                ((BookshelfNewInfo) this.bookshelfList2.get(j)).setArngNo(temp.getArngNo());
                                ((BookshelfNewInfo) this.bookshelfList2.get(j)).setDltYn(temp.getDltYn());
                                ((BookshelfNewInfo) this.bookshelfList2.get(j)).setDeviceChgeDttm(temp.getDeviceChgeDttm());
                                ((BookshelfNewInfo) this.bookshelfList2.get(j)).setServerChgeDttm(temp.getServerChgeDttm());
                            }
                        }
                    } else {
                        BookshelfNewInfo info = createBookshelfNewInfo((BookshelfInfo) bookshelfList.get(i), userId);
                        BookDao.getInstance().insertBookshelfNew(info);
                    }
                }
            } else {
                BookDao.getInstance().insertBookshelfNewTransaction(bookshelfList);
            }
        }
    }

    private boolean isDeletableSeries(String resultCode) {
        // Only "0000" counts as success; null or any other code gives false.
        if (resultCode != null && resultCode.equals("0000")) {
            return true;
        }
        return false;
    }

    private void requestSamRedeem1(final SamInfo samInfo) {
        // The event is recorded before the request is sent, so redemptions that fail are counted
        // too.
        EBookCaseApplication.getInstance().trackEvent("AsamTicketUsedCount");
        ApiRequest request = new ApiRequest(ApiEndpoint.LibraryEndpoints.samDeduction);
        // selectedBookItem must be non-null when this is called.
        request.addParam("barcode", this.selectedBookItem.barCode);
        request.addParam("subBarcode", this.selectedBookItem.subBarcode);
        request.addParam("orderNo", samInfo.getOrderNo());
        request.addParam("orderSeq", samInfo.getOrderSeq());
        ApiClient.send(this.context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    Gson gson = new GsonBuilder().create();
                    String resultCode = (String) gson.fromJson(new JSONObject(response.getBody()).optString("resultCode"), String.class);
                    if (ViewBookshelfMain.this.isDeletableSeries(resultCode)) {
                        BookRental eRental = (BookRental) gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), BookRental.class);
                        BookDao.getInstance().updateBookDate(eRental.getBarcode(), eRental.getSubBarcode(), eRental.getEndDate(), eRental.getSamUnlimitedYn(), ViewBookshelfMain.this.selectedBookItem.stp, samInfo);
                        // bookInBookshelfActionType is "U" only while the sync items are built. It
                        // is reset right after so later builds do not inherit it.
                        ViewBookshelfMain.this.bookInBookshelfActionType = "U";
                        ArrayList<ScheduleRecord> syncJson = ViewBookshelfMain.this.buildSyncItems(String.valueOf(ViewBookshelfMain.this.selectedBookItem.bookshelfOid), null, ViewBookshelfMain.this.selectedBookItem);
                        ViewBookshelfMain.this.bookInBookshelfActionType = "";
                        ViewBookshelfMain.this.requestBookManage(syncJson, "U");
                        if (ViewBookshelfMain.this.selectedBookItem != null) {
                            AppLog.errorIfEnabled("ViewBookshelfMain", "sam item title : " + ViewBookshelfMain.this.selectedBookItem.title);
                            ViewBookshelfMain.this.selectedBookItem.expireDate = eRental.getEndDate();
                            ViewBookshelfMain.this.selectedBookItem.orderNo = samInfo.getOrderNo();
                            ViewBookshelfMain.this.selectedBookItem.orderSeq = samInfo.getOrderSeq();
                            // fileDownStatus 7 opens the book at once. Otherwise the book is
                            // stored in pendingBook before it is handed to the listener.
                            if (ViewBookshelfMain.this.selectedBookItem.fileDownStatus == 7) {
                                ViewBookshelfMain.this.openInViewer(ViewBookshelfMain.this.selectedBookItem);
                            } else if (ViewBookshelfMain.this.bookOpenListener != null) {
                                ViewBookshelfMain.this.pendingBook = ViewBookshelfMain.this.selectedBookItem;
                                ViewBookshelfMain.this.bookOpenListener.onBookAction(ViewBookshelfMain.this.selectedBookItem, false, false);
                            }
                        }
                    } else if (resultCode != null && resultCode.equals("5001")) {
                        // An open popup is dismissed before a new one replaces it, so only one is
                        // on screen and the field always holds the visible dialog.
                        if (ViewBookshelfMain.this.dialog != null) {
                            ViewBookshelfMain.this.dialog.dismiss();
                        }
                        ViewBookshelfMain.this.dialog = PopupDialogs.showConfirmPopup(ViewBookshelfMain.this.context, false, ViewBookshelfMain.this.context.getString(R.string.noti_str), ViewBookshelfMain.this.context.getString(R.string.not_available_book_msg), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ViewBookshelfMain.this.dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ViewBookshelfMain.this.dialog.dismiss();
                            }
                        });
                    } else {
                        if (ViewBookshelfMain.this.dialog != null) {
                            ViewBookshelfMain.this.dialog.dismiss();
                        }
                        ViewBookshelfMain.this.dialog = PopupDialogs.showConfirmPopup(ViewBookshelfMain.this.context, false, ViewBookshelfMain.this.context.getString(R.string.noti_str), response.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ViewBookshelfMain.this.dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ViewBookshelfMain.this.dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.errorIfEnabled("ViewBookshelfMain", "requestSamUp[date : " + e);
                }
            }
        });
    }

    private CustomViewPager viewPager;

    private String categoryCode = null;
    private int bookshelfMode = 0;

    private void processThirdTier(String bookOid) {
        try {
            // A non-numeric bookOid throws here and is only logged. The finally block clears
            // errorCode and the history user id on every path.
            int onSchemeBookOid = Integer.valueOf(bookOid).intValue();
            this.selectedBookItem = BookDao.getInstance().findBookByOid(onSchemeBookOid);
            if (this.selectedBookItem != null) {
                if (isDownloadComplete(this.selectedBookItem)) {
                    openInViewer(this.selectedBookItem);
                } else if (this.selectedBookItem.fileDownStatus != 7) {
                    Toast.makeText(this.context, this.context.getString(R.string.book_not_downloaded_msg), 0).show();
                } else if (this.selectedBookItem.status.equals("2")) {
                    Toast.makeText(this.context, this.context.getString(R.string.delete_complete_book_msg), 0).show();
                }
            } else {
                // A book that is not found gets the same message as a deleted one.
                Toast.makeText(this.context, this.context.getString(R.string.delete_complete_book_msg), 0).show();
            }
            this.errorCode = null;
        } catch (Exception e) {
            AppLog.error5("processThireTier : " + e.toString());
        } finally {
            this.errorCode = null;
            AppPreferences.setHistoryUserId("");
        }
    }

    private BookInfo selectedBookItem = null;

    private void openInViewer(BookInfo book) {
        // When throttleTime returns -1, this open is dropped. The returned value is kept as the
        // base for the next call.
        this.lastActivityTime = MainActivity.throttleTime(MainActivity.scrollUpThreshold, this.lastActivityTime);
        if (this.lastActivityTime != -1) {
            Activity runActivity = ViewerBridge.getInstance().getViewerActivity();
            AppLog.warn2("ViewBookshelfMain", "runActivity ==> " + runActivity);
            // With AudioListActivity in front nothing is opened. With AudioPlayActivity in front,
            // the lock check is skipped.
            if (!(runActivity instanceof AudioListActivity)) {
                if (runActivity instanceof AudioPlayActivity) {
                    openBookAfterViewerReady(book);
                } else if (book.lockpw == null || book.lockpw.length() != 4) {
                    openBookAfterViewerReady(book);
                } else {
                    // A four-digit lock password is set: ask for it before opening
                    Intent intent = new Intent(this.context, ActivityBookLock.class);
                    intent.putExtra("mode", 82);
                    intent.putExtra("selected_item", book);
                    ((PermissionActivity) this.context).startActivityForResult(intent, 7006);
                }
            }
        }
    }

    private void toggleSelectAll2() {
        int count;
        // Leaving the selected state restores the series checks and counts them; entering it
        // clears every check and shows zero. selectedBook must be non-null on the first path.
        if (this.selectAllButton.isSelected()) {
            this.selectAllButton.setSelected(false);
            updateSeriesSelection(this.selectedBook.rep_barcode, this.selectedBook.sd);
            this.seriesList.setBookInfoList(this.bookInfoList);
            this.seriesList.setCheckBookItem(this.editMode);
            if (this.bookInfoList == null || this.bookInfoList.size() <= 0) {
                count = 0;
            } else {
                count = 0;
                for (int i = 0; i < this.bookInfoList.size(); i++) {
                    if (((BookInfo) this.bookInfoList.get(i)).isChecked) {
                        count++;
                    }
                }
            }
            this.selectAllButton.setBackgroundResource(R.drawable.ic_chk_all);
            this.selectedCountText.setText(String.format(this.context.getString(R.string.selected_book_count), new Object[]{Integer.valueOf(count)}));
        } else {
            this.selectAllButton.setSelected(true);
            this.seriesList.clearChecked();
            this.seriesList.refresh();
            this.selectAllButton.setBackgroundResource(R.drawable.ic_chk_all_p);
            this.selectedCountText.setText(String.format(this.context.getString(R.string.selected_book_count), new Object[]{Integer.valueOf(0)}));
        }
    }

    private boolean isBookOpenable(BookInfo book) {
        // Modes 21000 and 21002 allow every book. 21001 allows a null book or a paid, audio or
        // orderless one. Any other mode allows none.
        switch (this.bookshelfMode) {
            case 21000:
            case 21002:
                return true;
            case 21001:
                if (book == null) {
                    return true;
                }
                return isPaidBook(book) || isAudioBook(book) || isOrderless(book);
            default:
                return false;
        }
    }

    private void emptyHook() {
    }
}
