package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/*
 * Main bookshelf view: refreshes bookshelf items, tracks download status, changes book types
 * and handles the viewer's close, result and sync callbacks.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener,
        ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

    private Context mContext;

    private BookshelfHandler mHandler;

    private BookshelfPagerAdapter mPagerAdapter;

    private ViewBookshelfMainSeriesList mSeriesBookList;

    private BookshelfCallback bookListCallback;

    private SwipeRefreshLayout mSwiperefreshView;
    private LinearLayout mLeftsortLayout, mSortbtn, mDeletedBookBtn;

    private LinearLayout mBookShelfNameView, mBottomBtnLayout;
    private AnimationDrawable mAni;

    private ImageView mAniCoverImage, mSortIcon;
    private TextView mBookshelfTitle;
    private TextView mSelectedTitle;
    private TextView mSelectedBookCount;

    private View mEmpty, mLoading;

    private Dialog mDialog = null;

    private DialogBookDetail mBookDetailDialog = null;
    /**
     * The default must equal, character for character, the thumbnail string compared in setItem
     * and the download handlers.
     */
    private String mGrouptype = "aligh.view.type.thumbnail";
    private TextView mLoginCategory;

    /**
     * Static, so all instances share the current bookshelf.
     */
    public static BookshelfNewInfo mCurrentBookshelf;
    private ArrayList<BookshelfNewInfo> mBookshelfList = null;

    private Vector mDownloadVector = null;
    private BookInfo mSelectedDownloadItem = null;
    private ArrayList<BookInfo> mSelectedBookInfos = null;
    public HashMap<String, BookInfo> mSelectedBookMap = null;

    public BookInfo mSelectedBookItem = null;
    private RefreshListener mRefreshListener;

    private boolean mIsEditMode = false;
    private boolean mIsNeededRefresh = false;
    private boolean mIsSeriesDownloadDone = false;

    private CustomViewPager mBookShelfPager;

    private int numberOfItems = 0;

    private String historyThirdTier = null;

    public String mSchemeAction = null;

    public static boolean mSeriesPage = false;

    public SchemeData mSchemeData = null;

    public interface RefreshListener {
        public void run2();
    }

    public interface BookshelfSelectListener {
        void onBookshelfSelected(int position, BookshelfNewInfo bookshelf);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public interface PositionListener {
        void onPositionChanged(int first, int second);
    }

    public void processThirdTier() {
        AppLog.errorIfEnabled("ViewBookshelfMain", "processThireTier historyThirdTier : " + historyThirdTier);
        // Null or empty history does nothing. A value with the "viewer_." prefix reopens the
        // viewer with the prefix stripped; any other value goes only to the user id check.
        if (historyThirdTier != null && historyThirdTier.length() > 0) {
            if (historyThirdTier.startsWith("viewer_.")) {
                String cutHis = historyThirdTier.replace("viewer_.", "");
                // The "FreeOrMyBook" marker reopens the viewer whatever the stored user id is;
                // otherwise the decrypted id must equal the history user id.
                boolean isFreeOrMyPage = AppPreferences.getHistoryUserId().equals("FreeOrMyBook");
                if (isFreeOrMyPage || AppPreferences.getDecryptedDieffect().equals(AppPreferences.getHistoryUserId())) {
                    restoreViewerHistory(cutHis);
                } else {
                    // the viewer is reopened only when the user id mismatch was not handled
                    if (!handleUserIdMismatch()) {
                        restoreViewerHistory(cutHis);
                    }
                }
            }else{
                // The result is ignored here, since a non-viewer history has nothing to reopen.
                handleUserIdMismatch();
            }
        }
    }

    public void processWebDownload(String action, SchemeData data){
        mSchemeAction = action;
        mSchemeData = data;

        // A web download always leaves series mode. The flag is static, so this applies to every
        // instance.
        if (mSeriesPage)
            mSeriesPage = false;
        AppLog.infoChunked("ViewBookshelfMain", "processWebDownload : " + data);
    }

    public void initPagerAdapter() {
        mPagerAdapter = new BookshelfPagerAdapter(mContext);
        mBookShelfPager.setAdapter(mPagerAdapter);
   }

    public void refreshBookInfoItem() {
        try {
           // The selected download item must be set before this call; otherwise the exception is
           // only logged. For "A" all rows sharing rep_barcode, fileType and userId are re-added;
           // for any other value the single row is reloaded by id and replaces the field.
           if (mSelectedDownloadItem.sd.equals("A")) {
               ArrayList<BookInfo> items = BookDao.getInstance().selectBookInfo(mSelectedDownloadItem.rep_barcode, mSelectedDownloadItem.fileType, mSelectedDownloadItem.userId);
               for(BookInfo bookItem : items) {
                   setItem(bookItem);
               }
           } else {
               mSelectedDownloadItem = BookDao.getInstance().findBookByOid(mSelectedDownloadItem.bookID);
               setItem(mSelectedDownloadItem);
           }
        } catch (Exception e) {
            AppLog.error5("refreshBookInfoItem : " + e.toString());
        }
    }

    /**
     * Series mode wins over the group type. A group type matching neither string adds nothing.
     */
    public void setItem(BookInfo book) {
        if (mSeriesPage) {
            mSeriesBookList.addItem(book);
        } else  if (mGrouptype.equals("aligh.view.type.thumbnail")) {
            ((BookshelfGridView) mPagerAdapter.getCurrentView()).addBook(book);
        } else if (mGrouptype.equals("align.view.type.list")) {
            ((BookshelfMainListView) mPagerAdapter.getCurrentView()).addItem(book);
        }
    }

    /**
     * When online with device identifiers, loadBookshelf runs and mIsNeededRefresh is left as it
     * was. On every other path the flag ends up false.
     */
    public void refreshBookItem(boolean addview) {
        AppLog.infoChunked("ViewBookshelfMain", "refreshBookitem");
        AppLog.debug2("ViewBookshelfMain", "seriesPage ==> "+ mSeriesPage);
        boolean mHasDeviceIds = AppPreferences.hasDeviceIdentifiers();

        if(mSeriesPage) {
            F1(mSelectedBookItem.rep_barcode, mSelectedBookItem.sd);
            mSeriesBookList.setBookInfoList(mSelectedBookInfos);
            if (!mIsNeededRefresh) {
                return;
            }
        } else {
            if (NetworkUtil.isNetworkConnected() && NetworkUtil.isDataNetworkAllowed() && mHasDeviceIds) {
                loadBookshelf(addview);
                return;
            } else {
                F2();
                getBookItems();

                if (!mIsNeededRefresh) {
                    return;
                }
            }
        }
        mIsNeededRefresh = false;
    }

    @Override
    public void closeViewerData(long bookKey, double percent,
                                long bookmarkCoount, String lockpw, Date readCompleteDate) {
        AppLog.debug3("Viewer Interface closeViewerData bookKey : " + bookKey);
        AppLog.debug3("Viewer Interface closeViewerData percent : " + percent);
        AppLog.debug3("Viewer Interface closeViewerData bookmarkCoount : " + bookmarkCoount);
        AppLog.debug2("test", "closeViewerEpubData lockpw set : " + (lockpw != null && lockpw.length() > 0));
        AppLog.debug3("Viewer Interface closeViewerData readCompleteDate : " + readCompleteDate);

        // The history is cleared first, so a later processThirdTier does not reopen a viewer that
        // closed normally.
        AppPreferences.setHistoryThirdTier("");
        try {
            BookDao.getInstance().updateNewBook(bookKey);
            BookInfo book = BookDao.getInstance().findBookByOid(bookKey);
            // A negative percent skips the viewer data and lock password updates. The new-book
            // flag and access date are still updated.
            if (percent >= 0) {
                BookDao.getInstance().updateViewerData(bookKey, percent,
                        bookmarkCoount, lockpw, readCompleteDate);

                if (book != null) {
                    if (book.sd.equals("A")) {
                        BookDao.getInstance().updateAudioBookInfoLockPw(book.rep_barcode, book.service_type, book.orderNo, book.lockpw);
                    } else {
                        BookDao.getInstance().updateBookLockPw(book.bookID, book.barCode, book.subBarcode, book.service_type, book.orderNo, book.lockpw);
                    }
                }
            }
            BookDao.getInstance().updateAccessDateByRepBarcode(book.rep_barcode, book.barCode, bookKey);

            // The row is read again after the updates, so the UI gets the stored values.
            BookInfo finalBook = BookDao.getInstance().findBookByOid(bookKey);
            // View changes are posted to mHandler rather than made in this callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mSeriesPage) {
                        if (mSelectedBookItem.sd == null) {
                            return;
                        }
                        // Inside series mode (!sd.equals("A") || !mSeriesPage) reduces to
                        // !sd.equals("A"). So "A" always reloads, "S"/"D" append unless the series
                        // sort is "access_date", and other values append unless the collection
                        // sort is "set".
                        boolean isSetType = mSelectedBookItem.sd.equals("S") || mSelectedBookItem.sd.equals("D") || mSelectedBookItem.sd.equals("A");
                        if (isSetType
                                ? !AppPreferences.getSeriesSortBy().equals("access_date") && (!mSelectedBookItem.sd.equals("A") || !mSeriesPage)
                                : !AppPreferences.getCollectionSortBy().equals("set")) {
                            mSeriesBookList.addItem(finalBook);
                        } else {
                            getBookItems();
                        }
                    }
                    else if (AppPreferences.getSortBy().equals("access_date")) {
                        getBookItems();
                    } else {
                        setItem(finalBook);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error2("Viewer Interface", e);
        }
    }


    /**
     * Flips mIsLoading and swaps the sort button image to match.
     */
    public void toggleSortIcon() {
        if (!mIsLoading) {
            mIsLoading = true;
            mAniCoverImage.setBackgroundResource(R.drawable.btn_sorting);

        } else {
            mIsLoading = false;
            mAniCoverImage.setBackgroundResource(R.drawable.btn_sorting_pre);
        }
    }

    private boolean mIsLoading = false;
    public void onBookDownloadUpdated(final BookInfo bookItem) {

        boolean isDownFailed;

        if(mSeriesPage) {
            // isDownloading becomes true only for status 2 or 4.
            isDownFailed = bookItem.fileDownStatus == 2 || bookItem.fileDownStatus == 4;

            bookItem.isDownloading = isDownFailed;

            // The item is removed first, so the reload below does not show it twice. Any update
            // other than status 7 with progress 101 ends here.
            mSeriesBookList.removeItem(bookItem);
            if (bookItem.fileDownStatus == 7 && bookItem.progress == 101) {
                if (mSelectedBookItem.rep_barcode.equals(bookItem.rep_barcode)) {
                    // This flag is consumed in the main-shelf branch, which then recounts the
                    // series.
                    mIsSeriesDownloadDone = true;
                    mSelectedBookItem = bookItem;
                    String currentActivityName = getCallerActivityName();

                    AppLog.errorIfEnabled("ViewBookshelfMain", "currentActivityName : "+currentActivityName);
                    // While one of the three viewer activities is current, the shelf UI is not
                    // rebuilt; only resumeBookAfterViewer runs.
                    if (!(currentActivityName.equals("ViewerEpubMainActivity") || currentActivityName.equals("ViewerPdfMainActivity") || currentActivityName.equals("ViewerComicMainActivity"))) {
                        // "S" items show their own title; other values show the representative
                        // title.
                        if (mSelectedBookItem.sd.equals("S")) {
                            ViewBookshelfMain.this.mSelectedTitle.setText(mSelectedBookItem.title);
                        } else {
                            ViewBookshelfMain.this.mSelectedTitle.setText(mSelectedBookItem.repTitle);
                        }
                        try {
                            AppLog.debug2("ViewBookshelfMain", "checkFileExists update");
                            BookDao.getInstance().updateRootPath(bookItem.rootPath, bookItem.bookID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setBookUI();
                        getBookItems();
                    }
                    if (mIsEditMode){
                        mSelectedBookCount.setText(String.format(mContext.getString(R.string.selected_book_count),0));
                    }

                    resumeBookAfterViewer(mSelectedBookItem, currentActivityName);
                }
            }

        } else {
            AppLog.infoChunked("ViewBookshelfMain", "refresh download title : " + bookItem.title + ", progress : " + bookItem.progress + ", fileDownStatus : " + bookItem.fileDownStatus);

            isDownFailed = bookItem.fileDownStatus == 2 || bookItem.fileDownStatus == 4;

            bookItem.isDownloading = isDownFailed;

            if (mGrouptype.equals("aligh.view.type.thumbnail")) {
                ((BookshelfGridView) mPagerAdapter.getCurrentView()).removeBookItem(bookItem);
            } else if (mGrouptype.equals("align.view.type.list")) {
                ((BookshelfMainListView) mPagerAdapter.getCurrentView()).removeItem(bookItem);
            }

            if (bookItem.fileDownStatus == 7) {
                if (bookItem.progress == 101) {
                    try {
                        AppLog.debug2("ViewBookshelfMain", "checkFileExists update");
                        BookDao.getInstance().updateRootPath(bookItem.rootPath, bookItem.bookID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String currentActivityName = getCallerActivityName();
                    AppLog.errorIfEnabled("ViewBookshelfMain", "currentActivityName : " + currentActivityName);
                    if (!(currentActivityName.equals("ViewerEpubMainActivity") || currentActivityName.equals("ViewerPdfMainActivity") || currentActivityName.equals("ViewerComicMainActivity"))) {
                        // Under access-date sorting the item is not re-added here, because the
                        // reload below places it. The series flag is only cleared.
                        if (AppPreferences.getSortBy().equals("access_date")) {
                            if (mIsSeriesDownloadDone) {
                                mIsSeriesDownloadDone = false;
                            }
                        } else {
                            if (mIsSeriesDownloadDone) {
                                mIsSeriesDownloadDone = false;
                                try {
                                    // The series count is taken from SharedList.items straight
                                    // after this call.
                                    BookDao.getInstance().getBookListByRepBarcode(mSelectedBookItem.rep_barcode, mSelectedBookItem.title,mSelectedBookItem.userId);

                                    final ArrayList<BookInfo> checks = new ArrayList<BookInfo>();
                                    for (int i = 0; i < SharedList.items.size();i ++) {
                                        checks.add((BookInfo)SharedList.items.get(i));
                                    }

                                    // The HashSet drops entries equal under BookInfo's
                                    // equals/hashCode. For example, 5 items with one duplicate
                                    // give a seriesCnt of 4.
                                    HashSet<BookInfo> hashBookList = new HashSet<BookInfo>(checks);
                                    ArrayList<BookInfo> bookList = new ArrayList<BookInfo>(hashBookList);
                                    mSelectedBookItem.seriesCnt = bookList.size();

                                } catch (Exception e) {
                                    AppLog.error5("refreshDownloadItem : " + e.toString());
                                }
                            }

                            if (mGrouptype.equals("aligh.view.type.thumbnail")) {
                                (((BookshelfGridView) mPagerAdapter.getCurrentView())).addBook(bookItem);
                            } else if (mGrouptype.equals("align.view.type.list")) {
                                ((BookshelfMainListView) mPagerAdapter.getCurrentView()).addItem(bookItem);
                            }
                        }


                        // A "freeDownload" scheme action refreshes just this book instead of
                        // reloading the list.
                        if (mSchemeAction != null && mSchemeAction.equals("freeDownload")) {
                            refreshBookItems(bookItem);
                        } else {
                            getBookItems();
                        }
                    }

                    // In edit mode the selection counter is reset to 0 after the list changes.
                    if (mIsEditMode){
                        mSelectedBookCount.setText(String.format(mContext.getString(R.string.selected_book_count), 0));
                    }

                    resumeBookAfterViewer(bookItem, currentActivityName);
                }
            }
        }
    }

    @Override
    public void onResult(int flag) {
        AppPreferences.setHistoryThirdTier("");
        // refund of an auto-rented book cancelled
        if (flag == 3000) {

            // Any earlier dialog is dismissed, so mDialog holds only the one on screen.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            try {
                mDialog = PopupDialogs.showConfirmDialog(mContext, false, mContext.getString(R.string.noti_str),
                        mContext.getString(R.string.purchase_refund_viewing_rejected), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Confirming reloads the selected download item by id and
                                    // re-adds it to the current list.
                                    BookInfo book = BookDao.getInstance().findBookByOid(mSelectedDownloadItem.bookID);
                                    setItem(book);
                                } catch (Exception e) {
                                    AppLog.error5("" + e.toString());
                                }
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCategory() {
        mBookshelfTitle.setText(mContext.getString(R.string.field_all_str));
    }

    public void removeBookInfoFromMap(BookInfo bookItem) {
        if (mSelectedBookMap != null) {
            String bookKey;
            // The key must match the one used when adding to the map. Service type 1 adds the
            // order number: "B_S_O" versus "B_S".
            if (bookItem.service_type == 1) {
                bookKey = bookItem.barCode + "_" + bookItem.subBarcode + "_" + bookItem.orderNo;
            } else {
                bookKey = bookItem.barCode + "_" + bookItem.subBarcode;
            }
            mSelectedBookMap.remove(bookKey);
        }
    }

    public void changeBookType(final ArrayList<BookInfo> bookInfos) {

        EBookCaseApplication.getInstance().logEvent("AFileformatConvertCount");
        BookInfo changebBookInfo = null;
        for (int i = 0 ; i < bookInfos.size();i ++) {
            AppLog.errorIfEnabled("ViewBookshelfMain","bookinfos bookId : "+ bookInfos.get(i).bookID+". barcode : "+bookInfos.get(i).barCode+", subBarcode : "+bookInfos.get(i).subBarcode + ", fileType : "+bookInfos.get(i).fileType +", downStatus : "+bookInfos.get(i).fileDownStatus+", rootPath : "+bookInfos.get(i).rootPath);
            AppLog.errorIfEnabled("ViewBookshelfMain","file type bookinfos : "+bookInfos.get(i).fileType + ", selectedBookItem : "+mSelectedDownloadItem.fileType+", bookId : "+mSelectedDownloadItem.bookID);
            // Every entry whose fileType differs from the selected item is opened. The last such
            // entry becomes changebBookInfo, and it stays null when none differ.
            if (!bookInfos.get(i).fileType.equals(mSelectedDownloadItem.fileType)) {
                ViewerBridge.getInstance().openBookFromStore(bookInfos.get(i), mContext);
                changebBookInfo = bookInfos.get(i);
            }
        }

        // An entry failing validation is only removed from the selection map; nothing else
        // changes.
        if (!isValidBookInfo(changebBookInfo)) {
            try {
                if (containsBookInfo(changebBookInfo)) {
                    removeBookInfoFromMap(changebBookInfo);
                }
            } catch (Exception e) {
                AppLog.error2(null, e);
            }
            return;
        }

        try {
            AppLog.errorIfEnabled( "ViewBookshelfMain", "changeBookInfo showType : "+ changebBookInfo.showType +", fileType : "+ changebBookInfo.fileType);
            // showType follows fileType, so the shelf shows the new format.
            if (!changebBookInfo.showType.equals(changebBookInfo.fileType)) {
                changebBookInfo.showType = changebBookInfo.fileType;
            }

            AppLog.errorIfEnabled("ViewBookshelfMain", "after changeBookInfo showType : "+ changebBookInfo.showType+", fileType : "+ changebBookInfo.fileType+", bookId : "+changebBookInfo.bookID);

            // For a finished download the type is switched in place. The lock password carries
            // over from the previous item, and every row in bookInfos gets the new showType.
            if (isDownloadComplete(changebBookInfo)) {
                changebBookInfo.lockpw = mSelectedDownloadItem.lockpw;
                for(int i = 0; i < bookInfos.size() ; i++) {
                    bookInfos.get(i).showType = changebBookInfo.showType;
                    AppLog.errorIfEnabled("ViewBookshelfMain","show type bookinfos : "+bookInfos.get(i).showType + ", changebBookInfo : "+changebBookInfo.showType);
                    BookDao.getInstance().updateShowTypeWithBarcode(bookInfos.get(i));
                }
                final BookInfo item = BookDao.getInstance().findBookByOid(changebBookInfo.bookID);
                if (containsBookInfo(item)) {
                    removeBookInfoFromMap(item);
                }
                AppLog.errorIfEnabled("ViewBookshelfMain", "changebBookInfo : "+ item);
                setItem(item);


                Toast.makeText(mContext, mContext.getString(R.string.book_type_changed_str), Toast.LENGTH_SHORT).show();

            } else if (NetworkUtil.isNetworkConnected() && NetworkUtil.isDataNetworkAllowed()) {
                // Without bookListCallback the online path changes nothing.
                if (bookListCallback != null) {
                    for (int i = 0; i < bookInfos.size(); i++) {
                        bookInfos.get(i).showType = changebBookInfo.showType;
                        AppLog.errorIfEnabled("ViewBookshelfMain", "show type bookinfos : " + bookInfos.get(i).showType + ", changebBookInfo : " + changebBookInfo.showType);
                        BookDao.getInstance().updateShowTypeWithBarcode(bookInfos.get(i));
                    }
                    setItem(changebBookInfo);
                    bookListCallback.onBooksChanged(bookInfos, changebBookInfo);

                    final BookInfo a = changebBookInfo;
                    // removes the previous book's unzipped files in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only ZIP-type books delete the previous item's directory.
                            // mSelectedDownloadItem is read when the thread runs, not when it
                            // starts.
                            if (FileType.resolveType(a.stp, a.fileType, a.samYn, a.audioYn).equals(FileType.Type.ZIP)) {
                                File bookDir = null;
                                if (EBookCaseApplication.getInstance().isType5Book(mSelectedDownloadItem)) {
                                    String path = EBookCaseApplication.getInstance().getBookStoragePath(mSelectedDownloadItem);
                                    bookDir = new File(path);
                                } else {
                                    bookDir = new File(mSelectedDownloadItem.rootPath);
                                }
                                DirectoryRemover.removeDir(bookDir);

                                File subDir = bookDir.getParentFile();
                                if (subDir != null && subDir.exists()) {
                                    // The parent directory is removed only once it is empty.
                                    if (subDir.listFiles().length <= 0) {
                                        DirectoryRemover.removeDir(subDir);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            } else {

                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // Offline: the second button opens the Wi-Fi settings, and the other two only
                // close the dialog.
                mDialog = PopupDialogs.showChoiceDialog(mContext, false, mContext.getString(R.string.noti_str), mContext.getString(R.string.viewer_network_connection_error2),
                        mContext.getString(R.string.cancel_str), mContext.getString(R.string.confirm_move_wifi),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intentSetting = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                mContext.startActivity(intentSetting);
                                mDialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                mDialog.dismiss();
                            }
                        });
            }
        } catch(Exception e){
            AppLog.error2(null, e);
        }
    }

    public void getAllDownloadBookItems() {
        AppLog.errorIfEnabled("ViewBookshelfMain", "getAllDownloadBookItems -> notifyDataSetChanged");

        if (mSeriesPage) {
            if (mSelectedBookItem != null) {
                F1(mSelectedBookItem.rep_barcode, mSelectedBookItem.sd);
            }
            // && binds tighter than ||. The list is kept when it has more than one book or the
            // filter is not "all_book"; a single-book series under "all_book" closes the series
            // view.
            if (mSelectedBookInfos != null && mSelectedBookInfos.size() > 1 || !AppPreferences.getFilterBy().equals("all_book")){
                mSeriesBookList.setBookInfoList(mSelectedBookInfos);
            } else {
                setSeriesBookVisible(false);
            }
            mBookShelfNameView.setVisibility(View.GONE);
        }
        // Unlike getBookItems, the pager is notified even in series mode.
        mPagerAdapter.notifyDataSetChanged();
        if (mRefreshListener != null)
            mRefreshListener.run2();
    }

    public void getBookItems() {
        AppLog.errorIfEnabled("ViewBookshelfMain", "getBookItems -> notifyDataSetChanged");
        if (mSeriesPage) {
            if (mSelectedBookItem != null) {
                F1(mSelectedBookItem.rep_barcode, mSelectedBookItem.sd);
            }
            if (mSelectedBookInfos != null && mSelectedBookInfos.size() > 1 || !AppPreferences.getFilterBy().equals("all_book")){
                mSeriesBookList.setBookInfoList(mSelectedBookInfos);
            } else {
                setSeriesBookVisible(false);
            }
            mBookShelfNameView.setVisibility(View.GONE);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
        if (mRefreshListener != null)
            mRefreshListener.run2();
    }

    public ArrayList<BookshelfNewInfo> getBookshelfList() {
        return mBookshelfList;
    }

    public ViewPager getBookshelfPagter() {
        return mBookShelfPager;
    }

    public BookshelfNewInfo getCurrentBookshelf() {
        return mCurrentBookshelf;
    }

    public BookshelfNewInfo getSelectedBookShelfInfo() {
        return mCurrentBookshelf;
    }

    public boolean getSeriesBookVisible() {
        return mSeriesPage;
    }

    @Override
    public void onSyncDataReady(String barcode, String subBarcode, String serviceType, String sd, boolean isSamRepurchase) {
        // The values travel in a Bundle as message 6603, so mHandler handles them; the keys must
        // match those the handler reads.
        Bundle data = new Bundle();
        data.putString("barcode", barcode);
        data.putString("subBarcode", subBarcode);
        data.putString("serviceType", serviceType);
        data.putString("sd", sd);
        data.putBoolean("isSamRepurchase", isSamRepurchase);
        Message msg = mHandler.obtainMessage();
        msg.what = 6603;
        msg.setData(data);

        mHandler.sendMessage(msg);
    }

}
