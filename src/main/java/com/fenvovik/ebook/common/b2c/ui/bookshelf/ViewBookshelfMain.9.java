package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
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
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.DownloadFile;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SchemeRecord;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

    private String viewType = "aligh.view.type.thumbnail";

    private Vector bookshelfList = null;
    private Vector pendingItems = null;

    private BookInfo currentBook = null;
    private Vector itemVector = null;
    private ArrayList<BookInfo> selectedBooks = null;

    private ArrayList<MyRoom> myRooms;
    private ArrayList<SamInfo> samInfoList;

    private Context context;
    private ProgressDialogFragment progressDialog;
    private BookshelfHandler handler;
    private VoidCallback listener;
    private Dialog dialog = null;
    private LinearLayout bottomBar;
    private LinearLayout deleteButton;
    public boolean isDeleting;
    private View emptyView;
    private View loadingView;
    private boolean autoDeleting = false;
    private ArrayList<SchemeRecord> categoryList;
    private ArrayList<ScheduleRecord> bookChanges;
    private ArrayList<BookInfo> allBookItems;
    private LinearLayout footerLayout;
    private CustomViewPager viewPager;
    private BookshelfPagerAdapter pagerAdapter;
    private TextView titleText;
    private LinearLayout leftLayout;
    private LinearLayout listLayout;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Waits up to 15 seconds for the viewer to become ready, then opens the book.
     */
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

                    // The counter is advanced and checked before each sleep, so the loop sleeps at
                    // most 149 times (14.9 seconds) before returning false. Readiness is checked
                    // only after a sleep, never before the first one.
                    elapsedMs += 100;
                    if (elapsedMs >= 15000) {
                        return false;
                    }

                    Thread.sleep(100);
                    if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY) {
                        break;
                    }
                }
                return true;
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return false;
            }
        }

        /**
         * The result from doInBackground is not read here. After a timeout or an interrupted sleep
         * the book is still passed to openBookAfterViewerReady; only a null book skips it.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (this.book != null) {
                openBookAfterViewerReady(this.book);
            }
        }

    }

    /**
     * Sends pending deletions, bookshelf changes and ebook changes in one sync request. It then
     * applies the server's myroom, bookshelf and ebook lists to the local database and refreshes
     * the shelf.
     */
    private void syncBookshelfChanges() {

        try {

            JSONObject itemsJson = new JSONObject();
            JSONArray itemsArray = new JSONArray();
            if (selectedBooks != null && selectedBooks.size() > 0) {

                AppLog.debug("selectedItems size : " + selectedBooks.size());

                String dttm = "";
                // A server change time is sent only after a previous sync (last sync time above 0)
                // and only when the stored value is longer than one character. Otherwise the field
                // is omitted.
                if (BookDao.getInstance().getLastSyncTime() > 0) {
                    dttm = BookDao.getInstance().getServerChangeDttm(null);
                }
                if (dttm != null && dttm.length() > 1) {
                    itemsJson.put("serverChgeDttm", dttm);
                }

                for (int i = 0; i < selectedBooks.size(); i++) {

                    BookInfo book = selectedBooks.get(i);
                    // The group title is stored locally for every selected book that has a rep
                    // barcode and title. This happens before the request and whether or not the
                    // sync succeeds.
                    if (book.rep_barcode != null && book.rep_barcode.length() > 0 && book.title != null && book.title.length() > 0) {
                        BookDao.getInstance().saveGroupTitle(book.rep_barcode, book.title, AppPreferences.getUserId());
                    }
                    JSONObject eachItem = new JSONObject();
                    eachItem.put("barcode", book.barCode);
                    eachItem.put("subBarcode", book.subBarcode);
                    eachItem.put("contentType", book.sd);
                    eachItem.put("serviceType", book.stp);
                    eachItem.put("orderNo", book.orderNo);
                    eachItem.put("orderSeq", book.orderSeq);
                    // Content types "G" and "A" are sent with groupDltYn "Y" and their repBarcode;
                    // every other type gets "N". sd is dereferenced without a null check, and a
                    // null throws to the outer catch, so no request is sent.
                    if (book.sd.equals("G") || book.sd.equals("A")) {
                        eachItem.put("repBarcode", book.rep_barcode);
                        eachItem.put("groupDltYn", "Y");
                    } else {
                        eachItem.put("groupDltYn", "N");
                    }
                    itemsArray.put(eachItem);
                }
            }
            // The three lists are always sent, as empty arrays when there is nothing to report.
            itemsJson.put("deleteBarcodeList", itemsArray);

            JSONArray bookshelfArray = new JSONArray();
            if (categoryList != null && categoryList.size() > 0) {

                String dttm = "";
                if (BookDao.getInstance().getLastSyncTime() > 0) {
                    dttm = BookDao.getInstance().getBookshelfServerChangeDttm();
                }
                if (dttm != null && dttm.length() > 1) {
                    itemsJson.put("bookshelfServerChgeDttm", dttm);
                }

                for (int i = 0; i < categoryList.size(); i++) {

                    JSONObject eachItem = new JSONObject();
                    // Only entries with action type "C" carry deviceSeq, set to the same value as
                    // bookshelfSeq.
                    if (categoryList.get(i).getActionType().equals("C")) {
                        eachItem.put("deviceSeq", categoryList.get(i).getBookshelfSeq());
                    }
                    eachItem.put("bookshelfSeq", categoryList.get(i).getBookshelfSeq());
                    eachItem.put("bookshelfName", categoryList.get(i).getBookshelfName());
                    eachItem.put("arngNo", categoryList.get(i).getArngNo());
                    eachItem.put("actionType", categoryList.get(i).getActionType());
                    eachItem.put("deviceChgeDttm", categoryList.get(i).getDeviceChgeDttm());
                    bookshelfArray.put(eachItem);
                }
            }
            itemsJson.put("bookshelfList", bookshelfArray);

            JSONArray ebookArray = new JSONArray();
            if (bookChanges != null && bookChanges.size() > 0) {

                String dttm = "";
                if (BookDao.getInstance().getLastSyncTime() > 0) {
                    dttm = BookDao.getInstance().getEbookServerChangeDttm(null);
                }
                if (dttm != null && dttm.length() > 1) {
                    itemsJson.put("ebookServerChgeDttm", dttm);
                }

                for (int i = 0; i < bookChanges.size(); i++) {

                    JSONObject eachItem = new JSONObject();
                    // Only entries with newYn "Y" carry deviceSeq, set to the same value as
                    // bookshelfSeq.
                    if (bookChanges.get(i).getNewYn().equals("Y")) {
                        eachItem.put("deviceSeq", bookChanges.get(i).getBookshelfSeq());
                    }
                    eachItem.put("bookshelfSeq", bookChanges.get(i).getBookshelfSeq());
                    eachItem.put("repBarcode", bookChanges.get(i).getRepBarcode());
                    eachItem.put("actionType", bookChanges.get(i).getActionType());
                    eachItem.put("deviceChgeDttm", bookChanges.get(i).getDeviceChgeDttm());
                    ebookArray.put(eachItem);
                }
            }
            itemsJson.put("ebookList", ebookArray);

            // Pending bookshelf and ebook changes are dropped as soon as they are serialized,
            // before the request is sent. A failed or rejected sync therefore does not resend them
            // on a later call.
            if (categoryList != null) {
                categoryList = null;
            }
            if (bookChanges != null) {
                bookChanges = null;
            }

            AppLog.debug("itemsJson : " + itemsJson.toString());
            ApiRequest request = new ApiRequest(ApiEndpoint.LibraryEndpoints.sync);
            request.setBody(itemsJson.toString());
            ApiClient.send(context, request, true, new ApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    new UiDispatchThread(context, response, new UiDispatchThread.ResultCallback() {
                        @Override
                        public void onResult(ApiResponse resp) {
                            // A null result only closes the progress dialog. isDeleting keeps its
                            // value and no refresh message is sent.
                            if (resp == null) {

                                if (progressDialog != null) {
                                    AppLog.info("ViewBookshelfMain",
                                            "########### progressDialog.isVisible() ###########");

                                    progressDialog
                                            .dismissAllowingStateLoss();
                                    progressDialog = null;
                                }

                                return;
                            }

                            // Endpoints are compared with equals here, unlike refreshCategories,
                            // which compares them by reference.
                            if (resp.getEndpoint().equals(
                                    ApiEndpoint.LibraryEndpoints.sync)) {
                                try {

                                    Gson gson = new GsonBuilder().create();
                                    String resultCode = new JSONObject(resp.getBody())
                                            .optString("resultCode");
                                    String resultData = new JSONObject(resp.getBody())
                                            .optString("resultData");

                                    if (resultCode != null
                                            && resultCode.equals("5005")) { // 책장개수 제한
                                        Toast.makeText(
                                                context,
                                                context.getString(R.string.sync_fail_bookshelf_count_limit),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (resultCode != null
                                            && resultCode.equals("5006")) { // 책장 이름 중복
                                        Toast.makeText(
                                                context,
                                                context.getString(R.string.sync_fail_same_name_bookshelf),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (isDeletableSeries(resultCode)) { // 성공

                                            // The auto-delete notice is shown once, on the first
                                            // successful sync after autoDeleting was set, and the
                                            // flag is reset.
                                            if (autoDeleting) {

                                                autoDeleting = false;
                                                Toast.makeText(
                                                        context,
                                                        context.getString(R.string.delete_complete_auto_delete_sync),
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            // isDeleting is cleared here for success codes, and
                                            // again after the branch for every code other than
                                            // 5005 and 5006. Those two codes keep isDeleting as it
                                            // was.
                                            isDeleting = false;
                                            // This is called before allBookItems is read below, so
                                            // the local book checks work on the list it leaves.
                                            getAllBookItems();
                                            Type type_myroom = new TypeToken<Collection<MyRoom>>() {
                                            }.getType();
                                            ArrayList<MyRoom> myRooms = gson.fromJson(
                                                    new JSONObject(resultData)
                                                            .optString("myroomList"), type_myroom);
                                            if (myRooms != null && myRooms.size() > 0) {
                                                if (allBookItems != null
                                                        && allBookItems.size() > 0) {
                                                    boolean bIncludeUnpaid = false;
                                                    String userId = AppPreferences.getUserId();
                                                    for (int i = 0; i < allBookItems
                                                            .size(); i++) {
                                                        // freeCategoryCd and userId are dereferenced without
                                                        // null checks. A null in any local book throws into
                                                        // the catch and skips the rest of the success
                                                        // handling.
                                                        if (allBookItems.get(i).freeCategoryCd
                                                                .isEmpty()
                                                                && !isPaidBook(allBookItems
                                                                .get(i))
                                                                && allBookItems.get(i).userId
                                                                .length() > 0
                                                                && allBookItems.get(i).userId
                                                                .equals(userId)) {
                                                            bIncludeUnpaid = true;
                                                        }
                                                    }
                                                    // Server myroom entries are merged into the local
                                                    // database only when at least one local book of the
                                                    // current user has an empty freeCategoryCd and is
                                                    // not paid. Otherwise the list is ignored.
                                                    if (bIncludeUnpaid) {
                                                        String sdCardPath = EBookCaseApplication
                                                                .getInstance().getSDCardPath();
                                                        String userid = AppPreferences.getUserId();
                                                        for (MyRoom room : myRooms) {
                                                            if (room.getFileInfo() != null
                                                                    && room.getFileInfo()
                                                                    .size() > 0) {
                                                                for (DownloadFile file : room
                                                                        .getFileInfo()) {
                                                                    BookInfo bookInfo = createBookInfo(
                                                                            sdCardPath,
                                                                            userid,
                                                                            room,
                                                                            file);
                                                                    AppLog.debug("myRoom barcode : "
                                                                            + room.getBarcode()
                                                                            + ", subBarcode : "
                                                                            + room.getSubBarcode()
                                                                            + ", title : "
                                                                            + room.getTitle());
                                                                    // The lookup key is barcode, subBarcode, orderNo and
                                                                    // the current user, and more than one local row can
                                                                    // match.
                                                                    ArrayList<BookInfo> bookItems = BookDao
                                                                            .getInstance().findBooks(
                                                                                    bookInfo.barCode,
                                                                                    bookInfo.subBarcode,
                                                                                    bookInfo.orderNo,
                                                                                    userid);
                                                                    if (bookItems.size() > 0) {
                                                                        for (BookInfo item : bookItems) {
                                                                            AppLog.verbose("bookItems fileType : "
                                                                                    + item.fileType
                                                                                    + ", fileChgeDttm : "
                                                                                    + item.fileChgeDttm
                                                                                    + ", barcode : "
                                                                                    + item.barCode
                                                                                    + ", subBarcode : "
                                                                                    + item.subBarcode
                                                                                    + ", title : "
                                                                                    + item.title);
                                                                            AppLog.verbose("bookinfo fileType : "
                                                                                    + bookInfo.fileType
                                                                                    + ", fileChgeDttm : "
                                                                                    + bookInfo.fileChgeDttm
                                                                                    + ", barcode : "
                                                                                    + bookInfo.barCode
                                                                                    + ", subBarcode : "
                                                                                    + bookInfo.subBarcode
                                                                                    + ", title : "
                                                                                    + bookInfo.title);
                                                                            // A match is applied only when the file types agree.
                                                                            // Status "2" removes the book instead of updating
                                                                            // it, and matches with another file type are left as
                                                                            // they are.
                                                                            if (bookInfo.fileType.equals(item.fileType)) {
                                                                                bookInfo.fileChgeYn = "Y";
                                                                                if (bookInfo.status.equals("2")) {
                                                                                    BookDao.getInstance().deleteBook(bookInfo.bookID);
                                                                                } else {
                                                                                    BookDao.getInstance().updateBook(bookInfo);
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        // Not stored locally yet: add it
                                                                        AppLog.verbose("insert bookInfo title : "
                                                                                + bookInfo.title);
                                                                        // A room file with status "2" and no local row is
                                                                        // not inserted, in line with the delete above.
                                                                        if (!bookInfo.status
                                                                                .equals("2")) {
                                                                            BookDao.getInstance().insertBook(
                                                                                    bookInfo);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // resultData is read again as an object for
                                            // syncBookshelfList. The other lists are parsed from
                                            // its string form.
                                            JSONObject result = new JSONObject(resp.getBody()).optJSONObject("resultData");
                                            syncBookshelfList(result, gson);
                                            Type type_book = new TypeToken<Collection<BookInBookshelfInfo>>() {
                                            }.getType();
                                            // When the response has no ebookList, Gson yields null
                                            // for the empty string and the loop below throws into
                                            // the catch. updateBookshelfBooks is then skipped,
                                            // while the finally block still runs.
                                            ArrayList<BookInBookshelfInfo> books = gson
                                                    .fromJson(new JSONObject(resultData)
                                                            .optString("ebookList"), type_book);
                                            if (allBookItems != null
                                                    && allBookItems.size() > 0) {

                                                ArrayList<BookInBookshelfInfo> bookList = new ArrayList<BookInBookshelfInfo>();

                                                String userId = AppPreferences
                                                        .getUserId();
                                                // A group is added once for each local book whose
                                                // rep_barcode or barCode equals the group's rep
                                                // barcode, so bookList can hold the same group
                                                // several times. Groups with no local match are left
                                                // out.
                                                for (BookInBookshelfInfo group : books) {

                                                    for (int i = 0; i < allBookItems
                                                            .size(); i++) {

                                                        if ((allBookItems
                                                                .get(i).rep_barcode != null && allBookItems
                                                                .get(i).rep_barcode
                                                                .equals(group
                                                                        .getRepBarcode()))
                                                                || (allBookItems
                                                                .get(i).barCode != null && allBookItems
                                                                .get(i).barCode
                                                                .equals(group
                                                                        .getRepBarcode()))) {

                                                            bookList.add(group);
                                                        }
                                                    }
                                                }
                                                BookDao.getInstance().updateBookshelfBooks(bookList, "N", "", userId);
                                            }
                                        }
                                        isDeleting = false;
                                    }
                                } catch (Exception e) {
                                    AppLog.debug("requestHiddenAndBookshelfAndBooks resp : "
                                            + e.toString());
                                } finally {
                                    // This runs for every response on the sync endpoint, including
                                    // rejected codes and parse exceptions. A null response returns
                                    // earlier and skips both the refresh and the listener.
                                    sendRefreshMessage();
                                    if (listener != null) {
                                        listener.onAction();
                                    }
                                }
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            // This is reached when building the body fails. No request is sent, and neither the
            // refresh nor the listener runs.
            AppLog.debug("requestHiddenAndBookshelfAndBooks : " + e.toString());
        }
    }

    /**
     * Returns true only when both orderNo and orderSeq are null or empty. Either one being set is
     * enough to return false.
     */
    private boolean isOrderless(BookInfo book) {
        if ((book.orderNo == null || book.orderNo.equals(""))
                && (book.orderSeq == null || book.orderSeq.equals(""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the book UI when the current grid page holds no books.
     */
    private void reloadRoomBooksIfEmpty() {
       // The current pager view must be a BookshelfGridView, or the cast throws
       // ClassCastException. A null or empty list triggers a full rebuild.
       ArrayList<BookInfo> bookInfo = ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList();
       if(bookInfo == null || bookInfo.size() <= 0) {
           setBookUI();
       }
    }

    /**
     * Requests SAM tickets for currentBook and shows either the ticket list or a notice.
     */
    private void refreshCategories() {

        ApiRequest request = new ApiRequest(ApiEndpoint.LibraryEndpoints.sam);
        // currentBook must be set before this call, and its barcode pair selects the SAM list.
        request.addParam("barcode", currentBook.barCode);
        request.addParam("subBarcode", currentBook.subBarcode);

        ApiClient.send(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                try {
                    // The endpoint is compared by reference. A null response throws into the catch
                    // below and is only logged.
                    if(resp.getEndpoint() == ApiEndpoint.LibraryEndpoints.sam) {

                        Gson gson = new GsonBuilder().create();
                        String resultCode = gson.fromJson(new JSONObject(resp.getBody()).optString("resultCode"), String.class);

                        // On success a non-empty SAM list opens the selection popup. An empty or
                        // missing list falls through to the same notice shown for code "0001", and
                        // any other code shows nothing.
                        if (isDeletableSeries(resultCode)) {

                            Type type_sam = new TypeToken<Collection<SamInfo>>() {
                            }.getType();
                            samInfoList = gson.fromJson(new JSONObject(resp.getBody())
                                    .optString("resultData"), type_sam);

                            if(samInfoList != null && samInfoList.size() != 0) {
                                showSamListPopup();
                            } else {
                                // Any open dialog is closed before the field is replaced, so at
                                // most one popup is held; both buttons only dismiss it.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                dialog = PopupDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str),
                                        context.getString(R.string.expire_noti_no_sam),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        } else if (resultCode != null && resultCode.equals("0001")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = PopupDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str),
                                    context.getString(R.string.expire_noti_no_sam),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }
                catch (Exception e) {

                    AppLog.debugIfEnabled("ViewBookshelfMain", "requestSamTicketList : " + e);
                }
            }
        });
    }

    /**
     * Rebuilds the book UI when the current list page holds no books.
     */
    private void reloadShelfBooksIfEmpty() {
        // The current pager view must be a BookshelfMainListView, or the cast throws
        // ClassCastException.
        ArrayList<BookInfo> bookInfo = ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList();
        if(bookInfo == null || bookInfo.size() <= 0) {
            setBookUI();
        }
    }

    public interface BookListCallback {
        void onBooksChanged(ArrayList<BookInfo> bookItems, BookInfo myRoomItem);
    }
    public interface RefreshListener {
        void onRefresh();
    }
    public interface BookSelectListener {
        void onBookSelected(BookInfo book);
    }
    public interface BookshelfChangeListener {
        void onBookshelfChanged(BookshelfNewInfo bookshelfInfo, boolean firstFlag, boolean secondFlag, BookInfo book);
    }

}
