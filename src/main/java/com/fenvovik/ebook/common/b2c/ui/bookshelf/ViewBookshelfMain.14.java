package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.lifecycle.ProgressDialogFragment;
import com.fenvovik.ebook.common.b2c.database.BookDao;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.NewBookshelfList;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.ui.CustomViewPager;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.NetworkUtil;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.common.util.ToastUtil;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ViewBookshelfMain extends FrameLayout implements View.OnClickListener, ViewerBridge.ViewerListener, ViewerBridge.ViewerInfoListener, ViewerBridge.ViewerStateListener {

	/** 데이터 변경 리스너 */
	public interface DataChangeListener {
		void onClose();
	}

	/** 편집 모드 변경 콜백 */
	public interface CategoryVisibilityCallback {
		void onEditModeChanged(boolean isEditMode);
	}

	/** 새로고침 리스너 */
	public interface RefreshListener {
		void onRefresh();
	}
	/** 북쉘프 책 리스너 */
	public interface BookshelfBookListener {
		void onAllDownloadClick(BookshelfNewInfo bookshelfInfo, boolean isSeriesMode, boolean isAllDownload, BookInfo selectedBook);
	}


	/** 공용 메세지 박스 */
	private Dialog dialog = null;
	/** 도서 상세 다이얼로그 */
	private DialogBookDetail bookDetailDialog = null;
	/** 도서 삭제 다이얼로그 */
	private BookshelfDeleteDialog deleteDialog = null;
	/** 보기 타입 */
	private String viewType = "aligh.view.type.thumbnail";
	/** 정렬 타입 */
	private String sortType = "";
	/** 필터 타입 */
	private String filterType = "";
	/** 북쉘프 리스트 */
	private Vector bookshelfList = null;
	/** 북쉘프 리스트2 */
	private ArrayList<BookshelfNewInfo> bookshelfList2 = null;
	/** 북쉘프 index */
	private int bookshelfIndex = 0;
	/** 전체 북 리스트 */
	private ArrayList<BookInfo> allBookItems2 = null;
	/** 마지막 읽은 책 */
	private BookInfo lastBook = null;
	/** 뷰어로 열기를 기다리는 북아이템 */
	private BookInfo pendingBook = null;
	/** 선택된 북 리스트 */
	private ArrayList<BookInfo> selectedBooks = null;
	/** 선택된 북 */
	public BookInfo selectedBook = null;
	/** 편집모드 변수 */
	private boolean editMode = false;
	/** 동기화 만료로 갱신이 필요한지 */
	private boolean needsRefresh = false;
	/** 자동삭제 여부 */
	private boolean autoDeleting = false;
	/** 삭제 진행 중 여부 */
	private boolean deleteInProgress = false;
	/** 삭제/이동 다이얼로그에서 선택된 값 */
	private int bookshelfMode = 0;
	/** 서재에서 책에 처리할 작업 타입(D : 삭제) */
	private String bookInBookshelfActionType = "";
	/** 히스토리 값 2 */
	private String categoryCode = null;
	/** 히스토리 값 3 */
	private String errorCode = null;
	/** 스키마 작업 타입 */
	public String bookshelfAction = null;
	/** 스키마 데이터 */
	public SchemeData schemeData = null;

	/**
	 * Adds a book from the scheme only when no local record matches its barcode, sub-barcode, file
	 * type and user id. schemeData must be set. Failures are logged, not thrown.
	 */
	public void checkSchemeTypeInsert() {
		try {
			BookInfo bookInfo = BookDao.getInstance().selectBookInfo2(
					schemeData.getBarCode(), schemeData.getSubBarcode(),
					schemeData.getFileType(),
					schemeData.getUser_id());
			if (bookInfo == null) {
				AppLog.debugIfEnabled("ViewBookshelfMain",
						"=========== schemeTypeCheckInsert ===========");
				AppLog.debugIfEnabled("ViewBookshelfMain", "mSchemeData ==>> " + schemeData);
				addBookFromScheme("");
			}
		} catch (Exception e) {
			AppLog.error5("processWebDownload : " + e.toString());
		}
	}

	/**
	 * 책 아이템 클릭 리스너
	 */
	private BookshelfBookListener bookshelfSelectListener;
	/**
	 * 북쉘프 연재 리스트
	 */
	private ViewBookshelfMainSeriesList seriesList;
	/**
	 * 새로고침 리스너
	 */
	private BookshelfRefreshListener refreshListener;
	/**
	 * 컨텍스트
	 */
	private Context context;
	/**
	 * 빈 화면
	 */
	private View emptyView;
	/**
	 * 로딩 화면
	 */
	private View loadingView;
	/**
	 * 프로그레스 다이얼로그
	 */
	private ProgressDialogFragment progressDialog;
	/**
	 * 뷰페이저
	 */
	private CustomViewPager viewPager;
	/**
	 * 뷰페이저 어댑터
	 */
	private BookshelfPagerAdapter pagerAdapter;
	/**
	 * 서재명 레이아웃
	 */
	private LinearLayout bookshelfNameLayout;
	/**
	 * 편집모드 선택 버튼
	 */
	private LinearLayout editActionButton;
	/**
	 * 편집 left 버튼
	 */
	private LinearLayout leftLayout;
	/**
	 * 하단 삭제 버튼
	 */
	private LinearLayout deleteButton;
	/**
	 * 하단 필터 버튼
	 */
	private LinearLayout filterButton;
	/**
	 * 하단 서재 이동 버튼
	 */
	private LinearLayout footerLayout;
	/**
	 * 하단 편집 버튼
	 */
	private LinearLayout editButton;
	/**
	 * 하단 ViewBar
	 */
	private LinearLayout bottomBar;

	/**
	 * 전체 선택 버튼
	 */
	private View selectAllButton;
	/**
	 * 상단 타이틀
	 */
	private TextView titleText;
	/**
	 * 선택 카운트 텍스트
	 */
	private TextView selectedCountText;

	/**
	 * 북쉘프 히스토리페이지에서 돌아가기
	 */
	private TextView backButton;
	/**
	 * 북쉘프 리스트에서 로그인하기
	 */
	private TextView loginButton;
	/**
	 * 편집 모드 변경 콜백
	 */
	private CategoryVisibilityCallback categoryVisibilityCallback;
	/**
	 * 데이터 변경 리스너
	 */
	private DataChangeListener closeListener;

	/**
	 * 현재 선택된 카테고리
	 */
	public static CategoryVO currentCategory;

	/**
	 * 시리즈 화면 여부
	 */
	public static boolean bypassSeriesCheck;
	/**
	 * 현재 북쉘프
	 */
	public static BookshelfNewInfo currentBookshelf;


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
			if (EBookCaseApplication.getInstance().isType5Book(item)) {
				file = new File(EBookCaseApplication.getInstance().getBookStoragePath(item));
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

		if (NetworkUtil.isNetworkAvailable()) {
			if (NetworkUtil.isNetworkConnected()) {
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
				ToastUtil.show(context,
						"\ub2e4\uc6b4\ub85c\ub4dc \uc911\uc5d0\ub294 \ub3d9\uc791\uc774 \ubd88\uac00\ud569\ub2c8\ub2e4.", 0);
			} else {
				setEditMode(!editMode);
			}
		} else if (view == deleteButton) {
			EBookCaseApplication.getInstance().logEvent("AInBookshelfContentsDeleteCount");
			// Refreshes selectedBooks from the current edit state before its size is checked.
			getEditModeSelectedItems();

			String type = "";
			// On the series screen, selectedBook must be set. A group ("G") book or MP3/WMA audio
			// uses group delete mode. Shelf oid 1 is treated as the all-books shelf.
			if (bypassSeriesCheck) {
				FileType.Type fileType = FileType.getType(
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
			EBookCaseApplication.getInstance().logEvent("AInBookshelfCategoryFilterTouchCount");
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
				toggleSelectAll2();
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
						AppLog.error("ViewBookshelfMain", e);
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
						((BookshelfGridView) pagerAdapter.getCurrentView()).refreshList();
					}
				} else if (viewType.equals("align.view.type.list") && pagerAdapter.getCurrentView() != null) {
					((BookshelfMainListView) pagerAdapter.getCurrentView()).setEditMode(editMode);
					((BookshelfMainListView) pagerAdapter.getCurrentView()).refreshList();
				}
			}
			footerLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			if (!selectAllButton.isSelected()) {
				selectAllButton.setSelected(true);
				selectAllButton.setBackgroundResource(2131230879);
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
			EBookCaseApplication.getInstance().logEvent("AInBookshelfContentsEditingCount");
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
					((BookshelfGridView) pagerAdapter.getCurrentView()).refreshList();
				} else if (viewType.equals("align.view.type.list")) {
					((BookshelfMainListView) pagerAdapter.getCurrentView()).setEditMode(editMode);
					((BookshelfMainListView) pagerAdapter.getCurrentView()).refreshList();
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
}
