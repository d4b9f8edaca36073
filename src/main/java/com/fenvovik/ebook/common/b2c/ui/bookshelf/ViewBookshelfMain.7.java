package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.api.ApiCallback;
import com.fenvovik.ebook.common.b2c.api.ApiClient;
import com.fenvovik.ebook.common.b2c.api.ApiEndpoint;
import com.fenvovik.ebook.common.b2c.api.ApiRequest;
import com.fenvovik.ebook.common.b2c.api.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.KeyValue;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bookshelf view that switches between thumbnail and list pages. It also receives viewer data,
 * result and sync callbacks.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.DataListener,
        ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

    /**
     * viewType is compared with these strings by equals. Any other value makes the selection and
     * refresh branches do nothing.
     */
    private static final String VIEW_TYPE_LIST = "align.view.type.list";
    private static final String VIEW_TYPE_THUMBNAIL = "aligh.view.type.thumbnail";

    /**
     * Static, so the value is shared by every instance. When set, selection comes from
     * bookInfoList, series grouping is skipped, rows are deleted by barcode, and the page is
     * reloaded through getBookItems.
     */
    public static boolean bypassSeriesCheck;

    private DataChangeListener dataChangeListener;
    private Context context;
    private BookshelfHandler handler;

    private View emptyView;
    private View loadingView;

    private ProgressDialogFragment progressDialog;

    private BookshelfPagerAdapter pagerAdapter;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout bottomBar;

    /**
     * This is set from outside this code and cleared here once a hide response is handled.
     */
    public boolean isDeleting;

    private LinearLayout bookshelfLayout;
    private LinearLayout footerLayout;

    private ImageView coverImage;

    private TextView titleText;

    private TextView selectedCountText;

    private String viewType = VIEW_TYPE_THUMBNAIL;

    private Vector fileQueue = null;
    private BookInfo bookInfo = null;

    private ArrayList<BookInfo> bookInfoList = null;
    private ArrayList<BookInfo> selectedBooks = null;

    private boolean autoDeleting = false;

    /**
     * Polls the viewer state off the UI thread and then opens the given book.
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
                // 최대 15초, 100ms 체크
                final int TIMEOUT_MS = 15000;
                final int INTERVAL_MS = 100;

                // The elapsed time is counted before the sleep, so the loop gives up at the 150th
                // pass after 149 sleeps, about 14.9 s. It always sleeps at least once, even if the
                // viewer is already READY.
                do {
                    elapsedMs += INTERVAL_MS;
                    if (elapsedMs >= TIMEOUT_MS) {
                        return false; // 시간 초과
                    }
                    Thread.sleep(INTERVAL_MS); // 뷰어 상태 체크 주기
                } while (ViewerBridge.getInstance().getViewerState() != ViewerBridge.VIEWER.READY);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (book != null) {
                openBookAfterViewerReady(book);
            }
        }
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface BookOpenListener {
        void onBookOpen(BookInfo book);
    }

    public interface BookActionListener {
        void onBookAction(BookInfo book, boolean firstFlag, boolean secondFlag);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * This rebuilds selectedBooks in place from the checked books. With the bypass set, it reads
     * bookInfoList. Otherwise it reads the current pager page. If that page is not the view type
     * viewType expects, the selection ends up empty.
     */
    private void getEditModeSelectedItems() {
        ArrayList<BookInfo> items = new ArrayList<BookInfo>();

        if (selectedBooks == null) {
            selectedBooks = new ArrayList<BookInfo>();
        } else {
            selectedBooks.clear();
        }

        if (bypassSeriesCheck) {
            for (int i = 0; i < bookInfoList.size(); i++) {
                if (bookInfoList.get(i).isChecked) {
                    selectedBooks.add(bookInfoList.get(i));
                }
            }
        } else {
            if (viewType.equals(VIEW_TYPE_THUMBNAIL)) {
                if (pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
                    BookshelfGridView gridView = (BookshelfGridView) pagerAdapter.getCurrentView();
                    items = gridView.getBookInfoList();
                }
            } else if (viewType.equals(VIEW_TYPE_LIST)) {
                if (pagerAdapter.getCurrentView() instanceof BookshelfMainListView) {
                    BookshelfMainListView listView = (BookshelfMainListView) pagerAdapter.getCurrentView();
                    items = listView.getBookInfoList();
                }
            }

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked) {
                    // This logs every checked book, with title, barcode and bookshelfOid, when
                    // error logging is enabled.
                    com.fenvovik.ebook.module.util.AppLog.errorIfEnabled("ViewBookshelfMain", "checked title : " + items.get(i).title + ", barcode : " + items.get(i).barCode + ", bookshelfOid : " + items.get(i).bookshelfOid);
                    selectedBooks.add(items.get(i));
                }
            }
        }
    }

    /**
     * An empty list is returned when bookInfo is null. Items are shown in insertion order.
     */
    private ArrayList<KeyValue> getMenu() {
        ArrayList<KeyValue> items = new ArrayList<KeyValue>();
        if(bookInfo != null) {
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled("ViewBookshelfMain", "item lockpw : " + bookInfo.lockpw);
            // A non-empty lockpw gives the locked menu: no detail, download, lock or add-to-home
            // entries.
            if (bookInfo.lockpw != null && bookInfo.lockpw.length() > 0) {
                items.add(new KeyValue(context.getString(R.string.read), 2131231374));
                items.add(new KeyValue(context.getString(R.string.delete), 2131231366));
                items.add(new KeyValue(context.getString(R.string.unlock), 2131231370));
                items.add(new KeyValue(context.getString(R.string.move_bookshelf), 2131231372));

                // The present entry is offered only for a non-audio book whose sd is not D, whose
                // freeCategoryCd and isFreeBookYn are empty, and whose freeYn is N, outside the
                // EINK project type.
                if (isAudioBook(bookInfo) || bookInfo.sd.equals("D") || !bookInfo.freeCategoryCd.equals("") || !bookInfo.isFreeBookYn.equals("") || !bookInfo.freeYn.equals("N") || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                } else {
                    items.add(new KeyValue(context.getString(R.string.present), 2131231368));
                }
            } else {
                items.add(new KeyValue(context.getString(R.string.detail_info), 2131231369));

                // A downloaded book offers read, and an incomplete one offers download instead.
                // Lock is added only for a downloaded book.
                if (isDownloadComplete(bookInfo)) {
                    items.add(new KeyValue(context.getString(R.string.read), 2131231374));
                } else {
                    items.add(new KeyValue(context.getString(R.string.download), 2131231367));
                }

                if(isDownloadComplete(bookInfo))
                    items.add(new KeyValue(context.getString(R.string.lock), 2131231371));

                items.add(new KeyValue(context.getString(R.string.delete), 2131231366));
                items.add(new KeyValue(context.getString(R.string.move_bookshelf), 2131231372));

                if (isAudioBook(bookInfo) || bookInfo.sd.equals("D") || !bookInfo.freeCategoryCd.equals("") || !bookInfo.isFreeBookYn.equals("") || !bookInfo.freeYn.equals("N") || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                } else {
                    items.add(new KeyValue(context.getString(R.string.present), 2131231368));
                }

                // Add to home needs a finished download and a non-EINK project type.
                if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && isDownloadComplete(bookInfo)) {
                    items.add(new KeyValue(context.getString(R.string.add_to_home), 2131231373));
                }
            }
        }

        return items;
    }

    private boolean isDownloadComplete(BookInfo bookInfo) {
        File downloadPath;
        // For type 5 books the entry count comes from the storage path. The cover and repcover
        // files are still looked up under rootPath in both cases.
        if (EBookCaseApplication.getInstance().isType5Book(bookInfo)) {
            downloadPath = new File(EBookCaseApplication.getInstance().getBookStoragePath(bookInfo));
        } else {
            downloadPath = new File(bookInfo.rootPath);
        }

        File cover = new File(bookInfo.rootPath, "cover");
        File repCover = new File(bookInfo.rootPath, "repcover");

        // The directory must hold more entries than the cover files present, plus one. With both
        // cover and repcover, 4 entries pass and 3 fail. With only one of them, more than 2 are
        // needed. With neither, more than 1. The status must also be exactly 7 and progress
        // exactly 101.
        return downloadPath.exists() &&
                ((repCover.exists() && cover.exists() && downloadPath.list().length > 3)
                        || (!cover.exists() && downloadPath.list().length > 2)
                        || (!repCover.exists() && ((cover.exists() && downloadPath.list().length > 2) || (!cover.exists() && downloadPath.list().length > 1)))) &&
                bookInfo.fileDownStatus == 7 && bookInfo.progress == 101;
    }

    private void requestHideSelectedBooks() {
        try {
            JSONArray deleteBarcodeList = new JSONArray();

            // selectedBooks must already be filled by getEditModeSelectedItems. If it is null,
            // this call throws, and the outer catch only logs.
            com.fenvovik.ebook.module.util.AppLog.debug3("requestBooksHidden selectedItems size : " + selectedBooks.size());

            AppPreferences.getDecryptedDieffect();
            for (int i = 0; i < selectedBooks.size(); i++) {
                BookInfo bookInfo = selectedBooks.get(i);
                // Books with a non-empty freeCategoryCd are left out of the request. If every
                // selected book is left out, the request still goes out with an empty
                // deleteBarcodeList. The local deletion below still walks every selected book.
                if (!(bookInfo.freeCategoryCd.length() > 0)) {
                    com.fenvovik.ebook.module.util.AppLog.debug3("requestBooksHidden sd : " + bookInfo.sd + ", repBarcode : " + bookInfo.rep_barcode + ", barcode : " + bookInfo.barCode + ", repTitle : " + bookInfo.repTitle + ", title : " + bookInfo.title + ", series size : " + SharedList.items.size());

                    JSONObject object = new JSONObject();
                    object.put("barcode", bookInfo.barCode);
                    object.put("subBarcode", bookInfo.subBarcode);
                    object.put("contentType", bookInfo.sd);
                    object.put("serviceType", bookInfo.stp);
                    object.put("orderNo", bookInfo.orderNo);
                    object.put("orderSeq", bookInfo.orderSeq);

                    // groupDltYn: 묶음 삭제 여부
                    if (bookInfo.sd.equals("S") || bookInfo.sd.equals("D")) {
                        if (!bypassSeriesCheck && SharedList.items.size() > 1) {
                            object.put("repBarcode", bookInfo.rep_barcode);
                            object.put("groupDltYn", "Y");
                        } else {
                            object.put("groupDltYn", "N");
                        }
                    } else if (bookInfo.sd.equals("G")) {
                        object.put("repBarcode", bookInfo.rep_barcode);
                        object.put("groupDltYn", "Y");
                    } else if (bookInfo.sd.equals("A")) {
                        object.put("repBarcode", bookInfo.rep_barcode);
                        object.put("groupDltYn", "Y");
                    } else {
                        object.put("groupDltYn", "N");
                    }
                    deleteBarcodeList.put(object);
                }
            }

            JSONObject items = new JSONObject();
            items.put("deleteBarcodeList", deleteBarcodeList);

            AppLog.error5("itemsJson : " + items.toString());

            ApiRequest request = new ApiRequest(ApiEndpoint.LibraryEndpoints.hiddenMyroom);
            request.setParams(items.toString());

            ApiClient.request(context, request, true, new ApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    try {
                        // Responses of any other type skip all handling. The finally still clears
                        // selectedBooks, and isDeleting stays as it was.
                        if (response.getType() == ApiEndpoint.LibraryEndpoints.hiddenMyroom) {
                            JSONObject objectResponse = new JSONObject(response.getBody());
                            String resultCode = objectResponse.optString("resultCode");
                            if (isDeletableSeries(resultCode)) {
                                Toast toast;
                                // autoDeleting only picks the toast text and is consumed here. In
                                // this branch isDeleting is left to the reset after the result
                                // check.
                                if (autoDeleting) {
                                    autoDeleting = false;
                                    toast = Toast.makeText(context, context.getString(R.string.delete_complete_auto_delete_sync), Toast.LENGTH_SHORT);
                                } else {
                                    isDeleting = false;
                                    toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
                                }

                                toast.show();

                                String reView = AppPreferences.getDecryptedDieffect();
                                // Deletion is local, one book after another, after the server
                                // accepted the hide.
                                for (BookInfo bookInfo : selectedBooks) {
                                    if (bypassSeriesCheck) {
                                        com.fenvovik.ebook.module.util.AppLog.debug3("series page deleteAsyncTask title : " + bookInfo.title + ", bookId : " + bookInfo.bookID);
                                        BookDao.getInstance().deleteBookInfoByBarcode(bookInfo.barCode, bookInfo.subBarcode);
                                    } else {
                                        if (bookInfo.rep_barcode != null && bookInfo.rep_barcode.length() > 0 && bookInfo.title != null && bookInfo.title.length() > 0) {
                                            BookDao.getInstance().selectSeriesBooks(bookInfo.rep_barcode, bookInfo.title, reView);
                                        }

                                        com.fenvovik.ebook.module.util.AppLog.debug3("deleteAsyncTask sd : " + bookInfo.sd + ", repBarcode : " + bookInfo.rep_barcode + ", barcode : " + bookInfo.barCode + ", repTitle : " + bookInfo.repTitle + bookInfo.title + ", series size : " + SharedList.items.size());

                                        // This uses the same rule as the S/D grouping above, here
                                        // applied to G and A as well. Locally, the whole
                                        // SharedList.items series is deleted only under it.
                                        if ((bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !bypassSeriesCheck && SharedList.items.size() > 1) {

                                            for (int j = 0; j < SharedList.items.size(); j++) {
                                                BookInfo bInfo = SharedList.items.get(j);
                                                BookDao.getInstance().deleteBookInfo(bInfo.barCode, bInfo.subBarcode, bInfo.orderNo);
                                            }
                                        } else {
                                            BookDao.getInstance().deleteBookInfo(bookInfo.barCode, bookInfo.subBarcode, bookInfo.orderNo);
                                        }
                                    }
                                }

                                // 삭제 처리 후 화면에 바로 적용되도록 처리한다.
                                if (AppPreferences.getUserTicket() != null && AppPreferences.getUserTicket().length() > 0) {
                                    // With the bypass set, the page reloads fully instead of being
                                    // patched book by book.
                                    if (bypassSeriesCheck) {
                                        getBookItems();
                                    } else {
                                        if (viewType.equals(VIEW_TYPE_THUMBNAIL)) {
                                            // Each selected book is added to the current page and
                                            // then removed from it. The removal happens only when
                                            // barCode, subBarcode, orderNo and orderSeq all match.
                                            // The casts assume the current page fits viewType; a
                                            // mismatch lands in the catch below.
                                            for (int i = 0; i < selectedBooks.size(); i++) {
                                                ((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(selectedBooks.get(i));

                                                for (int j = 0; j < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); j++) {
                                                    if (selectedBooks.get(i).barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderSeq)) {
                                                        ((BookshelfGridView) pagerAdapter.getCurrentView()).deleteBook(selectedBooks.get(i));
                                                    }
                                                }

                                                // This is checked after every book rather than once
                                                // after the loop.
                                                reloadRoomBooksIfEmpty();
                                            }

                                            ((BookshelfGridView) pagerAdapter.getCurrentView()).refreshAdapter();
                                        } else if (viewType.equals(VIEW_TYPE_LIST)) {
                                            // The list view follows the same add-then-remove
                                            // order, matched on the same four keys.
                                            for (int i = 0; i < selectedBooks.size(); i++) {
                                                ((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(selectedBooks.get(i));

                                                for (int j = 0; j < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); j++) {
                                                    if (selectedBooks.get(i).barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderSeq)) {
                                                        ((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(selectedBooks.get(i));
                                                    }
                                                }

                                                reloadShelfBooksIfEmpty();
                                            }

                                            ((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
                                        }
                                    }
                                } else {
                                    setBookUI();

                                    if (bypassSeriesCheck) {
                                        getBookItems();
                                    } else {
                                        if (viewType.equals(VIEW_TYPE_THUMBNAIL)) {
                                            for (int i = 0; i < selectedBooks.size(); i++) {
                                                ((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(selectedBooks.get(i));

                                                for (int j = 0; j < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); j++) {
                                                    if (selectedBooks.get(i).barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderSeq)) {
                                                        ((BookshelfGridView) pagerAdapter.getCurrentView()).deleteBook(selectedBooks.get(i));
                                                    }
                                                }

                                                reloadRoomBooksIfEmpty();
                                            }

                                            ((BookshelfGridView) pagerAdapter.getCurrentView()).refreshAdapter();
                                        } else if (viewType.equals(VIEW_TYPE_LIST)) {
                                            for (int i = 0; i < selectedBooks.size(); i++) {
                                                ((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(selectedBooks.get(i));

                                                for (int j = 0; j < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); j++) {

                                                    if (selectedBooks.get(i).barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(j).orderSeq)) {
                                                        ((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(selectedBooks.get(i));
                                                    }
                                                }

                                                reloadShelfBooksIfEmpty();
                                            }

                                            ((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
                                        }
                                    }
                                }
                            }
                            // This is reached whatever isDeletableSeries decided, so isDeleting is
                            // cleared on every hiddenMyroom response that parses.
                            isDeleting = false;
                        }
                    } catch (Exception e) {
                        AppLog.error5("requestBooksHidden : " + e.toString());
                    } finally {
                        // selectedBooks is dropped after every response, so a new hide request
                        // needs a fresh selection.
                        if (selectedBooks != null) {
                            selectedBooks.clear();
                            selectedBooks = null;
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error5("requestBooksHidden : " + e.toString());
            // This clears the selection only when building or sending the request throws.
            // Otherwise the callback owns the clearing.
            if (selectedBooks != null) {
                selectedBooks.clear();
                selectedBooks = null;
            }
        }

    }
}
