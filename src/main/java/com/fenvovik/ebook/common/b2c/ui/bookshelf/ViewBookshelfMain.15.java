package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Main bookshelf screen. It shows a pager of shelf pages as covers or a list, with edit, sort and
 * filter controls and a series sub-list.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener,
        ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {
    private static final String TAG = "ViewBookshelfMain";

    private Context context;

    private LinearLayout bookshelfNameLayout = null;
    private LinearLayout footerLayout = null;
    private LinearLayout editActionButton;
    private LinearLayout filterButton;
    private LinearLayout editButton;
    private LinearLayout bottomBar;
    private TextView selectedCountText;
    private View selectAllButton;
    private LinearLayout leftLayout;
    private View loadingView;

    private BookshelfPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The thumbnail key is spelled "aligh" and the list key "align". Every comparison, and the
     * value stored through setAlignViewType, must use each spelling exactly as it stands, or no
     * branch matches.
     */
    private String viewType = "aligh.view.type.thumbnail";
    private String sortType = "";
    private String filterType = "";

    private OnListScrollListener scrollChangeListener;
    private CategoryVisibilityCallback editModeChangeListener;
    private BookshelfItemListener bookshelfChangedListener;
    private BookshelfBookListener allDownloadClickListener;
    private BookOpenListener downloadClickListener;
    private BookListCallback formatChangeDownloadListener;
    private OnBookSelectedListener shortcutAddListener;
    private RefreshListener refreshBookListener;
    private VoidCallback syncCompleteListener;
    private ViewBookshelfMainSeriesList seriesListView;
    private DataChangeListener freeBtnClickListener;

    /**
     * These are static, so the current shelf, category and series bypass are shared by every
     * instance and outlive any single one.
     */
    public static BookshelfNewInfo currentBookshelf;
    public static CategoryVO currentCategory;
    public static boolean bypassSeriesCheck = false;

    private ArrayList<BookshelfNewInfo> bookshelfList = null;
    private int bookshelfIndex = 0;

    private ArrayList<BookInfo> bookInfoList = null;
    private ArrayList<BookInfo> allBookItems = null;
    private ArrayList<BookInfo> selectedBooks = null;
    public BookInfo selectedBook = null;

    private boolean editMode = false;
    private boolean isSelectAll = false;
    private boolean deleteInProgress = false;

    private int bookshelfMode = 0;
    private String bookInBookshelfActionType = "";
    private String categoryCode = null;
    private String errorCode = null;

    public interface OnListScrollListener {
        void onPageChanged(int count, int position);
    }

    public interface CategoryVisibilityCallback {
        void onEditModeChanged(boolean isEditMode);
    }

    public interface DataChangeListener {
        void onClose();
    }

    public interface BookshelfItemListener {
        void onBookshelfChanged(int arg1, BookshelfNewInfo arg2);
    }

    public interface BookshelfBookListener {
        void onAllDownloadClick(BookshelfNewInfo arg1, boolean arg2, boolean arg3, BookInfo arg4);
    }

    public interface BookOpenListener {
        void onBookAction(BookInfo arg1, boolean isPlain, boolean arg3);
    }

    public interface BookListCallback {
        void onBooksChanged(ArrayList<BookInfo> arg1, BookInfo arg2);
    }

    public interface OnBookSelectedListener {
        void onBookSelected(BookInfo arg1);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface VoidCallback {
        void onAction();
    }

    public void setOnBookshelfMainScrollChangeListener(
            OnListScrollListener listener) {
        scrollChangeListener = listener;
    }

    public void setOnBookShelfMainEditModeChageListener(
            CategoryVisibilityCallback listener) {
        editModeChangeListener = listener;
    }

    public void setOnBookShelfMainFreeBtnClickListener(
            DataChangeListener listener) {
        freeBtnClickListener = listener;
    }

    public void setOnBookshelfChangedListener(BookshelfItemListener listener) {
        bookshelfChangedListener = listener;
    }

    public void setOnItemAllDownloadClickListener(
            BookshelfBookListener listener) {
        allDownloadClickListener = listener;
    }

    public void setOnItemDownloadClickListener(BookOpenListener listener) {
        downloadClickListener = listener;
    }

    public void setOnItemFormatChangeDownloadListener(
            BookListCallback listener) {
        formatChangeDownloadListener = listener;
    }

    public void setOnItemShortcutAddListener(OnBookSelectedListener listener) {
        shortcutAddListener = listener;
    }

    public void setOnRefreshBookListener(RefreshListener listener) {
        refreshBookListener = listener;
    }

    public void setOnSyncCompleteListener(VoidCallback listener) {
        syncCompleteListener = listener;
    }

    public void setSelectedBookshelfInfo(BookshelfNewInfo info) {
        currentBookshelf = info;
    }

    /**
     * Both clickable and enabled are set, so when false the views ignore clicks and also render as
     * disabled.
     */
    public void setMenuBtnEnable(boolean enabled) {
        filterButton.setClickable(enabled);
        filterButton.setEnabled(enabled);
        editButton.setClickable(enabled);
        editButton.setEnabled(enabled);
        bottomBar.setClickable(enabled);
        bottomBar.setEnabled(enabled);
        bookshelfNameLayout.setClickable(enabled);
        bookshelfNameLayout.setEnabled(enabled);
    }

    public void setSeriesPage(BookInfo info) {
        // Precondition: info and info.sd are non-null. The series bypass turns on only for sd "S"
        // or "D" when the selected book has more than one series entry. "A" and every other code
        // turn it off.
        if(info.sd.equals("A") && selectedBook != null && selectedBook.seriesCnt > 1) {
            bypassSeriesCheck = false;
        }else {
            if(info.sd.equals("S") || info.sd.equals("D")) {
                if(selectedBook != null && selectedBook.seriesCnt > 1) {
                    bypassSeriesCheck = true;
                }else {
                    bypassSeriesCheck = false;
                }
            }else {
                bypassSeriesCheck = false;
            }
        }
    }

    public void setSeriesBookVisible(boolean isVisible) {
        boolean flag = false;
        // Nothing changes while selectedBook is null.
        if(selectedBook != null) {
            if(isVisible) {
                bookshelfNameLayout.setVisibility(View.GONE);
                editActionButton.setVisibility(View.GONE);
                leftLayout.setVisibility(View.VISIBLE);
                seriesListView.setVisibility(View.VISIBLE);
                AppPreferences.setHistoryThirdTier("");
            }else {
                // The first entry of bookshelfList is treated as the main shelf, and the name row
                // is shown only there. This needs a non-empty bookshelfList and a non-null
                // currentBookshelf.
                if(currentBookshelf.getBookshelfName().equals(bookshelfList.get(0).getBookshelfName())) {
                    bookshelfNameLayout.setVisibility(View.VISIBLE);
                }else {
                    bookshelfNameLayout.setVisibility(View.GONE);
                }
                editActionButton.setVisibility(View.GONE);
                leftLayout.setVisibility(View.GONE);
                seriesListView.setVisibility(View.GONE);
                sortType = AppPreferences.getSortBy();
                filterType = AppPreferences.getFilterBy();
                bypassSeriesCheck = false;
                AppPreferences.setHistoryThirdTier("");

                // With access_date sorting, a reload alone follows a deletion. Otherwise the
                // series count is recomputed and selectedBook is re-added to the current page
                // before the reload.
                if(AppPreferences.getSortBy().equals("access_date") && deleteInProgress) {
                    deleteInProgress = false;
                    this.getBookItems();
                }else {
                    if(deleteInProgress) {
                        deleteInProgress = false;
                        try {
                            // Recount the distinct books of the series after a deletion
                            BookDao.getInstance().getBookListByRepBarcode(selectedBook.rep_barcode, selectedBook.title, selectedBook.userId);
                            ArrayList<BookInfo> arr1 = new ArrayList<>();
                            for(int i = 0; i < SharedList.items.size(); i++) {
                                arr1.add((BookInfo) SharedList.items.get(i));
                            }
                            // Duplicates collapse by BookInfo equals and hashCode, so the count is
                            // of distinct books. For example, five entries with two equal ones
                            // give a seriesCnt of 4. Order is lost, but only the size is kept.
                            HashSet<BookInfo> hs = new HashSet<>(arr1);
                            ArrayList<BookInfo> arr2 = new ArrayList<>(hs);
                            selectedBook.seriesCnt = arr2.size();
                        }catch(Exception e) {
                            AppLog.error("setSeriesBookVisible : " + e.toString());
                        }
                    }

                    // The cast follows viewType. If the current page is of the other kind, the
                    // cast throws, the catch below records it to Crashlytics, and getBookItems is
                    // skipped.
                    try {
                        if(viewType.equals("aligh.view.type.thumbnail")) {
                            ((BookCoverAdapter) pagerAdapter.getCurrentView()).addBook(selectedBook);
                        }else if(viewType.equals("align.view.type.list")) {
                            ((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(selectedBook);
                        }

                        this.getBookItems();
                    }catch(Exception e) {
                        FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();

                        if(selectedBook == null) {
                            flag = true;
                        }
                        crash.log("hasSeriesBookInfo is null = " + flag);
                        crash.recordException(e);
                    }

                }
            }
        }
    }

    public void updateCategoryVisibility() {
        ArrayList<BookInfo> items = new ArrayList<BookInfo>();
        if(viewType.equals("aligh.view.type.thumbnail")) {
            // The instanceof checks leave items empty when the page does not match viewType. That
            // hides the edit button and bottom bar below.
            if(pagerAdapter.getCurrentView() instanceof BookCoverAdapter) {
                if(((BookCoverAdapter)pagerAdapter.getCurrentView()).getBookInfoList() != null && ((BookCoverAdapter)pagerAdapter.getCurrentView()).getBookInfoList().size() > 0) {
                    items.addAll(((BookCoverAdapter)pagerAdapter.getCurrentView()).getBookInfoList());
                }
            }
        }else if(viewType.equals("align.view.type.list")) {
            if(pagerAdapter.getCurrentView() instanceof BookshelfMainListView) {
                if(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList() != null && ((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().size() > 0) {
                    items.addAll(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList());
                }
            }
        }

        // In series mode the category layout is left as it is.
        if(!bypassSeriesCheck) {
            if(currentBookshelf.getBookshelfName().equals(bookshelfList.get(0).getBookshelfName())) {
                if(items.size() > 0) {
                    setCategoryLayoutVisible(true);
                }else {
                    // An empty main shelf drops the category back to code "000", the all-books
                    // entry.
                    clearCategory();
                    currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str),
                            "", "0", false);
                    setCategoryLayoutVisible(false);
                }
            }else {
                setCategoryLayoutVisible(false);
            }
        }

        if(items.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }else {
            editButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        // The filter button stays visible whether or not the page has books.
        if(filterButton.getVisibility() != View.VISIBLE) {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    public void setBookUI() {
        AppLog.debugIfEnabled(TAG, "===== setBookUI =====");

        try {
            // A null DAO is only logged. The call below then throws, and the outer catch logs it.
            if(BookDao.getInstance() == null) {
                AppLog.debugIfEnabled(TAG, "BOOK SHELF INSTANCE NULL!!");
            }

            // If the shelf has books and edit mode is off, the pager is shown. Otherwise a null or
            // empty user ticket shows the empty state, while a non-empty ticket keeps the pager
            // with the menu controls hidden.
            if (BookDao.getInstance().getBookCountByBookshelf(currentBookshelf.bookshelfSeq, AppPreferences.getDecryptedDieffect()) > 0 && !editMode) {
                viewPager.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

                setMenuBtnEnable(true);

                // The name row is shown for sequence "1" or for a shelf with this literal name,
                // whichever matches.
                if (currentBookshelf.bookshelfSeq.equals(String.valueOf(1)) || currentBookshelf.bookshelfName.equals("기본책장")) {
                    bookshelfNameLayout.setVisibility(View.VISIBLE);
                }

                editButton.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);

            } else {
                if(AppPreferences.getUserTicket() == null || AppPreferences.getUserTicket().length() <= 0) {
                    this.showEmptyState();
                }else {
                    viewPager.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(GONE);
                }

                bookshelfNameLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
            }
        }catch(Exception e) {
            AppLog.error("setBookUI : " + e);
        }
    }

    public void resetBookshelf() {
        if (bypassSeriesCheck) {
            // This runs before currentBookshelf is replaced, so the shelf-name check inside
            // setSeriesBookVisible still compares against the shelf being left. It also clears
            // bypassSeriesCheck.
            setSeriesBookVisible(false);
        }

        // Clearing the cached list makes the next load rebuild it for the first shelf.
        allBookItems = null;
        clearBookCovers();
        currentBookshelf = bookshelfList.get(0);
        currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str),
                "", "0", false);

        setBookUI();
        this.getBookItems();
    }

    public void setMainMenu(String item) {
        AppLog.debugIfEnabled(TAG, "setMainMenu selectedItem : " + item);

        // A null item is ignored. Labels are compared with localized resource strings, so callers
        // must pass those exact texts.
        if(item != null) {
            if(item.equals(context.getString(R.string.cover_view)) || item.equals(context.getString(R.string.list_view))) {
                if(item.equals(context.getString(R.string.cover_view))) {
                    if(!viewType.equals("aligh.view.type.thumbnail")) {
                        EBookCaseApplication.getInstance().logEvent("AInBookshelfThumbnailType");
                        viewType = "aligh.view.type.thumbnail";
                        AppPreferences.setAlignViewType("aligh.view.type.thumbnail");
                    }
                }else {
                    if(!viewType.equals("align.view.type.list")) {
                        EBookCaseApplication.getInstance().logEvent("AInBookshelfListType");
                        viewType = "align.view.type.list";
                        AppPreferences.setAlignViewType("align.view.type.list");
                    }
                }
            }else if(item.equals(context.getString(R.string.sort_recent_act)) || item.equals(context.getString(R.string.sort_title_type_1))
                    || item.equals(context.getString(R.string.sort_title_type_2)) || item.equals(context.getString(R.string.sort_author_type_1))
                    || item.equals(context.getString(R.string.sort_remain_date)) || item.equals(context.getString(R.string.sort_start_episode))
                    || item.equals(context.getString(R.string.sort_end_episode)) || item.equals(context.getString(R.string.sort_buy_date))
                    || item.equals(context.getString(R.string.sort_set))) {
                if(item.equals(context.getString(R.string.sort_recent_act))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfRecentLineupCount");
                    sortType = "access_date";
                }else if(item.equals(context.getString(R.string.sort_title_type_1))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfTitleAscendingLineupCount");
                    sortType = "title";
                }else if(item.equals(context.getString(R.string.sort_title_type_2))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfTitleDescendingLineupCount");
                    sortType = "title_inverse";
                }else if(item.equals(context.getString(R.string.sort_author_type_1))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfAuthorAscendingLineupCount");
                    sortType = "author";
                }else if(item.equals(context.getString(R.string.sort_remain_date))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfRestDateDescendingLineupCount");
                    sortType = "remain_date";
                }else if(item.equals(context.getString(R.string.sort_start_episode))) {
                    sortType = "first_episode";
                }else if(item.equals(context.getString(R.string.sort_end_episode))) {
                    sortType = "end_episode";
                }else if(item.equals(context.getString(R.string.sort_buy_date))) {
                    EBookCaseApplication.getInstance().logEvent("AInBookshelfBuyDateDescendingLineupCount");
                    sortType = "buy_date";
                }else if(item.equals(context.getString(R.string.sort_set))) {
                    sortType = "set";
                }
            }else {
                if(item.equals(context.getString(R.string.filter_all_book))) {
                    EBookCaseApplication.getInstance().logEvent("AAllContentsFilterCount");
                    filterType = "all_book";
                }else if(item.equals(context.getString(R.string.filter_sam))) {
                    EBookCaseApplication.getInstance().logEvent("ASAMContentsFilterCount");
                    filterType = "filter_sam";
                }else if(item.equals(context.getString(R.string.filter_sam_unlimited))) {
                    EBookCaseApplication.getInstance().logEvent("ASAMUnlimitedContentsFilterCount");
                    filterType = "filter_sam_unlimited";
                }else if(item.equals(context.getString(R.string.filter_rent))) {
                    EBookCaseApplication.getInstance().logEvent("ARentContentsFilterCount");
                    filterType = "filter_rent";
                }else if(item.equals(context.getString(R.string.filter_own))) {
                    EBookCaseApplication.getInstance().logEvent("ATransactionContentsFilterCount");
                    filterType = "own_book";
                }else if(item.equals(context.getString(R.string.filter_audio))) {
                    EBookCaseApplication.getInstance().logEvent("AAudioContentsFilterCount");
                    filterType = "audio_book";
                }else if(item.equals(context.getString(R.string.filter_download))) {
                    EBookCaseApplication.getInstance().logEvent("ADownloadedContentsFilterCount");
                    filterType = "download_book";
                }else if(item.equals(context.getString(R.string.filter_free))) {
                    EBookCaseApplication.getInstance().logEvent("AFreeContentsFilterCount");
                    filterType = "free_book";
                }else {
                    EBookCaseApplication.getInstance().logEvent("AMyFileContentsFilterCount");
                    filterType = "my_book";
                }
            }

            // In series mode selectedBook must be non-null. Series codes "S", "D" and "A" store
            // the sort under the series key, and anything else under the collection key. The main
            // sort preference is not touched in this branch.
            if(bypassSeriesCheck) {
                if(selectedBook.sd.equals("S") || selectedBook.sd.equals("D") || selectedBook.sd.equals("A")) {
                    AppPreferences.setSeriesSortBy(sortType);
                }else {
                    AppPreferences.setCollectionSortBy(sortType);
                }

                AppPreferences.setFilterBy(filterType);
                loadSeriesBooks(selectedBook.rep_barcode, selectedBook.sd);
                seriesListView.setBookInfoList(bookInfoList);
            }else {
                AppPreferences.setSortBy(sortType);
                AppPreferences.setFilterBy(filterType);
                this.getBookItems();
                this.updateCategoryVisibility();
            }

            // The loading view shows btn_filter_bg only for "all_book" and btn_filter_s_bg for any
            // other filter.
            if(AppPreferences.getFilterBy().equals("all_book")) {
                loadingView.setBackgroundResource(R.drawable.btn_filter_bg);
            }else {
                loadingView.setBackgroundResource(R.drawable.btn_filter_s_bg);
            }
        }
    }

    public void clearSelectedBooks() {
        // With nothing selected the method does nothing, not even resetting the count text.
        if(selectedBooks != null && selectedBooks.size() > 0) {
            selectedBooks.clear();
            // Every viewType other than thumbnail is treated as the list view here.
            if (viewType.equals("aligh.view.type.thumbnail")) {
                ((BookCoverAdapter) pagerAdapter.getCurrentView()).clearCheckedItems();
                ((BookCoverAdapter) pagerAdapter.getCurrentView()).refreshAdapter();
            } else {
                ((BookshelfMainListView) pagerAdapter.getCurrentView()).clearCheckedItems();
                ((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
            }

            if (!selectAllButton.isSelected()) {
                selectAllButton.setSelected(true);
                selectAllButton.setBackgroundResource(R.drawable.book_check_none);
            }

            selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), 0));
        }
    }

    public void hideSeriesLayouts() {
        bookshelfNameLayout.setVisibility(View.GONE);
        editActionButton.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        seriesListView.setVisibility(View.GONE);
    }

    public void setHistoryTiers(String secondItem, String thirdItem) {
        categoryCode = secondItem;
        errorCode = thirdItem;

        AppLog.debugIfEnabled(TAG, "ViewBookshelfMain historySecondTier : " + categoryCode);
        AppLog.debugIfEnabled(TAG, "ViewBookshelfMain historyThirdTier : " + errorCode);
    }

    public void setNeedsRefresh() {
        isSelectAll = true;
    }

    public void moveToBookshelf(int which, BookshelfNewInfo info) {
        bookshelfIndex = which;
        bookshelfMode = 0;
        BookshelfNewInfo selectedItem = info;

        try {
            AppLog.debugIfEnabled(TAG, "moveToBookshelfPosition :: " + bookshelfIndex);
            // Any exception in this block is only logged and no book moves. That includes a
            // non-numeric bookshelf seq rejected by Long.valueOf.
            AppLog.debugIfEnabled(TAG, "setMoveToBookshelf selectedItems.size : " + selectedBooks.size() + ", bookshelfSeq : " + selectedItem.getBookshelfSeq() + ", bookshelfName : " + selectedItem.getBookshelfName());

            // Books move only when at least one is selected.
            if (selectedBooks != null && selectedBooks.size() > 0) {
                bookInBookshelfActionType = "U";
                this.updateBookshelf(Long.valueOf(selectedItem.getBookshelfSeq()));
            }
        } catch (Exception ex) {
            AppLog.debugIfEnabled(TAG, "setMoveToBookshelf : " + ex);
        }
    }

    public ArrayList<BookInfo> getAllDownBookItems(BookshelfNewInfo item) {
        ArrayList<BookInfo> returnBooks = new ArrayList<BookInfo>();

        try {
            if(BookDao.getInstance() == null) {
                AppLog.debugIfEnabled(TAG, "BOOK SHELF INSTANCE NULL!!");
            }

            // The category narrows the download list only when item.oid is 1. Any other shelf
            // passes null.
            CategoryVO selectedCategory = null;
            if (item.oid == 1) {
                selectedCategory = currentCategory;
            }

            AppLog.info(TAG, "allBookItems ==>" + allBookItems);

            // As a side effect, allBookItems is refreshed for this shelf before the download
            // query.
            allBookItems = getBooksOfBookshelf(item);
            BookDao.getInstance().loadDownBooksByBookshelf(item.getBookshelfSeq(), selectedCategory, sortType, filterType);

            // The lines below read the result from CacheHolder.entries. A null cache yields an
            // empty list.
            if(CacheHolder.entries != null) {
                for(int i = 0; i < CacheHolder.entries.size(); i++) {
                    returnBooks.add((BookInfo) CacheHolder.entries.get(i));
                }
            }
        }catch(Exception e) {
            AppLog.debugIfEnabled(TAG, "getAllDownBookItems : " + e);
            // Callers must tell null, meaning the load failed, apart from an empty list, meaning
            // no books came back.
            return null;
        }
        return returnBooks;
    }

    public void refreshBookItems() {
        // This only scrolls and reloads no data. Exceptions, such as a page of the wrong kind for
        // the cast, are logged.
        try {
            if(bypassSeriesCheck) {
                seriesListView.scrollToTop();
            }else {
                if (viewType.equals("aligh.view.type.thumbnail")) {
                    ((BookCoverAdapter) pagerAdapter.getCurrentView()).scrollToTop();
                } else if(viewType.equals("align.view.type.list")){
                    ((BookshelfMainListView) pagerAdapter.getCurrentView()).scrollToTop();
                }
            }
        }catch(Exception e) {
           AppLog.exception("TOP", e);
        }
    }
}
