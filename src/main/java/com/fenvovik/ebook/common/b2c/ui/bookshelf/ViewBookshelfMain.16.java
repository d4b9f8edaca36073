package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.ContentPaths;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DrmUtil;
import com.fenvovik.ebook.common.b2c.manager.BookShelfCoverManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener,
        ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

    public interface DataChangeListener {
        void onClose();
    }

    public interface BookshelfBookListener {
        void onAllDownloadClick(BookshelfNewInfo book, boolean isPaid, boolean isOrderless, BookInfo repBookInfo);
    }

    public interface BookshelfItemListener {
        public void onBookshelfChanged(int index, BookshelfNewInfo item);
    }

    public interface BookListCallback {
        public void onBooksChanged(ArrayList<BookInfo> barcodeBooks, BookInfo repBook);
    }

    public interface BookOpenListener {
        public void onBookAction(BookInfo barcodeBook, boolean shouldSync, boolean allowDownload);
    }

    public interface VoidCallback {
        public void onAction();
    }

    public static boolean bypassSeriesCheck;
    public static CategoryVO currentCategory;
    public static BookshelfNewInfo currentBookshelf;
    private ArrayList<BookshelfNewInfo> bookshelfList2 = null;

    private CustomViewPager viewPager;
    private BookshelfPagerAdapter pagerAdapter;
    private View loadingView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;

    private BookshelfHandler handler;
    private boolean editMode = false;
    private boolean autoDeleting = false;

    private BookInfo pendingBook = null;
    private BookInfo lastBook = null;
    private boolean isSeriesOpen = false;
    private Context context;
    private int bookshelfMode = 0;

    private RefreshListener refreshListener;
    private BookOpenListener bookOpenListener;

    private Vector pendingItems = null;
    private ArrayList<BookInfo> selectedBooks = null;
    private ArrayList<BookInfo> deleteAutoSyncItems = null;
    private ProgressDialogFragment progressDialog;
    private LinearLayout deleteButton;
    private LinearLayout listLayout;
    private LinearLayout filterButton;
    private LinearLayout leftLayout;
    private LinearLayout editButton;
    private LinearLayout bottomBar;
    private AnimationDrawable loadingAnimation;
    private ImageView animationImage;
    private TextView countText;
    private Dialog confirmDialog = null;
    private Dialog dialog = null;
    private BookshelfDeleteDialog deleteDialog = null;

    class WaitForViewerTask extends AsyncTask<Void, Void, Boolean> {
        private int limit;
        private final BookInfo book;

        public WaitForViewerTask(BookInfo book) {
            this.limit = 0;
            this.book = book;
        }

        // Polls every 100 ms until the viewer is ready, giving up after 15 seconds
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            try {
                while (true) {
                    // The counter rises before the sleep and the check. At 15000 it returns before
                    // sleeping, so the wait is at most 149 sleeps of 100 ms, about 14.9 s.
                    limit += 100;
                    if (limit >= 15000) {
                        result = false;
                        return result;
                    }

                    Thread.sleep(100);
                    if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY) {
                        result = true;
                        return result;
                    }
                }

            } catch (Exception e) {
                // An interrupt during the sleep lands here and leaves result false.
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is not read here, so the book is opened whether the viewer became ready
            // or the wait ran out.
            if (book != null) {
                openBookAfterViewerReady(book);
            }
        }
    }
    public class BookshelfHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6600:
                    requestBookshelfAndBooks(null, true);
                    break;

                case 6601: {

                    try {
                        AppLog.infoChunked("ViewBookshelfMain", "saveBookCover1");
                        // Covers are cleared before the UI and items are rebuilt, so no cover from
                        // the previous load stays on screen.
                        clearBookCovers();
                        setBookUI();
                        getBookItems();

                        // The progress dialog is closed before currentBookshelf and bookshelfList2
                        // are read. If either is null or the list is empty, the catch below ends
                        // the refresh with the dialog already gone.
                        if (progressDialog != null) {
                            AppLog.error4("ViewBookshelfMain", "########### progressDialog.isVisible() ###########");
                            progressDialog.dismissAllowingStateLoss();
                            progressDialog = null;
                        }

                        emptyHook();

                        AppLog.debug2("ViewBookshelfMain", "requestMyRoom result 0000 bookshelf before : " + currentBookshelf.getBookshelfName());

                        ArrayList<BookInfo> barcodeBookList = getBooksOfBookshelf(currentBookshelf);

                        // While bypassSeriesCheck is set, the category layout keeps whatever
                        // visibility it already had.
                        if (!bypassSeriesCheck) {
                            // Only the first shelf in bookshelfList2 can show the category layout,
                            // and only when it holds books.
                            if (currentBookshelf.getBookshelfName().equals(bookshelfList2.get(0).getBookshelfName())) {
                                if (barcodeBookList != null && barcodeBookList.size() > 0) {
                                    setCategoryLayoutVisible(true);
                                } else {
                                    // An empty first shelf resets the category to the "000"
                                    // all-books entry, so an old filter does not survive into the
                                    // next load.
                                    clearCategory();
                                    currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str), "", "0", false);
                                    setCategoryLayoutVisible(false);
                                }
                            } else {
                                setCategoryLayoutVisible(false);
                            }
                        }

                        if (barcodeBookList != null && barcodeBookList.size() > 0) {
                            editButton.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        }
                        if (leftLayout.getVisibility() != View.VISIBLE) {
                            leftLayout.setVisibility(View.VISIBLE);
                        }
                        AppLog.errorIfEnabled("ViewBookshelfMain", "requestMyRoom result 0000 bookshelf after : " + currentBookshelf.getBookshelfName());

                        // Reload the book that was opened from the viewer and notify the listener again
                        if (pendingBook != null && isSeriesOpen) {
                            BookInfo refreshedBook = BookDao.getInstance().selectBookInfoByBarcode(pendingBook.barCode,
                                    pendingBook.subBarcode, pendingBook.fileType);
                            if (refreshedBook != null) {
                                pendingBook = refreshedBook;
                                if (bookOpenListener != null) {
                                    bookOpenListener.onBookAction(pendingBook, false, false);
                                }
                            }
                        }

                        // This stops the animation that DeleteBookTask.showProgressBar started,
                        // and hides the list overlay.
                        if (listLayout.getVisibility() == View.VISIBLE) {
                            if (loadingAnimation != null && loadingAnimation.isRunning()) {
                                loadingAnimation.stop();
                            }
                            listLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.error5("MSG_REFRESH_BOOK exception :: " + e);
                    }
                    break;
                }

                case 6602: {
                    if (dialog != null) dialog.dismiss();
                    // Both buttons only close the popup. They read the field at click time, so
                    // they close whichever dialog it holds then.
                    dialog = PopupDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.delete_fail_msg),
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
                    break;
                }

                case 6603: {

                    try {
                        boolean isSamRepurchase = msg.getData().getBoolean("isSamRepurchase");
                        String barcode = msg.getData().getString("barcode");
                        String subBarcode = msg.getData().getString("subBarcode");
                        String serviceType = msg.getData().getString("serviceType");
                        String sd = msg.getData().getString("sd");
                        // A missing sd is passed to the lookup as an empty string, never as null.
                        if (null == sd) {
                            sd = "";
                        }

                        // This is set before the lookup, so a later 6601 refresh knows whether to
                        // hand the pending book to the listener again.
                        isSeriesOpen = isSamRepurchase;
                        BookInfo newBook = BookDao.getInstance().selectBookInfoByViewerData(barcode, subBarcode, serviceType, sd, AppPreferences.getDecryptedDieffect());

                        if (newBook != null) {
                            pendingBook = newBook;
                            if (isDownloadComplete(pendingBook)) {
                                // A finished download opens at once if the viewer is ready.
                                // Otherwise a background wait opens it later, even if the wait
                                // times out.
                                if (ViewerBridge.getInstance().getViewerState() == ViewerBridge.VIEWER.READY) {
                                    openInViewer(pendingBook);

                                } else {
                                    new WaitForViewerTask(newBook).execute();
                                }
                            } else {
                                if (bookOpenListener != null) {
                                    // Books with sd "A" are handed over with download not allowed.
                                    // All others may download.
                                    bookOpenListener.onBookAction(pendingBook, true, (pendingBook.sd.equals("A")) ? false : true);
                                }
                            }
                        } else {
                            // With no local record, only the identifiers are kept. The shelf is
                            // reloaded only when device identifiers and a non-empty user ticket
                            // are present.
                            pendingBook = new BookInfo();
                            pendingBook.barCode = barcode;
                            pendingBook.subBarcode = subBarcode;
                            pendingBook.fileType = serviceType;
                            if (AppPreferences.hasDeviceIdentifiers() && AppPreferences.getUserTicket() != null && AppPreferences.getUserTicket().length() > 0) {
                                loadBookshelf(true);
                            }
                        }

                    } catch (Exception ex) {
                        AppLog.error2("Viewer Interface", ex);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    private class DeleteBookTask extends AsyncTask<Object, Object, Object> {

        private void updateShowType(BookInfo info, boolean needUpdateShowType) {

            ArrayList<BookInfo> bookInfoList = null;
            BookInfo localPackageFile = null;

            // Show types are rewritten only when deleting by barcode, and only for the two book
            // types checked here.
            if (needUpdateShowType && (EBookCaseApplication.getInstance().isType5Book(info) || EBookCaseApplication.getInstance().isType1Book(info))) {
                String dieffect = AppPreferences.getDecryptedDieffect();

                // Only isFreeBookYn "N" or "" finds books to update. Any other value leaves both
                // lookups null and nothing changes.
                if (info.isFreeBookYn.equals("N")) {
                    bookInfoList = BookDao.getInstance().getFreeBookList(info);
                    localPackageFile = BookDao.getInstance().selectFreeBookInfo(info.barCode, info.subBarcode, ElectronicFileType.ZIP.getTypeNumber1());
                } else if (info.isFreeBookYn.equals("")) {
                    bookInfoList = BookDao.getInstance().findBooksByOrderNo(info.barCode, info.subBarcode, info.orderNo, dieffect);
                    localPackageFile = BookDao.getInstance().selectNonFreeBookInfo(info.barCode, info.subBarcode, ElectronicFileType.ZIP.getTypeNumber1(), dieffect);
                }

                if (bookInfoList != null && localPackageFile != null) {
                    for (BookInfo bookItr : bookInfoList) {
                        // Books already showing the local package's file type are left as they
                        // are.
                        if (bookItr.showType.equals(localPackageFile.fileType)) {
                            continue;
                        }

                        // Progress and download status are reset only when the deleted file's type
                        // differs from the local package's type.
                        if (!info.fileType.equals(localPackageFile.fileType)) {
                            bookItr.progress = 0;
                            bookItr.fileDownStatus = 0;
                        }

                        bookItr.showType = localPackageFile.fileType;
                        BookDao.getInstance().updateShowTypeWithBarcode(bookItr);
                    }
                }
            }
        }

        private void deleteLocalFiles(BookInfo info) {
            // The cover is removed using the stored rootPath, before the type-5 branch below may
            // replace it.
            BookShelfCoverManager.getInstance().removeCover(info.rootPath + File.separator + "cover");
            if (EBookCaseApplication.getInstance().isType5Book(info)) {
                String path = EBookCaseApplication.getInstance().getFilesDir().getAbsolutePath();
                // For a type-5 book whose rootPath is outside the app's internal files directory,
                // rootPath is replaced on the passed object itself. Both the directory removal and
                // the parent check below use the new path.
                if (!info.rootPath.contains(path)) {
                    info.rootPath = EBookCaseApplication.getInstance().getBookStoragePath(info);
                }
            }

            DirectoryRemover.removeDir(new File(info.rootPath));

            // Deleting the last-opened book resets the saved last book to 0 and reloads the cached
            // sequence from preferences.
            if (info.bookID == CacheHolder.lastSeq) {
                AppPreferences.setLastBook(0L);
                CacheHolder.lastSeq = AppPreferences.getLastBook();
            }

            File parentDir = new File(info.rootPath).getParentFile();
            if (parentDir != null) {
                // The parent folder is removed only when the book folder was its last entry.
                if (parentDir.exists() && parentDir.listFiles().length <= 0)
                    DirectoryRemover.removeDir(parentDir);
            }
        }

        private void renameCacheFile(BookInfo info) {
            File cache = new File(ContentPaths.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(info));

            if (cache.exists()) {
                try {
                    // For example, a cache file "x" is renamed to "x_Del" and then removed. The
                    // result of renameTo is not checked.
                    File newFieName = new File(cache.getAbsolutePath() + "_Del");
                    cache.renameTo(newFieName);
                    DirectoryRemover.removeDir(newFieName);
                } catch (Exception e) {
                    AppLog.debug2(null, e.toString());
                }
            }
        }

        private void deleteBook(BookInfo info, boolean repBarcodeDel, boolean barcodeDel) {
            // Order: drop the cached entry, update the database rows, then remove the files on
            // disk.
            CacheHolder.entries.remove(info);
            deleteFromServer(info, repBarcodeDel, barcodeDel);
            deleteLocalFiles(info);
        }

        private void deleteDrmLicense(BookInfo bookInfo) {
            // A license is deleted only for drmType 2. Other DRM types keep theirs.
            if (2L == bookInfo.drmType)
                DrmUtil.deleteBookLicense(bookInfo);
        }

        private void deleteFromServer(BookInfo info, boolean repBarcodeDel, boolean barcodeDel) {
            // Branches are tried in this order, so a paid book never reaches the mode-based
            // branch.
            if (isPaidBook(info)) {
                BookDao.getInstance().deleteFreeBookInfo(info.barCode, info.subBarcode);
                BookDao.getInstance().updateBookShelfOid(info, 1L);
            } else if (isAudioBook(info)) {
                AppLog.debug3("mybook title : " + info.title + ", barcode : " + info.barCode
                        + ", subBarcode : " + info.subBarcode + ", category : " + info.category);
                BookDao.getInstance().deleteMyBookInfo(info.barCode, info.fileType);
            } else if (isOrderless(info)) {
                BookDao.getInstance().deleteSeoulBookInfo(info.barCode, info.subBarcode);
            } else {
                if (repBarcodeDel) {
                    // Rep-barcode mode marks the rows for this rep barcode with status "2".
                    // Barcode mode resets this book's download fields with the "del" marker. Any
                    // other mode changes no rows here.
                    BookDao.getInstance().updateBookInfoStatusByRepBarcode(info.rep_barcode, info.barCode, info.subBarcode, "2");
                } else if (barcodeDel) {
                    BookDao.getInstance().updateNewBook(info.bookID);
                    BookDao.getInstance().updateBookInfoDownload(info.barCode, info.subBarcode, info.fileType,
                            info.bookID, 0, 0, "", "", "", "del");
                }
            }

            updateShowType(info, barcodeDel);
        }

        private void applyPendingBooks() {
            // The auto-sync list replaces the user's selection and is set to null, so it is
            // applied only once.
            if (autoDeleting && deleteAutoSyncItems != null && deleteAutoSyncItems.size() > 0) {
                if (selectedBooks != null) {
                    selectedBooks.clear();
                } else {
                    selectedBooks = new ArrayList<>();
                }

                selectedBooks.addAll(deleteAutoSyncItems);
                deleteAutoSyncItems = null;
            }
        }

        private void showProgressBar() {
            // The animation starts only when the overlay is hidden, so repeated calls do not
            // restart it.
            if (listLayout.getVisibility() != View.VISIBLE) {
                listLayout.setVisibility(View.VISIBLE);
                loadingAnimation = (AnimationDrawable) animationImage.getDrawable();
                loadingAnimation.start();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {
                applyPendingBooks();

                // selectedBooks must be non-null by now. A null list throws, and the catch below
                // shows the delete-failure popup.
                AppLog.debug3("AsyncTask selectedItems size : " + selectedBooks.size());
                AppLog.debug3("AsyncTask selectedItems : " + selectedBooks);

                for (BookInfo selectedBook : selectedBooks) {
                    deleteDrmLicense(selectedBook);

                    // Modes 21000 and 21002 delete by rep barcode, and 21001 by barcode. Any other
                    // mode sets neither flag.
                    boolean repBarcodeDel = (bookshelfMode == 21002
                            || bookshelfMode == 21000);
                    boolean barcodeDel = (bookshelfMode == 21001);

                    if (bypassSeriesCheck) {
                        AppLog.errorIfEnabled("ViewBookshelfMain", "series page delete book info : " + selectedBook);
                        FileType.Type type = FileType.getType(selectedBook.stp,
                                selectedBook.fileType, selectedBook.samYn, selectedBook.audioYn);
                        if (repBarcodeDel && type.equals(FileType.Type.MP3)) {
                            // The return value is not used. The loop below reads SharedList.items
                            // right after this call.
                            BookDao.getInstance().getSeriesBookOrderByRepBarcode(selectedBook.rep_barcode, AppPreferences.getDecryptedDieffect());

                            for (int i = 0; i < SharedList.items.size(); i++) {
                                BookInfo selectedBookSeries = (BookInfo) SharedList.items.get(i);
                                deleteBook(selectedBookSeries, repBarcodeDel, barcodeDel);
                            }
                        } else {
                            deleteBook(selectedBook, repBarcodeDel, barcodeDel);

                        }
                    } else if (autoDeleting && isNeededDeleteAutoSync()) {
                        AppLog.errorIfEnabled("ViewBookshelfMain", "isNeededDeleteAutoSync delete book info : " + selectedBook);
                        deleteBook(selectedBook, repBarcodeDel, barcodeDel);
                    } else {
                        if (selectedBook.rep_barcode != null &&
                                selectedBook.rep_barcode.length() > 0
                                && selectedBook.title != null
                                && selectedBook.title.length() > 0) {
                            BookDao.getInstance().getSeriesBookOrderByRepBarcode(selectedBook.rep_barcode, AppPreferences.getDecryptedDieffect());
                        }

                        AppLog.debug3("deleteAsyncTask sd : " + selectedBook.sd + ", repBarcode : " + selectedBook.rep_barcode
                                + ", barcode : " + selectedBook.barCode + ", repTitle : " + selectedBook.repTitle + selectedBook.title
                                + ", series size : " + SharedList.items.size());

                        // In edit mode, series types S, D, G and A delete every entry in
                        // SharedList.items when it holds more than one. Otherwise only the
                        // selected book is deleted.
                        if (editMode && (selectedBook.sd.equals("S") || selectedBook.sd.equals("D") || selectedBook.sd.equals("G") || selectedBook.sd.equals("A")) && !bypassSeriesCheck) {

                            if (SharedList.items.size() > 1)
                                for (int i = 0; i < SharedList.items.size(); i++) {
                                    BookInfo selectedBookSeries = (BookInfo) SharedList.items.get(i);
                                    deleteBook(selectedBookSeries, repBarcodeDel, barcodeDel); //각각의 시리즈 북 삭제
                                }
                            else
                                deleteBook(selectedBook, repBarcodeDel, barcodeDel);
                        } else {
                            deleteBook(selectedBook, repBarcodeDel, barcodeDel);
                        }
                    }

                    // The cache file is renamed only for the selected book, even when a whole
                    // series was deleted above.
                    renameCacheFile(selectedBook);
                }

                AppLog.debug3("asyncTask selectedItems size : " + selectedBooks.size());
            } catch (Exception e) {
                AppLog.error5("doInBackground : " + e.toString());
                // A failure stops the loop. Books already processed stay deleted, and message 6602
                // shows the failure popup.
                Message message = handler.obtainMessage();
                message.what = 6602;
                handler.sendMessage(message);
            }

            return null;
        }
    }
}
