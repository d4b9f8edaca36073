package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.DownloadFile;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.DateUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Main bookshelf view. It hosts the pager of bookshelves and the series list, and receives the
 * viewer's close, result and sync callbacks. currentBookshelf, currentCategory and
 * bypassSeriesCheck are static, so every instance shares them.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener {

    public interface VoidCallback {
        void onAction();
    }

    private static final String TAG = "ViewBookshelfMain";

    private CustomViewPager viewPager;

    private ViewBookshelfMainSeriesList seriesList;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout footerLayout;

    private View loadingView;
    private View emptyView;

    private LinearLayout listLayout;
    private LinearLayout leftLayout;

    private BookshelfPagerAdapter pagerAdapter;

    private Dialog confirmDialog = null;
    private Dialog dialog = null;

    private Context context;

    public static BookshelfNewInfo currentBookshelf;

    private String viewType = "aligh.view.type.thumbnail";

    public static CategoryVO currentCategory;
    private String sortType = "";
    private String filterType = "";

    private LinearLayout bottomBar;
    private View selectAllButton;
    private TextView selectedCountText;

    private ArrayList<BookshelfNewInfo> bookshelfList2 = null;

    private Vector pendingItems = null;
    private ArrayList<BookInfo> allBookItems2 = null;

    private BookInfo pendingBook = null;

    private TextView seriesCountText;
    private TextView countText;

    private OnListScrollListener onScrollChangeListener;

    private Vector itemVector = null;
    private ArrayList<BookInfo> bookInfoList = null;

    private ArrayList<SamInfo> samInfoList;

    public BookInfo selectedBook = null;

    private boolean editMode = false;

    /**
     * Static and shared. This class sets it to true whenever a series is opened or loaded.
     */
    public static boolean bypassSeriesCheck;

    /**
     * Builds a BookInfo from a server MyRoom entry and its DownloadFile. Any exception makes the
     * whole method return null, so callers must check for null. This includes a non-numeric total
     * page, bookshelf seq or arngNo, and a null room or df.
     */
    private BookInfo getBookInfo(String memNo, String bid, MyRoom room, DownloadFile df) {
        try {
            BookInfo vo = new BookInfo(bid);

            vo.barCode = room.getBarcode();
            vo.subBarcode = room.getSubBarcode();
            vo.rep_barcode = room.getRepBarcode();
            vo.orderNo = room.getOrderNo();
            vo.orderSeq = room.getOrderSeq();

            vo.stp = room.getServiceType();
            vo.category = room.getCategoryCd();
            vo.genre = room.getCategoryName();

            vo.sd = room.getContentType();
            vo.title = room.getTitle();

            if (room.getAuthor() != null) {
                vo.author = room.getAuthor();
            }

            if (room.getTotalPage() != null) {
                // A non-numeric total page throws here, so the method returns null rather than a
                // book with 0 pages.
                vo.totalPage = Long.valueOf(room.getTotalPage());
            } else {
                vo.totalPage = 0L;
            }

            if (room.getBuyDttm() != null) {
                vo.rent_date = room.getBuyDttm();
                vo.recentDate = room.getBuyDttm();
            }

            // The literal text "null" counts as absent, just like null or "", and leaves
            // expireDate at its default.
            if (room.getExpyDttm() != null && !room.getExpyDttm().equals("") && !room.getExpyDttm().equals("null")) {
                vo.expireDate = room.getExpyDttm();
            }

            // With a file type, ePUB, MP3 and ZIP get drmType 2, and PDF gets 2 unless the service
            // type is "006". Without a file type, drmType is 0 and service type "006" is forced to
            // fileType "1". In both branches a null service type throws, and the method returns
            // null.
            if (df.getFileType() != null) {
                vo.fileType = df.getFileType();

                // Relies on vo.stp, which was assigned from the service type above.
                FileType.Type fileType = FileType.getType(vo.stp, vo.fileType, room.getSamYn(), room.getAudioYn());

                switch (fileType) {
                    case ePUB:
                        vo.drmType = 2L;
                        break;
                    case PDF:
                        if (room.getServiceType().equals("006")) {
                            vo.drmType = 0L;
                        } else {
                            vo.drmType = 2L;
                        }
                        break;
                    case MP3:
                        vo.drmType = 2L;
                        break;
                    case ZIP:
                        vo.drmType = 2L;
                        break;
                    default:
                        vo.drmType = 0L;
                        break;
                }
            } else {
                if (room.getServiceType().equals("006")) {
                    vo.fileType = "1";
                }
                vo.drmType = 0L;
            }

            if (df.getFileSize() != null) {
                vo.fileSize = df.getFileSize();
            }

            if (df.getFileChgeDttm() != null) {
                vo.fileChgeDttm = df.getFileChgeDttm();
            }

            if (df.getMultiYn() != null) {
                vo.multiYn = df.getMultiYn();
            }

            if (df.getDwldExcpYn() != null) {
                vo.dwldExcpYn = df.getDwldExcpYn();
            }

            if (df.getDwldUrl() != null) {
                vo.dwldUrl = df.getDwldUrl();
            }

            if (room.getCoverUrl() != null) {
                vo.coverUrl = room.getCoverUrl();
            }

            if (room.getNsfuYn() != null) {
                vo.nsfuYn = room.getNsfuYn();
            }

            if (room.getDownloadUrl() != null) {
                vo.downloadUrl = room.getDownloadUrl();
            }

            if (room.getScholarlyCode() != null) {
                vo.scholarlyCode = room.getScholarlyCode();
            }

            if (room.getFreeYn() != null) {
                vo.freeYn = room.getFreeYn();
            }

            // A missing or empty seq puts the book on bookshelf oid 1. A non-numeric one throws,
            // and the method returns null.
            if (room.getBookshelfSeq() != null && !room.getBookshelfSeq().equals("")) {
                vo.bookshelfOid = Long.valueOf(room.getBookshelfSeq());
            } else {
                vo.bookshelfOid = 1L;
            }

            if (room.getStatus() != null) {
                vo.status = room.getStatus();
            } else {
                vo.status = "1";
            }

            if (room.getTtsYn() != null) {
                vo.tts = room.getTtsYn();
            }

            // One value feeds both fields. For example, "12" gives bookSeq 12 and arngNo 12, and
            // null or "" gives 0 for both.
            if (room.getArngNo() != null && !room.getArngNo().equals("")) {
                vo.bookSeq = Integer.parseInt(room.getArngNo());
                vo.arngNo = Integer.valueOf(room.getArngNo());
            } else {
                vo.bookSeq = 0;
                vo.arngNo = 0;
            }

            if (room.getHdYn() != null) {
                vo.hdYn = room.getHdYn();
            }

            if (room.getRepTitle() != null) {
                vo.repTitle = room.getRepTitle();
            }

            if (room.getRepCoverUrl() != null) {
                vo.repCoverUrl = room.getRepCoverUrl();
            }

            if (room.getServerChgeDttm() != null) {
                vo.serverChgeDttm = room.getServerChgeDttm();
            }

            // only LTR and RTL are accepted; anything else falls back to LTR
            String pageDirection = room.getPageDirection();
            // A null direction leaves vo.pageDirection untouched instead of falling back to LTR.
            if (pageDirection != null) {
                if (pageDirection.equals("LTR") || pageDirection.equals("RTL")) {
                    vo.pageDirection = pageDirection;
                } else {
                    vo.pageDirection = "LTR";
                }
            }

            String pageScroll = room.getPageScroll();
            if (pageScroll != null) {
                vo.pageScroll = pageScroll;
            }

            vo.generateRootPath(memNo);

            // With one file, showType copies fileType, which may still be unset. With several, the
            // priority is "5", then "9", "7", "1", "8". For example, "1" and "9" give "9". "1",
            // "8", "9" give "8", because the scan stops before "9". "9", "8" give "9". If none of
            // these types appear, showType is left as it was.
            if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
                if (room.getFileInfo().size() > 1) {
                    boolean hasEpub = false;
                    boolean hasMulti = false;
                    boolean hasZip = false;
                    boolean hasMp3 = false;

                    boolean hasImagePdf = false;

                    // file type "8" stops the scan and clears the types found so far (except mp3)
                    outerloop:
                    for (int i = 0; i < room.getFileInfo().size(); i++) {
                        if (room.getFileInfo().get(i).getFileType().equals("5")) {
                            hasImagePdf = true;
                        }
                        if (room.getFileInfo().get(i).getFileType().equals("1")) {
                            hasEpub = true;
                        }
                        if (room.getFileInfo().get(i).getFileType().equals("8")) {
                            hasImagePdf = false;
                            hasEpub = false;
                            hasZip = false;

                            hasMulti = true;
                            break outerloop;
                        }
                        if (room.getFileInfo().get(i).getFileType().equals("7")) {
                            hasZip = true;
                        }
                        if (room.getFileInfo().get(i).getFileType().equals("9")) {
                            hasMp3 = true;
                        }
                    }
                    if (hasImagePdf) {
                        vo.showType = "5";
                    } else if (hasMp3) {
                        vo.showType = "9";
                    } else if (hasZip) {
                        vo.showType = "7";
                    } else if (hasEpub) {
                        vo.showType = "1";
                    } else if (hasMulti) {
                        vo.showType = "8";
                    }
                } else {
                    vo.showType = vo.fileType;
                }
            }

            if (room.getSamUnlimitedYn() != null) {
                vo.samUnlimitedYn = room.getSamUnlimitedYn();
            }

            if (room.getSamYn() != null) {
                vo.samYn = room.getSamYn();
            }

            if (room.getAudioYn() != null) {
                vo.audioYn = room.getAudioYn();
            }

            // play times arrive in seconds and are kept in milliseconds
            try {
                // For example, "90" becomes 90000. Null or non-numeric text gives 0 and does not
                // fail the whole method.
                vo.totPlayTime = Integer.parseInt(room.getTotPlayTime()) * 1000;
            } catch (Exception e) {
                vo.totPlayTime = 0;
            }

            try {
                vo.playTime = Integer.parseInt(room.getPlayTime())*1000;
            } catch (Exception e) {
                vo.playTime = 0;
            }

            if (room.getVoiceActorNm() != null) {
                vo.voiceActorNm = room.getVoiceActorNm();
            }

            if (room.getEpubChngYn() != null) {
                vo.epubChngYn = room.getEpubChngYn();
            }

            if (room.getPdfChngYn() != null) {
                vo.pdfChngYn = room.getPdfChngYn();
            }

            if (room.getZipChngYn() != null) {
                vo.zipChngYn = room.getZipChngYn();
            }

            return vo;
        } catch (Exception e) {
            AppLog.error5("getBookInfo : " + e.toString());
            return null;
        }
    }

    private void showRefreshLayout() {
        viewPager.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
    }

    /**
     * Results come back through the shared CacheHolder.entries, so it must be read right after
     * loadSortedBooks. This uses the sortType and filterType fields, not AppPreferences. It
     * returns an empty list when entries is null, and null on any exception.
     */
    private ArrayList<BookInfo> getBooksOfBookshelf(BookshelfNewInfo info) {
        ArrayList<BookInfo> bookInfos = new ArrayList<BookInfo>();
        CategoryVO vo = currentCategory;
        int oid = info.oid;
        try {
            // the category only applies to the default bookshelf
            if (oid != 1) {
                vo = null;
            }
            // A null instance is only logged. The next call then throws, and the method returns
            // null.
            if (BookDao.getInstance() == null) {
                AppLog.errorIfEnabled(TAG, "BOOK SHELF INSTANCE NULL!!");
            }
            BookDao.getInstance().loadSortedBooks(vo, sortType, filterType, info);

            if (CacheHolder.entries != null) {
                for (int i = 0; i < CacheHolder.entries.size(); i++) {
                    bookInfos.add((BookInfo) CacheHolder.entries.get(i));
                }
            }

            return bookInfos;
        } catch (Exception e) {
            AppLog.errorIfEnabled(TAG, "getBookItems : " + e);
            return null;
        }
    }

    /**
     * Opens the series list for the tapped book. loadSeriesBooks only replaces bookInfoList for a
     * non-empty barcode and an sd of S, D, G or A. Errors are printed and the view is left as far
     * as it got.
     */
    private void showSeriesView(BookInfo vo, ArrayList<BookInfo> fromRoomBookInfos) {
        try {
            bypassSeriesCheck = true;
            selectedBook = vo;
            loadSeriesBooks(vo.rep_barcode, vo.sd);

            // the most recently bought volume represents the series
            AppLog.debugIfEnabled(TAG, "allSriesBookItems size : " + bookInfoList.size());
            for (int i = 0; i < bookInfoList.size(); i++) {
                // recentDate must parse as a number. seriesCnt is copied over because only the
                // tapped book carries the series count.
                if (Long.valueOf(bookInfoList.get(i).recentDate) > Long.valueOf(selectedBook.recentDate)) {
                    int totCount = selectedBook.seriesCnt;
                    selectedBook = bookInfoList.get(i);
                    selectedBook.seriesCnt = totCount;
                }
            }

            // The count comes from the tapped book vo, and the suffix depends on whether sd is
            // "D".
            seriesCountText.setText(String.format(Locale.KOREAN, "%s%d%s", "\ucd1d", vo.seriesCnt, (selectedBook.sd.equals("D") ? "\ud654" : "\uad8c")));

            // Type "S" shows the volume title, and other types show the representative title.
            if (selectedBook.sd.equals("S")) {
                countText.setText(selectedBook.title);
            } else {
                countText.setText(selectedBook.repTitle);
            }

            setSeriesBookVisible(true);

            if (onScrollChangeListener != null) {
                onScrollChangeListener.onScrollChanged(6021, 0);
            }

            seriesList.setBookInfoList(bookInfoList);
            seriesList.setOnSeriesListScrollChangeListener(new ViewBookshelfMainSeriesList.OnSeriesScrollChangeListener() {
                @Override
                public void onScrolled(int dx, int dy) {
                    if (onScrollChangeListener != null) {
                        onScrollChangeListener.onScrollChanged(dx, dy);
                    }
                }
            });
            seriesList.setOnSeriesListItemClickListener(new ViewBookshelfMainSeriesList.OnSeriesItemClickListener() {
                @Override
                public void onItemClick(BookInfo selectedBook) {
                    // In edit mode, the tapped item's check state is copied into bookInfoList by
                    // bookID, and then every checked entry is counted.
                    if (editMode) {
                        int checkCount = 0;
                        if (bookInfoList != null && bookInfoList.size() > 0) {
                            for (int i = 0; i < bookInfoList.size(); i++) {
                                if (bookInfoList.get(i).bookID == selectedBook.bookID) {
                                    bookInfoList.get(i).isChecked = selectedBook.isChecked;
                                }
                            }

                            for (int i = 0; i < bookInfoList.size(); i++) {
                                if (bookInfoList.get(i).isChecked) {
                                    checkCount++;
                                }
                            }
                        }

                        // The select-all button stays selected while any item is unchecked and
                        // clears once all are checked. An empty list gives 0 == 0 and shows the
                        // all-checked state.
                        if (bookInfoList.size() > checkCount) {
                            selectAllButton.setSelected(true);
                            selectAllButton.setBackgroundResource(R.drawable.book_unselect_btn);
                        } else if (bookInfoList.size() == checkCount) {
                            selectAllButton.setSelected(false);
                            selectAllButton.setBackgroundResource(R.drawable.book_select_btn);
                        }

                        selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), checkCount));
                    } else {
                        openInViewer(selectedBook);
                    }
                }
            });

            seriesList.setOnSeriesListItemLongClickListener(new ViewBookshelfMainSeriesList.OnSeriesItemLongClickListener() {
                @Override
                public void onItemLongClick(BookInfo book) {
                    pendingBook = book;
                    // Only 12- or 14-character expiry dates are checked. Any other length is
                    // treated as not expiring.
                    if (pendingBook.expireDate.length() == 14 || pendingBook.expireDate.length() == 12) {
                        // expired books get no context menu
                        if (DateUtils.getRemainDays(pendingBook) < 0) {
                            Toast.makeText(context, context.getString(R.string.expired_book_not_support_context_msg), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    showPopupMenu();
                }
            });

            seriesList.setOnListItemDownloadBtnClickListener(new ViewBookshelfMainSeriesList.OnDownloadButtonClickListener() {});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the series for a representative barcode into bookInfoList through the shared
     * SharedList.items. An exception is only logged. If it happens during the copy, bookInfoList
     * is left partly filled.
     */
    private void loadSeriesBooks(final String packageBarCode, String sd) {
        if (!packageBarCode.equals("") && (sd.equals("S") || sd.equals("D") || sd.equals("G") || sd.equals("A"))) {

            try {

                if (BookDao.getInstance() == null) {
                    AppLog.errorIfEnabled(TAG, "BOOK SHELF INSTANCE NULL!!");
                }
                if (AppPreferences.getSortBy() == null) {
                    AppLog.errorIfEnabled(TAG, "BOOK SHELF getBookSortBy NULL!!");
                }
                if (currentBookshelf == null) {
                    // Falls back to bookshelf oid 1. If no such bookshelf exists, get(0) throws
                    // and nothing is loaded.
                    currentBookshelf = (BookshelfNewInfo) BookDao.getInstance().selectBookshelfNewInfoByOid(1L).get(0);
                }

                // Types S, D and A use the series sort order, and G uses the collection sort
                // order.
                if (sd.equals("S") || sd.equals("D") || sd.equals("A")) {
                    BookDao.getInstance().querySeriesBooks(AppPreferences.getSeriesSortBy(), AppPreferences.getFilterBy(), packageBarCode);
                } else {
                    BookDao.getInstance().querySeriesBooks(AppPreferences.getCollectionSortBy(), AppPreferences.getFilterBy(), packageBarCode);
                }

                itemVector = SharedList.items;

                bookInfoList = new ArrayList<>();
                for (int i = 0; i < itemVector.size(); i++) {
                    bookInfoList.add((BookInfo) itemVector.get(i));
                }
                bypassSeriesCheck = true;

            } catch (Exception e) {
                AppLog.error5("getSeriesBookItems : " + e);
            }
        }
    }

    /**
     * Loads page 0 of the bookshelf at position, using the preference sort and filter. The results
     * are read from the shared CacheHolder.entries. If entries is null, allBookItems2 ends up as
     * an empty list.
     */
    private void loadBookshelfBooks(int position) {
        CategoryVO vo = currentCategory;
        int oid = bookshelfList2.get(position).oid;
        try {
            if (oid != 1) {
                vo = null;
            }
            if (BookDao.getInstance() == null) {
                AppLog.errorIfEnabled(TAG, "BOOK SHELF INSTANCE NULL!!");
            }

            BookDao.getInstance().bookSortByPaging(vo, AppPreferences.getSortBy(), AppPreferences.getFilterBy(), bookshelfList2.get(position), 0);
            pendingItems = CacheHolder.entries;

            allBookItems2 = new ArrayList<>();
            for (int i = 0; i < pendingItems.size(); i++) {
                allBookItems2.add((BookInfo) pendingItems.get(i));
            }

        } catch (Exception e) {
            AppLog.errorIfEnabled(TAG, "getBookItems : " + e);
        }
    }

    /**
     * Stops both the outer refresh spinner and the current page's own one. The instanceof checks
     * skip a page of the other view type. A viewType matching neither string stops only the outer
     * spinner.
     */
    private void finishCurrentRefresh() {
        refreshLayout.setRefreshing(false);
        if (viewType.equals("aligh.view.type.thumbnail")) {
            if (pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
                ((BookshelfGridView) pagerAdapter.getCurrentView()).stopRefreshing();
            }
        } else if (viewType.equals("align.view.type.list")) {
            if (pagerAdapter.getCurrentView() instanceof BookshelfMainListView) {
                ((BookshelfMainListView) pagerAdapter.getCurrentView()).stopRefreshing();
            }
        }
    }

    /**
     * Shows the pass ticket chooser. context must be a PermissionActivity, or the cast throws.
     * samInfoList is shared with the adapter, so checked flags carry over to the next opening.
     */
    private void showSamListPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        LayoutInflater inflater = ((PermissionActivity) context).getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_sam_list_popup, null);

        final SamListAdapter ad = new SamListAdapter(context, samInfoList);
        ListView samListView = (ListView) view.findViewById(R.id.sam_list_view);
        samListView.setAdapter(ad);
        samListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // single choice: only the tapped ticket stays checked
                for (int i = 0; i < samInfoList.size(); i++) {
                    samInfoList.get(i).setIsChecked(false);
                }
                samInfoList.get(position).setIsChecked(true);
                ad.notifyDataSetChanged();
            }
        });

        TextView confirmBtn = (TextView) view.findViewById(R.id.sam_list_btn_confirm);
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int checkCount = 0;
                SamInfo si = null;

                // If more than one entry is checked, the last checked one is registered.
                for (int i = 0; i < samInfoList.size(); i++) {
                    AppLog.error4(TAG, "sam list pos : " + i + ", sam check : " + samInfoList.get(i).getIsChecked() + ", orderNo : " + samInfoList.get(i).getOrderNo() + ", orderSeq : " + samInfoList.get(i).getOrderSeq());

                    if (samInfoList.get(i).getIsChecked()) {
                        checkCount++;
                        si = samInfoList.get(i);
                    }
                }

                AppLog.errorIfEnabled(TAG, "sam list checkCount : " + checkCount);
                if (checkCount > 0) {
                    registerSamTicket(si);
                } else {
                    // Only one notice popup is kept in dialog, so any earlier one is closed first.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = PopupDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.no_selected_sam), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    },
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                }
                            });
                }

                // Runs in both branches, so the chooser closes after registering and also after
                // showing the no-selection notice.
                confirmDialog.dismiss();

            }
        });

        TextView cancelBtn = (TextView) view.findViewById(R.id.sam_list_btn_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        builder.setView(view);
        confirmDialog = builder.create();
        confirmDialog.show();
    }
}
