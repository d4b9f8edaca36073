package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.KeyValue;
import com.fenvovik.ebook.common.b2c.model.MyRoom;
import com.fenvovik.ebook.common.b2c.model.SamInfo;
import com.fenvovik.ebook.common.b2c.model.ScheduleRecord;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.model.SchemeRecord;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import viewer.ToastHelper;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.AudioFileType;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import app.db.BookDao;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.manager.BookShelfCoverManager;
import com.fenvovik.ebook.common.b2c.model.BookInBookshelfInfo;
import com.fenvovik.ebook.common.b2c.model.BookRental;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.FileInfo;
import com.fenvovik.ebook.common.b2c.model.NewBookshelfList;
import com.fenvovik.ebook.common.b2c.model.SharedList;
import com.fenvovik.ebook.common.b2c.thread.UiDispatchThread;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.ReadingTimeTracker;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.InstallException;
import com.fenvovik.ebook.common.b2c.util.BookFileChecker;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioListActivity;
import com.fenvovik.ebook.common.b2c.viewer.audio.AudioPlayActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shelf screen view. Dialog and activity calls cast the Context to PermissionActivity, and the
 * move action casts it to MainActivity, so the host activity must be a MainActivity.
 */
public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.CloseDataListener, ViewerBridge.ResultListener, ViewerBridge.SyncDataListener
{
	/**
	 * Static, so the current category and shelf are shared by every instance and outlive this
	 * view.
	 */
	public static CategoryVO currentCategory;
	public static BookshelfNewInfo currentBookshelf;
	public static boolean bypassSeriesCheck;

	private BookshelfItemListener onBookshelfChangedListener;
	private BookshelfBookListener bookshelfSelectListener;
	private BookOpenListener bookOpenListener;
	private BookListCallback bookListCallback;
	private OnBookSelectedListener bookSelectCallback;
	private ViewBookshelfMainSeriesList seriesListView;
	private VoidCallback listener;
	private Context context;
	private RefreshListener refreshListener;
	private long lastTime;
	private BookshelfHandler handler;
	private long syncTime;
	private ArrayList<BookInfo> allBookItems;
	private ArrayList<MyRoom> myRoomList;
	private View contentView;
	private View emptyView;
	private ArrayList<BookshelfNewInfo> newShelfInfos;
	private ProgressDialogFragment progress;
	private ArrayList<BookInfo> bookList;
	private CustomViewPager viewPager;
	private ArrayList<SchemeRecord> categoryList;
	private BookshelfPagerAdapter pagerAdapter;
	private ArrayList<ScheduleRecord> bookChanges;
	private SwipeRefreshLayout refreshLayout;
	private BookshelfMainListView[] listViews;
	private LinearLayout titleLayout;
	private BookshelfGridView[] categoryItems;
	private LinearLayout categoryLayout;
	private ArrayList<SamInfo> samInfoList;
	private LinearLayout listLayout;
	private LinearLayout bottomLayout;
	public boolean isActive;
	private LinearLayout selectLayout;
	private LinearLayout topMenuLayout;
	private LinearLayout sortLayout;
	private LinearLayout filterLayout;
	private LinearLayout editLayout;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	private ImageView coverImage;
	private TextView titleText;
	private TextView countText;
	private TextView seriesCountText;
	private TextView selectedCountText;
	private TextView sortText;
	private OnListScrollListener onScrollChangeListener;
	private TextView filterText;
	private CategoryVisibilityCallback categoryVisibilityCallback;
	private DataChangeListener closeListener;

	private Dialog menuDialog = null;
	private Dialog bookDialog = null;
	private Dialog confirmDialog = null;
	private Dialog dialog = null;
	private DialogBookDetail bookDetailDialog = null;
	private BookshelfDeleteDialog bookshelfDeleteDialog = null;

	private String viewType = "aligh.view.type.thumbnail";
	private String sortType = "";
	private String filterType = "";

	private Vector bookshelfList = null;
	private ArrayList<BookshelfNewInfo> bookshelfList2 = null;
	private int bookshelfIndex = 0;
	private Vector pendingItems = null;
	private ArrayList<BookInfo> allBookItems2 = null;
	private BookInfo currentBook = null;		// 컨텍스트 메뉴 대상 책
	private BookInfo pendingBook = null;
	private Vector itemVector = null;
	private ArrayList<BookInfo> bookInfoList = null;
	private ArrayList<BookInfo> selectedBooks = null;
	private ArrayList<BookInfo> deleteAutoSyncItems = null;
	private ArrayList<BookInfo> filteredBooks = null;

	public HashMap<String, BookInfo> bookInfoMap = null;
	public BookInfo selectedBook = null;

	private boolean editMode = false;
	private boolean autoDeleting = false;
	private boolean isSelectAll = false;
	private boolean needsRefresh = false;
	private boolean deleteInProgress = false;

	private boolean isSeriesOpen = false;

	private int mode = 0;

	private String categoryCode = "";
	private String defaultCategoryType = null;
	private String errorCode = null;

	public String bookshelfAction = null;

	public SchemeData schemeData = null;

	private boolean isLoading = false;

	private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// The page position indexes bookshelfList2 directly, so the pager pages must stay in
			// the same order as that list.
			currentBookshelf = bookshelfList2.get(position);
			setBookUI();
			AppLog.debugIfEnabled("ViewBookshelfMain", "onPageChangeListener pos : " + position);
			ArrayList<BookInfo> books = getBooksOfBookshelf(currentBookshelf);

			// 첫 번째 책장에서만 카테고리 영역을 보여 준다
			if(currentBookshelf.getBookshelfName().equals(bookshelfList2.get(0).getBookshelfName()))
			{
				// An empty first shelf has its category reset to the "000" all-category entry
				// before the category strip is hidden, so no stale category stays selected.
				if(books != null && books.size() > 0)
					setCategoryLayoutVisible(true);
				else
				{
					clearCategory();
					currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str), "", "0", false);
					setCategoryLayoutVisible(false);
				}
			}
			else
				setCategoryLayoutVisible(false);

			// Filter and edit controls are only usable when the selected shelf has books.
			if(books != null && books.size() > 0)
			{
				filterLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				filterLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
			}

			if(topMenuLayout.getVisibility() != View.VISIBLE)
				topMenuLayout.setVisibility(View.VISIBLE);

			// Stores "bookshelf_." plus the shelf seq, e.g. seq 12 gives "bookshelf_.12", so the
			// last viewed shelf can be found again.
			AppPreferences.setLastBookshelfKey("bookshelf_." + currentBookshelf.bookshelfSeq);

			if(onBookshelfChangedListener != null)
				onBookshelfChangedListener.onBookshelfChanged(position, currentBookshelf);
		}
	};

	private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// Set before branching. The offline branch clears it once the local reload is done;
			// the online logged-in branch leaves it set.
			needsRefresh = true;
			if(NetworkUtils.isNetworkConnected())
			{
				// A server reload needs a login and a non-empty user id; otherwise only local data
				// is reloaded.
				if(AppPreferences.isLogin() && AppPreferences.getUserId() != null && AppPreferences.getUserId().length() > 0)
					loadBookshelf(false);
				else
				{
					getAllBookItems();
					setBookUI();
					getBookItems();
				}
			}
			else
			{
				getAllBookItems();
				// Offline with no user id, the UI is rebuilt before the local books are read.
				if(AppPreferences.getUserId() == null || AppPreferences.getUserId().length() <= 0)
					setBookUI();
				getBookItems();
				if(needsRefresh)
					needsRefresh = false;
			}
		}
	};

	public ViewBookshelfMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void showPopupMenu()
	{
		// A new dialog is built on every call, and menuDialog always points to the newest one.
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(context, R.style.DialogStyle);
		final ArrayList<KeyValue> menuItems = getMenu();

		View layout = ((PermissionActivity) context).getLayoutInflater().inflate(R.layout.layout_popup_context, null);
		ListView listView = (ListView) layout.findViewById(R.id.lv_data);
		BookshelfContextListAdapter listAdapter = new BookshelfContextListAdapter(context, menuItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Items are matched by comparing their key to localized resource strings, so
				// getMenu must build keys from the same resources.
				if(menuItems.get(position).key.equals(context.getString(R.string.detail_info)))          // 도서 상세정보
				{
					EBookCaseApplication.getInstance().logFirebaseEvent("AContentsDetailInfoCount");

					// The store lookup runs before the detail dialog is shown.
					ViewerBridge.getInstance().openBookFromStore(pendingBook, context);
					bookDetailDialog = new DialogBookDetail();
					bookDetailDialog.setBookInfo(pendingBook, new DialogBookDetail.OnButtonClickListener()
					{
						@Override
						public void onButtonClick(DialogBookDetail.ButtonId buttonId, ArrayList<BookInfo> bookItems)
						{
							if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_READ))
							{
								EBookCaseApplication.getInstance().logFirebaseEvent("AContentsViewerOpenCount");

								openInViewer(pendingBook); // 뷰어 보기
							}
							else if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_DOWNLOAD))
							{
								// Wi-Fi 연결 시에만 바로 다운로드
								if(NetworkUtils.isNetworkConnected() && NetworkUtils.isWifiAvailable())
								{
									if(bookOpenListener != null)
										bookOpenListener.onBookAction(pendingBook, false, false);
								}
								else
								{
									// The previous popup is dismissed before the field is
									// replaced, because the button handlers below dismiss whatever
									// `dialog` refers to when clicked.
									if(dialog != null)
										dialog.dismiss();
									dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2),
										context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi),
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												dialog.dismiss();
											}
										},
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
												context.startActivity(intent);
												dialog.dismiss();
											}
										},
										new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												dialog.dismiss();
											}
										}
									);
								}
							}
							else if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_FORMAT_CHANGE))
							{
								AppLog.errorIfEnabled("ViewBookshelfMain", "BTN_ID_FORMAT_CHANGE bookItems size : " + bookItems.size());
								// A format change needs more than one format entry; a single entry
								// does nothing.
								if(bookItems != null && bookItems.size() > 1) {
									mSelectedDownloadItem = pendingBook;
									changeBookType(bookItems);
								}
							}
							else if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_SHARE))
							{
								if(dialog != null)
									dialog.dismiss();
								dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2),
									context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi),
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											dialog.dismiss();
										}
									},
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
											context.startActivity(intent);
											dialog.dismiss();
										}
									},
									new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											dialog.dismiss();
										}
									}
								);
							}
							// The detail dialog closes after any button, including ones with no
							// branch above.
							bookDetailDialog.dismiss();
						}
					});
					bookDetailDialog.show(((PermissionActivity) context).getSupportFragmentManager(), null);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.delete)))        // 삭제
				{
					// Deleting is refused while any download is running.
					if(DownloadManager.getInstance().isDownloading() == false)
					{
						selectedBooks = new ArrayList<>();
						selectedBooks.add(pendingBook);

						// The default mode is "mode.all.book". With bypassSeriesCheck, a group
						// item ("G") or an MP3/WMA file uses "mode.series.page.group". Otherwise
						// any shelf whose oid is not 1 uses "mode.bookshelf".
						String deleteMode = "mode.all.book";

						if(bypassSeriesCheck)
						{
							FileType.Type bookType = FileType.getFileType(pendingBook.stp, pendingBook.fileType, pendingBook.samYn, pendingBook.audioYn);
							if(selectedBook.sd.equals("G") || bookType.equals(FileType.Type.MP3) || bookType.equals(FileType.Type.WMA))
								deleteMode = "mode.series.page.group";
							else if(currentBookshelf.oid != 1)
								deleteMode = "mode.bookshelf";
						}
						else if(currentBookshelf.oid != 1)
							deleteMode = "mode.bookshelf";

						// The chosen button id is passed to setDeleteOrMove, which acts on
						// selectedBooks, set above to this one book.
						bookshelfDeleteDialog = new BookshelfDeleteDialog();
						bookshelfDeleteDialog.setModeAndListener(deleteMode, new BookshelfDeleteDialog.DeleteDialogListener()
						{
							@Override
							public void onConfirm(int buttonId)
							{
								setDeleteOrMove(buttonId);
								bookshelfDeleteDialog.dismiss();
							}

							@Override
							public void onCancel()
							{
								bookshelfDeleteDialog.dismiss();
							}
						});
						bookshelfDeleteDialog.show(((PermissionActivity) context).getSupportFragmentManager(), null);
					}
					else
						ToastHelper.showToastWithDuration(context, "다운로드 중에는 동작이 불가합니다.", Toast.LENGTH_SHORT);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.lock)))
				{
					EBookCaseApplication.getInstance().logFirebaseEvent("AContentsLockOnCount");
					Intent intent = new Intent(context, ActivityBookLock.class);
					// Mode 80 locks the book; the result comes back under request code 7004.
					intent.putExtra("mode", 80);
					intent.putExtra("selected_item", pendingBook);
					((PermissionActivity) context).startActivityForResult(intent, 7004);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.unlock)))
				{
					EBookCaseApplication.getInstance().logFirebaseEvent("AContentsLockOffCount");
					Intent intent = new Intent(context, ActivityBookLock.class);
					// Mode 81 unlocks the book; the result comes back under request code 7005.
					intent.putExtra("mode", 81);
					intent.putExtra("selected_item", pendingBook);
					((PermissionActivity) context).startActivityForResult(intent, 7005);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.download)))        // 다운로드
				{
					// A download is started only for fileDownStatus 0, 3, 5, 6 or 8; any other
					// status leaves the item untouched.
					boolean isPush = pendingBook.fileDownStatus == 0 || pendingBook.fileDownStatus == 3 ||
						pendingBook.fileDownStatus == 6 || pendingBook.fileDownStatus ==5 ||pendingBook.fileDownStatus==8;
					if(isPush && bookOpenListener != null)
						bookOpenListener.onBookAction(pendingBook, false, false);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.read)))            // 보기
					openInViewer(pendingBook); // 뷰어 보기
				else if(menuItems.get(position).key.equals(context.getString(R.string.move_bookshelf)))    // 책장 이동
				{
					if(DownloadManager.getInstance().isDownloading() == false)
					{
						// Like delete, the move works on a one-book selectedBooks list and is
						// refused during downloads.
						selectedBooks = new ArrayList<>();
						selectedBooks.add(pendingBook);

						Intent intent = new Intent(context, ActivitySelectBookshelf.class);
						// The current shelf oid is passed along; the result comes back under
						// request code 7003.
						intent.putExtra("bookshelfOid", pendingBook.bookshelfOid);
						((MainActivity) context).startActivityForResult(intent, 7003);
					}
					else
						ToastHelper.showToastWithDuration(context, "다운로드 중에는 동작이 불가합니다.", Toast.LENGTH_SHORT);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.present))) // 선물하기
				{
					// The gift link is built from the store present path and the book's barcode.
					Uri uri = StoreLauncher.buildStoreUri("", context, ServerConfig.presentSendPath, pendingBook.barCode, "");

					// E-ink builds open the link in the in-app store screen; other builds pass it
					// to an external ACTION_VIEW handler.
					if(EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK))
					{
						Intent intent = new Intent(context, EinkStoreActivity.class);
						intent.putExtra("load_url", uri.toString());
						context.startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						AppLog.debugIfEnabled("ViewBookshelfMain", "BaseUtil.goStoreLink ==> " + uri);
						context.startActivity(intent);
					}
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.add_to_home)))    // 홈에 바로가기 등록
				{
					EBookCaseApplication.getInstance().logFirebaseEvent("AContentsShortcutCount");
					AppLog.errorIfEnabled("ViewBookshelfMain", "add to home click");
					if(bookSelectCallback != null)
						bookSelectCallback.onBookSelected(pendingBook);
				}
				// Runs for every item, including keys that match no branch.
				menuDialog.dismiss();
			}
		});

		popupBuilder.setView(layout);
		menuDialog = popupBuilder.create();
		menuDialog.show();
	}

	public interface VoidCallback
	{
		void onAction();
	}

	public interface RefreshListener
	{
		void onRefresh();
	}

	public interface CategoryVisibilityCallback
	{
		void onEditModeChanged(boolean startEdit);
	}

	public interface OnListScrollListener
	{
		void onPageChanged(int page, int count);
	}

	/**
	 * isBookshelf and allBook widen the action beyond one book; the context menu always passes
	 * false for both.
	 */
	public interface BookOpenListener
	{
		void onBookAction(BookInfo book, boolean isBookshelf, boolean allBook);
	}

	public interface BookshelfBookListener
	{
		/**
		 * Receives the shelf, the isMalchi and isManual flags, and the book for a download-all
		 * request.
		 */
		void onAllDownloadClick(BookshelfNewInfo bookshelf, boolean isMalchi, boolean isManual, BookInfo book);
	}

	public interface BookshelfItemListener
	{
		/**
		 * Called after a page change, once the layout and the saved last-shelf key have been
		 * updated.
		 */
		void onBookshelfChanged(int position, BookshelfNewInfo bookishelfInfo);
	}

	public interface DataChangeListener
	{
		public void onClose();
	}

	public interface BookListCallback
	{
		public void onBooksChanged(ArrayList<BookInfo> books, BookInfo book);
	}

	public interface OnBookSelectedListener
	{
		public void onBookSelected(BookInfo book);
	}

    private static final String TAG = "ViewBookshelfMain";

    private ViewBookshelfMainSeriesList seriesList;

    private LinearLayout footerLayout;
    private LinearLayout leftLayout;

    private LinearLayout bottomBar;
    private View selectAllButton;

    /**
     * Builds a BookInfo from a server MyRoom entry and its FileInfo. Any exception makes the
     * whole method return null, so callers must check for null. This includes a non-numeric total
     * page, bookshelf seq or arngNo, and a null room or df.
     */
    private BookInfo getBookInfo(String memNo, String bid, MyRoom room, FileInfo df) {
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
                FileType.Type fileType = FileType.getFileType(vo.stp, vo.fileType, room.getSamYn(), room.getAudioYn());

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

    public void clearBookCovers() {
        BookShelfCoverManager.getInstance().clearCovers();
    }

    private void showBookshelfContent() {
        viewPager.setVisibility(VISIBLE);
        refreshLayout.setVisibility(GONE);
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
                onScrollChangeListener.onPageChanged(6021, 0);
            }

            seriesList.setBookInfoList(bookInfoList);
            seriesList.setOnSeriesListScrollChangeListener(new ViewBookshelfMainSeriesList.ScrollChangeListener() {
                @Override
                public void onScrollChanged(int dx, int dy) {
                    if (onScrollChangeListener != null) {
                        onScrollChangeListener.onPageChanged(dx, dy);
                    }
                }
            });
            seriesList.setOnSeriesListItemClickListener(new ViewBookshelfMainSeriesList.ItemClickListener() {
                @Override
                public void onSeriesItemClick(BookInfo selectedBook) {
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

            seriesList.setOnSeriesListItemLongClickListener(new ViewBookshelfMainSeriesList.ItemLongClickListener() {
                @Override
                public void onSeriesItemLongClick(BookInfo book) {
                    pendingBook = book;
                    // Only 12- or 14-character expiry dates are checked. Any other length is
                    // treated as not expiring.
                    if (pendingBook.expireDate.length() == 14 || pendingBook.expireDate.length() == 12) {
                        // expired books get no context menu
                        if (TimeUtil.getBookRemainDays(pendingBook) < 0) {
                            Toast.makeText(context, context.getString(R.string.expired_book_not_support_context_msg), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    showPopupMenu();
                }
            });

            seriesList.setOnListItemDownloadBtnClickListener(new ViewBookshelfMainSeriesList.DownloadButtonClickListener() {});

        } catch (Exception e) {
            e.printStackTrace();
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
                    requestSamRedeem1(si);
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

    private LinearLayout editButton;   // 편집
    private LinearLayout filterButton;            // 필터 버튼 배경 뷰

    private LinearLayout deleteButton;               // 전체 다 밑으로 내리기
    private LinearLayout bookshelfNameLayout;     // 카테고리와 정렬방식을 표현하는 레이아웃

    private LinearLayout editActionButton;      // 도서 정렬 방식 표시

    private TextView backButton;
    private TextView loginButton;
 // 도서 불러오는 중 안내 레이아웃
    private ImageView animationImage;
 // 현재 선택된 서재 아이템

    private int bookshelfMode = 0; // 서재 모드

    private String bookInBookshelfActionType = "";
    private void initView(Context context) {
        this.context = context;
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_bookshelf_main, this);
        refreshLayout = emptyView.findViewById(R.id.bookshelf_main_empty_logout_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(onRefreshListener);

        editButton = emptyView.findViewById(R.id.btn_bookshelf_main_edit);   // 편집
        filterButton = emptyView.findViewById(R.id.btn_bookshelf_main_filter); // 필터
        loadingView = emptyView.findViewById(R.id.btn_bookshelf_main_filter_view);
        deleteButton = emptyView.findViewById(R.id.btn_bookshelf_main_delete); // 삭제
        footerLayout = emptyView.findViewById(R.id.btn_bookshelf_main_move);  // 옮기기
        bottomBar = emptyView.findViewById(R.id.btn_bookshelf_main_all_down);               // 전체 다 밑으로 내리기

        editButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        footerLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        // The plain filter background is shown only for "all_book"; any other stored filter shows
        // the enabled background.
        if (AppPreferences.getFilterBy().equals("all_book")) {
            loadingView.setBackgroundResource(R.drawable.btn_filter_bg);
        } else {
            loadingView.setBackgroundResource(R.drawable.btn_filter_enabled_bg);
        }

        bookshelfNameLayout = emptyView.findViewById(R.id.bookshelf_main_category_layout);     // 카테고리와 정렬방식을 표현하는 레이아웃
        bookshelfNameLayout.setOnClickListener(this);
        coverImage = emptyView.findViewById(R.id.bookshelf_main_sorting_iv);                 // 도서 정렬 방식 표시
        titleText = emptyView.findViewById(R.id.bookshelf_main_category_tv);               // 서재 카테고리 제목 표시

        editActionButton = emptyView.findViewById(R.id.bookshelf_main_selected_book_count_layout); // 편집 선택된 책 개수 / 전체 버튼을 클릭하는 버튼
        selectAllButton = emptyView.findViewById(R.id.bookshelf_main_selected_book_check_box);
        selectedCountText = emptyView.findViewById(R.id.bookshelf_main_selected_book_count_tv); // 편집 선택된 책 개수 텍스트
        // The selected count starts at 0 until books are picked in edit mode.
        selectedCountText.setText(String.format(this.context.getString(R.string.selected_book_count), 0));
        editActionButton.setOnClickListener(this);//  listener 추가
        leftLayout = emptyView.findViewById(R.id.bookshelf_main_series_book_title_layout);  // 좌측 통계 버튼 레이아웃
        seriesCountText = emptyView.findViewById(R.id.bookshelf_main_series_book_title_count_tv); // 좌측 몇 종 표시
        countText = emptyView.findViewById(R.id.bookshelf_main_series_book_title_tv);       // 좌측 몇 권 표시
        leftLayout.setOnClickListener(this);

        backButton = emptyView.findViewById(R.id.bookshelf_main_empty_logout_free_ebook_view_btn);
        loginButton = emptyView.findViewById(R.id.bookshelf_main_empty_login_view_btn);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        listLayout = emptyView.findViewById(R.id.bookshelf_main_progresslayout); // 도서 불러오는 중 안내 레이아웃
        animationImage = emptyView.findViewById(R.id.bookshelf_main_imgAnimation);

        seriesList = emptyView.findViewById(R.id.bookshelf_main_series_list_layout);  // 시리즈 리스트
        clearCategory();
        clearBookCovers();

        // bookshelfList2 must hold at least one shelf before this runs; its first entry becomes
        // the current shelf.
        loadBookshelfList();
        currentBookshelf = bookshelfList2.get(0);

        // currentCategory and currentBookshelf are static, so every instance of this view shares
        // and overwrites them.
        currentCategory = new CategoryVO("000", context.getString(R.string.field_all_str), "", "0", false); // 전체에 해당하는 카테고리 아이템을 만듦.
        viewType = AppPreferences.getAlignViewType();           // 뷰 타입
        sortType = AppPreferences.getSortBy();                  // 정렬방식
        filterType = AppPreferences.getFilterBy();             // 필터 타입

        // 뷰 페이저
        pagerAdapter = new BookshelfPagerAdapter(this.context);
        viewPager = emptyView.findViewById(R.id.bookshelf_main_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        handler = new BookshelfHandler();
    }

    /**
     * Converts locally changed shelves and book placements into sync records (categoryList,
     * bookChanges).
     */
    private void buildSyncChanges() {
        if (newShelfInfos != null && newShelfInfos.size() > 0) {
            categoryList = new ArrayList<>();

            for (int i = 0; i < newShelfInfos.size(); i++) {
                // 생성
                if (newShelfInfos.get(i).serverChgeDttm == null || newShelfInfos.get(i).serverChgeDttm.equals("")) {
                    SchemeRecord record = new SchemeRecord();
                    record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                    record.setSecond(newShelfInfos.get(i).getBookshelfName());
                    record.setThird(newShelfInfos.get(i).getArngNo());
                    record.setFourth("C");
                    record.setFifth(newShelfInfos.get(i).getDeviceChgeDttm());
                    categoryList.add(record);
                }
                // 어플에서 수정이 발생했을 때
                if (newShelfInfos.get(i).deviceChgeDttm != null && newShelfInfos.get(i).deviceChgeDttm.length() > 0 &&
                    (newShelfInfos.get(i).serverChgeDttm != null && newShelfInfos.get(i).serverChgeDttm.length() > 0) &&
                      Long.valueOf(newShelfInfos.get(i).deviceChgeDttm) > Long.valueOf(newShelfInfos.get(i).serverChgeDttm)) {
                    SchemeRecord record;
                    if (newShelfInfos.get(i).dltYn.equals("Y")) {
                        record = new SchemeRecord();
                        record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                        record.setSecond(newShelfInfos.get(i).getBookshelfName());
                        record.setThird(newShelfInfos.get(i).getArngNo());
                        record.setFourth("D");
                    } else {
                        record = new SchemeRecord();
                        record.setFirst(newShelfInfos.get(i).getBookshelfSeq());
                        record.setSecond(newShelfInfos.get(i).getBookshelfName());
                        record.setThird(newShelfInfos.get(i).getArngNo());
                        record.setFourth("U");
                    }
                    record.setFifth(newShelfInfos.get(i).getDeviceChgeDttm());
                    categoryList.add(record);
                }
            }

            // The shelf list is consumed here; a later call skips this block until the list is
            // assigned again.
            newShelfInfos = null;
        }

        if (bookList != null && bookList.size() > 0) {
            bookChanges = new ArrayList<>();

            for (int i = 0; i < bookList.size(); i++) {
                // 생성
                if (bookList.get(i).bookshelfServerChgeDttm == null || bookList.get(i).bookshelfServerChgeDttm.equals("")) {
                    ScheduleRecord record = new ScheduleRecord();
                    record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                    record.setSecond(bookList.get(i).rep_barcode);
                    record.setThird("C");
                    record.setFourth(bookList.get(i).bookshelfDeviceChgeDttm);
                    record.setFifth(bookList.get(i).isDeviceBookshelfSeq);
                    bookChanges.add(record);
                }

                if (bookList.get(i).bookshelfDeviceChgeDttm != null && bookList.get(i).bookshelfServerChgeDttm != null) {
                    // An empty time on either side means the placement cannot be compared, so
                    // nothing more is queued. A create record may already have been added above.
                    if (bookList.get(i).bookshelfDeviceChgeDttm.equals("") || bookList.get(i).bookshelfServerChgeDttm.equals("")) {
                        continue;
                    }

                    if ((bookList.get(i).bookshelfDeviceChgeDttm != null && bookList.get(i).bookshelfServerChgeDttm != null)
                            && Long.valueOf(bookList.get(i).bookshelfDeviceChgeDttm) > Long.valueOf(bookList.get(i).bookshelfServerChgeDttm)) {
                        ScheduleRecord record;
                        if (bookList.get(i).bookshelfDltYn.equals("Y")) {
                            record = new ScheduleRecord();
                            record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                            record.setSecond(bookList.get(i).rep_barcode);
                            record.setThird("D");
                        } else {
                            record = new ScheduleRecord();
                            record.setFirst(String.valueOf(bookList.get(i).bookshelfOid));
                            record.setSecond(bookList.get(i).rep_barcode);
                            record.setThird("U");
                        }

                        record.setFourth(bookList.get(i).bookshelfDeviceChgeDttm);
                        record.setFifth(bookList.get(i).isDeviceBookshelfSeq);
                        bookChanges.add(record);
                    }
                }
            }

            // The book list is consumed the same way as the shelf list above.
            bookList = null;
        }
    }

    /**
     * Copies read progress, file path, download progress and download status from childBookInfo
     * onto rootBookInfo and saves it. Failures are only printed, so the copied fields stay on
     * rootBookInfo even if the save fails.
     */
    private void updateBookInfo(BookInfo rootBookInfo, BookInfo childBookInfo) {

        try {
            rootBookInfo.readPercent = childBookInfo.readPercent;
            rootBookInfo.rootPath = childBookInfo.rootPath;
            rootBookInfo.progress = childBookInfo.progress;
            rootBookInfo.fileDownStatus = childBookInfo.fileDownStatus;
            BookDao.getInstance().saveBook(rootBookInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the pending action in bookInBookshelfActionType ("U" move, "D" delete) to
     * selectedBooks for the given shelf. It then syncs or refreshes the screen depending on
     * connectivity.
     */
    private void updateBookshelf(long bookshelfOid) {
        try {
            ArrayList<BookInBookshelfInfo> bookInShelfList = new ArrayList<>();

            for (int i = 0; i < selectedBooks.size(); i++) {
                BookInBookshelfInfo bookInShelf = new BookInBookshelfInfo();
                // "U" keeps the placement (dltYn "N") and "D" marks it deleted (dltYn "Y"). Any
                // other action type leaves dltYn unset.
                if(bookInBookshelfActionType.equals("U")) {
                    bookInShelf.setDltYn("N");
                } else if(bookInBookshelfActionType.equals("D")) {
                    bookInShelf.setDltYn("Y");
                }
                bookInShelf.setBookshelfSeq(bookshelfOid);
                // rep_barcode is used when set and non-empty; otherwise barCode identifies the
                // book.
                bookInShelf.setRepBarcode(selectedBooks.get(i).rep_barcode != null && !selectedBooks.get(i).rep_barcode.equals("") ? selectedBooks.get(i).rep_barcode : selectedBooks.get(i).barCode);
                // The device change time is written now in yyyyMMddHHmmss, the same format
                // buildSyncChanges compares numerically against the server time.
                bookInShelf.setDeviceChgeDttm(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
                bookInShelf.setServerChgeDttm(selectedBooks.get(i).bookshelfServerChgeDttm);

                bookInShelfList.add(bookInShelf);
            }
            AppLog.errorIfEnabled("ViewBookshelfMain", "updateBookshelf bookList size : " + bookInShelfList.size());
            // Each built entry is written to the database only for the selected books whose
            // barcode matches it.
            if (bookInShelfList.size() > 0 && selectedBooks != null && selectedBooks.size() > 0) {
                String dieffect = AppPreferences.getDecryptedDieffect();
                for (int i = 0; i < bookInShelfList.size(); i++) {
                    BookInBookshelfInfo tempBook = bookInShelfList.get(i);
                    for (int j = 0; j < selectedBooks.size(); j++) {
                        BookInfo selectedItems = selectedBooks.get(j);

                        if ((selectedItems.rep_barcode != null && selectedItems.rep_barcode.equals(tempBook.getRepBarcode())) || (selectedItems.barCode != null && selectedItems.barCode.equals(tempBook.getRepBarcode()))) {
                            AppLog.errorIfEnabled("ViewBookshelfMain", "matched tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode() + ", devChgeDttm : " + tempBook.getDeviceChgeDttm() + ", serverChgeDttm : " + tempBook.getServerChgeDttm());
                            AppLog.errorIfEnabled("ViewBookshelfMain", "matched selectedItems bookshelfSeq : " + selectedItems.bookshelfOid + ", repBarcode : " + selectedItems.rep_barcode + ", barcode : " + selectedItems.barCode + ", bookId : " + selectedItems.bookID + ", title : " + selectedItems.title);
                            selectedItems.bookshelfRemove = "";

                            String deleteYn = "N";
                            // When moving, "Y" is passed to updateBookshelfOid; a delete passes
                            // "N".
                            if (bookInBookshelfActionType.equals("U")) {	// 책을 옮기는지
                                deleteYn = "Y";
                            }
                            BookDao.getInstance().updateBookshelfOid(tempBook, selectedItems, deleteYn, bookInBookshelfActionType, dieffect);
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error5("updateBookshelf : " + e.toString());

        } finally {
            // Shelf 1 is sent as no shelf (null). Being in finally, this sync step runs even after
            // an exception above.
            ArrayList<ScheduleRecord> items = buildSyncItems(bookshelfOid == 1 ? null : String.valueOf(bookshelfOid), selectedBooks, null);
            if (NetworkUtils.isNetworkConnected()) {
                // With pending sync items, requestBookManage takes over. The edit mode reset,
                // reload and selection clearing below happen only when there is nothing to send.
                if (items != null && items.size() > 0) {
                    requestBookManage(items, bookInBookshelfActionType);
                } else {
                    // Books removed from a shelf are reassigned to shelf 1 locally, because no
                    // server request is sent for them.
                    if (bookInBookshelfActionType.equals("D")) {
                        try {
                            for (int i = 0; i < selectedBooks.size(); i++) {
                                BookDao.getInstance().updateBookShelfOid(selectedBooks.get(i), 1L);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT).show();

                    } else if (bookInBookshelfActionType.equals("U")) {
                        Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT).show();
                    }

                    if(isReady()) {
                        setEditMode(false);
                    }

                    if(bookInBookshelfActionType.equals("U")) {
                        // After a move, the pager returns to the shelf at bookshelfIndex before
                        // the list is reloaded.
                        viewPager.setCurrentItem(bookshelfIndex);
                    }
                    getBookItems();
                    selectedBooks = null;
                }
            } else {
                // In mode 21003 each selected book is stamped with the current device time and
                // stored by the offline update, so buildSyncChanges can queue it later. This mode
                // shows no toast.
                if(bookshelfMode == 21003) {
                    if (selectedBooks != null && selectedBooks.size() > 0) {
                        for (BookInfo temp : selectedBooks) {
                            try {
                                temp.deviceChgeDttm = TimeUtil.formatCurrentTime("yyyyMMddHHmmss");
                                BookDao.getInstance().updateBookshelfOidOffline(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (bookInBookshelfActionType.equals("D")) {
                        Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT).show();
                    } else if (bookInBookshelfActionType.equals("U")) {
                        Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT).show();
                    }
                }

                if (isReady()) {
                    setEditMode(false);
                }

                if(bookInBookshelfActionType.equals("U")) {
                    viewPager.setCurrentItem(bookshelfIndex);
                }

                getBookItems();
                selectedBooks = null;
            }
            // Reset on every path, including after an exception, once the action has been handled.
            AppPreferences.setHistoryThirdTier("");
        }

    }
    private BookInfo schemeBook = null;

    /**
     * Reloads allBookItems and collects every book whose remaining days are -30 or less into
     * deleteAutoSyncItems. The list is rebuilt only when there are books, so with no books it
     * keeps its earlier contents.
     */
    private boolean isNeededDeleteAutoSync() {
        getAllBookItems();

        boolean result = false;
        if(allBookItems != null && allBookItems.size() > 0) {
			 deleteAutoSyncItems = new ArrayList<BookInfo>();
             for(int i=0;i<allBookItems.size();i++) {
                 BookInfo bookInfo = allBookItems.get(i);
                 // The value is a double: -29.5 is not collected, while -30.0 and anything lower
                 // are.
                 double remainDays = TimeUtil.getBookRemainDays(bookInfo);
                 // books that expired 30 or more days ago
                 if(remainDays <= -30) {
                     result = true;
					  deleteAutoSyncItems.add(allBookItems.get(i));
                 }
             }
        }
        AppLog.error5("isNeededDeleteAutoSync : " + result);

        return result;
    }

    /**
     * A book is valid only with a non-empty barcode, subBarcode and fileType and a service_type of
     * at least 1. orderNo is logged but never checked. Any exception gives false.
     */
    private boolean isValidBookInfo(BookInfo bookInfo) {
        if(bookInfo == null) return false;

        try {
            AppLog.errorIfEnabled("ViewBookshelfMain", "barcode : " + bookInfo.barCode + ", subBarcode : " + bookInfo.subBarcode + ", fileType : " + bookInfo.fileType + ", orderNo : " + bookInfo.orderNo + ", svc_type : " + bookInfo.service_type);
            String barcode = bookInfo.barCode;
            String subBarcode = bookInfo.subBarcode;
            String fileType = bookInfo.fileType;
            String orderNo = bookInfo.orderNo;
            long svcType = bookInfo.service_type;
            if(barcode == null || barcode.length() <= 0) return false;
            if(subBarcode == null || subBarcode.length() <= 0) return false;
            if(fileType == null || fileType.length() <= 0) return false;
            if(svcType < 1) return false;

            return true;
        }
        catch(NullPointerException e){
        	AppLog.error2(null, e);
        	return false;
        }
        catch(Exception e){
        	AppLog.error2(null, e);
        	return false;
        }
    }

    private boolean isNeededDeleteItemSync() {

        boolean result = false;
        try {
            // The return value is not used; the rows are read from CacheHolder.entries after this
            // query.
            BookDao.getInstance().selectBookInfoByDeletedStatus();

            if(CacheHolder.entries != null && CacheHolder.entries.size() > 0) {

                // The list is reused and cleared, so books from an earlier call are never carried
                // over.
                if (selectedBooks != null) {
                    selectedBooks.clear();
                } else {
                    selectedBooks = new ArrayList<>();
                }
                for (int i = 0; i < CacheHolder.entries.size(); i++) {
                    BookInfo bookInfo = (BookInfo) CacheHolder.entries.get(i);

                    // free books and audio books are skipped
                    if (bookInfo.freeCategoryCd.length() <= 0 && !isAudioBook(bookInfo)) {
                        // A book is picked when its status is "2", both timestamps are longer than
                        // two characters, and the device time is later than the server time.
                        if(bookInfo.status.equals("2") && (bookInfo.serverChgeDttm != null && bookInfo.serverChgeDttm.length() > 2)) {
                            if(bookInfo.deviceChgeDttm != null && bookInfo.deviceChgeDttm.length() > 2) {
                                // The times are compared as numbers, not text: "999" vs "1000"
                                // compares as 999 < 1000, while as strings "999" would sort
                                // higher.
                                Long lServerChgeDttm = Long.valueOf(bookInfo.serverChgeDttm);
                                Long lDeviceChgeDttm = Long.valueOf(bookInfo.deviceChgeDttm);
                                if(lDeviceChgeDttm > lServerChgeDttm) {
                                    AppLog.debug2("ViewBookshelfMain", "isNeededDeleteItemSync bookInfo : " + bookInfo);
                                    selectedBooks.add(bookInfo);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            AppLog.error5("isNeededDeleteItemSync : " +e.toString());

            // On any failure the shelf is reloaded, and the method returns the result reached so
            // far. selectedBooks may then hold only part of the matches.
            loadBookshelf(true);
        }

        AppLog.error5("isNeededDeleteItemSync : " + result);
        return result;
    }

    /**
     * Returns true whenever the query returns a list, even an empty one. On failure filteredBooks
     * keeps its previous value.
     */
    private boolean isNeededRemoveDefaultBook() {

        boolean result = false;
        try {
            filteredBooks = BookDao.getInstance().selectRemoveDefaultBooks();
            if(filteredBooks != null) {
                result = true;
            }
        } catch(Exception e) {
            AppLog.error5("isNeededRemoveDefaultBook : " +e.toString());

            result = false;
            AppLog.error5("isNeededRemoveDefaultBook : " + result );
        }

        return result;
    }

    /**
     * Copies the shelf fields into a new object. user_id is set from newBookshelfName only when
     * that name is not empty.
     */
    private BookshelfNewInfo createBookshelfNewInfo(BookshelfNewInfo bookshelfInfo, String newBookshelfName){
        BookshelfNewInfo bookshelfNewInfo = new BookshelfNewInfo();
        if (!newBookshelfName.equals("")) {
            bookshelfNewInfo.user_id = newBookshelfName;
        }
        bookshelfNewInfo.setBookshelfSeq(bookshelfInfo.getBookshelfSeq());
        bookshelfNewInfo.setBookshelfName(bookshelfInfo.getBookshelfName());
        bookshelfNewInfo.setArngNo(bookshelfInfo.getArngNo());
        bookshelfNewInfo.setDltYn(bookshelfInfo.getDltYn());
        bookshelfNewInfo.setDeviceChgeDttm(bookshelfInfo.getDeviceChgeDttm());
        bookshelfNewInfo.setServerChgeDttm(bookshelfInfo.getServerChgeDttm());
        return bookshelfNewInfo;
    }

    /**
     * Builds a book from schemeData, keeps it in selectedBookItem and inserts it. schemeData must be set
     * before the call.
     */
    private void addBookFromScheme(String userID) throws InstallException {
        final BookInfo newBook = new BookInfo();

        newBook.orderNo          = schemeData.getOrderNo();
        newBook.orderSeq         =  schemeData.getOrderSeq();
        newBook.barCode          =  schemeData.getBarCode();
        newBook.subBarcode       =  schemeData.getSubBarcode();
        newBook.category         =  schemeData.getClassCode();
        newBook.genre            =  schemeData.getClassName();
        newBook.title            =  schemeData.getTitle();
        newBook.author           =  schemeData.getAuthor();
        newBook.dwldExcpYn       =  schemeData.getDwldExcpYn();
        newBook.dwldUrl          =  schemeData.getDwldUrl();
        newBook.samYn            =  schemeData.getSamYn();
        newBook.audioYn          = schemeData.getAudioYn();
        newBook.totPlayTime      = schemeData.getTotPlayTime();
        newBook.playTime         = schemeData.getPlayTime();
        newBook.voiceActorNm     = schemeData.getVoiceActorNm();
        // A missing or empty page count gives 0. Non-numeric text throws NumberFormatException.
        if(schemeData.getPageCount() != null && !schemeData.getPageCount().equals("")) {
            newBook.totalPage       =  Long.valueOf(schemeData.getPageCount());
        } else {
            newBook.totalPage = 0l;
        }
        newBook.coverUrl         =  schemeData.getCoverUrl();
        // The literal text "null" is treated the same as a missing value.
        if(schemeData.getDownEndDate() != null && schemeData.getDownEndDate().length() > 0 && !schemeData.getDownEndDate().equals("null")) {
            newBook.expireDate	=  schemeData.getDownEndDate();
        } else {
            newBook.expireDate	= "299912312359";
        }

        if(schemeData.getDownStartDate() != null && schemeData.getDownStartDate().length() > 0 && !schemeData.getDownStartDate().equals("null")) {
            newBook.recentDate	=  schemeData.getDownStartDate();
        } else {
            newBook.recentDate	= "299912312359";
        }
        newBook.userId           = userID;

        newBook.generateRootPath("");

        // A, B and C map to stp codes. Any other letter leaves stp at the BookInfo default.
        if(schemeData.getStp() == null) {
            newBook.stp              = "001";
        } else {
            switch (schemeData.getStp()) {
                case "A":
                    newBook.stp              = "001";
                    break;
                case "B":
                    newBook.stp              = "010";
                    break;
                case "C":
                    newBook.stp              = "006";
                    break;
                default:
                    break;
            }
        }

        // An audioYn of "Y" overrides the stp chosen above with "002".
        boolean isAudio = newBook.audioYn.equals("Y");
        boolean isAudioBook = newBook.audioYn.equals("Y");
        if (isAudio)
            newBook.stp = "002";
        else if (isAudioBook) {
            newBook.stp = "008";
        }

        newBook.sd = schemeData.getSd();
        newBook.rep_barcode = schemeData.getRepbarcode();
        newBook.repTitle	= schemeData.getRepTitle();
        if(schemeData.getTtsYn() != null) {
            newBook.tts = schemeData.getTtsYn();
        }
        newBook.bookSeq = schemeData.getBookSeq();

        // 1. 이폽, 2. ZIP, 3. EDU PDF, 4. 일반 PDF
        if ((newBook.stp.equals("001")) || (newBook.stp.equals("008"))) {
        	
            // Precedence: an exact ePUB type-2 match first, then the first "Y" among ZIP, ePUB,
            // EDU PDF and PDF. If none matches, fileType stays unset.
            if (schemeData.getFileType() != null && schemeData.getFileType().equals(ElectronicFileType.ePUB.getTypeNumber2())) {
                newBook.fileType    = ElectronicFileType.ePUB.getTypeNumber2();
            } else if(schemeData.getZipFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.ZIP.getTypeNumber1();
                newBook.fileSize      = schemeData.getZipFileSize();
            	newBook.pageDirection = schemeData.getPageDirection();
        		newBook.pageScroll = schemeData.getPageScroll();                
            } else if(schemeData.getEpubFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.ePUB.getTypeNumber1();
                newBook.fileSize      = schemeData.getEpubFileSize();
            } else if(schemeData.getEduPdfFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.PDF.getTypeNumber1();
                newBook.fileSize      = schemeData.getEduPdfFileSize();
            } else if(schemeData.getPdfFileYn().equals("Y")) {
                newBook.fileType    = ElectronicFileType.PDF.getTypeNumber2();
                newBook.fileSize      = schemeData.getPdfFileSize();
            }
        } else if (newBook.stp.equals("002")) { // audio
            newBook.fileType    = AudioFileType.MP3.getTypeNumber1();
            newBook.fileSize      = schemeData.getDownFileSize();
        }

        // drmType is 2 only when a file type was chosen above, otherwise 0.
        if(newBook.fileType != null) {
            newBook.drmType       = 2;
        } else {
            newBook.drmType       = 0;
        }
        
        newBook.showType    = newBook.fileType;

        // modifyMyBookInfoByUserId also writes download status 7 with progress 101; keep the two
        // places matching.
        newBook.bookshelfOid  = 1;
        newBook.status        = "1";
        newBook.isFreeBookYn   = "N";
        newBook.fileDownStatus  = 7;
        newBook.progress        = 101;

        selectedBookItem = newBook;
        
        // Otherwise selectedBook is left as it was.
        if (!(newBook.sd.equals("E"))) {
        	if (bypassSeriesCheck) {
        		selectedBook = newBook;
        	} 
        }
        
        // selectedBookItem is already assigned, so it stays set even if the insert throws.
        BookDao.getInstance().insertBookInfo(selectedBookItem);
    }

    private void copyContentFile(String subPath, BookInfo newBook) {
        // moves the given folder into the book's content folder
        final String downFolder = EBookCaseApplication.getInstance().getSdCardPath()
                + File.separator + AppConfig.downloadBookDirectory
                + File.separator +"content"
                + File.separator + newBook.barCode
                + "_" + newBook.subBarcode
                + File.separator + newBook.fileType;

        File checkFile = new File(subPath);
        // A missing source folder is skipped silently, and a failed rename is only printed.
        if(checkFile.exists()){
            try {
                FileUtil2.renameFile(subPath, downFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each of my books to the current user when no row with the same barcode, subBarcode
     * and fileType exists for that user. The first exception ends the loop, and rows inserted
     * before it remain.
     */
    public static void modifyMyBookInfoByUserId() {
        try {
            ArrayList<BookInfo> myBookInfos = BookDao.getInstance().selectMyBookList();
            if(myBookInfos != null && myBookInfos.size() > 0) {
                String userID = AppPreferences.getDecryptedDieffect();
                for(int i=0;i<myBookInfos.size();i++) {
                    BookInfo myBookInfo = myBookInfos.get(i);
                    BookInfo checkBookInfo = BookDao.getInstance().selectUserBookInfo(myBookInfo.barCode, myBookInfo.subBarcode, myBookInfo.fileType, userID);
                    // Query the database to see if it already exists.
                    if (checkBookInfo == null) {
                        myBookInfo.userId = userID;
                        BookDao.getInstance().insertBookInfo(myBookInfo);

                        // The row is read back after the insert so that the update uses the values
                        // as stored, such as bookID and crttId.
                        BookInfo bookInfo = BookDao.getInstance().selectUserBookInfo(myBookInfo.barCode, myBookInfo.subBarcode, myBookInfo.fileType, userID);
                        if(bookInfo != null) {
                            bookInfo.fileDownStatus        = 7;
                            bookInfo.progress              = 101;
                            BookDao.getInstance().updateBookDownload
                                    (bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, bookInfo.fileDownUrl, bookInfo.fileDownSize, bookInfo.crttId, "");
                        }
                    }
                }
            }
        } catch(Exception e) {
            AppLog.error5("modifyMyBookInfoByUserId : " +e.toString());

        }
    }
	private long activityToken;
	private ArrayList<MyRoom> myRooms;
	private long lastActivityTime;
	private BookInfo lastBook = null;

	// book update or insert category

	private void updateOrInsertBook(final BookInfo serverBook, ArrayList<BookInfo> localBooks) {
		// Reconciles one server record against the local rows for it. Local rows are scanned in
		// order, and the first branch that writes or decides ends the loop with break, so later
		// rows are never examined. With a null or empty list, the record is inserted only when its
		// status is "1" or "5". Any exception is logged and swallowed, and DAO writes made before
		// it stay in place.
		try {
			if (localBooks != null && localBooks.size() > 0) {
				AppLog.error5("bookItems.size() : " + localBooks.size());
				for (BookInfo localBook : localBooks) {
					// This runs on every pass, so the write that ends the loop carries the
					// bookshelfOid of the local row it stopped on.
					serverBook.bookshelfOid = localBook.bookshelfOid;
					AppLog.error5("bookItems fileType : " + localBook.fileType + ", serverChgeDttm : " + localBook.serverChgeDttm + ", barcode : " + localBook.barCode + ", subBarcode : " + localBook.subBarcode + ", title : " + localBook.title + ", stp : " + localBook.stp + ", sd : " + localBook.sd + ", status : " + localBook.status + ", fileSize : " + localBook.fileSize + ", orderNo : " + localBook.orderNo + ", orderSeq : " + localBook.orderSeq + ", bookshelf_oid : " + localBook.bookshelfOid);
					AppLog.error5("bookinfo fileType : " + serverBook.fileType + ", serverChgeDttm : " + serverBook.serverChgeDttm + ", barcode : " + serverBook.barCode + ", subBarcode : " + serverBook.subBarcode + ", title : " + serverBook.title + ". stp : " + serverBook.stp + ". sd : " + serverBook.sd + ", status : " + serverBook.status + ", fileSize : " + serverBook.fileSize + ", orderNo : " + serverBook.orderNo + ", orderSeq : " + serverBook.orderSeq + ", bookshelf_oid : " + serverBook.bookshelfOid);

					if (serverBook.fileType.equals(localBook.fileType) && serverBook.stp.equals(localBook.stp) && serverBook.sd.equals(localBook.sd)) {
						// When the local category is at most one character long, local reading and
						// download state is copied onto the server record before the category
						// write.
						if (localBook.category.length() <= 1) {
							serverBook.readPercent = localBook.readPercent;
							serverBook.expireDate = localBook.expireDate;
							serverBook.bookmarkCount = localBook.bookmarkCount;
							serverBook.drmType = localBook.drmType;
							serverBook.progress = localBook.progress;
							serverBook.fileDownStatus = localBook.fileDownStatus;
							// Uses the last access time as 14 digits (yyyyMMddHHmmss), or the
							// current time when there is none.
							serverBook.recentDate = localBook.accessDate != null ? TimeUtil.formatTime(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : TimeUtil.getCurrentTimestamp();
							BookDao.getInstance().updateBookInfoCategory(serverBook, false);
						}

						// The negated test makes this block run unless the local row is non-free,
						// has no free category code, has a change time of "" or "0", and matches
						// barcode, subBarcode, orderNo and orderSeq. Such a row skips this block
						// and is handled by the updateBookInfoNotFree step below.
						if (!(!localBook.freeYn.equals("Y") && localBook.freeCategoryCd.length() <= 0 && (localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && localBook.barCode.equals(serverBook.barCode) && localBook.subBarcode.equals(serverBook.subBarcode) && localBook.orderNo.equals(serverBook.orderNo) && localBook.orderSeq.equals(serverBook.orderSeq))) {
							// A different orderSeq is stored as a separate row, and only for
							// status "1" or "5". Otherwise nothing is written, but the loop still
							// stops.
							if (!serverBook.orderSeq.equals(localBook.orderSeq)) {
								AppLog.warn2("ViewBookshelfMain", "insert bookInfo orderSeq not same : " + serverBook);
								if (serverBook.status.equals("1") || serverBook.status.equals("5")) {
									BookDao.getInstance().insertBookInfo(serverBook);
								}
							} else {
								if (serverBook.status.equals("2") && !serverBook.status.equals(localBook.status)) {
									BookDao.getInstance().deleteBookInfo(localBook.bookID);
								} else {
									// Change times are compared as numbers, so a non-numeric value
									// throws here and ends the method through the outer catch. A
									// server time that is equal or older leaves the local row
									// untouched.
									if ((localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBook.serverChgeDttm) && serverBook.freeYn != null && serverBook.freeYn.equals("Y")) {
										BookDao.getInstance().updateFreeBookInfo(serverBook);
									} else if (!localBook.serverChgeDttm.equals("") && !localBook.serverChgeDttm.equals("0") && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBook.serverChgeDttm)) {
										updateBookInfo(serverBook, localBook);
									}
								}
							}
							break;
						}
						AppLog.error5("mogration1 bookInfo : " + serverBook);
						AppLog.error5("mogration1 bookItems : " + localBook);
						AppLog.error5("mogration1 temp.fileDownStatus : " + localBook.fileDownStatus);

						serverBook.readPercent = localBook.readPercent;
						serverBook.expireDate = localBook.expireDate;
						serverBook.bookmarkCount = localBook.bookmarkCount;
						serverBook.drmType = localBook.drmType;
						serverBook.progress = localBook.progress;
						serverBook.fileDownStatus = localBook.fileDownStatus;
						serverBook.recentDate = localBook.accessDate != null ? TimeUtil.formatTime(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : TimeUtil.getCurrentTimestamp();
						BookDao.getInstance().updateBookInfoNotFree(serverBook);
						break;
					}

					if (!serverBook.fileType.equals(localBook.fileType) && serverBook.stp.equals(localBook.stp) && serverBook.sd.equals(localBook.sd)) {
						AppLog.error4("ViewBookshelfMain", "insert not matched filetype bookInfo : " + serverBook);
						// Same shape as the test above, plus the fileType pairs server "9" with
						// local "5" and server "7" with local "1". Only such a row reaches the
						// conversion below, so one of the fileType branches there always runs.
						if (!(!localBook.freeYn.equals("Y") && localBook.freeCategoryCd.length() <= 0 && (localBook.serverChgeDttm.equals("") || localBook.serverChgeDttm.equals("0")) && localBook.barCode.equals(serverBook.barCode) && localBook.subBarcode.equals(serverBook.subBarcode) && localBook.orderNo.equals(serverBook.orderNo) && localBook.orderSeq.equals(serverBook.orderSeq) && ((serverBook.fileType.equals("9") && localBook.fileType.equals("5")) || (serverBook.fileType.equals("7") && localBook.fileType.equals("1"))))) {
							boolean bComplex = false;
							// Checks whether any local row already has the server fileType with
							// the same stp and sd. If none does, the server record is inserted as
							// a new row unless its status is "2".
							for (int i = 0; i < localBooks.size(); i++) {
								if (serverBook.fileType.equals(localBooks.get(i).fileType) && serverBook.stp.equals(localBooks.get(i).stp) && serverBook.sd.equals(localBooks.get(i).sd)) {
									bComplex = true;
								}
							}

							if (!bComplex) {
								AppLog.error4("ViewBookshelfMain", "insert bookInfo !isSameBookExist : " + serverBook);
								if (!serverBook.status.equals("2")) {
									BookDao.getInstance().insertBookInfo(serverBook);
								}
								break;
							}

							if (localBook.category.length() > 1) {
								for (int i = 0; i < localBooks.size(); i++) {
									if (serverBook.fileType.equals(localBooks.get(i).fileType) && serverBook.stp.equals(localBooks.get(i).stp) && serverBook.sd.equals(localBooks.get(i).sd)) {
										if (!localBooks.get(i).serverChgeDttm.equals("") && !localBooks.get(i).serverChgeDttm.equals("0") && Long.valueOf(serverBook.serverChgeDttm) > Long.valueOf(localBooks.get(i).serverChgeDttm)) {
											updateBookInfo(serverBook, localBooks.get(i));
										}
									}
								}
							} else {
								BookDao.getInstance().updateBookInfoCategory(serverBook, true);
							}
							break;
						}

						AppLog.error5("mogration2 bookInfo : " + serverBook);
						AppLog.error5("mogration2 bookItems : " + localBook);
						serverBook.readPercent = localBook.readPercent;
						serverBook.expireDate = localBook.expireDate;
						serverBook.bookmarkCount = localBook.bookmarkCount;
						serverBook.drmType = localBook.drmType;
						serverBook.progress = localBook.progress;
						serverBook.fileDownStatus = localBook.fileDownStatus;
						if (localBook.fileType.equals("5")) {
							serverBook.fileType = "9";
							serverBook.showType = "9";
						} else if (localBook.fileType.equals("1")) {
							serverBook.fileType = "7";
							serverBook.showType = "7";
						}

						serverBook.recentDate = localBook.accessDate != null ? TimeUtil.formatTime(localBook.accessDate.getTime(), "yyyyMMddHHmmss") : TimeUtil.getCurrentTimestamp();
						BookDao.getInstance().updateBookInfo2(serverBook);
						// Files are copied after the row is rewritten with the new fileType, using
						// the old row's rootPath as the source.
						copyContentFile(localBook.rootPath, serverBook);

						if (localBook.category.length() <= 1) {
							BookDao.getInstance().updateBookInfoCategory(serverBook, true);
						}
						break;
					}

					// Reached only when stp or sd differ. The loop then moves to the next local
					// row, and if no row matches, the server record is never inserted.
					if (localBook.category.length() <= 1) {
						BookDao.getInstance().updateBookInfoCategory(serverBook, false);
					}
				}
			} else {
				AppLog.error4("ViewBookshelfMain", "insert bookInfo else : " + serverBook);
				if (serverBook.status.equals("1") || serverBook.status.equals("5")) {
					BookDao.getInstance().insertBookInfo(serverBook);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error5("myRoomBookItems UpdateOrInsert : " + e.toString());
		}
	}

	private void openViewer(final BookInfo bookInfo) {

		try {

			ViewerBridge.getInstance().openBookFromStore(bookInfo, context);

			ReadingTimeTracker.checkStartTime(11);
			ReadingTimeTracker.checkStartTime(8);
			ReadingTimeTracker.checkStartTime(10);

			boolean hasIdentifiers = AppPreferences.hasDeviceIdentifiers();
			// && binds tighter than ||. The file check runs for an owner match on a non-audio book
			// when device identifiers exist, or for a free book with a free category code when
			// they do not.
			if (hasIdentifiers && AppPreferences.getDecryptedDieffect().equals(bookInfo.userId) && !isAudioBook(bookInfo)
					|| !hasIdentifiers && bookInfo.freeYn.equals("Y")
					&& bookInfo.freeCategoryCd != null && bookInfo.freeCategoryCd.length() > 0) {

				BookFileChecker.checkFileExists(bookInfo, true);
				String rootPath = bookInfo.rootPath;
				File file = new File(rootPath); // root
				File cover = new File(rootPath, "cover"); // cover file
				File repcover = new File(rootPath, "repcover"); // repcover

				AppLog.debug2("ViewBookshelfMain", "file is exist : " + file.exists() + ", downloadStatus : " + bookInfo.fileDownStatus + ", progress : " + bookInfo.progress);
				if (file.exists()) {
					int length = file.list().length;
					AppLog.debugIfEnabled("ViewBookshelfMain", "file.list().length : " + length);
				}
				// content files missing or download not complete
				if (!file.exists()
						|| repcover.exists() && (cover.exists() && file.list().length <= 3 || !cover.exists() && file.list().length <= 2)
						|| !repcover.exists() && (cover.exists() && file.list().length <= 2 || !cover.exists() && file.list().length <= 1)
						|| bookInfo.fileDownStatus != 7 || bookInfo.progress != 101) {
					// These statuses go straight to the open listener; any other value shows the
					// missing-file popup.
					if (bookInfo.fileDownStatus == 0 || bookInfo.fileDownStatus == 3 || bookInfo.fileDownStatus == 6 || bookInfo.fileDownStatus == 5 || bookInfo.fileDownStatus == 8 || bookInfo.fileDownStatus == 2 || bookInfo.fileDownStatus == 4 || bookInfo.fileDownStatus == 1) {
						if (bookOpenListener != null)
							bookOpenListener.onBookAction(bookInfo, false, false);
					} else {
						// Dismisses any earlier popup so only one is shown.
						if (dialog != null)
							dialog.dismiss();
						dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.alert_book_file_not_exist_msg), context.getString(R.string.cancel_str), context.getString(R.string.confirm_str), new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both buttons reset progress and download status to 0 in memory
								// and in the database before acting.
								bookInfo.fileDownStatus = 0;
								bookInfo.progress = 0;
								try {
									BookDao.getInstance().updateBookDownload(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, "", "", "", "");
								} catch (Exception ex) {
									AppLog.error5("openViewer File NotExist " + ex.toString());
								}

								if (pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
									BookshelfGridView bookshelfGridView = (BookshelfGridView) pagerAdapter.getCurrentView();
									bookshelfGridView.addBook(bookInfo);
								} else {
									BookshelfMainListView bookshelfListView = (BookshelfMainListView) pagerAdapter.getCurrentView();
									bookshelfListView.addItem(bookInfo);
								}
								dialog.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								bookInfo.fileDownStatus = 0;
								bookInfo.progress = 0;
								try {
									BookDao.getInstance().updateBookDownload(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, bookInfo.fileDownStatus, "", "", "", "");
								} catch (Exception ex) {
									AppLog.error5("openViewer File NotExist " + ex.toString());
								}

								if (bookOpenListener != null) {
									bookOpenListener.onBookAction(bookInfo, false, false);
								}
								dialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}

					// Clears the activity markers and returns without opening the viewer.
					lastActivityTime = 0;
					activityToken = 0;
					return;
				}
			}
		} catch (Exception e) {
			// Errors in the file check are only logged, and the viewer is still opened below.
			AppLog.error2(null, e);
		}

		if (bypassSeriesCheck) {
			deleteInProgress = true;
		}
		ViewerBridge bridge = ViewerBridge.getInstance();
		// Listeners are registered before openBook so callbacks raised during the open reach this
		// view.
		bridge.setCloseDataListener(this);
		bridge.setSyncDataListener(this);
		bridge.setResultListener(this);
		AppLog.info3("Viewer Open - BookID : " + bookInfo.bookID + ", Title : " + bookInfo.title);
		bridge.openBook(context, bookInfo);

		if (pendingBook != null) {
			pendingBook = null;
		}
	}

	private void sendRefreshMessage() {
		Message message = handler.obtainMessage();
		message.what = 6601;
		handler.sendMessage(message);
	}

	private void toggleSelectAll() {
		int checkCount = 0;

		// Selected means the next press checks everything. Here the current view is reloaded,
		// every item is flagged, and the count equals the list size.
		if (selectAllButton.isSelected()) {
			selectAllButton.setSelected(false);
			ArrayList<BookInfo> bookItems = getBooksOfBookshelf(currentBookshelf);

			if (viewType.equals("aligh.view.type.thumbnail")) {
				// The current page must be a grid in thumbnail mode and a list otherwise, or this
				// cast fails.
				BookshelfGridView bookshelfGridView = (BookshelfGridView) pagerAdapter.getCurrentView();
				bookshelfGridView.setData(currentBookshelf, bookItems, currentCategory, editMode);
				bookshelfGridView.setCheckBookItem(editMode);
			} else {
				BookshelfMainListView bookshelfListView = (BookshelfMainListView) pagerAdapter.getCurrentView();
				bookshelfListView.setBookshelfData(currentBookshelf, bookItems, currentCategory, editMode);
				bookshelfListView.setCheckBookItem(editMode);
			}

			if (bookItems != null && bookItems.size() > 0) {
				for (int i = 0; i < bookItems.size(); i++) {
					bookItems.get(i).isChecked = true;
					if (bookItems.get(i).isChecked) {
						checkCount++;
					}
				}
			}

			selectAllButton.setBackgroundResource(R.drawable.chk_all_off_btn);
			selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), checkCount));
		} else {
			selectAllButton.setSelected(true);
			if (viewType.equals("aligh.view.type.thumbnail")) {
				BookshelfGridView gridView = (BookshelfGridView) pagerAdapter.getCurrentView();
				gridView.clearBookSelection();
				gridView.notifyDataChanged();
			} else {
				BookshelfMainListView listView = (BookshelfMainListView) pagerAdapter.getCurrentView();
				listView.clearCheckedItems();
				listView.notifyDataChanged();
			}

			selectAllButton.setBackgroundResource(R.drawable.chk_all_on_btn);
			selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), 0));
		}
	}

	/**
	 * The refresh is always posted, but the listener runs only when there was no error.
	 */
	private void refreshAndNotify(boolean hadError) {
		sendRefreshMessage();

		if (!hadError && listener != null)
			listener.onAction();
	}
 // 책장에 저장된 모든 종류의 도서

	private View mainView;
	private View subView;
	private ProgressDialogFragment progressDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Vector bookItemList = null;

	/*==========================
	 * 이벤트 전달 리스너.
	 ==========================*/
	public interface OnBookActionListener {
		void onBookAction(BookInfo book);
	}

	// 책장 도서 이동/삭제 요청 후 결과 처리
	private void requestBookManage(ArrayList<ScheduleRecord> bookshelfRecords, String actionType) {
		// The last server change time is looked up only when the local DB holds books, and it is
		// sent only when longer than one character. Each record becomes one entry in "ebooks".
		// bookshelfSeq is left out when null or empty.
		JSONObject jsonObj = new JSONObject();
		try {

			String serverChgeDttm = "";
			if(BookDao.getInstance().getBookCount() > 0) {
				serverChgeDttm = BookDao.getInstance().getBookLastServerChgeDttm(null);
			}

			if(serverChgeDttm != null && serverChgeDttm.length() > 1) {
				jsonObj.put("serverChgeDttm", serverChgeDttm);
			}

			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < bookshelfRecords.size(); i++) {
				JSONObject jsonSubObj = new JSONObject();

				if(bookshelfRecords.get(i).getFirst() != null && bookshelfRecords.get(i).getFirst().length() > 0){
					jsonSubObj.put("bookshelfSeq", bookshelfRecords.get(i).getFirst());
				}
				jsonSubObj.put("repBarcode", bookshelfRecords.get(i).getSecond());
				jsonSubObj.put("actionType", bookshelfRecords.get(i).getThird());
				jsonSubObj.put("deviceChgeDttm", bookshelfRecords.get(i).getFourth());

				jsonArray.put(jsonSubObj);
			}

			jsonObj.put("ebooks", jsonArray);

		} catch (Exception e) {
			AppLog.error5(e.toString());
		}

		ApiRequest apiRequest = new ApiRequest(Endpoint.LibraryEndpoints.bookshelfMove);
		apiRequest.setBody(jsonObj.toString());
		// The callback posts the request body built above. All post-response UI work sits in the
		// finally block below.
		ApiClient.request(context, apiRequest, true, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse apiResponse) {

				try {

					if (apiResponse.getEndpoint() == Endpoint.LibraryEndpoints.bookshelfMove) {

						Gson gson = new GsonBuilder().create();
						JSONObject resultObj = new JSONObject(apiResponse.getBody());
						String resultCode = resultObj.optString("resultCode");

						// A return here still runs the finally block, so the toasts and the shelf
						// refresh happen for any result code.
						if (!isDeletableSeries(resultCode)) {
							return;
						}

						Type bookshelfDataType = new TypeToken<Collection<BookInBookshelfInfo>>() {}.getType();
						JSONObject jsonObj = new JSONObject(apiResponse.getBody());
						ArrayList<BookInBookshelfInfo> tempBookList = gson.fromJson(jsonObj.optString("resultData"), bookshelfDataType);

						// This reloads allBookItems from the DB before matching, so local books
						// are compared as they are now.
						getAllBookItems();

						AppLog.debug2("ViewBookshelfMain", "tempBookList size : " + tempBookList.size());
						AppLog.debug2("ViewBookshelfMain", "allBookshelfBookItems size : " + allBookItems.size());

						if(tempBookList.size() > 0){

							ArrayList<BookInBookshelfInfo> updateBookInBookshelfList = new ArrayList<BookInBookshelfInfo>();

							ArrayList<String> array_bookshelfRemove = new ArrayList<String>();

							String userNo = AppPreferences.getDecryptedDieffect();

							if(allBookItems != null && allBookItems.size() > 0){
								// A server entry matches a local book by rep_barcode first, or
								// else by barCode. It is added once for every local book it
								// matches, so one entry can appear more than once. The two lists
								// grow together and stay index-aligned: the n-th remove flag
								// belongs to the n-th entry.
								for (int i = 0; i < tempBookList.size(); i++){
									BookInBookshelfInfo tempBook = tempBookList.get(i);
									for (int j = 0; j < allBookItems.size(); j++) {
										BookInfo allBookshelfBook = allBookItems.get(j);

										if(allBookshelfBook.rep_barcode != null
												&& allBookshelfBook.rep_barcode.equals(tempBook.getRepBarcode()))

										{
											AppLog.debug2("ViewBookshelfMain", "tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode());
											AppLog.debug2("ViewBookshelfMain", "allBookshelfBook bookshelfSeq : " + allBookshelfBook.bookshelfOid + ", repBarcode : " + allBookshelfBook.rep_barcode + ", barcode : " + allBookshelfBook.barCode);

											updateBookInBookshelfList.add(tempBook);
											array_bookshelfRemove.add(allBookshelfBook.bookshelfRemove);
										}else{
											if(allBookshelfBook.barCode != null  && allBookshelfBook.barCode.equals(tempBook.getRepBarcode())){

												AppLog.debug2("ViewBookshelfMain", "tempBook bookshelfSeq : " + tempBook.getBookshelfSeq() + ", repBarcode : " + tempBook.getRepBarcode());
												AppLog.debug2("ViewBookshelfMain", "allBookshelfBook bookshelfSeq : " + allBookshelfBook.bookshelfOid + ", repBarcode : " + allBookshelfBook.rep_barcode + ", barcode : " + allBookshelfBook.barCode);

												updateBookInBookshelfList.add(tempBook);
												array_bookshelfRemove.add(allBookshelfBook.bookshelfRemove);
											}
										}
									}
								}

								// The DB is updated only when there are local books to match
								// against.
								BookDao.getInstance().updateBookshelfInfo(updateBookInBookshelfList, "N", array_bookshelfRemove, userNo);
							}
						}

					}

				} catch (Exception e) {
					AppLog.error5("requestBookManage : " + e.toString());
				} finally {

					AppLog.errorIfEnabled("ViewBookshelfMain", "bookInBookshelfActionType : " + bookInBookshelfActionType + ", moveToBookshelfPosition : " + bookshelfIndex);

					if(actionType != null && actionType.equals("D")){
						// For a delete, the Wi-Fi prompt is shown when there is no network or no
						// Wi-Fi connection. The delete toast below is shown in either case.
						if (!NetworkUtils.isNetworkConnected() || !NetworkUtils.isWifiAvailable()) {
							dialog = PopupDialogs.showConfirmCancelPopup(
									context,
									false,
									context.getString(R.string.noti_str),
									context.getString(R.string.viewer_network_connection_error3),
									context.getString(R.string.cancel_str),
									context.getString(R.string.confirm_move_wifi),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}

									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent("android.settings.WIFI_SETTINGS");
											context.startActivity(intent);
											dialog.dismiss();
										}

									}, new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}

						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_from_bookshelf_msg), Toast.LENGTH_SHORT);
						toast.show();


					}else if(actionType.equals("U") && selectedBooks != null && selectedBooks.size() > 0){

						// The move count is read from selectedBooks here, before the list is
						// cleared below.
						Toast toast = Toast.makeText(context, String.format(context.getString(R.string.move_complete_selected_books_msg), selectedBooks.size()), Toast.LENGTH_SHORT);
						toast.show();
					}

					if(selectedBooks != null){
						selectedBooks = null;
					}


					// A non-empty action type leaves edit mode if ready and moves the pager to
					// bookshelfIndex. It is then reset to "", so the next response takes the plain
					// refresh path.
					if(bookInBookshelfActionType.length() > 0){
						if(isReady()){
							// 이동완료되면, 원래 선택된 책장으로 첫 진입함.
							setEditMode(false);
							// 해당책장으로 페이지 이동함.
							viewPager.setCurrentItem(bookshelfIndex);
						}

						if(bookInBookshelfActionType.equals("U")){
							// 이동완료되면, 이동된 책장으로 첫 진입함.
							viewPager.setCurrentItem(bookshelfIndex);
						}

						getBookItems();

						bookInBookshelfActionType = "";

					}else{
						getBookItems();
					}
				}
			}
		});
	}

	/**
	 * The DAO select fills CacheHolder.entries. It must run before the copy loop, which takes
	 * whatever the cache holds. Errors are only logged, so allBookItems may keep an earlier list,
	 * or stay null.
	 */
	private void getAllBookItems(){
		try {

			if(BookDao.getInstance() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain", "BOOK SHELF INSTANCE NULL!!");
			}

			// db에서 전체 종류 읽기
			BookDao.getInstance().selectBookInfoAllByUserId(AppPreferences.getDecryptedDieffect());
			// 도서 목록 할당
			allBookItems = new ArrayList<BookInfo>();

			// Each cache entry is cast to BookInfo, so any other type there ends up in the catch
			// below.
			for (int i = 0; i < CacheHolder.entries.size(); i++) {
				allBookItems.add((BookInfo) CacheHolder.entries.get(i));
			}

		}catch (Exception e){
			AppLog.errorIfEnabled("ViewBookshelfMain", "getAllBookItems : " + e);
		}
	}

	/**
	 * 현재 액티비티의 클래스명 반환
	 */
	private String getCallerActivityName() {

		// Returns the current activity's class name without its package. For example,
		// "bookshelf.MainActivity" gives "MainActivity". A name with no dot, no current activity,
		// or an exception gives "".
		Activity callerActivity = null;
		callerActivity = EBookCaseApplication.getInstance().getCurrentActivity();
		String activityName = "";

		try {

			if (callerActivity != null) {
				String fullName = callerActivity.getLocalClassName();
				int offset = fullName.lastIndexOf(".");
				if (offset != -1) {
					activityName = fullName.substring(offset + 1);
				}
			} else {
				activityName = "";
				AppLog.debug("ViewBookshelfMain", "getCallerActivityNameElse");
			}

		} catch (Exception e) {
			activityName = "";
			AppLog.debug("ViewBookshelfMain", "getCallerActivityNameException");
		}

		return activityName;
	}


    /**
     * viewType is compared with these strings by equals. Any other value makes the selection and
     * refresh branches do nothing.
     */
    private static final String VIEW_TYPE_LIST = "align.view.type.list";
    private static final String VIEW_TYPE_THUMBNAIL = "aligh.view.type.thumbnail";

    private DataChangeListener dataChangeListener;

    /**
     * This is set from outside this code and cleared here once a hide response is handled.
     */
    public boolean isDeleting;

    private LinearLayout bookshelfLayout;

    private Vector fileQueue = null;
    private BookInfo bookInfo = null;

    public interface BookActionListener {
        void onBookAction(BookInfo book, boolean firstFlag, boolean secondFlag);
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
        if(pendingBook != null) {
            com.fenvovik.ebook.module.util.AppLog.errorIfEnabled("ViewBookshelfMain", "item lockpw : " + pendingBook.lockpw);
            // A non-empty lockpw gives the locked menu: no detail, download, lock or add-to-home
            // entries.
            if (pendingBook.lockpw != null && pendingBook.lockpw.length() > 0) {
                items.add(new KeyValue(context.getString(R.string.read), R.drawable.res_7f08028e));
                items.add(new KeyValue(context.getString(R.string.delete), R.drawable.res_7f080286));
                items.add(new KeyValue(context.getString(R.string.unlock), R.drawable.res_7f08028a));
                items.add(new KeyValue(context.getString(R.string.move_bookshelf), R.drawable.res_7f08028c));

                // The present entry is offered only for a non-audio book whose sd is not D, whose
                // freeCategoryCd and isFreeBookYn are empty, and whose freeYn is N, outside the
                // EINK project type.
                if (isAudioBook(pendingBook) || pendingBook.sd.equals("D") || !pendingBook.freeCategoryCd.equals("") || !pendingBook.isFreeBookYn.equals("") || !pendingBook.freeYn.equals("N") || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                } else {
                    items.add(new KeyValue(context.getString(R.string.present), R.drawable.res_7f080288));
                }
            } else {
                items.add(new KeyValue(context.getString(R.string.detail_info), R.drawable.res_7f080289));

                // A downloaded book offers read, and an incomplete one offers download instead.
                // Lock is added only for a downloaded book.
                if (isDownloadComplete(pendingBook)) {
                    items.add(new KeyValue(context.getString(R.string.read), R.drawable.res_7f08028e));
                } else {
                    items.add(new KeyValue(context.getString(R.string.download), R.drawable.res_7f080287));
                }

                if(isDownloadComplete(pendingBook))
                    items.add(new KeyValue(context.getString(R.string.lock), R.drawable.res_7f08028b));

                items.add(new KeyValue(context.getString(R.string.delete), R.drawable.res_7f080286));
                items.add(new KeyValue(context.getString(R.string.move_bookshelf), R.drawable.res_7f08028c));

                if (isAudioBook(pendingBook) || pendingBook.sd.equals("D") || !pendingBook.freeCategoryCd.equals("") || !pendingBook.isFreeBookYn.equals("") || !pendingBook.freeYn.equals("N") || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
                } else {
                    items.add(new KeyValue(context.getString(R.string.present), R.drawable.res_7f080288));
                }

                // Add to home needs a finished download and a non-EINK project type.
                if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK) && isDownloadComplete(pendingBook)) {
                    items.add(new KeyValue(context.getString(R.string.add_to_home), R.drawable.res_7f08028d));
                }
            }
        }

        return items;
    }

    private boolean isDownloadComplete(BookInfo bookInfo) {
        File downloadPath;
        // For type 5 books the entry count comes from the storage path. The cover and repcover
        // files are still looked up under rootPath in both cases.
        if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
            downloadPath = new File(EBookCaseApplication.getInstance().getBookFilePath(bookInfo));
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

            ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.myroomHidden);
            request.setBody(items.toString());

            ApiClient.request(context, request, true, new ApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    try {
                        // Responses of any other type skip all handling. The finally still clears
                        // selectedBooks, and isDeleting stays as it was.
                        if (response.getEndpoint() == Endpoint.LibraryEndpoints.myroomHidden) {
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
                                            BookDao.getInstance().getBookListByRepBarcode(bookInfo.rep_barcode, bookInfo.title, reView);
                                        }

                                        com.fenvovik.ebook.module.util.AppLog.debug3("deleteAsyncTask sd : " + bookInfo.sd + ", repBarcode : " + bookInfo.rep_barcode + ", barcode : " + bookInfo.barCode + ", repTitle : " + bookInfo.repTitle + bookInfo.title + ", series size : " + SharedList.items.size());

                                        // This uses the same rule as the S/D grouping above, here
                                        // applied to G and A as well. Locally, the whole
                                        // SharedList.items series is deleted only under it.
                                        if ((bookInfo.sd.equals("S") || bookInfo.sd.equals("D") || bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) && !bypassSeriesCheck && SharedList.items.size() > 1) {

                                            for (int j = 0; j < SharedList.items.size(); j++) {
                                                BookInfo bInfo = (BookInfo) SharedList.items.get(j);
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
                                                        ((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(selectedBooks.get(i));
                                                    }
                                                }

                                                // This is checked after every book rather than once
                                                // after the loop.
                                                reloadRoomBooksIfEmpty();
                                            }

                                            ((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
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
                                                        ((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(selectedBooks.get(i));
                                                    }
                                                }

                                                reloadRoomBooksIfEmpty();
                                            }

                                            ((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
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


        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.bookshelfEbooksAll);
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
                    if (!NetworkUtils.isNetworkAvailable()) ;
                    else if (!NetworkUtils.isWifiAvailable()) ;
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
                        if (response.getEndpoint() == Endpoint.LibraryEndpoints.bookshelfEbooksAll) {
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
            ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.sync);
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
                                    Endpoint.LibraryEndpoints.sync)) {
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
                                                                .getInstance().getSdCardPath();
                                                        String userid = AppPreferences.getUserId();
                                                        for (MyRoom room : myRooms) {
                                                            if (room.getFileInfo() != null
                                                                    && room.getFileInfo()
                                                                    .size() > 0) {
                                                                for (FileInfo file : room
                                                                        .getFileInfo()) {
                                                                    BookInfo bookInfo = getBookInfo(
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
                                                                            .getInstance().selectBooksByOrder(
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
                                                                                    BookDao.getInstance().deleteBookInfo(bookInfo.bookID);
                                                                                } else {
                                                                                    BookDao.getInstance().saveBook(bookInfo);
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
                                                                            BookDao.getInstance().insertBookInfo(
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
                                                BookDao.getInstance().insertBookInfoTransaction(bookList, "N", "", userId);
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
     * Requests SAM tickets for pendingBook and shows either the ticket list or a notice.
     */
    private void refreshCategories() {

        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.sam);
        // pendingBook must be set before this call, and its barcode pair selects the SAM list.
        request.addParam("barcode", pendingBook.barCode);
        request.addParam("subBarcode", pendingBook.subBarcode);

        ApiClient.send(context, request, true, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse resp) {
                try {
                    // The endpoint is compared by reference. A null response throws into the catch
                    // below and is only logged.
                    if(resp.getEndpoint() == Endpoint.LibraryEndpoints.sam) {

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
    public interface BookSelectListener {
        void onBookSelected(BookInfo book);
    }
    public interface BookshelfChangeListener {
        void onBookshelfChanged(BookshelfNewInfo bookshelfInfo, boolean firstFlag, boolean secondFlag, BookInfo book);
    }
    private View overlayView;
    private Vector bookVector = null;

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

    public interface SeriesListListener {
        void onSeriesList(ArrayList<BookInfo> books, BookInfo book);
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
            Toast.makeText(context, context.getString(R.string.bookshelf_userid_not_matched), Toast.LENGTH_SHORT).show();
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
                            AppLog.debug2("ViewBookshelfMain", "position : " + i + ", bookshelfSeq : " + bookshelfSeq + ", bookITems seq : " + this.bookshelfList2.get(i).bookshelfSeq);
                            if (this.bookshelfList2.get(i).bookshelfSeq.equals(bookshelfSeq)) {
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
            processThirdTier();
        }
    }

    private void processWebDownload(int downloadMode) {
        try {
            // Mode 1 looks the book up under the stored user id instead of the scheme's, and
            // leaves the scheme state in place after opening.
            boolean isSilentDownload = downloadMode == 1;
            // schemeData must be non-null; a null here ends in the catch below and is only logged.
            AppLog.infoChunked("ViewBookshelfMain", "schemeData : barcode => " + this.schemeData.getBarCode() + " :: subBarcode => " + this.schemeData.getSubBarcode() + " :: user_id => " + this.schemeData.getUser_id());
            AppLog.infoChunked("ViewBookshelfMain", "schemeData : order_no => " + this.schemeData.getOrderNo() + " :: order_seq => " + this.schemeData.getOrderSeq() + " :: stp => " + this.schemeData.getStp());
            ArrayList<BookInfo> schemeItems = BookDao.getInstance().findBookInfo(this.schemeData.getBarCode(), this.schemeData.getSubBarcode(), isSilentDownload ? AppPreferences.getDecryptedDieffect() : this.schemeData.getUser_id());
            if (schemeItems == null || schemeItems.size() <= 0) {
                this.selectedBookItem = null;
            } else {
                this.selectedBookItem = schemeItems.get(0);
                // When the first match has stp "010" and a second match exists, the second one is
                // used.
                if (this.selectedBookItem.stp.equals("010") && schemeItems.size() > 1) {
                    this.selectedBookItem = schemeItems.get(1);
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
        ArrayList<BookshelfNewInfo> bookshelfList = gson.fromJson(jsonObject.optString("bookshelfList"), new TypeToken<Collection<BookshelfNewInfo>>() {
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
                        AppLog.debug2("ViewBookshelfMain", "temp seq :" + bookshelfList.get(i).getBookshelfSeq() + ", name : " + bookshelfList.get(i).getBookshelfName() + ", arngNo : " + bookshelfList.get(i).getArngNo() + ", dltYn : " + bookshelfList.get(i).getDltYn());
                        AppLog.debug2("ViewBookshelfMain", "bookshelfAll seq : " + bookshelfAll.get(a).getBookshelfSeq() + ", name : " + bookshelfAll.get(a).getBookshelfName() + ", arngNo : " + bookshelfAll.get(a).getArngNo() + ", dltYn : " + bookshelfAll.get(a).getDltYn());
                        // A server shelf with the same seq counts as existing only if the local
                        // copy has no server change time or the server copy is at least as new.
                        // When the server copy of the same seq is older, isExist stays false and
                        // the entry goes to the insert branch below.
                        if (bookshelfList.get(i).getBookshelfSeq().equals(bookshelfAll.get(a).getBookshelfSeq())) {
                            if (bookshelfAll.get(a).getServerChgeDttm().isEmpty()) {
                                isExist = true;
                            } else if (bookshelfAll.get(a).getServerChgeDttm().length() > 0 && Long.valueOf(bookshelfList.get(i).getServerChgeDttm()).longValue() >= Long.valueOf(bookshelfAll.get(a).getServerChgeDttm()).longValue()) {
                                isExist = true;
                            }
                        } else if (!bookshelfList.get(i).getBookshelfSeq().equals(bookshelfAll.get(a).getBookshelfSeq()) && bookshelfList.get(i).getBookshelfName().equals(bookshelfAll.get(a).getBookshelfName()) && bookshelfList.get(i).getDeviceChgeDttm().equals(bookshelfAll.get(a).getDeviceChgeDttm())) {
                            if (bookshelfAll.get(a).getServerChgeDttm().isEmpty()) {
                                isSameBookshelfWithNameExist = true;
                            } else if (bookshelfAll.get(a).getServerChgeDttm().length() > 0 && Long.valueOf(bookshelfList.get(i).getServerChgeDttm()).longValue() >= Long.valueOf(bookshelfAll.get(a).getServerChgeDttm()).longValue()) {
                                isSameBookshelfWithNameExist = true;
                            }
                        } else if (!bookshelfList.get(i).getBookshelfSeq().equals(bookshelfAll.get(a).getBookshelfSeq()) && bookshelfList.get(i).getArngNo().equals(bookshelfAll.get(a).getArngNo())) {
                            isArngNoExist = true;
                        }
                    }
                    AppLog.debug2("ViewBookshelfMain", "isExist : " + isExist + ", isSameBookshelfWithNameExist : " + isSameBookshelfWithNameExist + ", isArngNoExist : " + isArngNoExist + ", bookshelf :  " + bookshelfList.get(i).getBookshelfSeq() + " // " + bookshelfList.get(i).getBookshelfName() + " // " + bookshelfList.get(i).getArngNo() + " // " + bookshelfList.get(i).getDltYn());
                    if (isExist || isSameBookshelfWithNameExist) {
                        // Updated rows are built with an empty user id; inserted rows get the
                        // current one.
                        BookshelfNewInfo temp = createBookshelfNewInfo(bookshelfList.get(i), "");
                        if (isExist) {
                            BookDao.getInstance().updateBookshelfNewInfo2(temp);
                        } else if (isSameBookshelfWithNameExist) {
                            BookDao.getInstance().updateBookshelfNewInfo(temp);
                        }
                        // Mirrors the change into bookshelfList2 so the pager shows the new name,
                        // order and delete flag without a reload. bookshelfList2 must be non-null
                        // here.
                        for (int j = 0; j < this.bookshelfList2.size(); j++) {
                            if (temp.getBookshelfSeq().equals(this.bookshelfList2.get(j).getBookshelfSeq())) {
                                this.bookshelfList2.get(j).setBookshelfName(temp.getBookshelfName());
                                this.bookshelfList2.get(j).setArngNo(temp.getArngNo());
                                this.bookshelfList2.get(j).setDltYn(temp.getDltYn());
                                this.bookshelfList2.get(j).setDeviceChgeDttm(temp.getDeviceChgeDttm());
                                this.bookshelfList2.get(j).setServerChgeDttm(temp.getServerChgeDttm());
                            }
                        }
                    } else {
                        BookshelfNewInfo info = createBookshelfNewInfo(bookshelfList.get(i), userId);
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
        EBookCaseApplication.getInstance().logFirebaseEvent("AsamTicketUsedCount");
        ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.samDeduction);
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
                    String resultCode = gson.fromJson(new JSONObject(response.getBody()).optString("resultCode"), String.class);
                    if (ViewBookshelfMain.this.isDeletableSeries(resultCode)) {
                        BookRental eRental = gson.fromJson(new JSONObject(response.getBody()).optString("resultData"), BookRental.class);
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
                    Toast.makeText(this.context, this.context.getString(R.string.book_not_downloaded_msg), Toast.LENGTH_SHORT).show();
                } else if (this.selectedBookItem.status.equals("2")) {
                    Toast.makeText(this.context, this.context.getString(R.string.delete_complete_book_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A book that is not found gets the same message as a deleted one.
                Toast.makeText(this.context, this.context.getString(R.string.delete_complete_book_msg), Toast.LENGTH_SHORT).show();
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

    private void toggleSeriesSelectAll() {
        int count;
        // Leaving the selected state restores the series checks and counts them; entering it
        // clears every check and shows zero. selectedBook must be non-null on the first path.
        if (this.selectAllButton.isSelected()) {
            this.selectAllButton.setSelected(false);
            loadSeriesBooks(this.selectedBook.rep_barcode, this.selectedBook.sd);
            this.seriesList.setBookInfoList(this.bookInfoList);
            this.seriesList.setCheckBookItem(this.editMode);
            if (this.bookInfoList == null || this.bookInfoList.size() <= 0) {
                count = 0;
            } else {
                count = 0;
                for (int i = 0; i < this.bookInfoList.size(); i++) {
                    if (this.bookInfoList.get(i).isChecked) {
                        count++;
                    }
                }
            }
            this.selectAllButton.setBackgroundResource(R.drawable.ic_chk_all);
            this.selectedCountText.setText(String.format(this.context.getString(R.string.selected_book_count), new Object[]{Integer.valueOf(count)}));
        } else {
            this.selectAllButton.setSelected(true);
            this.seriesList.clearChecked();
            this.seriesList.refreshList();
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
	private BookInfo targetBook = null;

	public void openBookAfterViewerReady(final BookInfo book) {
		// throttleTime returns -1 when this call comes too soon after the last one, and the open
		// is then dropped. Its result is stored in lastTime either way.
		if ((lastTime = MainActivity.throttleTime(MainActivity.scrollUpThreshold, lastTime)) == -1L) {
			return;
		}
		AppLog.debug("ViewBookshelfMain",
				"title : " + book.title + ", expire date : " + book.expireDate
						+ ", service type : " + book.service_type + ", stp : "
						+ book.stp + ", barcode : " + book.barCode);

		try {
			// Expiry is checked only when expireDate holds a real value and stp is one of these
			// four codes. The three 2999-12-31 strings, in three formats, are far-future values
			// that mean the book never expires.
			if (book.expireDate != null && book.expireDate.length() > 0
					&& !book.expireDate.equals("null")
					&& !book.expireDate.equals("29991231235959")
					&& !book.expireDate.equals("299912312359")
					&& !book.expireDate.equals("2999.12.31 23:59")
					&& (book.stp.equals("010")
					|| book.stp.equals("006")
					|| book.stp.equals("008")
					|| book.stp.equals("002"))) {
				// A book with zero or fewer remaining days is never opened. The user gets a delete
				// prompt instead, and the method returns without logging the open.
				if (TimeUtil.getBookRemainDays(book) <= 0.0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Only stp "008" gets a reopen choice. It sets targetBook and calls
					// refreshCategories. Every other branch offers only cancel and delete.
					if (book.stp.equals("008")) {
						bookDialog = PopupDialogs
								.showConfirmCancelPopup(
										context,
										true,
										context.getString(R.string.noti_str),
										context.getString(R.string.expire_sam_noti_msg),
										context.getString(R.string.delete_list_str),
										context.getString(R.string.reopen_str),
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												selectedBooks = new ArrayList<BookInfo>();
												selectedBooks.add(book);
												// The delete task starts only after selectedBooks
												// holds just this book and bookshelfMode is 21000.
												// The same order is used in every delete button
												// below.
												bookshelfMode = 21000;
												new DeleteBookTask().execute();
												bookDialog.dismiss();
											}
										},
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												targetBook = book;
												pendingBook = book;
												selectedBookItem = book;
												refreshCategories();
												bookDialog.dismiss();
											}
										},
										new android.view.View.OnClickListener() {

											@Override
											public void onClick(
													android.view.View v) {
												bookDialog.dismiss();
											}
										});
					} else if (book.stp.equals("002")) {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, true,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_audio_msg),
								context.getString(R.string.alert_txt_cancle),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();

									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					} else if (book.sd.equals("A")) {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, true,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_audio_rent_msg),
								context.getString(R.string.alert_txt_cancle),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					} else {
						bookDialog = PopupDialogs.showConfirmCancelPopup(
								context, false,
								context.getString(R.string.noti_str),
								context.getString(R.string.expire_noti_msg),
								context.getString(R.string.cancel_str),
								context.getString(R.string.delete_list_str),
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										selectedBooks = new ArrayList<BookInfo>();
										selectedBooks.add(book);
										bookshelfMode = 21000;
										new DeleteBookTask().execute();
										bookDialog.dismiss();
									}
								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(android.view.View v) {
										bookDialog.dismiss();
									}
								});
					}
					return;
				} else {
					openViewer(book);
				}
			} else if (book.expireDate != null && book.expireDate.length() > 0
					&& !book.expireDate.equals("null")
					&& !book.expireDate.equals("29991231235959")
					&& !book.expireDate.equals("299912312359")
					&& !book.expireDate.equals("2999.12.31 23:59")
					&& book.freeCategoryCd.length() > 0) {
				if (TimeUtil.getBookRemainDays(book) <= 0.0) {
					if (dialog != null) {
						dialog.dismiss();
					}
					bookDialog = PopupDialogs.showConfirmCancelPopup(
							context,
							false,
							context.getString(R.string.noti_str),
							context.getString(R.string.expire_free_noti_msg),
							context.getString(R.string.cancel_str),
							context.getString(R.string.delete_list_str),
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									bookDialog.dismiss();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									selectedBooks = new ArrayList<BookInfo>();
									selectedBooks.add(book);
									bookshelfMode = 21000;
									new DeleteBookTask().execute();
									bookDialog.dismiss();
								}
							},
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(android.view.View v) {
									bookDialog.dismiss();
								}
							});
					return;
				} else {
					openViewer(book);
				}
			} else {
				openViewer(book);
			}
			AppLog.debug("", "bookInfo.bookID : "+book.bookID+" BookInfoList.last_book : "+ CacheHolder.lastSeq);
		} catch (Exception e) {
			AppLog.logException("Viewer Open", e);
		}
	}

	public boolean isReady() {
		return editMode;
	}

	/**
	 * The key includes orderNo only for service_type 1. For example, "B", "S" and "7" give
	 * "B_S_7", and for other types "B_S". The result is false when the map is null.
	 */
	public boolean containsBookInfo(BookInfo info) {
		String key = null;
		if (info.service_type == 1L) {
			key = info.barCode + "_" + info.subBarcode + "_"
					+ info.orderNo;
		} else {
			key = info.barCode + "_" + info.subBarcode;
		}

		if (bookInfoMap != null && bookInfoMap.get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * This also sets newShelfInfos and bookList as side effects, listing the shelves and books to
	 * sync. Each is replaced only when its scan runs.
	 */
	public boolean isNeededSynchronization() {
		boolean result = false;
		try {
			BookDao.getInstance().loadAllBookshelfNewList();
			result = false;

			// This local list hides the field of the same name, and the field is left untouched.
			ArrayList<BookshelfNewInfo> itemVector = new ArrayList<BookshelfNewInfo>();
			if (NewBookshelfList.newItems != null
					&& NewBookshelfList.newItems.size() > 0) {
				for (int i = 0; i < NewBookshelfList.newItems.size(); i++) {
					itemVector.add(NewBookshelfList.newItems.get(i));
				}
			}

			// Bookshelves changed on the device after the last server change need syncing
			if (itemVector.size() > 1) {
				newShelfInfos = new ArrayList<BookshelfNewInfo>();
				for (int i = 1; i < itemVector.size(); i++) {
					BookshelfNewInfo info = (BookshelfNewInfo) itemVector
							.get(i);
					long device;
					try {
						device = Long.valueOf(info.deviceChgeDttm);
					} catch (Exception e) {
						continue;
					}
					// A shelf needs sync when it has no server time, or when its device time is
					// larger. For example, device 1500 against server 1200 adds the shelf.
					if (info.serverChgeDttm == null
							|| info.serverChgeDttm.equals("")
							|| device > Long
									.valueOf(info.serverChgeDttm)) {
						newShelfInfos.add(info);
						result = true;
					}
				}
			}

			getAllBookItems();

			if (allBookItems != null && allBookItems.size() > 0) {
				bookList = new ArrayList<BookInfo>();
				for (int i = 0; i < allBookItems.size(); i++) {
					BookInfo bookInfo = allBookItems.get(i);

					// Paid books, audio books and books marked removed ("10") are never sent.
					if (isPaidBook(bookInfo)
							|| isAudioBook(bookInfo)
							|| bookInfo.bookshelfRemove.equals("10")) {
						continue;
					}

					if (bookInfo.bookshelfDeviceChgeDttm == null
							&& bookInfo.bookshelfServerChgeDttm == null) {
						continue;
					}

					// A device time that is null or not a number skips the book instead of failing
					// the scan.
					long device;
					try {
						device = Long.valueOf(bookInfo.bookshelfDeviceChgeDttm);
					} catch (NumberFormatException e) {
						continue;
					}

					if (bookInfo.bookshelfServerChgeDttm == null
							|| bookInfo.bookshelfServerChgeDttm.equals("")
							|| device > Long
									.valueOf(bookInfo.bookshelfServerChgeDttm)) {
						bookList.add(bookInfo);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("isNeededSynchronization : " + e.toString());
		}

		AppLog.error("isNeededSynchronization result : " + result);
		return result;
	}

	/**
	 * When bulkItems is non-null it is used, and singleItem is ignored. An empty bulk list gives
	 * an empty result. Paid and audio books are always left out.
	 */
	private ArrayList<ScheduleRecord> buildSyncItems(String optionalStatus,
			ArrayList<BookInfo> bulkItems, BookInfo singleItem) {
		ArrayList<ScheduleRecord> items = new ArrayList<ScheduleRecord>();
		ScheduleRecord item = null;
		if (bulkItems != null) {
			for (int i = 0; i < bulkItems.size(); i++) {
				if (isPaidBook(bulkItems.get(i))
						|| isAudioBook(bulkItems.get(i))) {
					continue;
				}
				item = new ScheduleRecord();
				item.setSecond(bulkItems.get(i).rep_barcode);
				if (optionalStatus != null) {
					item.setFirst(optionalStatus);
				} else {
					item.setFirst(String.valueOf(1));
				}
				// A removed book is sent as action "D" with status "0" and keeps its own device
				// change time. Any optionalStatus is overridden.
				if (bulkItems.get(i).bookshelfRemove.equals("10")) {
					item.setThird("D");
					item.setFirst("0");
					item.setFourth(bulkItems.get(i).bookshelfDeviceChgeDttm);
				} else {
					// Any other book takes the current action type, with the time stamped now as
					// yyyyMMddHHmmss.
					item.setThird(bookInBookshelfActionType);
					item.setFourth(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
				}

				items.add(item);
			}
		} else {
			if (isPaidBook(singleItem) || isAudioBook(singleItem)) {
				return items;
			}
			item = new ScheduleRecord();
			item.setSecond(singleItem.rep_barcode);
			if (optionalStatus != null) {
				item.setFirst(optionalStatus);
			} else {
				item.setFirst(String.valueOf(1));
			}
			if (singleItem.bookshelfRemove.equals("10")) {
				item.setThird("D");
				item.setFirst("0");
				item.setFourth(singleItem.bookshelfDeviceChgeDttm);
			} else {
				item.setThird(bookInBookshelfActionType);
				item.setFourth(TimeUtil.formatCurrentTime("yyyyMMddHHmmss"));
			}

			items.add(item);
		}
		return items;
	}

	/**
	 * This copies each downloaded free book that has no row for the current user into a new row
	 * for that user. The new row is then marked downloaded (status 7, progress 101).
	 */
	public void updateFreeBooksUserId() {
		try {
			ArrayList<BookInfo> newItems = BookDao.getInstance()
					.selectDownloadedFreeBookList();

			if (newItems != null && newItems.size() > 0) {
				String userId = AppPreferences.getDecryptedUserId();

				for (int i = 0; i < newItems.size(); i++) {
					BookInfo targetUserId = newItems.get(i);
					BookInfo targetRootPath = BookDao.getInstance()
							.selectUserBookInfo(targetUserId.barCode,
									targetUserId.subBarcode,
									targetUserId.fileType, userId);
					if (targetRootPath == null) {
						targetUserId.userId = userId;
						BookDao.getInstance().insertBookInfo(targetUserId);
						// The row is read back after insert so the download update uses the values
						// as stored for this user.
						BookInfo existTargetUserId = BookDao.getInstance()
								.selectUserBookInfo(
										targetUserId.barCode,
										targetUserId.subBarcode,
										targetUserId.fileType, userId);
						if (existTargetUserId != null) {
							existTargetUserId.fileDownStatus = 7;
							existTargetUserId.progress = 101;
							BookDao.getInstance().updateBookDownload(
									existTargetUserId.barCode,
									existTargetUserId.subBarcode,
									existTargetUserId.fileType,
									existTargetUserId.bookID,
									existTargetUserId.progress,
									existTargetUserId.fileDownStatus,
									existTargetUserId.fileDownUrl,
									existTargetUserId.fileDownSize,
									existTargetUserId.crttId,
									"");
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("modifyFreeBookInfoByUserId : " + e.toString());
		}
	}

	/**
	 * This is the same as updateFreeBooksUserId, but uses the Seoul lists and also sets
	 * isFreeBookYn to "N" on the copied row.
	 */
	public void updateFreeBooksUserIdAndFlag() {
		try {
			ArrayList<BookInfo> newItems = BookDao.getInstance()
					.getSeoulDownloadedFreeBookList();

			if (newItems != null && newItems.size() > 0) {
				String userId = AppPreferences.getDecryptedUserId();

				for (int i = 0; i < newItems.size(); i++) {
					BookInfo targetUserId = newItems.get(i);
					BookInfo targetRootPath = BookDao.getInstance()
							.selectSeoulBookInfo(targetUserId.barCode,
									targetUserId.subBarcode,
									targetUserId.fileType, userId);
					if (targetRootPath == null) {
						targetUserId.userId = userId;
						targetUserId.isFreeBookYn = "N";
						BookDao.getInstance().insertBookInfo(targetUserId);
						BookInfo existTargetUserId = BookDao.getInstance()
								.selectUserBookInfo(
										targetUserId.barCode,
										targetUserId.subBarcode,
										targetUserId.fileType, userId);
						if (existTargetUserId != null) {
							existTargetUserId.fileDownStatus = 7;
							existTargetUserId.progress = 101;
							BookDao.getInstance().updateBookDownload(
									existTargetUserId.barCode,
									existTargetUserId.subBarcode,
									existTargetUserId.fileType,
									existTargetUserId.bookID,
									existTargetUserId.progress,
									existTargetUserId.fileDownStatus,
									existTargetUserId.fileDownUrl,
									existTargetUserId.fileDownSize,
									existTargetUserId.crttId,
									"");
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("modifyFreeBookInfoByUserId : " + e.toString());
		}
	}

	/**
	 * Setting an action leaves series mode. bypassSeriesCheck is static, so this affects every
	 * instance.
	 */
	public void setPendingAction(String bookshelfAction) {
		this.bookshelfAction = bookshelfAction;
		if (bypassSeriesCheck) {
			bypassSeriesCheck = false;
		}
	}

	/**
	 * This returns null for an empty barcode or a service type other than S, D, G or A. If an
	 * exception is thrown later, the previous bookInfoList is returned.
	 */
	public ArrayList<BookInfo> loadSeriesBooks(String barCode,
			String serviceType) {
		if (barCode.equals("")
				|| (!serviceType.equals("S")
						&& !serviceType.equals("D")
						&& !serviceType.equals("G")
						&& !serviceType.equals("A"))) {
			return null;
		}

		try {

			// These null checks only log and never stop the load.
			if (BookDao.getInstance() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"BOOK SHELF INSTANCE NULL!!");
			}

			if (AppPreferences.getSortBy() == null) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"BOOK SHELF getBookSortBy NULL!!");
			}

			// The static current shelf defaults to the shelf with oid 1.
			if (currentBookshelf == null) {
				currentBookshelf = (BookshelfNewInfo) BookDao.getInstance()
						.selectBookshelfNewInfoByOid(1L).get(0);
			}

			// Type G uses the collection sort order. S, D and A use the series sort order.
			if (serviceType.equals("S")
					|| serviceType.equals("D")
					|| serviceType.equals("A")) {
				BookDao.getInstance().getSeriesBookAllDown(
						AppPreferences.getSeriesSortBy(),
						AppPreferences.getFilterBy(), barCode);
			} else {
				BookDao.getInstance().getSeriesBookAllDown(
						AppPreferences.getCollectionSortBy(),
						AppPreferences.getFilterBy(), barCode);
			}

			// The DAO call fills SharedList.items, which is copied here so later changes to that
			// shared list do not reach bookInfoList.
			this.itemVector = SharedList.items;
			bookInfoList = new ArrayList<BookInfo>();
			for (int i = 0; i < itemVector.size(); i++) {
				BookInfo item = (BookInfo) itemVector.get(i);
				bookInfoList.add(item);
			}

			// This marks series mode, which refreshBookItems checks.
			bypassSeriesCheck = true;

		} catch (Exception e) {
			AppLog.error("getSeriesBookItems : " + e);
		}

		return bookInfoList;
	}

	public void updateBookItem(BookInfo bookInfo) {
		AppLog.errorIfEnabled("ViewBookshelfMain",
				"getSeoulBookItems -> notifyDataSetChanged");

		// In series mode the list is shown only when it holds more than one book. Otherwise the
		// series view is hidden.
		if (bypassSeriesCheck) {
			if (selectedBook != null) {
				loadSeriesBooks(selectedBook.rep_barcode, selectedBook.sd);
			}
			if (bookInfoList != null && bookInfoList.size() > 1) {
				seriesList.setBookInfoList(bookInfoList);
			} else {
				setSeriesBookVisible(false);
			}
		} else {
			pagerAdapter.notifyDataSetChanged();
		}

		if (refreshListener != null) {
			refreshListener.onRefresh();
		}

		String currentActivityName = getCallerActivityName();

		// The freeDownload action is consumed only when bookInfo is non-null. The pending action
		// and scheme data are cleared whether or not the book was opened.
		if (bookshelfAction != null && schemeData != null) {
			// 무료교재 자동 다운로드
			if (bookshelfAction.equals("freeDownload")
					&& bookInfo != null) {
				File checkFile = new File(bookInfo.rootPath);
				// Type 5 books live at the storage path, not rootPath, so that file is checked
				// instead.
				if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo)) {
					checkFile = new File(EBookCaseApplication.getInstance()
							.getBookFilePath(bookInfo));
				}

				if (checkFile.exists() && checkFile.length() > 0L) {
					AppLog.errorIfEnabled("ViewBookshelfMain",
							"currentActivityName : " + currentActivityName);
					// A viewer that is already in front is not opened a second time.
					if (!currentActivityName.equals("ViewerEpubMainActivity")
							&& !currentActivityName
									.equals("ViewerPdfMainActivity")
							&& !currentActivityName
									.equals("ViewerComicMainActivity")) {
						openInViewer(bookInfo);
					}
				}

				bookshelfAction = null;
				schemeData = null;
				MainActivity.schemeType = null;
				MainActivity.schemeData = null;
			}
		}

	}


    private LinearLayout mSortbtn;

    private ImageView mSortIcon;

    private View mEmpty, mLoading;

    private TextView mLoginCategory;

    private BookInfo mSelectedDownloadItem = null;

    private boolean mIsSeriesDownloadDone = false;

    private int numberOfItems = 0;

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
        AppLog.errorIfEnabled("ViewBookshelfMain", "processThireTier errorCode : " + errorCode);
        // Null or empty history does nothing. A value with the "viewer_." prefix reopens the
        // viewer with the prefix stripped; any other value goes only to the user id check.
        if (errorCode != null && errorCode.length() > 0) {
            if (errorCode.startsWith("viewer_.")) {
                String cutHis = errorCode.replace("viewer_.", "");
                // The "FreeOrMyBook" marker reopens the viewer whatever the stored user id is;
                // otherwise the decrypted id must equal the history user id.
                boolean isFreeOrMyPage = AppPreferences.getHistoryUserId().equals("FreeOrMyBook");
                if (isFreeOrMyPage || AppPreferences.getDecryptedDieffect().equals(AppPreferences.getHistoryUserId())) {
                    processThirdTier(cutHis);
                } else {
                    // the viewer is reopened only when the user id mismatch was not handled
                    if (!handleUserIdMismatch()) {
                        processThirdTier(cutHis);
                    }
                }
            }else{
                // The result is ignored here, since a non-viewer history has nothing to reopen.
                handleUserIdMismatch();
            }
        }
    }

    public void processWebDownload(String action, SchemeData data){
        bookshelfAction = action;
        schemeData = data;

        // A web download always leaves series mode. The flag is static, so this applies to every
        // instance.
        if (bypassSeriesCheck)
            bypassSeriesCheck = false;
        AppLog.infoChunked("ViewBookshelfMain", "processWebDownload : " + data);
    }

    public void initPagerAdapter() {
        pagerAdapter = new BookshelfPagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
   }

    public void refreshBookInfoItem() {
        try {
           // The selected download item must be set before this call; otherwise the exception is
           // only logged. For "A" all rows sharing rep_barcode, fileType and userId are re-added;
           // for any other value the single row is reloaded by id and replaces the field.
           if (mSelectedDownloadItem.sd.equals("A")) {
               ArrayList<BookInfo> items = BookDao.getInstance().loadSeriesBooksByRepBarcode(mSelectedDownloadItem.rep_barcode, mSelectedDownloadItem.userId);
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
        if (bypassSeriesCheck) {
            seriesList.refreshBookInfo(book);
        } else  if (viewType.equals("aligh.view.type.thumbnail")) {
            ((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(book);
        } else if (viewType.equals("align.view.type.list")) {
            ((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(book);
        }
    }

    /**
     * When online with device identifiers, loadBookshelf runs and needsRefresh is left as it
     * was. On every other path the flag ends up false.
     */
    public void refreshBookItem(boolean addview) {
        AppLog.infoChunked("ViewBookshelfMain", "refreshBookitem");
        AppLog.debug2("ViewBookshelfMain", "seriesPage ==> "+ bypassSeriesCheck);
        boolean mHasDeviceIds = AppPreferences.hasDeviceIdentifiers();

        if(bypassSeriesCheck) {
            loadSeriesBooks(selectedBook.rep_barcode, selectedBook.sd);
            seriesList.setBookInfoList(bookInfoList);
            if (!needsRefresh) {
                return;
            }
        } else {
            if (NetworkUtils.isNetworkConnected() && NetworkUtils.checkLock() && mHasDeviceIds) {
                loadBookshelf(addview);
                return;
            } else {
                getAllBookItems();
                getBookItems();

                if (!needsRefresh) {
                    return;
                }
            }
        }
        needsRefresh = false;
    }

    @Override
    public void onCloseData(long bookKey, double percent,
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
            BookDao.getInstance().updateBookInfoNewBook(bookKey);
            BookInfo book = BookDao.getInstance().findBookByOid(bookKey);
            // A negative percent skips the viewer data and lock password updates. The new-book
            // flag and access date are still updated.
            if (percent >= 0) {
                BookDao.getInstance().updateReadingProgress(bookKey, percent,
                        bookmarkCoount, lockpw, readCompleteDate);

                if (book != null) {
                    if (book.sd.equals("A")) {
                        BookDao.getInstance().updateAudioBookInfoLockPw(book.rep_barcode, book.service_type, book.orderNo, lockpw);
                    } else {
                        BookDao.getInstance().updateBookLockPw(book.bookID, book.barCode, book.subBarcode, book.service_type, book.orderNo, lockpw);
                    }
                }
            }
            BookDao.getInstance().updateAccessDateByRepBarcode(book.rep_barcode, book.barCode, bookKey);

            // The row is read again after the updates, so the UI gets the stored values.
            BookInfo finalBook = BookDao.getInstance().findBookByOid(bookKey);
            // View changes are posted to handler rather than made in this callback.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (bypassSeriesCheck) {
                        if (selectedBook.sd == null) {
                            return;
                        }
                        // Inside series mode (!sd.equals("A") || !bypassSeriesCheck) reduces to
                        // !sd.equals("A"). So "A" always reloads, "S"/"D" append unless the series
                        // sort is "access_date", and other values append unless the collection
                        // sort is "set".
                        boolean isSetType = selectedBook.sd.equals("S") || selectedBook.sd.equals("D") || selectedBook.sd.equals("A");
                        if (isSetType
                                ? !AppPreferences.getSeriesSortBy().equals("access_date") && (!selectedBook.sd.equals("A") || !bypassSeriesCheck)
                                : !AppPreferences.getCollectionSortBy().equals("set")) {
                            seriesList.refreshBookInfo(finalBook);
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
            coverImage.setBackgroundResource(R.drawable.btn_sorting);

        } else {
            mIsLoading = false;
            coverImage.setBackgroundResource(R.drawable.btn_sorting_pre);
        }
    }

    private boolean mIsLoading = false;
    public void onBookDownloadUpdated(final BookInfo bookItem) {

        boolean isDownFailed;

        if(bypassSeriesCheck) {
            // isDownloading becomes true only for status 2 or 4.
            isDownFailed = bookItem.fileDownStatus == 2 || bookItem.fileDownStatus == 4;

            bookItem.isDownloading = isDownFailed;

            // The item is removed first, so the reload below does not show it twice. Any update
            // other than status 7 with progress 101 ends here.
            seriesList.refreshBookInfo(bookItem);
            if (bookItem.fileDownStatus == 7 && bookItem.progress == 101) {
                if (selectedBook.rep_barcode.equals(bookItem.rep_barcode)) {
                    // This flag is consumed in the main-shelf branch, which then recounts the
                    // series.
                    mIsSeriesDownloadDone = true;
                    selectedBook = bookItem;
                    String currentActivityName = getCallerActivityName();

                    AppLog.errorIfEnabled("ViewBookshelfMain", "currentActivityName : "+currentActivityName);
                    // While one of the three viewer activities is current, the shelf UI is not
                    // rebuilt; only resumeBookAfterViewer runs.
                    if (!(currentActivityName.equals("ViewerEpubMainActivity") || currentActivityName.equals("ViewerPdfMainActivity") || currentActivityName.equals("ViewerComicMainActivity"))) {
                        // "S" items show their own title; other values show the representative
                        // title.
                        if (selectedBook.sd.equals("S")) {
                            ViewBookshelfMain.this.countText.setText(selectedBook.title);
                        } else {
                            ViewBookshelfMain.this.countText.setText(selectedBook.repTitle);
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
                    if (editMode){
                        selectedCountText.setText(String.format(context.getString(R.string.selected_book_count),0));
                    }

                    resumeBookAfterViewer(selectedBook, currentActivityName);
                }
            }

        } else {
            AppLog.infoChunked("ViewBookshelfMain", "refresh download title : " + bookItem.title + ", progress : " + bookItem.progress + ", fileDownStatus : " + bookItem.fileDownStatus);

            isDownFailed = bookItem.fileDownStatus == 2 || bookItem.fileDownStatus == 4;

            bookItem.isDownloading = isDownFailed;

            if (viewType.equals("aligh.view.type.thumbnail")) {
                ((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(bookItem);
            } else if (viewType.equals("align.view.type.list")) {
                ((BookshelfMainListView) pagerAdapter.getCurrentView()).removeItem(bookItem);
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
                                    BookDao.getInstance().getBookListByRepBarcode(selectedBook.rep_barcode, selectedBook.title,selectedBook.userId);

                                    final ArrayList<BookInfo> checks = new ArrayList<BookInfo>();
                                    for (int i = 0; i < SharedList.items.size();i ++) {
                                        checks.add((BookInfo)SharedList.items.get(i));
                                    }

                                    // The HashSet drops entries equal under BookInfo's
                                    // equals/hashCode. For example, 5 items with one duplicate
                                    // give a seriesCnt of 4.
                                    HashSet<BookInfo> hashBookList = new HashSet<BookInfo>(checks);
                                    ArrayList<BookInfo> bookList = new ArrayList<BookInfo>(hashBookList);
                                    selectedBook.seriesCnt = bookList.size();

                                } catch (Exception e) {
                                    AppLog.error5("refreshDownloadItem : " + e.toString());
                                }
                            }

                            if (viewType.equals("aligh.view.type.thumbnail")) {
                                (((BookshelfGridView) pagerAdapter.getCurrentView())).addBook(bookItem);
                            } else if (viewType.equals("align.view.type.list")) {
                                ((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(bookItem);
                            }
                        }


                        // A "freeDownload" scheme action refreshes just this book instead of
                        // reloading the list.
                        if (bookshelfAction != null && bookshelfAction.equals("freeDownload")) {
                            updateBookItem(bookItem);
                        } else {
                            getBookItems();
                        }
                    }

                    // In edit mode the selection counter is reset to 0 after the list changes.
                    if (editMode){
                        selectedCountText.setText(String.format(context.getString(R.string.selected_book_count), 0));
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

            // Any earlier dialog is dismissed, so dialog holds only the one on screen.
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                dialog = PopupDialogs.showConfirmPopup(context, false, context.getString(R.string.noti_str),
                        context.getString(R.string.purchase_refund_viewing_rejected), new View.OnClickListener() {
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
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCategory() {
        titleText.setText(context.getString(R.string.field_all_str));
    }

    public void removeBookInfoFromMap(BookInfo bookItem) {
        if (bookInfoMap != null) {
            String bookKey;
            // The key must match the one used when adding to the map. Service type 1 adds the
            // order number: "B_S_O" versus "B_S".
            if (bookItem.service_type == 1) {
                bookKey = bookItem.barCode + "_" + bookItem.subBarcode + "_" + bookItem.orderNo;
            } else {
                bookKey = bookItem.barCode + "_" + bookItem.subBarcode;
            }
            bookInfoMap.remove(bookKey);
        }
    }

    public void changeBookType(final ArrayList<BookInfo> bookInfos) {

        EBookCaseApplication.getInstance().logFirebaseEvent("AFileformatConvertCount");
        BookInfo changebBookInfo = null;
        for (int i = 0 ; i < bookInfos.size();i ++) {
            AppLog.errorIfEnabled("ViewBookshelfMain","bookinfos bookId : "+ bookInfos.get(i).bookID+". barcode : "+bookInfos.get(i).barCode+", subBarcode : "+bookInfos.get(i).subBarcode + ", fileType : "+bookInfos.get(i).fileType +", downStatus : "+bookInfos.get(i).fileDownStatus+", rootPath : "+bookInfos.get(i).rootPath);
            AppLog.errorIfEnabled("ViewBookshelfMain","file type bookinfos : "+bookInfos.get(i).fileType + ", selectedBookItem : "+mSelectedDownloadItem.fileType+", bookId : "+mSelectedDownloadItem.bookID);
            // Every entry whose fileType differs from the selected item is opened. The last such
            // entry becomes changebBookInfo, and it stays null when none differ.
            if (!bookInfos.get(i).fileType.equals(mSelectedDownloadItem.fileType)) {
                ViewerBridge.getInstance().openBookFromStore(bookInfos.get(i), context);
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


                Toast.makeText(context, context.getString(R.string.book_type_changed_str), Toast.LENGTH_SHORT).show();

            } else if (NetworkUtils.isNetworkConnected() && NetworkUtils.checkLock()) {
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
                            if (FileType.getFileType(a.stp, a.fileType, a.samYn, a.audioYn).equals(FileType.Type.ZIP)) {
                                File bookDir = null;
                                if (EBookCaseApplication.getInstance().isCategory47FileType5(mSelectedDownloadItem)) {
                                    String path = EBookCaseApplication.getInstance().getBookFilePath(mSelectedDownloadItem);
                                    bookDir = new File(path);
                                } else {
                                    bookDir = new File(mSelectedDownloadItem.rootPath);
                                }
                                DirectoryRemover.deleteDirectory(bookDir);

                                File subDir = bookDir.getParentFile();
                                if (subDir != null && subDir.exists()) {
                                    // The parent directory is removed only once it is empty.
                                    if (subDir.listFiles().length <= 0) {
                                        DirectoryRemover.deleteDirectory(subDir);
                                    }
                                }
                            }
                        }
                    }).start();
                }
            } else {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // Offline: the second button opens the Wi-Fi settings, and the other two only
                // close the dialog.
                dialog = PopupDialogs.showConfirmCancelPopup(context, false, context.getString(R.string.noti_str), context.getString(R.string.viewer_network_connection_error2),
                        context.getString(R.string.cancel_str), context.getString(R.string.confirm_move_wifi),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intentSetting = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                context.startActivity(intentSetting);
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
            }
        } catch(Exception e){
            AppLog.error2(null, e);
        }
    }

    public void getAllDownloadBookItems() {
        AppLog.errorIfEnabled("ViewBookshelfMain", "getAllDownloadBookItems -> notifyDataSetChanged");

        if (bypassSeriesCheck) {
            if (selectedBook != null) {
                loadSeriesBooks(selectedBook.rep_barcode, selectedBook.sd);
            }
            // && binds tighter than ||. The list is kept when it has more than one book or the
            // filter is not "all_book"; a single-book series under "all_book" closes the series
            // view.
            if (bookInfoList != null && bookInfoList.size() > 1 || !AppPreferences.getFilterBy().equals("all_book")){
                seriesList.setBookInfoList(bookInfoList);
            } else {
                setSeriesBookVisible(false);
            }
            bookshelfNameLayout.setVisibility(View.GONE);
        }
        // Unlike getBookItems, the pager is notified even in series mode.
        pagerAdapter.notifyDataSetChanged();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void getBookItems() {
        AppLog.errorIfEnabled("ViewBookshelfMain", "getBookItems -> notifyDataSetChanged");
        if (bypassSeriesCheck) {
            if (selectedBook != null) {
                loadSeriesBooks(selectedBook.rep_barcode, selectedBook.sd);
            }
            if (bookInfoList != null && bookInfoList.size() > 1 || !AppPreferences.getFilterBy().equals("all_book")){
                seriesList.setBookInfoList(bookInfoList);
            } else {
                setSeriesBookVisible(false);
            }
            bookshelfNameLayout.setVisibility(View.GONE);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public ArrayList<BookshelfNewInfo> getBookshelfList() {
        return bookshelfList2;
    }

    public ViewPager getBookshelfPagter() {
        return viewPager;
    }

    public BookshelfNewInfo getCurrentBookshelf() {
        return currentBookshelf;
    }

    public BookshelfNewInfo getSelectedBookShelfInfo() {
        return currentBookshelf;
    }

    public boolean getSeriesBookVisible() {
        return bypassSeriesCheck;
    }

    @Override
    public void onSyncDataReady(String barcode, String subBarcode, String serviceType, String sd, boolean isSamRepurchase) {
        // The values travel in a Bundle as message 6603, so handler handles them; the keys must
        // match those the handler reads.
        Bundle data = new Bundle();
        data.putString("barcode", barcode);
        data.putString("subBarcode", subBarcode);
        data.putString("serviceType", serviceType);
        data.putString("sd", sd);
        data.putBoolean("isSamRepurchase", isSamRepurchase);
        Message msg = handler.obtainMessage();
        msg.what = 6603;
        msg.setData(data);

        handler.sendMessage(msg);
    }

	/**
	 * Waits up to 15 seconds for the viewer to become ready, then opens the book.
	 */
	class WaitViewerReadyTask extends AsyncTask<Void, Void, Boolean> {
		private int waitedMillis = 0;
		private final BookInfo book;

		public WaitViewerReadyTask(BookInfo book) {
			this.book = book;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				do {
					// The counter is raised before each sleep, so the loop sleeps at most 149
					// times, about 14.9 seconds, and gives up once the count reaches 15000. The
					// viewer state is checked only after a sleep, never before the first one.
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
		protected void onPostExecute(Boolean result) {
			// The result of the wait is not consulted here. The book is opened whenever one was
			// given, whether the viewer became ready or the wait timed out.
			BookInfo target = book;
			if (target != null) {
				ViewBookshelfMain.this.openBookAfterViewerReady(target);
			}
		}
	}

	public void loadBookshelf(final boolean showProgress){
		// The pager is hidden when a 1012 or 1014 result code arrives. Each new load shows it
		// again and hides the refresh layout.
		if(viewPager.getVisibility() == View.GONE) {
			viewPager.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}

		// At most one progress dialog is kept. It is cleared here only on a null response or on a
		// 1012 or 1014 result code.
		if (progressDialog == null){
			FragmentManager fm = ((Activity) context).getFragmentManager();
			progressDialog = new ProgressDialogFragment();
			progressDialog.show(fm, null);
		}

		// With books already stored, request either a full reload ("0") or only changes since the last server change time.
		String basklValue = "";
		try {
			long dbCnt = BookDao.getInstance().getBookCount();
			if (dbCnt > 0) {
				if (BookDao.getInstance().countCategoryLengthOne() > 0) {
					basklValue = "0";
				} else {
					basklValue = BookDao.getInstance().getLastServerChgeDttm(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error4("ViewBookshelfMain", "requestMyRoom Exception :: " + e);
		}

		ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.myroom);
		// A length over one is required, so both "" (nothing stored yet) and "0" (full reload)
		// send no serverChgeDttm. Only a stored change time makes this an incremental request.
		if (basklValue != null && basklValue.length() > 1) {
			request.addParam("serverChgeDttm", basklValue);
		}

		ApiClient.request(context, request, showProgress, new ApiCallback() {

			@Override
			public void onResponse(final ApiResponse apiResponse) {
				showBookshelfContent();

				new UiDispatchThread(context, apiResponse,
						new UiDispatchThread.ResultCallback() {

							@Override
							public void onResult(ApiResponse apiResponse) {
								// With no response the dialog is dismissed and nothing else runs,
								// including the bookshelf oid updates further down.
								if (apiResponse == null) {
									if (progressDialog != null) {
										AppLog.error4("ViewBookshelfMain", "########### progressDialog.isVisible() ###########");
										progressDialog.dismissAllowingStateLoss();
										progressDialog = null;
									}
									return;
								}

								if (apiResponse.getEndpoint() == Endpoint.LibraryEndpoints.myroom) {
									String returnCode = null;

									try {
										Gson gson = new GsonBuilder().create();

										// optString yields "" when resultCode is absent, so
										// returnCode is never null after this line.
										returnCode = new JSONObject(apiResponse.getBody()).optString("resultCode");

										if (isDeletableSeries(returnCode)) {
											getAllBookItems();
											Type t = new TypeToken<Collection<MyRoom>>() {
											}.getType();

											myRooms = gson.fromJson(new JSONObject(apiResponse.getBody()).optString("resultData"), t);
											// A null or empty room list stores nothing, and the
											// menu buttons are left in their current state.
											if(myRooms != null && myRooms.size() > 0) {
												setMenuBtnEnable(true);
												updateCategoryVisibility();
												// When stored books exist, each file is matched
												// against saved rows one by one. When none exist,
												// everything goes in as a single bulk insert.
												if (allBookItems != null && allBookItems.size() > 0) {
													boolean isExist = false;
													String dieffect = AppPreferences.getDecryptedDieffect();
													for (int i = 0; i < allBookItems.size(); i++) {
														// isExist becomes true when any stored book that has
														// no free category and is not an audio book belongs
														// to the current dieffect user.
														if (allBookItems.get(i).freeCategoryCd.isEmpty() && !isAudioBook(allBookItems.get(i))) {
															if (allBookItems.get(i).userId.length() > 0 && allBookItems.get(i).userId.equals(dieffect)) {
																isExist = true;
															}
														}
													}

													if (isExist) {
														String olderZipPath = EBookCaseApplication.getInstance().getSdCardPath();
														try {
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (FileInfo file : room.getFileInfo()) {
																		BookInfo bookInfo = getBookInfo(olderZipPath, dieffect, room, file);
																		AppLog.error5("myRoom barcode : " + room.getBarcode()
																				+ ", subBarcode : " + room.getSubBarcode()
																				+ ", title : " + room.getTitle()
																				+ ", bookshelfSeq : " + room.getBookshelfSeq()
																				+ ", orderNo : " + room.getOrderNo()
																				+ ", orderSeq : " + room.getOrderSeq());
																		AppLog.info3("bookInfo recentDate : " + bookInfo.recentDate
																				+ ", rent_date : " + bookInfo.rent_date
																				+ ", expireDate : " + bookInfo.expireDate
																				+ ", orderSeq : " + bookInfo.orderSeq);
																		ArrayList<BookInfo> savedBooks = BookDao.getInstance().selectBooksByOrder(bookInfo.barCode, bookInfo.subBarcode, bookInfo.orderNo, dieffect);
																		updateOrInsertBook(bookInfo, savedBooks);
																	}
																}
															}
														} catch (Exception e) {
															AppLog.error5("requestMyRoom UpdateOrInsert : " + e.toString());
														} finally {
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (FileInfo file : room.getFileInfo()) {
																		BookInfo bookInfo = getBookInfo(olderZipPath, dieffect, room, file);
																		AppLog.error5("myRoom rep_barcode : " + room.getRepBarcode()
																				+ ", barcode : " + room.getBarcode()
																				+ ", subBarcode : " + room.getSubBarcode()
																				+ ", title : " + room.getTitle()
																				+ ", bookshelfSeq : " + room.getBookshelfSeq()
																				+ ", orderNo : " + room.getOrderNo());
																		updateSeriesBookshelf(bookInfo, dieffect);
																	}
																}
															}
														}
													} else {
														Toast.makeText(context, context.getString(R.string.update_bookshelf_str), Toast.LENGTH_SHORT).show();
														if (refreshLayout.getVisibility() == View.VISIBLE) {
															refreshLayout.setVisibility(View.GONE);
														}

														// An exception anywhere in this block skips the
														// whole bulk insert, so no rows from this response
														// are stored.
														try {
															System.gc();

															ArrayList<BookInfo> listBookInfo = new ArrayList<>();
															String olderZipPath = EBookCaseApplication.getInstance().getSdCardPath();
															for (MyRoom room : myRooms) {
																if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																	for (FileInfo file : room.getFileInfo()) {
																		BookInfo bookInfo = getBookInfo(olderZipPath, dieffect, room, file);
																		// skip cancelled books
																		if (bookInfo != null && !bookInfo.status.equals("2")) {
																			listBookInfo.add(bookInfo);
																		}
																	}
																}
															}

															// All collected books go into one transaction rather
															// than one insert per file.
															BookDao.getInstance().insertBookInfoTransaction(listBookInfo);
														} catch (Exception e) {
															AppLog.error5("requestMyRoom Insert When FreeBook : " + e.toString());
														}
													}
												} else {
													Toast.makeText(context, context.getString(R.string.update_bookshelf_str), Toast.LENGTH_SHORT).show();
													if (refreshLayout.getVisibility() == View.VISIBLE) {
														refreshLayout.setVisibility(View.GONE);
													}

													try {
														System.gc();

														ArrayList<BookInfo> listBookInfo = new ArrayList<>();
														String olderZipPath = EBookCaseApplication.getInstance().getSdCardPath();
														String dieffect = AppPreferences.getDecryptedDieffect();
														for (MyRoom room : myRooms) {
															if (room.getFileInfo() != null && room.getFileInfo().size() > 0) {
																for (FileInfo file : room.getFileInfo()) {
																	BookInfo bookInfo = getBookInfo(olderZipPath, dieffect, room, file);

																	// skip cancelled books
																	if (bookInfo != null && !bookInfo.status.equals("2")) {
																		listBookInfo.add(bookInfo);
																	}
																}
															}
														}

														BookDao.getInstance().insertBookInfoTransaction(listBookInfo);
													} catch (Exception e) {
														AppLog.error5("requestMyRoom Insert When DB Empty : " + e.toString());
													}
												}
											}
										}
									} catch (Exception e) {
										AppLog.error5("requestMyRoom : " + e);
									} finally {
										try {
											BookDao.getInstance().updateMigrationBookshelfOid();
											BookDao.getInstance().updateBookshelfOidForUser();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// For result codes 1012 and 1014 the shelf, name bar and
										// filter and edit buttons are hidden and the dialog is
										// dismissed. Every other code, including a failed parse,
										// sends message 6600 to the handler instead.
										if (returnCode != null && (returnCode.equals("1012") || returnCode.equals("1014"))) {
											viewPager.setVisibility(View.GONE);
											bookshelfNameLayout.setVisibility(View.GONE);
											filterButton.setVisibility(View.GONE);
											editButton.setVisibility(View.GONE);

											if (progressDialog != null) {
												AppLog.error4("ViewBookshelfMain", "########### progressDialog.isVisible() ###########");
												progressDialog.dismissAllowingStateLoss();
												progressDialog = null;
											}
										} else {
											Message msg = handler.obtainMessage();
											msg.what = 6600;
											handler.sendMessage(msg);
										}
									}
								}

							}
						}
				).start();
			}
		});
	}
	/** 도서 삭제 다이얼로그 */
	private BookshelfDeleteDialog deleteDialog = null;

	/**
	 * Adds a book from the scheme only when no local record matches its barcode, sub-barcode, file
	 * type and user id. schemeData must be set. Failures are logged, not thrown.
	 */
	public void checkSchemeTypeInsert() {
		try {
			BookInfo bookInfo = BookDao.getInstance().selectUserBookInfo(
					schemeData.getBarCode(), schemeData.getSubBarcode(),
					schemeData.getFileType(),
					schemeData.getUser_id());
			if (bookInfo == null) {
				AppLog.debugIfEnabled("ViewBookshelfMain",
						"=========== schemeTypeCheckInsert ===========");
				AppLog.debugIfEnabled("ViewBookshelfMain", "schemeData ==>> " + schemeData);
				addBookFromScheme("");
			}
		} catch (Exception e) {
			AppLog.error5("processWebDownload : " + e.toString());
		}
	}


	/**
	 * Runs after returning from a viewer. A scheme request is consumed here whether or not its
	 * file is usable: this view's and MainActivity's scheme fields are cleared in every case, so
	 * the request never reruns. A pending book opens only when both barCode and subBarcode match,
	 * and it is then cleared.
	 */
	public void resumeBookAfterViewer(BookInfo item, String activityStack) {
		if (this.bookshelfAction != null && this.schemeData != null) {
			File file = new File(item.rootPath);
			// Type-5 books are checked at the application's storage path instead of rootPath.
			if (EBookCaseApplication.getInstance().isCategory47FileType5(item)) {
				file = new File(EBookCaseApplication.getInstance().getBookFilePath(item));
			}
			// An absent or zero-length file is not opened, but the scheme state below is still
			// cleared.
			if (file.exists() && file.length() > 0) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"currentActivityName : " + activityStack);
				// 뷰어 조건문
				if (!activityStack.equals(
						"ViewerEpubMainActivity") && !activityStack.equals(
						"ViewerPdfMainActivity") && !activityStack.equals(
						"ViewerComicMainActivity")) {
					openInViewer(item);
				}
			}
			this.bookshelfAction = null;
			this.schemeData = null;
			MainActivity.schemeType = null;
			MainActivity.schemeData = null;
		} else if (this.pendingBook != null && pendingBook.barCode.equals(item.barCode)
				&& pendingBook.subBarcode.equals(item.subBarcode)) {
			openInViewer(item);
			pendingBook = null;
		}
	}

	/**
	 * bookshelfList2 is rebuilt only when the loaded list is non-empty. An empty or null result
	 * leaves the previous value in place.
	 */
	public void loadBookshelfList() {
		try {
			BookDao.getInstance().loadBookshelfNewList();
			bookshelfList = NewBookshelfList.newItems;
			if (bookshelfList != null && bookshelfList.size() > 0) {
				bookshelfList2 = new ArrayList<>();
				bookshelfList2.addAll(bookshelfList);
			}
		} catch (Exception e) {
			AppLog.errorIfEnabled("ViewBookshelfMain", "selectBookshelfList : " + e);
		}

	}

	/**
	 * Only a logged-in user with a connected network loads from the server. It also needs device
	 * identifiers and a non-empty ticket. Every other case loads local items at once and runs any
	 * pending scheme action two seconds later.
	 */
	public void loadWithHistoryCheck() {
		setHistoryData(false);

		if (NetworkUtils.isNetworkAvailable()) {
			if (NetworkUtils.isNetworkConnected()) {
				if (!AppPreferences.hasDeviceIdentifiers() || (AppPreferences.getUserTicket() == null
						|| AppPreferences.getUserTicket().length() <= 0)) {
					setBookUI();
					getBookItems();

					// The no-argument Handler posts to the calling thread's Looper, so this must
					// be called on a Looper thread, normally the UI thread. The delay lets the
					// local items load before the scheme action runs.
					new Handler().postDelayed(() -> {
						if (bookshelfAction != null && schemeData != null) {
							this.handleDefaultAction();
						}
					}, 2000);
				} else {
					// 동기화 만료 상태이면 갱신 필요
					if (AppPreferences.getSyncExpirationYn().equals("Y")) {
						// Only set here when sync has expired. Nothing in this method clears it.
						needsRefresh = true;
					}

					loadBookshelf(true);
				}
			} else {
				setBookUI();
				getBookItems();

				// Unlike the not-logged-in branch, the offline branches fall back to
				// setHistoryData(true) when there is no scheme action.
				new Handler().postDelayed(() -> {
					if (bookshelfAction != null && schemeData != null) {
						this.handleDefaultAction();
					} else {
                        AppLog.errorIfEnabled("ViewBookshelfMain",
                                "airplain mode history 2 : " + categoryCode + ", history 3 : " + errorCode);
                        setHistoryData(true);
					}
				}, 2000);
			}
		} else {
			setBookUI();
			getBookItems();

			new Handler().postDelayed(() -> {
				if (bookshelfAction != null && schemeData != null) {
					this.handleDefaultAction();
				} else {
                    AppLog.errorIfEnabled("ViewBookshelfMain",
                            "airplain mode history 2 : " + categoryCode + ", history 3 : " + errorCode);
                    setHistoryData(true);
				}
			}, 2000);
		}

	}

	/**
	 * 도서 카테고리 레이아웃 visibility
	 *
	 * @param visibility
	 */
	public void setCategoryLayoutVisible(boolean visibility) {
		// INVISIBLE keeps the layout's space. Dropping the listener stops the hidden layout from
		// opening the genre dialog.
		if (visibility) {
			bookshelfNameLayout.setVisibility(View.VISIBLE);
			bookshelfNameLayout.setOnClickListener(this);
		} else {
			bookshelfNameLayout.setVisibility(View.INVISIBLE);
			bookshelfNameLayout.setOnClickListener(null);
		}
	}

	/**
	 * 하단 영역 클릭 리스너
	 */
	@Override
	public void onClick(final View view) {
		if (view == editButton || view == bookshelfNameLayout) {
			if (pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"grid list size : "
								+ ((BookshelfGridView) pagerAdapter.getCurrentView())
								.getBookInfoList());
				if (((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList() != null) {
					((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size();
				}
			} else if (pagerAdapter.getCurrentView() instanceof BookshelfMainListView) {
				AppLog.errorIfEnabled("ViewBookshelfMain",
						"list list size : "
								+ ((BookshelfMainListView) pagerAdapter.getCurrentView())
								.getBookInfoList());
				if (((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList()
						!= null) {
					((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList()
							.size();
				}
			}
		}

		Intent intent;
		if (view == editButton) {
			// Edit mode cannot be toggled while any download is running.
			if (DownloadManager.getInstance().isDownloading()) {
				ToastHelper.showToastWithDuration(context,
						"\ub2e4\uc6b4\ub85c\ub4dc \uc911\uc5d0\ub294 \ub3d9\uc791\uc774 \ubd88\uac00\ud569\ub2c8\ub2e4.", 0);
			} else {
				setEditMode(!editMode);
			}
		} else if (view == deleteButton) {
			EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfContentsDeleteCount");
			// Refreshes selectedBooks from the current edit state before its size is checked.
			getEditModeSelectedItems();

			String type = "";
			// On the series screen, selectedBook must be set. A group ("G") book or MP3/WMA audio
			// uses group delete mode. Shelf oid 1 is treated as the all-books shelf.
			if (bypassSeriesCheck) {
				FileType.Type fileType = FileType.getFileType(
						selectedBook.stp, selectedBook.fileType,
						selectedBook.samYn, selectedBook.audioYn);

				if(selectedBook.sd.equals("G") || fileType.equals(FileType.Type.MP3) || fileType.equals(FileType.Type.WMA)){
					type = "mode.series.page.group";
				} else if (currentBookshelf.oid != 1) {
					type = "mode.bookshelf";
				} else {
					type = "mode.all.book";
				}
			} else if (currentBookshelf.oid != 1) {
				type = "mode.bookshelf";
			} else {
				type = "mode.all.book";
			}

			// An empty selection shows a notice instead of the delete dialog.
			if (selectedBooks.size() > 0) {

				deleteDialog = new BookshelfDeleteDialog();
				deleteDialog.setModeAndListener(type,
						new BookshelfDeleteDialog.DeleteDialogListener() {
							@Override
							public void onConfirm(int selectedOption) {
								setDeleteOrMove(selectedOption);
								deleteDialog.dismiss();
							}

							@Override
							public void onCancel() {
								deleteDialog.dismiss();
							}
						});
				deleteDialog.show(((PermissionActivity) context).getSupportFragmentManager(), null);
			} else {
				// The shared dialog is dismissed before being replaced, so at most one message box
				// stays open. Both buttons only close it.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = PopupDialogs.showConfirmPopup(context,
						false, context.getString(R.string.noti_str),
						context.getString(R.string.no_selected_item_msg), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		} else if (view == filterButton) {
			EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfCategoryFilterTouchCount");
			AppLog.errorIfEnabled("ViewBookshelfMain", "filter btn click!");
			intent = new Intent(context, ActivityBookshelfMainMenuDialog.class);

			// Series screens read the series or set sort (by sd S/D/A) and the shelf screen reads
			// the mono sort. Each sort type is kept separately in preferences.
			if (bypassSeriesCheck) {
				if (selectedBook.sd.equals("S") || selectedBook.sd.equals("D") || selectedBook.sd.equals("A")) {
					intent.putExtra("dialog_type", "type.series");
					sortType = AppPreferences.getSeriesSortType();
				} else {
					intent.putExtra("dialog_type", "type.set");
					sortType = AppPreferences.getSetSortType();
				}
			} else {
				intent.putExtra("dialog_type", "type.mono");
				sortType = AppPreferences.getMonoSortType();
			}

			filterType = AppPreferences.getFilterType();
			intent.putExtra("view_type", String.valueOf(viewType));
			intent.putExtra("sort_type", sortType);
			intent.putExtra("filter_type", filterType);
			((MainActivity) context).startActivityForResult(intent, 7001);
			((MainActivity) context).overridePendingTransition(0, 0);
		} else if (view == footerLayout) {
			loadBookshelfList();

			// 북쉘프가 1개 이하일 때
			if (bookshelfList2.size() <= 1) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = PopupDialogs.showConfirmPopup(context,
						false, context.getString(R.string.noti_str),
						context.getString(R.string.no_added_bookshelf), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				return;
			}

			getEditModeSelectedItems();

			if (selectedBooks.size() > 0) {
				intent = new Intent(context, ActivitySelectBookshelf.class);
				// The shelf oid passed on is taken from the first selected book only.
				intent.putExtra("bookshelfOid", selectedBooks.get(0).bookshelfOid);
				((MainActivity) context).startActivityForResult(intent, 7003);
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = PopupDialogs.showConfirmPopup(context,
						false, context.getString(R.string.noti_str),
						context.getString(R.string.no_selected_item_msg), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		} else if (view == bookshelfNameLayout) {
			// Uses request code 7000. The sort icon is toggled as the dialog opens.
			Intent intent2 = new Intent(context, ActivityBookshelfMainGenreSortDialog.class);
			intent2.putExtra("selectedCategory", currentCategory);

			((MainActivity) context).startActivityForResult(intent2, 7000);
			((MainActivity) context).overridePendingTransition(0, 0);
			toggleSortIcon();
		} else if (view == leftLayout) {
			setSeriesBookVisible(false);
		} else if (view == backButton) {
			if (closeListener != null) {
				closeListener.onClose();
			}
		} else if (view == loginButton) {
			intent = new Intent(context, LoginActivity.class);
			((MainActivity) context).startActivityForResult(intent, 8000);
		} else if (view == editActionButton) {
			// The series screen and the shelf screen keep separate select-all logic.
			if (bypassSeriesCheck) {
				toggleSeriesSelectAll();
			} else {
				toggleSelectAll();
			}
		} else if (view == bottomBar) {
			if (bookshelfSelectListener != null) {
				if (bypassSeriesCheck) {
					bookshelfSelectListener.onAllDownloadClick(currentBookshelf, bypassSeriesCheck, false, selectedBook);
				} else {
					bookshelfSelectListener.onAllDownloadClick(currentBookshelf, false, false, selectedBook);
				}
			}
		}
	}

	/**
	 * 삭제/이동 다이얼로그에서 선택된 값 처리
	 *
	 * @param selectedOption
	 */
	public void setDeleteOrMove(int selectedOption) {
		// Zero or a negative option means nothing was chosen and is ignored. deleteInProgress is
		// raised only on the series screen.
		if (selectedOption > 0) {
			bookshelfMode = selectedOption;
			if (selectedBooks != null && selectedBooks.size() > 0) {
				// When isBookOpenable(null) is true, deletion runs in DeleteBookTask. Otherwise
				// the books are removed from the current shelf through updateBookshelf with action
				// type "D".
				if (isBookOpenable(null)) {
					AppLog.errorIfEnabled("ViewBookshelfMain", "selectedItems size : " + selectedBooks.size());
					if (bypassSeriesCheck) {
						deleteInProgress = true;
					}
					try {
						new DeleteBookTask().execute();
					} catch (Exception e) {
						AppLog.error2("ViewBookshelfMain", e);
					}
				} else {
					if (bypassSeriesCheck) {
						deleteInProgress = true;
					}
					try {
						// Records the position of the current shelf in bookshelfList2. If seqs
						// repeat, the last match wins.
						for (int i = 0; i < bookshelfList2.size(); i++) {
							if (currentBookshelf.bookshelfSeq.equals(bookshelfList2.get(i).bookshelfSeq)) {
								bookshelfIndex = i;
							}
						}
						if (selectedBooks != null && selectedBooks.size() > 0) {
							bookInBookshelfActionType = "D";
							// A non-numeric bookshelfSeq throws NumberFormatException here, which
							// the catch below only logs.
							updateBookshelf(Long.valueOf(getCurrentBookshelf().bookshelfSeq));
						}
					} catch (Exception e) {
						AppLog.error5(e.toString());
					}
				}
			}
		}
	}

	/**
	 * 편집 모드 설정
	 *
	 * @param isEditMode
	 */
	public void setEditMode(boolean isEditMode) {
		// Every visibility change here must mirror the other branch, because this method is the
		// only switch between normal and edit layouts. The callback is told about both directions.
		if (!isEditMode) {
			editMode = false;
			editButton.setVisibility(View.VISIBLE);
			filterButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			if (bypassSeriesCheck) {
				leftLayout.setVisibility(View.VISIBLE);
				editActionButton.setVisibility(View.GONE);
				seriesList.setEditMode(editMode);
			} else {
				// The shelf-name (genre) selector is shown only on the all-books shelf (oid 1).
				if (currentBookshelf.oid == 1) {
					bookshelfNameLayout.setVisibility(View.VISIBLE);
				} else {
					bookshelfNameLayout.setVisibility(View.GONE);
				}
				editActionButton.setVisibility(View.GONE);
				// Paging is disabled in edit mode so the page cannot change while books are being
				// selected, and re-enabled here.
				viewPager.setPagingEnabled(true);
				// View types must equal these exact strings. Any other value leaves the current
				// page's edit state unchanged.
				if (viewType.equals("aligh.view.type.thumbnail")) {
					if (pagerAdapter.getCurrentView() != null) {
						((BookshelfGridView) pagerAdapter.getCurrentView()).setEditMode(editMode);
						((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
					}
				} else if (viewType.equals("align.view.type.list") && pagerAdapter.getCurrentView() != null) {
					((BookshelfMainListView) pagerAdapter.getCurrentView()).setEditMode(editMode);
					((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
				}
			}
			footerLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			if (!selectAllButton.isSelected()) {
				selectAllButton.setSelected(true);
				selectAllButton.setBackgroundResource(R.drawable.res_7f08009f);
			}
			// Clears every item's check so the next edit session starts with nothing selected and
			// the count reads 0.
			if (allBookItems2 != null && allBookItems2.size() > 0) {
				for (int i = 0; i < allBookItems2.size(); i++) {
					allBookItems2.get(i).isChecked = false;
				}
			}
			selectedCountText.setText(String.format(context.getString(R.string.selected_book_count),
					Integer.valueOf(0)));
		} else {
			EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfContentsEditingCount");
			editMode = true;
			editButton.setVisibility(View.GONE);
			filterButton.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			if (bypassSeriesCheck) {
				// The move-to-shelf footer is never shown on the series screen.
				footerLayout.setVisibility(View.GONE);
			} else {
				footerLayout.setVisibility(View.VISIBLE);
			}
			deleteButton.setVisibility(View.VISIBLE);
			bookshelfNameLayout.setVisibility(View.GONE);
			editActionButton.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.GONE);
			if (bypassSeriesCheck) {
				seriesList.setEditMode(editMode);
			} else {
				viewPager.setPagingEnabled(false);
				if (viewType.equals("aligh.view.type.thumbnail")) {
					((BookshelfGridView) pagerAdapter.getCurrentView()).setEditMode(editMode);
					((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
				} else if (viewType.equals("align.view.type.list")) {
					((BookshelfMainListView) pagerAdapter.getCurrentView()).setEditMode(editMode);
					((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
				}
			}
		}
		if (categoryVisibilityCallback != null) {
			categoryVisibilityCallback.onEditModeChanged(editMode);
		}
	}

	/**
	 * 장르 정렬 선택
	 *
	 * @param category
	 */
	public void setGenreSort(CategoryVO category) {
		// category must be non-null. currentCategory is static, so every instance of this view
		// sees the change. The title and icon update before the items are reloaded.
		AppLog.errorIfEnabled("ViewBookshelfMain", "setGenreSort selectedItem : " + category);
		currentCategory = category;
		titleText.setText(category.genre);
		toggleSortIcon();
		getBookItems();
		updateCategoryVisibility();
	}

    public void setOnBookshelfMainScrollChangeListener(
            OnListScrollListener listener) {
        onScrollChangeListener = listener;
    }

    public void setOnBookShelfMainEditModeChageListener(
            CategoryVisibilityCallback listener) {
        categoryVisibilityCallback = listener;
    }

    public void setOnBookShelfMainFreeBtnClickListener(
            DataChangeListener listener) {
        closeListener = listener;
    }

    public void setOnBookshelfChangedListener(BookshelfItemListener listener) {
        onBookshelfChangedListener = listener;
    }

    public void setOnItemAllDownloadClickListener(
            BookshelfBookListener listener) {
        bookshelfSelectListener = listener;
    }

    public void setOnItemDownloadClickListener(BookOpenListener listener) {
        bookOpenListener = listener;
    }

    public void setOnItemFormatChangeDownloadListener(
            BookListCallback listener) {
        bookListCallback = listener;
    }

    public void setOnItemShortcutAddListener(OnBookSelectedListener listener) {
        bookSelectCallback = listener;
    }

    public void setOnRefreshBookListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnSyncCompleteListener(VoidCallback listener) {
        this.listener = listener;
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
                seriesList.setVisibility(View.VISIBLE);
                AppPreferences.setHistoryThirdTier("");
            }else {
                // The first entry of bookshelfList is treated as the main shelf, and the name row
                // is shown only there. This needs a non-empty bookshelfList and a non-null
                // currentBookshelf.
                if(currentBookshelf.getBookshelfName().equals(((BookshelfNewInfo) bookshelfList.get(0)).getBookshelfName())) {
                    bookshelfNameLayout.setVisibility(View.VISIBLE);
                }else {
                    bookshelfNameLayout.setVisibility(View.GONE);
                }
                editActionButton.setVisibility(View.GONE);
                leftLayout.setVisibility(View.GONE);
                seriesList.setVisibility(View.GONE);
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
                            ((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(selectedBook);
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
            if(pagerAdapter.getCurrentView() instanceof BookshelfGridView) {
                if(((BookshelfGridView)pagerAdapter.getCurrentView()).getBookInfoList() != null && ((BookshelfGridView)pagerAdapter.getCurrentView()).getBookInfoList().size() > 0) {
                    items.addAll(((BookshelfGridView)pagerAdapter.getCurrentView()).getBookInfoList());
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
            if(currentBookshelf.getBookshelfName().equals(((BookshelfNewInfo) bookshelfList.get(0)).getBookshelfName())) {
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
                    this.showRefreshLayout();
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
        currentBookshelf = (BookshelfNewInfo) bookshelfList.get(0);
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
                        EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfThumbnailType");
                        viewType = "aligh.view.type.thumbnail";
                        AppPreferences.setAlignViewType("aligh.view.type.thumbnail");
                    }
                }else {
                    if(!viewType.equals("align.view.type.list")) {
                        EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfListType");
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
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfRecentLineupCount");
                    sortType = "access_date";
                }else if(item.equals(context.getString(R.string.sort_title_type_1))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfTitleAscendingLineupCount");
                    sortType = "title";
                }else if(item.equals(context.getString(R.string.sort_title_type_2))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfTitleDescendingLineupCount");
                    sortType = "title_inverse";
                }else if(item.equals(context.getString(R.string.sort_author_type_1))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfAuthorAscendingLineupCount");
                    sortType = "author";
                }else if(item.equals(context.getString(R.string.sort_remain_date))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfRestDateDescendingLineupCount");
                    sortType = "remain_date";
                }else if(item.equals(context.getString(R.string.sort_start_episode))) {
                    sortType = "first_episode";
                }else if(item.equals(context.getString(R.string.sort_end_episode))) {
                    sortType = "end_episode";
                }else if(item.equals(context.getString(R.string.sort_buy_date))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AInBookshelfBuyDateDescendingLineupCount");
                    sortType = "buy_date";
                }else if(item.equals(context.getString(R.string.sort_set))) {
                    sortType = "set";
                }
            }else {
                if(item.equals(context.getString(R.string.filter_all_book))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AAllContentsFilterCount");
                    filterType = "all_book";
                }else if(item.equals(context.getString(R.string.filter_sam))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ASAMContentsFilterCount");
                    filterType = "filter_sam";
                }else if(item.equals(context.getString(R.string.filter_sam_unlimited))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ASAMUnlimitedContentsFilterCount");
                    filterType = "filter_sam_unlimited";
                }else if(item.equals(context.getString(R.string.filter_rent))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ARentContentsFilterCount");
                    filterType = "filter_rent";
                }else if(item.equals(context.getString(R.string.filter_own))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ATransactionContentsFilterCount");
                    filterType = "own_book";
                }else if(item.equals(context.getString(R.string.filter_audio))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AAudioContentsFilterCount");
                    filterType = "audio_book";
                }else if(item.equals(context.getString(R.string.filter_download))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("ADownloadedContentsFilterCount");
                    filterType = "download_book";
                }else if(item.equals(context.getString(R.string.filter_free))) {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AFreeContentsFilterCount");
                    filterType = "free_book";
                }else {
                    EBookCaseApplication.getInstance().logFirebaseEvent("AMyFileContentsFilterCount");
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
                seriesList.setBookInfoList(bookInfoList);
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
                ((BookshelfGridView) pagerAdapter.getCurrentView()).clearBookSelection();
                ((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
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
        seriesList.setVisibility(View.GONE);
    }

    public void setHistoryTiers(String secondItem, String thirdItem) {
        categoryCode = secondItem;
        errorCode = thirdItem;

        AppLog.debugIfEnabled(TAG, "ViewBookshelfMain historySecondTier : " + categoryCode);
        AppLog.debugIfEnabled(TAG, "ViewBookshelfMain errorCode : " + errorCode);
    }

    public void needsRefreshReset() {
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
                seriesList.scrollToTop();
            }else {
                if (viewType.equals("aligh.view.type.thumbnail")) {
                    ((BookshelfGridView) pagerAdapter.getCurrentView()).scrollToTop();
                } else if(viewType.equals("align.view.type.list")){
                    ((BookshelfMainListView) pagerAdapter.getCurrentView()).scrollToTop();
                }
            }
        }catch(Exception e) {
           AppLog.exception("TOP", e);
        }
    }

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
                        BookInfo newBook = BookDao.getInstance().selectViewerBookInfo(barcode, subBarcode, serviceType, sd, AppPreferences.getDecryptedDieffect());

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


	/**
	 * Carries out a delete of the books in selectedBooks. onPreExecute starts the loading
	 * indicator, and onPostExecute runs on the UI thread, rebuilding the shelf views and releasing
	 * the selection.
	 */
    private class DeleteBookTask extends AsyncTask<Object, Object, Object> {

        private void updateShowType(BookInfo info, boolean needUpdateShowType) {

            ArrayList<BookInfo> bookInfoList = null;
            BookInfo localPackageFile = null;

            // Show types are rewritten only when deleting by barcode, and only for the two book
            // types checked here.
            if (needUpdateShowType && (EBookCaseApplication.getInstance().isCategory47FileType5(info) || EBookCaseApplication.getInstance().isCategory47FileType1(info))) {
                String dieffect = AppPreferences.getDecryptedDieffect();

                // Only isFreeBookYn "N" or "" finds books to update. Any other value leaves both
                // lookups null and nothing changes.
                if (info.isFreeBookYn.equals("N")) {
                    bookInfoList = BookDao.getInstance().selectFreeBookInfoList(info);
                    localPackageFile = BookDao.getInstance().selectFreeBookInfo(info.barCode, info.subBarcode, ElectronicFileType.ZIP.getTypeNumber1());
                } else if (info.isFreeBookYn.equals("")) {
                    bookInfoList = BookDao.getInstance().selectBooksByOrder(info.barCode, info.subBarcode, info.orderNo, dieffect);
                    localPackageFile = BookDao.getInstance().selectMyBookInfo(info.barCode, info.subBarcode, ElectronicFileType.ZIP.getTypeNumber1(), dieffect);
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
            if (EBookCaseApplication.getInstance().isCategory47FileType5(info)) {
                String path = EBookCaseApplication.getInstance().getFilesDir().getAbsolutePath();
                // For a type-5 book whose rootPath is outside the app's internal files directory,
                // rootPath is replaced on the passed object itself. Both the directory removal and
                // the parent check below use the new path.
                if (!info.rootPath.contains(path)) {
                    info.rootPath = EBookCaseApplication.getInstance().getBookFilePath(info);
                }
            }

            DirectoryRemover.deleteDirectory(new File(info.rootPath));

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
                    DirectoryRemover.deleteDirectory(parentDir);
            }
        }

        private void renameCacheFile(BookInfo info) {
            File cache = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(info));

            if (cache.exists()) {
                try {
                    // For example, a cache file "x" is renamed to "x_Del" and then removed. The
                    // result of renameTo is not checked.
                    File newFieName = new File(cache.getAbsolutePath() + "_Del");
                    cache.renameTo(newFieName);
                    DirectoryRemover.deleteDirectory(newFieName);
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
                BookDao.getInstance().deleteMyBook(info.barCode, info.fileType);
            } else if (isOrderless(info)) {
                BookDao.getInstance().deleteSeoulBookInfo(info.barCode, info.subBarcode);
            } else {
                if (repBarcodeDel) {
                    // Rep-barcode mode marks the rows for this rep barcode with status "2".
                    // Barcode mode resets this book's download fields with the "del" marker. Any
                    // other mode changes no rows here.
                    BookDao.getInstance().updateBookInfoStatusByRepBarcode(info.rep_barcode, info.barCode, info.subBarcode, "2");
                } else if (barcodeDel) {
                    BookDao.getInstance().updateBookInfoNewBook(info.bookID);
                    BookDao.getInstance().updateBookDownload(info.barCode, info.subBarcode, info.fileType,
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
                        FileType.Type type = FileType.getFileType(selectedBook.stp,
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


		@Override
		protected void onPreExecute() {
			// 프로그래스 보여주기
			showProgressBar();
		}
		
		@Override
		protected void onPostExecute(Object unused) {
			try {
				// The animation is stopped only if it is running, and the list layout is hidden
				// only if it is visible.
				if(listLayout.getVisibility() == View.VISIBLE){
					
					if(loadingAnimation.isRunning()){
						//로딩 정지, 프로그래스 감추기 처리
						loadingAnimation.stop();
					}
					listLayout.setVisibility(View.GONE);
				}
				// Edit mode is turned off before the shelf views are rebuilt.
				editButton.setSelected(false);
				//편집 모드 해제
				setEditMode(false);

				BookInfo m_bookInfo;
				// m_bookInfo is reassigned for every selected book, so after the loop it holds
				// only the lookup for the last book. The openable check further down depends on
				// that one book.
				if (!ViewBookshelfMain.bypassSeriesCheck) {
					// 선택된 책들의 최신 정보를 DB에서 다시 읽어옴
					String curUID = AppPreferences.getUserId();
					m_bookInfo = null;
					for (int i = 0; i < selectedBooks.size(); i++) {
						BookInfo ubBook = selectedBooks.get(i);
						FileType.Type fType = FileType.getFileType(ubBook.stp, ubBook.fileType, ubBook.samYn, ubBook.audioYn);
						if (fType.equals(FileType.Type.ePUB) || fType.equals(FileType.Type.PDF)) {
							// ePUB and PDF entries are looked up by barcode, sub barcode, the ZIP
							// type number and the book's own userId. If that finds nothing, the
							// lookup falls back to bookID with the current user id.
							m_bookInfo = BookDao.getInstance().selectUserBookInfo(selectedBooks.get(i).barCode, selectedBooks.get(i).subBarcode, ElectronicFileType.ZIP.getTypeNumber1(), selectedBooks.get(i).userId);
							// 바코드로 찾지 못하면 bookID로 다시 찾기
							if (m_bookInfo == null) {
								m_bookInfo = BookDao.getInstance().selectBookInfoByOid(selectedBooks.get(i).bookID, curUID);
							}
						}else{
							m_bookInfo = BookDao.getInstance().selectBookInfoByOid(selectedBooks.get(i).bookID, curUID);
						}

						// The database row replaces the entry at the same index, so the selection
						// order is kept. The seriesCnt of the replaced entry is copied onto the
						// new row first.
						if (m_bookInfo != null) {
							m_bookInfo.seriesCnt = selectedBooks.get(i).seriesCnt;
							selectedBooks.remove(i);
							selectedBooks.add(i, m_bookInfo);
						}
					}
				}else{
					// 시리즈 페이지는 목록 새로고침
					AppLog.error("ViewBookshelfMain", "==== series page getBookItems ====");
					refreshBookItem(false);
					m_bookInfo = null;
				}

				// The network path runs only when the last book was found and can be opened. Every
				// other case takes the local-only branch below.
				if(m_bookInfo != null && isBookOpenable(m_bookInfo)) {

					AppLog.debug("handler selectedItems size : " + selectedBooks.size());
					// 네트워크 확인
					if (NetworkUtils.isNetworkAvailable() && NetworkUtils.isNetworkConnected()) {
						// 선택 삭제의 경우
						if (!autoDeleting) {
							for (int i = 0; i < selectedBooks.size(); i++) {
								// Paid, audio and orderless books are added to the current view
								// and then removed from it. A match needs all four of barCode,
								// subBarcode, orderNo and orderSeq to be equal.
								if (isPaidBook(selectedBooks.get(i)) || isAudioBook(selectedBooks.get(i)) || isOrderless(selectedBooks.get(i))) {
									if (ViewBookshelfMain.bypassSeriesCheck){
										getBookItems();
									}else{

										// The view type is compared with the exact string held in
										// viewType, spelling included. A value that matches
										// neither branch changes no view.
										if (viewType.equals("aligh.view.type.thumbnail")) {

											((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(selectedBooks.get(i));

											// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
											for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
												if (selectedBooks.get(i).barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
													((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(selectedBooks.get(i));
												}
											}

											//서재 참조 결과 없음 처리
											reloadRoomBooksIfEmpty();

											//관련 갱신 진행
											((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
										}

										// 서재 형태 - 리스트
										else if (viewType.equals("align.view.type.list")) {

											((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(selectedBooks.get(i));

											// 리스트 뷰
											for (int a = 0; a < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
												if (selectedBooks.get(i).barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && selectedBooks.get(i).subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && selectedBooks.get(i).orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && selectedBooks.get(i).orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
													((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(selectedBooks.get(i));
												}
											}

											//서재 참조 결과 없음 처리
											reloadShelfBooksIfEmpty();

											//관련 갱신 진행
											((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
										}

										// selectedBooks에 있는 요소 삭제
										selectedBooks.remove(selectedBooks.get(i));
										i--;
									}
								}
							}

							Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
							toast.show();

							// Outside mode 21000, books still in the selection here are passed to
							// requestHideSelectedBooks; mode 21000 sends them once further below.
							if(selectedBooks.size() > 0 && bookshelfMode != 21000){
								requestHideSelectedBooks();
							}

							
						} else {
							
							// 자동삭제의 경우
							// 데이터변경여부 체크
							if(isNeededSynchronization()){
								buildSyncChanges();
							}

							// syncBookshelfChanges takes no argument, so it runs once for every
							// selected book that has a non-empty orderNo and orderSeq.
							for(BookInfo eachBook : selectedBooks){
								// 주문 정보가 있는 책만 서버와 동기화
								if(eachBook.orderNo != null && !eachBook.orderNo.equals("") && eachBook.orderSeq != null && !eachBook.orderSeq.equals("")){
									syncBookshelfChanges();
								}
							}

							if(selectedBooks != null) {
									selectedBooks.clear();
									selectedBooks = null;

							}

						}
					} else {// 네트워크가 연결되지 않았을 때
						// Offline, an auto delete clears autoDeleting and a selective delete
						// clears isDeleting. Each shows its own toast.
						if (autoDeleting) {
						autoDeleting = false;
						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_auto_delete_sync), Toast.LENGTH_SHORT);
						toast.show();
						} else {
							isDeleting = false;
						Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
						toast.show();
						}

						// On the series page the whole list is reloaded instead of the views being
						// edited one book at a time.
						if (bypassSeriesCheck) {
							refreshBookItem(false);

						} else {

							for (BookInfo item : selectedBooks) {
								if (viewType.equals("aligh.view.type.thumbnail")) {
									((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(item);

									// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
									for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadRoomBooksIfEmpty();

									//관련 갱신 진행
									((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
								} else if (viewType.equals("align.view.type.list")) {

									((BookshelfMainListView) pagerAdapter.getCurrentView()).addItem(item);

									// 리스트 뷰
									for (int a = 0; a < ((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfMainListView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfMainListView) pagerAdapter.getCurrentView()).removeBookById(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadShelfBooksIfEmpty();

									//관련 갱신 진행
									((BookshelfMainListView) pagerAdapter.getCurrentView()).notifyDataChanged();
								}

							}
						}

						//초기화
						selectedBooks.clear();
						selectedBooks = null;
					}
						
				} else { // 열 수 없는 책인 경우
					
					isDeleting = false;
					Toast toast = Toast.makeText(context, context.getString(R.string.delete_complete_selected_books_msg), Toast.LENGTH_SHORT);
					toast.show();
					if(bypassSeriesCheck){
						refreshBookItem(false);
					}else {
						for (BookInfo item : selectedBooks) {
							if (viewType.equals("aligh.view.type.thumbnail")) {
								// For a book that cannot be opened, a paid, audio or orderless
								// item is only removed from the grid. Any other item is added
								// back.
								if(isPaidBook(item)||isAudioBook(item)||isOrderless(item)) {
									// 서재에 있는 책과 selectedBooks에 있는 책이 같으면 삭제 처리
									for (int a = 0; a < ((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().size(); a++) {
										if (item.barCode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) && item.subBarcode.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode) && item.orderNo.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo) && item.orderSeq.equals(((BookshelfGridView) pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)) {
											((BookshelfGridView) pagerAdapter.getCurrentView()).removeBook(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadRoomBooksIfEmpty();

								} else {
									// 서재 목록에 item 추가
									((BookshelfGridView) pagerAdapter.getCurrentView()).addBook(item);
								}

								//관련 갱신 진행
								((BookshelfGridView) pagerAdapter.getCurrentView()).notifyDataChanged();
							} else if (viewType.equals("align.view.type.list")) {
								if(isPaidBook(item)||isAudioBook(item)||isOrderless(item)) {
									// 리스트 뷰
									for (int a = 0; a< ((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().size(); a++){
										if(item.barCode.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).barCode) 
												&& item.subBarcode.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).subBarcode)
												&& item.orderNo.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderNo)
												&& item.orderSeq.equals(((BookshelfMainListView)pagerAdapter.getCurrentView()).getBookInfoList().get(a).orderSeq)	){
											
											((BookshelfMainListView)pagerAdapter.getCurrentView()).removeBookById(item);
										}
									}

									//서재 참조 결과 없음 처리
									reloadShelfBooksIfEmpty();

								} else {
									((BookshelfMainListView)pagerAdapter.getCurrentView()).addItem(item);
								}

								//관련 갱신 진행
								((BookshelfMainListView)pagerAdapter.getCurrentView()).notifyDataChanged();
							}
						}
					}
					
					// The progress dialog is dismissed only in this branch.
					// dismissAllowingStateLoss avoids an IllegalStateException if the activity
					// state has already been saved.
					if(progressDialog != null){
						AppLog.info("ViewBookshelfMain" , "########### progressDialog....isVisible() ###########");
						progressDialog.dismissAllowingStateLoss();
						progressDialog = null;
					}
				}
				// The third-tier history is cleared whichever branch ran.
				AppPreferences.setHistoryThirdTier("");
				
				// In bookshelfMode 21000 the remaining selection is hidden and the list is
				// reloaded. In any other mode the selection is dropped.
				if (bookshelfMode == 21000) {
					if(selectedBooks != null && selectedBooks.size() > 0){
						requestHideSelectedBooks();
					}
					
					refreshBookItem(false);
				} else {
					selectedBooks.clear();
					selectedBooks = null;
				}
			} catch (Exception e) {
				// Any exception drops the selection so that the next delete starts from an empty
				// one.
				if (selectedBooks != null) {
					selectedBooks.clear();
					selectedBooks = null;
				}
			}
		}
    }

	private LinearLayout topLayout;
	private LinearLayout menuLayout;
	private TextView infoText;

	public interface OnBookListSelectedListener{
		void onBookListSelected(ArrayList<BookInfo> bookList, BookInfo bookInfo);
	}

	public interface OnNewInfoListener{
		void onNewInfo(BookshelfNewInfo newInfo, boolean checked, boolean notify, BookInfo bookInfo);
	}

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
            loadBookshelfBooks(position);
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
                ViewBookshelfMain.this.categoryItems[position].setOnListScrollChangeListener(new BookshelfGridView.GridScrollChangeListener() {
                    @Override 
                    public void onScrollPositionChanged(int index, int top) {
                        if (ViewBookshelfMain.this.onScrollChangeListener != null) {
                            ViewBookshelfMain.this.onScrollChangeListener.onPageChanged(index, top);
                        }
                    }
                });
                ViewBookshelfMain.this.categoryItems[position].setOnSwipeRefreshedListener(new BookshelfGridView.GridSwipeRefreshedListener() {
                    @Override 
                    public void onRefresh() {
                        // A swipe refresh is refused while any download runs. The spinner is
                        // stopped here so it does not stay visible.
                        if (DownloadManager.getInstance().isDownloading()) {
                            ViewBookshelfMain.this.finishCurrentRefresh();
                            ToastHelper.showToastWithDuration(ViewBookshelfMain.this.context, "다운로드 중에는 동작이 불가합니다.", 0);
                            return;
                        }
                        // The flag is set before the refresh call so that the refresh runs with it
                        // already true.
                        ViewBookshelfMain.this.needsRefresh = true;
                        ViewBookshelfMain.this.refreshBookItem(false);
                    }
                });
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnGridItemClickListener(new BookshelfGridView.GridItemClickListener() {
                            @Override 
                            public void onBookClick(BookInfo item) {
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
                                        ViewBookshelfMain.this.selectAllButton.setBackgroundResource(R.drawable.res_7f08009f);
                                    } else if (books.size() == count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(false);
                                        ViewBookshelfMain.this.selectAllButton.setBackgroundResource(R.drawable.res_7f0800a0);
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
                                    ViewBookshelfMain.this.showSeriesView(item, null);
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

                ViewBookshelfMain.this.categoryItems[position].setOnGridItemLongClickListener(new BookshelfGridView.GridItemLongClickListener() {
                            @Override 
                            public void onBookLongClick(BookInfo item) {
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
                                    FileType.getFileType(
                                            ViewBookshelfMain.this.pendingBook.stp,
                                            ViewBookshelfMain.this.pendingBook.fileType,
                                            ViewBookshelfMain.this.pendingBook.samYn,
                                            ViewBookshelfMain.this.pendingBook.audioYn).ordinal();
                                    Toast.makeText(ViewBookshelfMain.this.context, ViewBookshelfMain.this.context.getString(R.string.series_books_not_support_context_msg), Toast.LENGTH_SHORT).show();
                                } else if ((ViewBookshelfMain.this.pendingBook.expireDate.length() == 14 || ViewBookshelfMain.this.pendingBook.expireDate.length() == 12)
                                        && TimeUtil.getBookRemainDays(ViewBookshelfMain.this.pendingBook) < 0.0d) {
                                    Toast.makeText(ViewBookshelfMain.this.context,ViewBookshelfMain.this.context.getString(R.string.expired_book_not_support_context_msg), Toast.LENGTH_SHORT).show();
                                } else {
                                    ViewBookshelfMain.this.showPopupMenu();
                                }
                            }
                        });
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnGridItemDownloadBtnClickListener(new BookshelfGridView.GridItemDownloadListener() {});
                ViewBookshelfMain.this.categoryItems[position]
                        .setOnEmptyBtnClickListener(new BookshelfGridView.GridEmptyButtonClickListener() {});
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
                            public void onListScroll(int index, int top) {
                                if (ViewBookshelfMain.this.onScrollChangeListener != null) {
                                    ViewBookshelfMain.this.onScrollChangeListener.onPageChanged(index, top);
                                }
                            }
                        });
                ViewBookshelfMain.this.listViews[position]
                        .setOnSwipeRefreshedListener(new BookshelfMainListView.SwipeRefreshedListener() {
                            @Override 
                            public void onRefresh() {
                                // A swipe refresh is refused while any download runs. The spinner
                                // is stopped so it does not stay visible.
                                if (DownloadManager.getInstance().isDownloading()) {
                                    ViewBookshelfMain.this.finishCurrentRefresh();
                                    ToastHelper.showToastWithDuration(ViewBookshelfMain.this.context, "다운로드 중에는 동작이 불가합니다.", 0);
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
                                                .setBackgroundResource(R.drawable.res_7f08009f);
                                    } else if (books.size() == count) {
                                        ViewBookshelfMain.this.selectAllButton.setSelected(false);
                                        ViewBookshelfMain.this.selectAllButton
                                                .setBackgroundResource(R.drawable.res_7f0800a0);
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
                                    ViewBookshelfMain.this.showSeriesView(item, null);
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
                                    Toast.makeText(ViewBookshelfMain.this.context, ViewBookshelfMain.this.context.getString(R.string.series_books_not_support_context_msg), Toast.LENGTH_SHORT).show();
                                } else if ((ViewBookshelfMain.this.pendingBook.expireDate.length() == 14 || ViewBookshelfMain.this.pendingBook.expireDate.length() == 12)
                                        && TimeUtil.getBookRemainDays(ViewBookshelfMain.this.pendingBook) < 0.0d) {
                                    Toast.makeText(ViewBookshelfMain.this.context,ViewBookshelfMain.this.context.getString(R.string.expired_book_not_support_context_msg), Toast.LENGTH_SHORT).show();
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

    private LinearLayout rightLayout;
}
