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
import com.fenvovik.ebook.common.b2c.util.AppUtil;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.module.util.AppLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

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
	private BookshelfPageView[] listViews;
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
			if(NetworkUtil.isNetworkConnected())
			{
				// A server reload needs a login and a non-empty user id; otherwise only local data
				// is reloaded.
				if(AppPreferences.isLogin() && AppPreferences.getUserId() != null && AppPreferences.getUserId().length() > 0)
					loadBookshelf(false);
				else
				{
					prepareRefresh();
					setBookUI();
					getBookItems();
				}
			}
			else
			{
				prepareRefresh();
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
					EBookCaseApplication.getInstance().logEvent("AContentsDetailInfoCount");

					// The store lookup runs before the detail dialog is shown.
					ViewerBridge.getInstance().openBookFromStore(currentBook, context);
					bookDetailDialog = new DialogBookDetail();
					bookDetailDialog.setBookInfo(currentBook, new DialogBookDetail.OnButtonClickListener()
					{
						@Override
						public void onButtonClick(DialogBookDetail.ButtonId buttonId, ArrayList<BookInfo> bookItems)
						{
							if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_READ))
							{
								EBookCaseApplication.getInstance().logEvent("AContentsViewerOpenCount");

								openInViewer(currentBook); // 뷰어 보기
							}
							else if(buttonId.equals(DialogBookDetail.ButtonId.BTN_ID_DOWNLOAD))
							{
								// Wi-Fi 연결 시에만 바로 다운로드
								if(NetworkUtil.isNetworkConnected() && NetworkUtil.isWifiConnected())
								{
									if(bookOpenListener != null)
										bookOpenListener.onBookAction(currentBook, false, false);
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
								if(bookItems != null && bookItems.size() > 1)
									changeBookType(bookItems);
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
						selectedBooks.add(currentBook);

						// The default mode is "mode.all.book". With bypassSeriesCheck, a group
						// item ("G") or an MP3/WMA file uses "mode.series.page.group". Otherwise
						// any shelf whose oid is not 1 uses "mode.bookshelf".
						String deleteMode = "mode.all.book";

						if(bypassSeriesCheck)
						{
							FileType.Type bookType = FileType.getType(currentBook.stp, currentBook.fileType, currentBook.samYn, currentBook.audioYn);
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
						ToastUtil.show(context, "다운로드 중에는 동작이 불가합니다.", Toast.LENGTH_SHORT);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.lock)))
				{
					EBookCaseApplication.getInstance().logEvent("AContentsLockOnCount");
					Intent intent = new Intent(context, ActivityBookLock.class);
					// Mode 80 locks the book; the result comes back under request code 7004.
					intent.putExtra("mode", 80);
					intent.putExtra("selected_item", currentBook);
					((PermissionActivity) context).startActivityForResult(intent, 7004);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.unlock)))
				{
					EBookCaseApplication.getInstance().logEvent("AContentsLockOffCount");
					Intent intent = new Intent(context, ActivityBookLock.class);
					// Mode 81 unlocks the book; the result comes back under request code 7005.
					intent.putExtra("mode", 81);
					intent.putExtra("selected_item", currentBook);
					((PermissionActivity) context).startActivityForResult(intent, 7005);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.download)))        // 다운로드
				{
					// A download is started only for fileDownStatus 0, 3, 5, 6 or 8; any other
					// status leaves the item untouched.
					boolean isPush = currentBook.fileDownStatus == 0 || currentBook.fileDownStatus == 3 ||
						currentBook.fileDownStatus == 6 || currentBook.fileDownStatus ==5 ||currentBook.fileDownStatus==8;
					if(isPush && bookOpenListener != null)
						bookOpenListener.onBookAction(currentBook, false, false);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.read)))            // 보기
					openInViewer(currentBook); // 뷰어 보기
				else if(menuItems.get(position).key.equals(context.getString(R.string.move_bookshelf)))    // 책장 이동
				{
					if(DownloadManager.getInstance().isDownloading() == false)
					{
						// Like delete, the move works on a one-book selectedBooks list and is
						// refused during downloads.
						selectedBooks = new ArrayList<>();
						selectedBooks.add(currentBook);

						Intent intent = new Intent(context, ActivitySelectBookshelf.class);
						// The current shelf oid is passed along; the result comes back under
						// request code 7003.
						intent.putExtra("bookshelfOid", currentBook.bookshelfOid);
						((MainActivity) context).startActivityForResult(intent, 7003);
					}
					else
						ToastUtil.show(context, "다운로드 중에는 동작이 불가합니다.", Toast.LENGTH_SHORT);
				}
				else if(menuItems.get(position).key.equals(context.getString(R.string.present))) // 선물하기
				{
					// The gift link is built from the store present path and the book's barcode.
					Uri uri = AppUtil.buildUri("", context, ServerConfig.presentSendPath, currentBook.barCode);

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
					EBookCaseApplication.getInstance().logEvent("AContentsShortcutCount");
					AppLog.errorIfEnabled("ViewBookshelfMain", "add to home click");
					if(bookSelectCallback != null)
						bookSelectCallback.onBookSelected(currentBook);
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
}
