package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Bookshelf main screen. It pages through shelves (bookshelfList2) as either grid or list views,
 * handles open, series and context-menu taps, and tracks edit-mode selection.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener,
        ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {
    private BookshelfHandler handler;
    private View loadingView;
    private Context context;
    private TextView selectedCountText;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<BookshelfNewInfo> bookshelfList2 = null;
    private Vector pendingItems = null;
    private ArrayList<BookInfo> allBookItems2 = null;
    private BookshelfPagerAdapter pagerAdapter;
    private BookInfo pendingBook = null;
    private ProgressDialogFragment progressDialog;
    private CustomViewPager viewPager;
    private BookOpenListener bookOpenListener;
    private OnListScrollListener onScrollChangeListener;
    private View selectAllButton;
    private LinearLayout leftLayout;
    private ImageView animationImage;
    private LinearLayout listLayout;
    private LinearLayout deleteButton;
    private LinearLayout bottomBar;
    private View emptyView;
    private BookshelfGridView[] categoryItems;
    /**
     * Static, so it is shared by every instance. It is passed to each page on instantiation.
     */
    public static CategoryVO currentCategory;
    /**
     * Static. When true, both click and long-click skip series handling for S, D, G and A rows.
     */
    public static boolean bypassSeriesCheck;
    private boolean editMode = false;
    private boolean needsRefresh = false;
    private boolean deleteInProgress = false;
    private BookshelfMainListView[] listViews;
    private LinearLayout footerLayout;

    /**
     * Defaults to the thumbnail grid. It must match the literal compared in instantiateItem
     * character for character.
     */
    private String viewType = "aligh.view.type.thumbnail";

    /**
     * Builds one grid or list page per shelf. Page views are cached per position in categoryItems
     * or listViews and reused across instantiations.
     */
    public class BookshelfPagerAdapter extends PagerAdapter {
        private View currentView;
        String userId;

        public BookshelfPagerAdapter(Context context) {
            // Read once when the adapter is built. A later change of user is not seen by this
            // adapter's long-click lookups.
            this.userId = AppPreferences.getDecryptedDieffect();
            LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // Runs before the page reads bookshelfList2.get(position).
            prepareBookshelfAt(position);
            // Grid pages are used only for this exact string. Any other viewType value builds list
            // pages.
            if (ViewBookshelfMain.this.viewType.equals("aligh.view.type.thumbnail")) {
                // The cache is reallocated only when it is missing or shorter than the page count.
                // Reallocating drops every cached page view, so all pages get fresh views after
                // the shelf list grows. When the list shrinks, the array keeps its old length.
                if (ViewBookshelfMain.this.categoryItems == null
                        || ViewBookshelfMain.this.categoryItems.length < getCount()) {
                    ViewBookshelfMain.this.categoryItems = new BookshelfGridView[getCount()];
                }
                // A cached view is reused for its position. Data and every listener below are
                // reassigned on each instantiation, so the callbacks always capture the current
                // position.
                if (ViewBookshelfMain.this.categoryItems[position] == null) {
                    ViewBookshelfMain.this.categoryItems[position] = new BookshelfGridView(
                            ViewBookshelfMain.this.context);
                }
                // editMode is copied into the page here. A page reflects a mode change only after
                // it is re-instantiated (see getItemPosition).
                ViewBookshelfMain.this.categoryItems[position].setData(
                        ViewBookshelfMain.this.bookshelfList2.get(position),
                        ViewBookshelfMain.this.allBookItems2, ViewBookshelfMain.currentCategory,
                        ViewBookshelfMain.this.editMode);
                ViewBookshelfMain.this.categoryItems[position].setOnListScrollChangeListener(new BookshelfGridView.OnListScrollChangeListener() {
                    @Override 
                    public void onScrollChanged(int index, int top) {
                        if (ViewBookshelfMain.this.onScrollChangeListener != null) {
                            ViewBookshelfMain.this.onScrollChangeListener.onPageChanged(index, top);
                        }
                    }
                });
                ViewBookshelfMain.this.categoryItems[position].setOnSwipeRefreshedListener(new BookshelfGridView.OnSwipeRefreshListener() {
                    @Override 
                    public void onSwipeRefreshed() {
                        // A swipe refresh is refused while any download runs. The spinner is
                        // stopped here so it does not stay visible.
                        if (DownloadManager.getInstance().isDownloading()) {
                            ViewBookshelfMain.this.stopSwipeRefresh();
                            ToastUtil.show(ViewBookshelfMain.this.context, "다운로드 중에는 동작이 불가합니다.", 0);
                            return;
                        }
                        // The flag is set before the refresh call so that the refresh runs with it
                        // already true.
                        ViewBookshelfMain.this.needsRefresh = true;
                        ViewBookshelfMain.this.refreshBookItem(false);
                    }
                });
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnGridItemClickListener(new BookshelfGridView.OnGridItemClickListener() {
                            @Override 
                            public void onItemClick(BookInfo item) {
                                if (ViewBookshelfMain.this.editMode) {
                                    // Counts checked books on this page only. Both the select-all
                                    // state and the counter text come from it. Example: 3 of 5
                                    // checked gives the "some unchecked" background and the text
                                    // shows 3.
                                    int count = 0;
                                    ArrayList<BookInfo> books = ViewBookshelfMain.this.categoryItems[position]
                                            .getBookInfoList();
                                    if (books != null && books.size() > 0) {
                                        for (int i = 0; i < books.size(); i++) {
                                            if (books.get(i).isChecked) {
                                                count++;
                                            }
                                        }
                                    }
                                    // select-all button backgrounds: some unchecked / all checked
                                    if (books.size() > count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(true);
                                        ViewBookshelfMain.this.selectAllButton.setBackgroundResource(2131230879);
                                    } else if (books.size() == count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(false);
                                        ViewBookshelfMain.this.selectAllButton.setBackgroundResource(2131230880);
                                    }
                                    ViewBookshelfMain.this.selectedCountText
                                            .setText(String.format(
                                                    ViewBookshelfMain.this.context.getString(R.string.selected_book_count),
                                                    Integer.valueOf(count)));
                                } else if (!item.sd.equals("S") && !item.sd.equals("D")
                                        && !item.sd.equals("G") && !item.sd.equals("A")
                                        || ViewBookshelfMain.bypassSeriesCheck) {
                                    // Statuses 1, 2 and 4 are handed to bookOpenListener, and
                                    // nothing happens if it is unset. Every other status opens
                                    // straight in the viewer.
                                    if (item.fileDownStatus == 2 || item.fileDownStatus == 4 || item.fileDownStatus == 1) {
                                        if (ViewBookshelfMain.this.bookOpenListener != null) {
                                            ViewBookshelfMain.this.bookOpenListener.onBookAction(item, false, false);
                                        }
                                    } else {
                                        ViewBookshelfMain.this.openInViewer(item);
                                    }
                                } else if (item.seriesCnt > 1) {
                                    ViewBookshelfMain.this.showSeriesBooks(item, null);
                                } else if (item.fileDownStatus == 2 || item.fileDownStatus == 4 || item.fileDownStatus == 1) {   
                                    if (ViewBookshelfMain.this.bookOpenListener != null) {
                                        ViewBookshelfMain.this.bookOpenListener.onBookAction(item, false, false);
                                    }
                                } else {
                                    ViewBookshelfMain.this.openInViewer(item);
                                }
                                // Cleared after every click, including clicks in edit mode.
                                AppPreferences.setHistoryThirdTier("");
                            }
                        });

                ViewBookshelfMain.this.categoryItems[position].setOnGridItemLongClickListener(new BookshelfGridView.OnGridItemLongClickListener() {
                            @Override 
                            public void onItemLongClick(BookInfo item) {
                                // Kept for the popup menu. It stays set even when a toast is shown
                                // instead of the menu.
                                ViewBookshelfMain.this.pendingBook = item;
                                try {
                                    BookDao.getInstance().getBookListByRepBarcode(
                                            ViewBookshelfMain.this.pendingBook.rep_barcode, ViewBookshelfMain.this.pendingBook.title,
                                            BookshelfPagerAdapter.this.userId);
                                } catch (Exception e) {
                                    AppLog.errorIfEnabled("ViewBookshelfMain", "seriesBookOrderByRepBarcode : " + e);
                                }
                                // The context menu is refused for series rows only while series
                                // grouping is active and SharedList.items holds more than one
                                // entry. With one entry or none, the row goes on to the expiry
                                // check.
                                if ((ViewBookshelfMain.this.pendingBook.sd.equals("S")
                                        || ViewBookshelfMain.this.pendingBook.sd.equals("D")
                                        || ViewBookshelfMain.this.pendingBook.sd.equals("G")
                                        || item.sd.equals("A"))
                                        && !ViewBookshelfMain.bypassSeriesCheck
                                        && SharedList.items.size() > 1) {
                                    FileType.getType(
                                            ViewBookshelfMain.this.pendingBook.stp,
                                            ViewBookshelfMain.this.pendingBook.fileType,
                                            ViewBookshelfMain.this.pendingBook.samYn,
                                            ViewBookshelfMain.this.pendingBook.audioYn).ordinal();
                                    Toast.makeText(ViewBookshelfMain.this.context, ViewBookshelfMain.this.context.getString(R.string.series_books_not_support_context_msg), 0).show();
                                } else if ((ViewBookshelfMain.this.pendingBook.expireDate.length() == 14 || ViewBookshelfMain.this.pendingBook.expireDate.length() == 12)
                                        && DateUtils.getRemainDays(ViewBookshelfMain.this.pendingBook) < 0.0d) {
                                    Toast.makeText(ViewBookshelfMain.this.context,ViewBookshelfMain.this.context.getString(R.string.expired_book_not_support_context_msg), 0).show();
                                } else {
                                    ViewBookshelfMain.this.showPopupMenu();
                                }
                            }
                        });
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnGridItemDownloadBtnClickListener(new BookshelfGridView.OnGridItemDownloadClickListener() {});
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnEmptyBtnClickListener(new BookshelfGridView.OnEmptyButtonClickListener() {});
                view = ViewBookshelfMain.this.categoryItems[position];
            } else {
                // Same caching rule as the grid branch. The grid and list caches are separate, so
                // switching viewType leaves the other array's views in memory.
                if (ViewBookshelfMain.this.listViews == null
                        || ViewBookshelfMain.this.listViews.length < getCount()) {
                    ViewBookshelfMain.this.listViews = new BookshelfMainListView[getCount()];
                }
                if (ViewBookshelfMain.this.listViews[position] == null) {
                    ViewBookshelfMain.this.listViews[position] = new BookshelfMainListView(
                            ViewBookshelfMain.this.context);
                }
                ViewBookshelfMain.this.listViews[position].setBookshelfData(
                        ViewBookshelfMain.this.bookshelfList2.get(position),
                        ViewBookshelfMain.this.allBookItems2, ViewBookshelfMain.currentCategory,
                        ViewBookshelfMain.this.editMode);
                ViewBookshelfMain.this.listViews[position]
                        .setOnListScrollChangeListener(new BookshelfMainListView.ListScrollChangeListener() {
                            @Override 
                            public void onScrollChanged(int index, int top) {
                                if (ViewBookshelfMain.this.onScrollChangeListener != null) {
                                    ViewBookshelfMain.this.onScrollChangeListener.onPageChanged(index, top);
                                }
                            }
                        });
                ViewBookshelfMain.this.listViews[position]
                        .setOnSwipeRefreshedListener(new BookshelfMainListView.SwipeRefreshedListener() {
                            @Override 
                            public void onSwipeRefreshed() {
                                // A swipe refresh is refused while any download runs. The spinner
                                // is stopped so it does not stay visible.
                                if (DownloadManager.getInstance().isDownloading()) {
                                    ViewBookshelfMain.this.stopSwipeRefresh();
                                    ToastUtil.show(ViewBookshelfMain.this.context, "다운로드 중에는 동작이 불가합니다.", 0);
                                    return;
                                }
                                ViewBookshelfMain.this.needsRefresh = true;
                                ViewBookshelfMain.this.refreshBookItem(false);
                            }
                        });
                ViewBookshelfMain.this.listViews[position]
                        .setOnListItemClickListener(new BookshelfMainListView.ItemClickListener() {
                            @Override 
                            public void onItemClick(BookInfo item) {
                                if (ViewBookshelfMain.this.editMode) {
                                    int count = 0;
                                    ArrayList<BookInfo> books = ViewBookshelfMain.this.listViews[position]
                                            .getBookInfoList();
                                    if (books != null && books.size() > 0) {
                                        for (int i = 0; i < books.size(); i++) {
                                            if (books.get(i).isChecked) {
                                                count++;
                                            }
                                        }
                                    }
                                    // select-all button backgrounds: some unchecked / all checked
                                    if (books.size() > count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(true);
                                        ViewBookshelfMain.this.selectAllButton
                                                .setBackgroundResource(2131230879);
                                    } else if (books.size() == count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(false);
                                        ViewBookshelfMain.this.selectAllButton
                                                .setBackgroundResource(2131230880);
                                    }
                                    ViewBookshelfMain.this.selectedCountText
                                            .setText(String.format(
                                                    ViewBookshelfMain.this.context.getString(R.string.selected_book_count),
                                                    Integer.valueOf(count)));
                                } else if (!item.sd.equals("S") && !item.sd.equals("D")
                                        && !item.sd.equals("G") && !item.sd.equals("A")
                                        || ViewBookshelfMain.bypassSeriesCheck) {
                                    if (item.fileDownStatus == 2 || item.fileDownStatus == 4 || item.fileDownStatus == 1) {
                                        if (ViewBookshelfMain.this.bookOpenListener != null) {
                                            ViewBookshelfMain.this.bookOpenListener.onBookAction(item, false, false);
                                        }
                                    } else {
                                        ViewBookshelfMain.this.openInViewer(item);
                                    }
                                } else if (item.seriesCnt > 1) {
                                    ViewBookshelfMain.this.showSeriesBooks(item, null);
                                } else if (item.fileDownStatus == 2 || item.fileDownStatus == 4 || item.fileDownStatus == 1) {
                                    if (ViewBookshelfMain.this.bookOpenListener != null) {
                                        ViewBookshelfMain.this.bookOpenListener.onBookAction(item, false, false);
                                    }
                                } else {
                                    ViewBookshelfMain.this.openInViewer(item);
                                }
                                AppPreferences.setHistoryThirdTier("");
                            }
                        });
                ViewBookshelfMain.this.listViews[position]
                        .setOnListItemLongClickListener(new BookshelfMainListView.ItemLongClickListener() {
                            @Override 
                            public void onItemLongClick(BookInfo item) {
                                ViewBookshelfMain.this.pendingBook = item;
                                try {
                                    BookDao.getInstance().getBookListByRepBarcode(
                                            ViewBookshelfMain.this.pendingBook.rep_barcode,
                                            ViewBookshelfMain.this.pendingBook.title,
                                            BookshelfPagerAdapter.this.userId);
                                } catch (Exception e) {
                                	AppLog.errorIfEnabled("ViewBookshelfMain", "seriesBookOrderByRepBarcode : " + e);
                                }
                                if ((ViewBookshelfMain.this.pendingBook.sd.equals("S")
                                        || ViewBookshelfMain.this.pendingBook.sd.equals("D")
                                        || ViewBookshelfMain.this.pendingBook.sd.equals("G")
                                        || item.sd.equals("A"))
                                        && !ViewBookshelfMain.bypassSeriesCheck
                                        && SharedList.items.size() > 1) {
                                    Toast.makeText(ViewBookshelfMain.this.context, ViewBookshelfMain.this.context.getString(R.string.series_books_not_support_context_msg), 0).show();
                                } else if ((ViewBookshelfMain.this.pendingBook.expireDate.length() == 14 || ViewBookshelfMain.this.pendingBook.expireDate.length() == 12)
                                        && DateUtils.getRemainDays(ViewBookshelfMain.this.pendingBook) < 0.0d) {
                                    Toast.makeText(ViewBookshelfMain.this.context,ViewBookshelfMain.this.context.getString(R.string.expired_book_not_support_context_msg), 0).show();
                                } else {
                                    ViewBookshelfMain.this.showPopupMenu();
                                }
                            }
                        });
                ViewBookshelfMain.this.listViews[position]
                        .setOnListItemDownloadBtnClickListener(new BookshelfMainListView.DownloadButtonClickListener() {});
                ViewBookshelfMain.this.listViews[position]
                        .setOnEmptyBtnClickListener(new BookshelfMainListView.EmptyButtonClickListener() {});
                view = ViewBookshelfMain.this.listViews[position];
            }
            // The same instance stays in the cache array after destroyItem removes it. It must be
            // detached here before the next instantiateItem adds it again.
            container.addView(view);
            return view;
        }

        @Override 
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The cached instance is kept for reuse at this position.
            container.removeView((View) object);
        }

        @Override 
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own keys, so identity comparison is enough.
            return view == object;
        }

        @Override 
        public int getItemPosition(Object object) {
            // Returns PagerAdapter.POSITION_NONE for every page, so each notifyDataSetChanged()
            // makes the ViewPager destroy and re-instantiate all live pages. This is how new shelf
            // data or a new edit mode reaches views that are already shown.
            return -2;
        }

        @Override 
        public int getCount() {
            // Reads bookshelfList2 directly. The field starts null, so it must be set before the
            // adapter is attached or counted.
            return ViewBookshelfMain.this.bookshelfList2.size();
        }

        @Override 
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page the ViewPager currently treats as primary. It is null until the
            // first call.
            this.currentView = (View) object;
        }

        public View getCurrentView() {
            return this.currentView;
        }
    }

    public interface BookshelfBookListener {
        void onAllDownloadClick(BookshelfNewInfo bookshelfItem, boolean isMerge, boolean isEmptyBookshelf, BookInfo bookInfo);

    }

    public interface BookshelfItemListener {
        void onBookshelfChanged(int index, BookshelfNewInfo item);

    }

    public interface BookOpenListener {
        /**
         * Tap handlers here always pass preview=false and needsLogin=false.
         */
        void onBookAction(BookInfo book, boolean preview, boolean needsLogin);
    }


    public interface VoidCallback {
        void onAction();

    }
    public interface BookListCallback {
        void onBooksChanged(ArrayList<BookInfo> list, BookInfo current);

    }
    
    public interface OnBookSelectedListener {
        void onBookSelected(BookInfo book);

    }

    public interface RefreshListener {
        void onRefresh();
    }
    
    public interface CategoryVisibilityCallback {
        void onEditModeChanged(boolean enabled);
    }
    
    public interface OnListScrollListener {
        /**
         * Forwards scroll changes from whichever page view reports them. The index and top values
         * come from the child view unchanged.
         */
        void onPageChanged(int index, int top);
     
    }
    
    public interface DataChangeListener {
        void onClose();
        
    }
}
