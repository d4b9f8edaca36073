/*
 * Runs the main screen: a bookshelf tab, a free-event tab and a settings tab switched by a bottom
 * tab bar, with a drawer menu, a title bar and a download progress bar around them. The views and
 * the menu fragment report user actions through the listener fields, and the activity turns them
 * into tab changes, home-screen shortcuts, login or logout handling and download requests.
 * Downloads go through the DownloadManager singleton, whose download queue holds the active book
 * at index 0. Local broadcasts for progress, completion, errors and cancels come back to
 * downloadReceiver, which updates that queue, the stored status (through saveDownloadStatus) and
 * the views, then starts the next book. Finished and failed books collect in the manager's
 * completed and cancelled lists until finishDownloadBatch reports them in a toast or an error
 * popup. Deep-link state lives in the static schemeType and schemeData, which intent handling sets
 * and the cancel and dialog paths clear.
 */
package com.fenvovik.ebook.common.b2c.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.Endpoint;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.ElectronicFileType;
import com.fenvovik.ebook.common.b2c.common.FileType;
import com.fenvovik.ebook.common.b2c.common.PopupDialogs;
import com.fenvovik.ebook.common.b2c.common.PushPopup;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.common.orientation.OrientationHelper;
import app.db.BookDao;
import app.drm.DrmUtil;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.samsung.HubActivity;
import com.fenvovik.ebook.common.b2c.manager.BookShelfCoverManager;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.manager.PushSettingsManager;
import com.fenvovik.ebook.common.b2c.manager.ResultListener;
import com.fenvovik.ebook.common.b2c.manager.TtsDatabaseDownloader;
import com.fenvovik.ebook.common.b2c.model.AppSettings;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.BookshelfNewInfo;
import com.fenvovik.ebook.common.b2c.model.CacheHolder;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.receiver.SchemeReceiver;
import com.fenvovik.ebook.common.b2c.ui.FreeEvent.ViewFreeEventMain;
import com.fenvovik.ebook.common.b2c.ui.base.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.DownloadCancelAdapter;
import com.fenvovik.ebook.common.b2c.ui.bookshelf.ViewBookshelfMain;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadErrorActivity;
import com.fenvovik.ebook.common.b2c.ui.download.DownloadNotifier;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.ui.menu.BookshelfMenuFragment;
import com.fenvovik.ebook.common.b2c.ui.search.ActivitySearch;
import com.fenvovik.ebook.common.b2c.ui.settings.HelpActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.ViewSettingMain;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.StoreLauncher;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import viewer.ToastHelper;
import com.fenvovik.ebook.module.util.AppLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

/**
 * <pre>
 * 설명    : 앱의 메인 Activity
 * 주요기능 : 책장, 무료 이벤트, 설정 Drawer 메뉴 관리
 *            다운로드 매니저, Viewer 연동 등 앱 전체를 조율
 * <pre>
 */
public class MainActivity extends PermissionActivity
		implements DrawerLayout.DrawerListener {

	/**
	 * Set to the running activity in initViews and not cleared anywhere in this class, so it keeps
	 * pointing at the last created instance.
	 */
	public static MainActivity instance;

	// region Action names
	public final static String myLibraryAction = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_MY_LIBRARY";
	// The store hub (KStoreHubActivity) announces a login or logout made in its web pages
	public final static String actionLogin = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_LOGIN";
	/**
	 * Both actions are registered on downloadReceiver in initViews and passed to
	 * activityResultListener, which tells login from logout only by the intent's isLoggedIn extra.
	 */
	public final static String actionLogout = EBookCaseApplication.getInstance().getPackageName() + ".ACTION_LOGOUT";
	public static final int scrollUpThreshold = AppPreferences.getAppPackageName().equals("com.fenvovik.ebook.eink") ? 4000 : 2000;
	// endregion

	// region Static fields
	public static String schemeType = null;
	/**
	 * Static so the deep-link request outlives a single intent. handleIntentData sets both fields,
	 * and cancelDownload, cancelAllDownloads, handleDownloadCheckError and the cancel buttons of
	 * the mismatch and mobile-data popups reset them to null, so a pending web download is acted
	 * on at most until one of those runs.
	 */
	public static SchemeData schemeData = null;
	// endregion

	// region UI references
	private final Context context = this;
	/**
	 * Shown by bookshelfScrollListener when the shelf reports items while not ready. It is hidden
	 * by refreshListener, by onPageChanged and by switching to tab 1 or 2.
	 */
	private View scrollUpButton;
	/**
	 * Shared slot for most confirm popups. Each path that shows a new popup first dismisses
	 * whatever is held here, and the click handlers set it back to null so the next check skips
	 * that dismissal.
	 */
	private Dialog dialog = null;
	/**
	 * Holds the current/all cancel menu from showCancelMenu. onDownloadComplete and
	 * handleUnzipError dismiss it, so the menu cannot stay open for a book that has already
	 * finished or failed.
	 */
	private Dialog cancelDialog = null;
	/**
	 * Holds the popup that handleDownloadCheckError shows for error codes 5011 and 5012. It is
	 * dismissed before being replaced.
	 */
	private Dialog errorDialog = null;
	/**
	 * Holds the push consent popup created by loadUserSetting. saveUserSetting dismisses it
	 * unconditionally, so saveUserSetting relies on being reached from that popup's buttons.
	 */
	private Dialog settingDialog = null;
	private MainTitleView mainTitleBar;
	private BookshelfMenuFragment navMenu;
	private DrawerLayout drawerLayout;
	private BottomTabView bottomTabs;
	private ViewBookshelfMain bookshelfMain;
	private ViewFreeEventMain freeEventMain;
	private ViewSettingMain settingMain;
	/** 다운로드 진행 상태를 표시하는 하단 진행 바 */
	private DownloadView downloadView;
	// endregion

	// region State fields
	public boolean showStartToast = true;
	/**
	 * Set by oneToOneListener just before it switches tabs. The settings branch of selectTab
	 * consumes it and opens HelpActivity once.
	 */
	private boolean pendingSettingTab = false;
	/**
	 * Item count from the last onPageChanged seen while the shelf was not ready. selectTab reads
	 * it when the shelf tab is chosen.
	 */
	private int newShelfCount = 0;
	/**
	 * Passed to settingMain.setDirectWakeup. It comes from the fromShortCut or fromScheme extras,
	 * or is set by handleShortcutIntent.
	 */
	private boolean fromScheme = false;
	/**
	 * Set only by syncListener, so that syncCompleteListener shows the completion toast for
	 * user-started syncs and not for automatic ones.
	 */
	private boolean manualSync = false;
	/**
	 * First back press sets it and a 3000 ms delayed task clears it. A second press inside that
	 * window exits.
	 */
	public boolean exitPending = false;
	/**
	 * When true, the next finishCurrentDownload ends the batch instead of starting the following
	 * book, and resets the flag.
	 */
	public boolean retryAfterError = false;
	// endregion

	// region Utility fields
	private DownloadNotifier downloadNotifier;
	private Timer exitTimer;
	/**
	 * Static timestamp of the last accepted call to throttleClick. Zero means none yet.
	 */
	private static long lastBackTime;
	/**
	 * Keeps the ERROR_LIST from a download-error intent so the popup's error button can pass it on
	 * to DownloadErrorActivity.
	 */
	private ArrayList<BookInfo> errorList;
	// endregion

	// 다운로드 관련 이벤트를 수신하는 BroadcastReceiver
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action registered in initViews arrives here and is dispatched by name. The
			// book_info extra is absent for some actions, such as progress updates, so bookInfo
			// can be null, and only the branches that need it pass it on.
			String action = intent.getAction();
			AppLog.debug2("MainActivity", "MainActivity mBroadcastReceiver action = " + action);
			BookInfo bookInfo = (BookInfo) intent.getSerializableExtra("book_info");
			AppLog.info2("MainActivity", "MainActivity mBroadcastReceiver bookInfo = " + bookInfo);

			if (action.equals("down_error")) {
				String errorMsg = intent.getStringExtra("book_error_msg");
				String errorCode = intent.getStringExtra("book_error_code");
				onDownloadError(bookInfo, errorMsg, errorCode);
			} else if (action.equals("down_complete")) {
				onDownloadComplete(bookInfo);
			} else if (action.equals("down_progress")) {
				// Defaults to 0 when the sender omits book_progress. onDownloadProgress applies it
				// to the head of the queue, not to bookInfo.
				int progress = intent.getIntExtra("book_progress", 0);
				AppLog.verbose2("MainActivity", "MainActivity mBroadcastReceiver progress = " + progress);
				onDownloadProgress(progress);
			} else if (action.equals("down_cancel")) {
				// Decides whether cancelDownload also clears the head book's URL, size and
				// progress. A missing extra counts as a system cancel.
				boolean isUserCancel = intent.getBooleanExtra("USER_CANCEL", false);
				cancelDownload(bookInfo, isUserCancel);
			} else if (action.equals("down_all_cancel")) {
				cancelAllDownloads(false);
			} else if (action.equals("down_retry_error")) {
				retryFailedDownload();
			} else if (action.equals("req_chk_down_error")) {
				handleDownloadCheckError(bookInfo);
			} else if (action.equals("down_un_zip_error")) {
				// Defaults to -1 when absent. handleUnzipError stores it as the error code and
				// asks DrmUtil for the matching message.
				int result = intent.getIntExtra("book_result", -1);
				handleUnzipError(result, bookInfo);
			} else if (action.equals("down_file_size")) {
				long bookSize = intent.getLongExtra("book_size", 0L);
				onDownloadFileSize(bookInfo, bookSize);
			} else if (action.equals("down_refresh")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bookshelfMain.getBookItems();
					}
				});
			} else if (action.equals(MainActivity.myLibraryAction)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Opens the bookshelf tab 0 when hasDeviceIdentifiers is true, otherwise
						// the free-event tab 1.
						int tab = 1;
						if (AppPreferences.hasDeviceIdentifiers()) {
							tab = 0;
						}
						showTab(tab);
					}
				});
			} else if (action.equals(actionLogin) || action.equals(actionLogout)) {
				// Login and logout broadcasts reuse the drawer's result handler, so a login made
				// elsewhere refreshes the screen the same way as a login from the menu.
				activityResultListener.onResultReceived(intent);
			}
		}
	};

	/**
	 * Refreshes the shelf's items only while the bookshelf tab is visible. Taps on other tabs do
	 * nothing.
	 */
	private final View.OnClickListener scrollUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (bookshelfMain != null) {
				if (bookshelfMain.getVisibility() == View.VISIBLE) { // 책장탭 영역
					bookshelfMain.refreshBookItems();
				}
			}
		}
	};

	// 메인 타이틀 바의 이벤트를 수신하는 ClickListener
	private final MainTitleView.OnMainTitleClickListener titleClickListener = new MainTitleView.OnMainTitleClickListener() {
		// Dispatches on the title bar button id: 20000 opens the drawer, 20001 opens search for
		// result 7007, 20002 opens the store, 20004 opens the hub page for result 7009, and 20003
		// leaves shelf edit mode.
		@Override
		public void onMainTitleBtnClick(int id) {
			if (id == 20000) {
				if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.openDrawer(Gravity.START);
				}
			} else if (id == 20001) {
				EBookCaseApplication.getInstance().logFirebaseEvent("AKeywordSearchButtonCount");
				Intent intent = new Intent(MainActivity.this, ActivitySearch.class);
				startActivityForResult(intent, 7007);
			} else if (id == 20002) {
				EBookCaseApplication.getInstance().logFirebaseEvent("AEBookStoreLinkCount");
				Uri uri = StoreLauncher.buildStoreUri("", MainActivity.this, ServerConfig.mainPath, "", "");
				// EINK builds open the in-app store activity. Other builds hand the built store
				// URI to whatever app handles ACTION_VIEW.
				if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
					Intent intent = new Intent(context, EinkStoreActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			} else if (id == 20004) {
				Intent intent = new Intent(context, HubActivity.class);
				intent.putExtra("URL", ServerConfig.sBookClubUrl);
				startActivityForResult(intent, 7009);
			} else if (id == 20003) {
				if (bookshelfMain != null) {
					// Leaves edit mode only when the shelf is visible and isReady returns true,
					// the same test onBackPressed uses before calling setEditMode(false).
					if (bookshelfMain.getVisibility() == View.VISIBLE && bookshelfMain.isReady()) {
						bookshelfMain.setEditMode(false);
					}
				}
			}
		}
	};

	// 책장 리스트 스크롤 이벤트 리스너
	private final ViewBookshelfMain.OnListScrollListener bookshelfScrollListener = new ViewBookshelfMain.OnListScrollListener() {
		// While the shelf is not ready, the page's item count decides the scroll-up button: for
		// example 5 items stores 5 and shows it, 0 items hides it. When the shelf is ready, the
		// button is hidden.
		@Override
		public void onPageChanged(int page, int itemCount) {
			if (!bookshelfMain.isReady()) {
				newShelfCount = itemCount;
				if (newShelfCount > 0) {
					scrollUpButton.setVisibility(View.VISIBLE);
				} else {
					scrollUpButton.setVisibility(View.GONE);
				}
			} else {
				scrollUpButton.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Edit mode slides the bottom tabs away and adds the edit subtitle. Leaving edit mode removes
	 * the subtitle and slides the tabs back. The visibility checks keep either animation from
	 * running twice.
	 */
	private final ViewBookshelfMain.CategoryVisibilityCallback categoryVisibilityCallback = new ViewBookshelfMain.CategoryVisibilityCallback() {
		@Override
		public void onEditModeChanged(boolean editMode) {
			if (editMode) {
				mainTitleBar.showSubTitle(true, getString(R.string.edit_str));
				if (isBottomTabVisible()) {
					hideBottomTabs(true);
				}
			} else {
				mainTitleBar.showSubTitle(false, null);
				if (!isBottomTabVisible()) {
					showTabAnimated(true);
				}
			}
		}
	};

	/**
	 * Switches to the free-event tab and resets that view's inner tab to 0.
	 */
	private final ViewBookshelfMain.DataChangeListener dataChangeListener = new ViewBookshelfMain.DataChangeListener() {
		@Override
		public void onClose() {
			showTab(1);
			freeEventMain.setTabLayout(0);
		}
	};

	// 선택된 책장 변경을 반영하는 이벤트 리스너
	private final ViewBookshelfMain.BookshelfItemListener bookshelfItemListener = new ViewBookshelfMain.BookshelfItemListener() {
		// Mirrors the shelf the user paged to into the title and into the menu fragment's static
		// selection. The static selection is written only once navMenu exists.
		@Override
		public void onBookshelfChanged(int position, BookshelfNewInfo bookshelfNewInfo) {
			mainTitleBar.setMainTitleText(bookshelfNewInfo.getBookshelfName());
			if (navMenu != null) {
				BookshelfMenuFragment.selectedPosition = position;
				BookshelfMenuFragment.selectedBookshelf = bookshelfNewInfo;
			}
		}
	};

	// 바로가기 등록을 위해 책 선택 시 커버 이미지를 Picasso로 로드하는 리스너
	private final ViewBookshelfMain.OnBookSelectedListener bookSelectedListener = new ViewBookshelfMain.OnBookSelectedListener() {
		// A shortcut icon comes from a fixed drawable for stp "006", from no_img when there is no
		// cover URL, and otherwise from Picasso. In the Picasso case the shortcut is created only
		// in onBitmapLoaded, so a failed load creates no shortcut.
		@Override
		public void onBookSelected(final BookInfo bookInfo) {
			String coverUrl = bookInfo.coverUrl;
			AppLog.errorIfEnabled("MainActivity", "shortCut bookInfo : " + bookInfo);
			String stp = bookInfo.stp;
			if (stp != null && stp.equals("006")) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image2);
				createShortcut(bookInfo, bitmap);
			} else {
				if (coverUrl != null && !coverUrl.isEmpty()) {
					// 로컬 저장소 경로는 file 스킴으로 로드
					String coverUri = !coverUrl.startsWith("http") && coverUrl.startsWith("/storage") ? "file://" + coverUrl : coverUrl;
					Picasso.get().load(coverUri).into(new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							AppLog.debug3("============ onBitmapLoaded ============");
							createShortcut(bookInfo, bitmap);
						}

						@Override
						public void onBitmapFailed(Exception ex, Drawable errorDrawable) {
							AppLog.error5("============ onBitmapFailed ============");
						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {
							AppLog.info3("============ onPrepareLoad ============");
						}
					});
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_img);
					createShortcut(bookInfo, bitmap);
				}
			}
		}
	};

	// 책 목록 새로고침 시 호출되는 RefreshListener
	private final ViewBookshelfMain.RefreshListener refreshListener = new ViewBookshelfMain.RefreshListener() {
		// A refresh hides the scroll-up button and reloads the drawer menu's data.
		@Override
		public void onRefresh() {
			if (scrollUpButton.getVisibility() == View.VISIBLE) {
				scrollUpButton.setVisibility(View.GONE);
			}
			if (navMenu != null) {
				navMenu.refreshOnResume();
			}
		}
	};

	// 서버 동기화 완료 VoidCallback 리스너
	private final ViewBookshelfMain.VoidCallback syncCompleteListener = new ViewBookshelfMain.VoidCallback() {
		// Refreshes the drawer menu only when it is open. The toast appears only when manualSync
		// was set, and the flag is cleared before the toast so later automatic syncs stay silent.
		@Override
		public void onAction() {
			AppLog.errorIfEnabled("MainActivity", "mIsManualSync : " + manualSync);
			if (navMenu != null) {
				if (drawerLayout != null) {
					if (drawerLayout.isDrawerOpen(Gravity.START)) {
						navMenu.refreshOnResume();
					}
				}
			}
			if (manualSync) {
				manualSync = false;
				String msg = getString(R.string.sync_complete_msg);
				String time = TimeUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
				// Fills the resource string's placeholder with the current time in yyyy-MM-dd
				// HH:mm:ss form.
				msg = String.format(msg, time);
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 설정 탭 전화 걸기 요청 리스너
	private final ViewSettingMain.CallListener callListener = new ViewSettingMain.CallListener() {
		// The settings view's call request goes through requestCallPermission, which dials at once
		// when the permission is already granted.
		@Override
		public void onCall() {
			requestCallPermission();
		}
	};

	/**
	 * Registered in initViews. Scroll positions from the settings view are ignored.
	 */
	private final ViewSettingMain.ScrollChangeListener settingScrollListener = new ViewSettingMain.ScrollChangeListener() {
		@Override
		public void onScrollChanged(int scrollY) {
		}
	};

	// The app push setting is sent for all three push types; nothing follows the server's answer.
	private final ResultListener pushSettingsListener = new ResultListener() {
		// Callback for PushSettingsManager calls from saveUserSetting and loadUserSetting.
		@Override
		public void onResult(ApiResponse result) {
		}
	};

	/**
	 * Registered in initViews. Scroll positions from the free-event view are ignored.
	 */
	private final ViewFreeEventMain.OnScrollViewChangeListener freeEventScrollListener = new ViewFreeEventMain.OnScrollViewChangeListener() {
		@Override
		public void onScrolled(int scrollY) {
		}
	};

	// 1:1 문의하기 클릭 시 설정 탭으로 전환하는 리스너
	private final BookshelfMenuFragment.OneToOneListener oneToOneListener = new BookshelfMenuFragment.OneToOneListener() {
		// Acts only when the drawer is open. pendingSettingTab is set before showTab so that
		// selectTab opens HelpActivity, but only when the requested tab falls to selectTab's
		// settings branch, that is, neither 0 nor 1.
		@Override
		public void onOneToOneRequest(int tab) {
			if (drawerLayout != null) {
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
					pendingSettingTab = true;
					showTab(tab);
				}
			}
		}
	};

	// 메뉴 목록에서 책장 선택 시 해당 책장으로 페이지 이동 처리 리스너
	private final BookshelfMenuFragment.BookshelfSelectListener bookshelfSelectListener = new BookshelfMenuFragment.BookshelfSelectListener() {
		// Reached only with the drawer open. It closes the drawer, switches to the shelf tab,
		// leaves any series list, reloads the items and pages to the chosen position. It asks the
		// server for the shelf data only when the network is connected and available and
		// hasDeviceIdentifiers is true.
		@Override
		public void onBookshelfSelected(int position, BookshelfNewInfo bookshelf) {
			if (drawerLayout != null) {
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
					if (bottomTabs.getCurrentTab() != 0) {
						showTab(0);
					}
					AppLog.errorIfEnabled("MainActivity", "menu click bookshelf pos : " + position + ", name : " + bookshelf.getBookshelfName());
					if (bookshelfMain.getSeriesBookVisible()) {
						// 전집 책장 안에 있는 전집리스트 확인
						bookshelfMain.setSeriesBookVisible(false);
					}
					bookshelfMain.clearBookCovers();
					bookshelfMain.getBookItems();
					bookshelfMain.getBookshelfPagter().setCurrentItem(position);
					if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
						if (AppPreferences.hasDeviceIdentifiers()) {
							bookshelfMain.loadBookshelf(true);
						}
					}
				}
			}
		}
	};

	// 로그인/로그아웃 액티비티 결과 처리 리스너
	private final BookshelfMenuFragment.ActivityResultListener activityResultListener = new BookshelfMenuFragment.ActivityResultListener() {
		// Shared by the drawer menu and the login/logout broadcasts. It closes the drawer,
		// refreshes a visible settings view, then runs the login or logout path.
		@Override
		public void onResultReceived(Intent data) {
			if (drawerLayout != null) {
				if (drawerLayout.isDrawerOpen(Gravity.START)) {
					drawerLayout.closeDrawer(Gravity.START);
				}
			}
			if (settingMain != null) {
				if (settingMain.getVisibility() == View.VISIBLE) {
					settingMain.refreshView();
				}
			}
			// A true isLoggedIn runs the login path. A missing or false extra, as well as a null
			// intent, falls to the logout path.
			if (data != null && data.getBooleanExtra("isLoggedIn", false)) {
				AppLog.errorIfEnabled("MainActivity", "loggedIn");
				requestAttendance();
				if (bookshelfMain != null) {
					bookshelfMain.updateFreeBooksUserId();
					ViewBookshelfMain.modifyMyBookInfoByUserId();
					bookshelfMain.updateFreeBooksUserIdAndFlag();
					bookshelfMain.setBookUI();
					bookshelfMain.refreshBookItem(true);
				}
				// Free-event fragments are paused unless myroomYn is exactly "Y". An absent extra
				// leaves them running.
				if (data.hasExtra("myroomYn")) {
					String myroomYn = data.getStringExtra("myroomYn");
					if (myroomYn == null || !myroomYn.equals("Y")) {
						if (freeEventMain != null) {
							freeEventMain.pauseFragments();
						}
					}
				}

				if (settingMain != null) {
					if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
						settingMain.requestVersionInfo();
						if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
							loadUserSetting();
						}
					} else {
						settingMain.refreshView();
					}
				}
				// Tab 0 opens only when getDecryptedDieffect is non-empty and myroomYn is "Y",
				// null or absent. For example, myroomYn "N" opens tab 1 even with a non-empty
				// value.
				if (data.hasExtra("myroomYn")) {
					String myroomYn = data.getStringExtra("myroomYn");
					if (myroomYn != null) {
						if (!AppPreferences.getDecryptedDieffect().equals("")
								&& myroomYn.equals("Y")) {
							showTab(0);
						} else {
							showTab(1);
						}
					} else {
						if (!AppPreferences.getDecryptedDieffect().equals("")) {
							showTab(0);
						} else {
							showTab(1);
						}
					}
				} else {
					if (!AppPreferences.getDecryptedDieffect().equals("")) {
						showTab(0);
					} else {
						showTab(1);
					}
				}
			} else { // 로그아웃
				AppLog.errorIfEnabled("MainActivity", "loggedOut");
				// Logout clears the saved navigation history, resets the shelf, pauses the
				// free-event fragments and reloads the menu. It moves to tab 1 only when
				// getDecryptedDieffect is empty.
				clearLoginPrefs();
				if (bookshelfMain != null) {
					bookshelfMain.resetBookshelf();
				}
				if (freeEventMain != null) {
					freeEventMain.pauseFragments();
				}
				if (navMenu != null) {
					navMenu.refreshSettingInfo();
					navMenu.refreshBookshelfData();
				}
				if (AppPreferences.getDecryptedDieffect().equals("")) {
					showTab(1);
				}
			}
		}
	};

	// 편집 모드 on/off를 전달하는 리스너
	private final BookshelfMenuFragment.EditModeListener editModeListener = new BookshelfMenuFragment.EditModeListener() {
		// Reloads the shelf after the menu toggles its edit mode and re-chooses the shelf page.
		// Entering edit mode keeps the current page when the selected shelf's seq is found among
		// the menu's bookshelves; otherwise it jumps to page 0 and titles the screen after the
		// menu's first shelf.
		@Override
		public void onEditModeChanged(boolean isEditMode) {
			if (bookshelfMain != null) {
				bookshelfMain.clearBookCovers();
				boolean isNonExistingBookShelf = false;
				int clickedPosition = 0;
				if (isEditMode) {
					BookshelfNewInfo selectedBookShelfInfo = bookshelfMain.getSelectedBookShelfInfo();
					// The flag turns true when any menu entry has the same bookshelfSeq as the
					// selected shelf, and that match makes the method return after reloading,
					// without moving the pager.
					for (int i = 0; i < navMenu.getBookshelves().size(); i++) {
						if (selectedBookShelfInfo.getBookshelfSeq().equals(((BookshelfNewInfo) navMenu.getBookshelves().get(i)).bookshelfSeq)) {
							isNonExistingBookShelf = true;
						}
					}
					bookshelfMain.getBookItems();
					if (isNonExistingBookShelf) {
						return;
					}
					bookshelfMain.getBookshelfPagter().setCurrentItem(0);
					mainTitleBar.setMainTitleText(((BookshelfNewInfo) navMenu.getBookshelves().get(0)).bookshelfName);
				} else {
					BookshelfNewInfo selectedBookShelfInfo = bookshelfMain.getSelectedBookShelfInfo();
					for (int i = 0; i < bookshelfMain.getBookshelfList().size(); i++) {
						BookshelfNewInfo bookshelf = (BookshelfNewInfo) bookshelfMain.getBookshelfList().get(i);
						// Only shelves with oid above 1 are matched. The first test copies a
						// renamed shelf's new name, so the second test then also matches at the
						// same i and records its position. With no match, clickedPosition stays 0
						// and the pager returns to the first shelf.
						if (selectedBookShelfInfo.oid > 1 && selectedBookShelfInfo.bookshelfSeq.equals(bookshelf.bookshelfSeq)
								&& !selectedBookShelfInfo.bookshelfName.equals(bookshelf.bookshelfName)) {
							selectedBookShelfInfo.bookshelfName = bookshelf.bookshelfName;
							mainTitleBar.setMainTitleText(selectedBookShelfInfo.bookshelfName);
						}
						if (selectedBookShelfInfo.oid > 1 && selectedBookShelfInfo.bookshelfSeq.equals(bookshelf.bookshelfSeq)
								&& selectedBookShelfInfo.bookshelfName.equals(bookshelf.bookshelfName)) {
							clickedPosition = i;
						}
					}
					bookshelfMain.getBookItems();
					bookshelfMain.getBookshelfPagter().setCurrentItem(clickedPosition);
					mainTitleBar.setMainTitleText(((BookshelfNewInfo) bookshelfMain.getBookshelfList().get(clickedPosition)).bookshelfName);
				}
			}
		}
	};

	// 메뉴에서 동기화 실행을 요청하는 SyncListener
	private final BookshelfMenuFragment.SyncListener syncListener = new BookshelfMenuFragment.SyncListener() {
		@Override
		public void onSync() {
			// A manual sync is refused while the manager reports an active download. It then needs
			// both device identifiers and a non-empty user ticket.
			if (DownloadManager.getInstance().isDownloading()) {
				ToastHelper.showToastWithDuration(context, "다운로드 중에는 동작이 불가합니다.", Toast.LENGTH_SHORT);
				return;
			}

			if (bookshelfMain != null) {
				if (AppPreferences.hasDeviceIdentifiers() && AppPreferences.getUserTicket() != null && AppPreferences.getUserTicket().length() > 0) {
					manualSync = true;
					bookshelfMain.loadBookshelf(true);
				}
			}
		}
	};

	// 책장 전집/전체 다운로드 클릭 리스너
	private final ViewBookshelfMain.BookshelfBookListener bookshelfBookListener = new ViewBookshelfMain.BookshelfBookListener() {
		@Override
		public void onAllDownloadClick(BookshelfNewInfo bookshelf, boolean allDownloadBookItems, boolean isOn, BookInfo seriesBook) {
			// allDownloadBookItems picks the series list (by rep_barcode and sd of seriesBook)
			// over the whole-shelf list. An empty result only shows a toast. Exceptions are
			// printed and nothing is queued.
			ArrayList<BookInfo> downloadList;
			try {
				if (allDownloadBookItems) { // 전집 다운로드
					EBookCaseApplication.getInstance().logFirebaseEvent("ADownloadAllSetCount");
					downloadList = bookshelfMain.loadSeriesBooks(seriesBook.rep_barcode, seriesBook.sd);
				} else { // 전체 다운로드
					EBookCaseApplication.getInstance().logFirebaseEvent("ADownloadAllCount");
					downloadList = bookshelfMain.getAllDownBookItems(bookshelf);
				}

				if (downloadList.size() == 0) { // 다운로드 도서 없음
					ToastHelper.showToastWithDuration(context, "다운로드 가능한 도서가 없습니다.", Toast.LENGTH_SHORT);
				} else {
					startBookDownloads(downloadList, allDownloadBookItems);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 도서 다운로드 클릭 리스너
	private final ViewBookshelfMain.BookOpenListener bookOpenListener = new ViewBookshelfMain.BookOpenListener() {
		@Override
		public void onBookAction(final BookInfo bookInfo, final boolean isSeries, boolean retry) {
			try {
				// For a free-download deep link, the first request copies the free-book rows into
				// the user's books as finished (status 7, progress 101), re-reads the stored row,
				// and queues that row instead of the passed one.
				if (schemeType != null && schemeType.equals("freeDownload")) {
					BookInfo saveFreeBookInfo = bookInfo;
					ArrayList<BookInfo> saveList = BookDao.getInstance().selectSavedFreeBooks(bookInfo.barCode,
							bookInfo.subBarcode, bookInfo.orderNo);
					if (saveList == null || saveList.size() == 0) {
						final ArrayList<BookInfo> freeBookInfolist = BookDao.getInstance().selectFreeBookInfoList(bookInfo);
						// 무료 도서를 다운로드 완료 상태로 mybook에 저장
						for (int i = 0; i < freeBookInfolist.size(); i++) {
							freeBookInfolist.get(i).isFreeBookYn = "N";
							freeBookInfolist.get(i).fileDownStatus = 7;
							freeBookInfolist.get(i).progress = 101;
							freeBookInfolist.get(i).recentDate = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
							freeBookInfolist.get(i).rent_date = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
							BookDao.getInstance().insertMyBook(freeBookInfolist.get(i));

							// A row with a user id is inserted twice: once as is and once with
							// userId cleared, so both an empty-user row and a user row exist.
							if (freeBookInfolist.get(i).userId.length() > 0) {
								freeBookInfolist.get(i).userId = "";
								BookDao.getInstance().insertMyBook(freeBookInfolist.get(i));
							}
						}

						saveFreeBookInfo = BookDao.getInstance().selectMyBookInfo(
								bookInfo.barCode, bookInfo.subBarcode,
								bookInfo.fileType, AppPreferences.getDecryptedDieffect());
					} else {
						// When saved rows already exist and the passed book has bookID 0, the last
						// saved row is used. Any other bookID keeps the passed book.
						if (bookInfo.bookID == 0) {
							// 저장된 목록의 마지막 도서를 사용
							saveFreeBookInfo = null;
							for (BookInfo info : saveList) {
								saveFreeBookInfo = info;
							}
						}
					}
					addToDownloadQueue(saveFreeBookInfo, isSeries);
				} else {
					// A retry cancels everything and queues the book again 1000 ms later on the
					// main looper. The flag also makes finishCurrentDownload close the batch once
					// that book ends, instead of moving on.
					MainActivity.this.retryAfterError = retry;
					if(MainActivity.this.retryAfterError) {
						cancelAllDownloads(false);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								addToDownloadQueue(bookInfo, isSeries);
							}
						}, 1000);
					} else {
						addToDownloadQueue(bookInfo, isSeries);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 형식 변경 도서를 다운로드 대기 목록에 추가하는 BookListCallback 리스너
	private final ViewBookshelfMain.BookListCallback bookListCallback = new ViewBookshelfMain.BookListCallback() {
		// Adds the given list to the manager's pending books, then sends the single book through
		// addToDownloadQueue like a normal tap.
		@Override
		public void onBooksChanged(ArrayList<BookInfo> booksList, BookInfo bookInfo) {
			DownloadManager.getInstance().getPendingBooks().addAll(booksList);
			addToDownloadQueue(bookInfo, false);
		}
	};

	// 무료 이벤트 탭 내 개별 다운로드 클릭 리스너
	private final ViewFreeEventMain.OnItemDownloadClickListener freeEventDownloadListener = new ViewFreeEventMain.OnItemDownloadClickListener() {
		// A free-event tap first makes sure the free rows exist among the user's books (shelf oid
		// 1, service_type 9). When getDecryptedDieffect is non-empty it adds a second copy
		// carrying that user id. It then re-reads the stored row and queues it.
		@Override
		public void onItemDownloadClick(BookInfo selectedBookInfo) {
			try {
				String userId = AppPreferences.getDecryptedDieffect();
				ArrayList<BookInfo> listDownEvent = BookDao.getInstance().selectBooksByOrder(selectedBookInfo.barCode,
						selectedBookInfo.subBarcode, selectedBookInfo.orderNo, userId);

				AppLog.debugIfEnabled("MainActivity", "selectedBookInfo : " + selectedBookInfo);

				if (listDownEvent == null || listDownEvent.size() == 0) {
					final ArrayList<BookInfo> freeBookInfoList = BookDao.getInstance().selectFreeBooks(selectedBookInfo);
					// 로컬 mybook에 insert
					for (int i = 0; i < freeBookInfoList.size(); i++) {
						freeBookInfoList.get(i).bookshelfOid = 1L;
						freeBookInfoList.get(i).isFreeBookYn = "N";
						freeBookInfoList.get(i).freeYn = "Y";
						freeBookInfoList.get(i).status = "2";
						freeBookInfoList.get(i).service_type = 9L;
						freeBookInfoList.get(i).recentDate = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
						freeBookInfoList.get(i).rent_date = TimeUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
						BookDao.getInstance().insertMyBook(freeBookInfoList.get(i));
						if (userId.length() > 0) {
							freeBookInfoList.get(i).userId = userId;
							BookDao.getInstance().insertMyBook(freeBookInfoList.get(i));
						}
					}
				}
				BookInfo downloadBook = BookDao.getInstance().selectBookInfo(selectedBookInfo.barCode, selectedBookInfo.subBarcode,
						selectedBookInfo.fileType, userId);
				addToDownloadQueue(downloadBook, false);
			} catch (Exception e) {
				AppLog.error5("" + e.toString());
			}
		}
	};

	/**
	 * Posts the attendance call. On a matching response it stores today's yyyyMMdd, which
	 * checkAttendance compares to skip repeat calls the same day. A null response changes nothing.
	 */
	private void requestAttendance() {
		ApiRequest request = new ApiRequest(Endpoint.IntroEndpoints.attend);
		ApiClient.request(context, request, false, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response == null) {
					return;
				}
				if (response.getEndpoint() == Endpoint.IntroEndpoints.attend) {
					AppPreferences.setUserAttend(TimeUtil.formatCurrentTime("yyyyMMdd"));
				}
			}
		});
	}

	/**
	 * Builds a home-screen shortcut whose intent opens SchemeReceiver with the book's query
	 * parameters. The icon is scaled to the platform app icon size in both directions.
	 */
	private void createShortcut(final BookInfo bookInfo, Bitmap bitmap) {
		int iconWidth = (int) getResources().getDimension(android.R.dimen.app_icon_size);
		int iconHeight = iconWidth;
		// "Y" when the book is free with service_type 9 or its category is "mybook", otherwise
		// "N".
		String isFreeOrMyBook = ((bookInfo.freeYn.equals("Y") && bookInfo.service_type == 9L)
				|| bookInfo.category.equals("mybook")) ? "Y" : "N";
		// With bookID 12, barcode "A1", subBarcode "S", title "T", userId "" and "N" this yields
		// shortcut?book_id=12&barcode=A1&subBarcode=S&title=T&userId=&isFreeOrMyBook=N after the
		// scheme. Values are url-encoded.
		String shortcutUrl = "kyoboebook://shortcut?book_id=" + bookInfo.bookID + "&" +
				"barcode=" + Uri.encode(bookInfo.barCode) +
				"&subBarcode=" + Uri.encode(bookInfo.subBarcode) +
				"&title=" + Uri.encode(bookInfo.title) +
				"&userId=" + Uri.encode(bookInfo.userId) +
				"&isFreeOrMyBook=" + isFreeOrMyBook;
		AppLog.errorIfEnabled("MainActivity", "shortcutUrl : " + shortcutUrl);
		Intent shortCutIntent = new Intent(context, SchemeReceiver.class);
		shortCutIntent.setAction(Intent.ACTION_VIEW);
		shortCutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		shortCutIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		shortCutIntent.setData(Uri.parse(shortcutUrl));
		shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// On Android O and later a pinned shortcut is requested, with the barcode as its id, and
		// nothing happens when the launcher does not support pinning. Older versions send the
		// legacy install-shortcut broadcast with duplicate false, and only that path adds
		// direct_wakeup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
			if (shortcutManager.isRequestPinShortcutSupported()) {
				ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, bookInfo.barCode);
				ShortcutInfo shortCutInfo = builder.setIcon(Icon.createWithBitmap(Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, false)))
						.setShortLabel(bookInfo.title)
						.setIntent(shortCutIntent)
						.build();
				shortcutManager.requestPinShortcut(shortCutInfo, null);
			}
		} else {
			shortCutIntent.putExtra("direct_wakeup", true);
			Intent intentShortCut = new Intent();
			intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
			intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookInfo.title);
			intentShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, false));
			intentShortCut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			intentShortCut.putExtra("duplicate", false);
			context.sendBroadcast(intentShortCut);
		}
	}

	/**
	 * Handles the manager's failed pre-download check. It drops the deep-link state, clears the
	 * shelf's pending web download, and stops the transfer only when this is the sole queued book.
	 * Codes 5011 and 5012 get a popup whose confirm runs onSeriesDownloadClick; any other code
	 * puts the book on the cancelled list for the batch report. The book is then stored with
	 * status 3 and the queue moves on.
	 */
	private void handleDownloadCheckError(final BookInfo bookInfo) {
		schemeType = null;
		schemeData = null;

		if (bookshelfMain != null) {
			bookshelfMain.processWebDownload(null, null);
		}

		if (DownloadManager.getInstance().getDownloadQueue().size() == 1) {
			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, bookInfo, false);
		}

		if (bookInfo.fileDownErrorCode.equals("5011") || bookInfo.fileDownErrorCode.equals("5012")) {
			AppLog.verbose2("MainActivity", "bookInfo.rep_barcode : " + bookInfo.rep_barcode + ", bookInfo.barcode : " + bookInfo.barCode);
			if (errorDialog != null) {
				errorDialog.dismiss();
			}
			errorDialog = PopupDialogs.showConfirmPopup(context, false,
					context.getString(R.string.noti_str), bookInfo.fileDownError,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSeriesDownloadClick(bookInfo);
							errorDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							errorDialog.dismiss();
						}
					});
		} else {
			DownloadManager.getInstance().getCancelledBooks().add(bookInfo);
		}

		saveDownloadStatus(bookInfo, 3);
		refreshBookView(bookInfo);
		finishCurrentDownload(bookInfo);
	}

	/**
	 * Runs after the hub (7008) and the hub page (7009) return. A "download" link proceeds only
	 * when logged in and the link's user id equals getDecryptedDieffect; otherwise it offers or
	 * opens login. "freeDownload" needs no login. A "login" scheme_type opens login. "content" or
	 * "file" with ready storage becomes a pending shelf action.
	 */
	private void handleSchemeIntent(Intent data) {
		if (bookshelfMain != null) {
			bookshelfMain.loadWithHistoryCheck();

			AppLog.debugIfEnabled("MainActivity", "schemeType : " + schemeType + ", schemeData : " + schemeData);
			if (schemeType != null && schemeData != null) {
				if (schemeType.equals("download")) {
					if (AppPreferences.hasDeviceIdentifiers()) {
						if (schemeData.getUser_id() != null && schemeData.getUser_id().equals(AppPreferences.getDecryptedDieffect())) {
							if (bookshelfMain == null) {
								return;
							}
							if (bottomTabs.getCurrentTab() != 0) {
								showTab(0);
							}
							bookshelfMain.processWebDownload(schemeType, schemeData);
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							// Cancel drops the deep-link state. Confirm opens login for result
							// 8000 but keeps schemeType and schemeData, so onLoginSuccess can
							// resume the download. The third handler only dismisses.
							dialog = PopupDialogs.showConfirmCancelPopup(MainActivity.this, false,
									getString(R.string.noti_str), getString(R.string.alert_login_info_not_matched_msg),
									getString(R.string.cancel_str), getString(R.string.confirm_str),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											dialog = null;
											schemeType = null;
											schemeData = null;
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(MainActivity.this, LoginActivity.class);
											startActivityForResult(intent, 8000);
											dialog.dismiss();
											dialog = null;
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}
					} else {
						Intent i = new Intent(MainActivity.this, LoginActivity.class);
						startActivityForResult(i, 8000);
					}
				} else if (schemeType.equals("freeDownload")) { // 무료 다운로드
					if (bookshelfMain == null) {
						return;
					}
					if (bottomTabs.getCurrentTab() != 0) { //  책장 탭
						showTab(0);
					}
					bookshelfMain.processWebDownload(schemeType, schemeData);
				}
			} else if (data != null && data.getStringExtra("scheme_type").equals("login")) {
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivityForResult(intent, 8000);
			} else if (schemeType != null && EBookCaseApplication.getInstance().isStorageReady()) {
				if (schemeType.equals("content")
						|| schemeType.equals("file")) {
					if (bookshelfMain != null) {
						if (bottomTabs.getCurrentTab() != 0) {
							showTab(0);
						}
						bookshelfMain.setPendingAction(schemeType);
					}
				}
			}
		}
	}

	/**
	 * Queues a list of books once the network is connected and available. On mobile data,
	 * getTutorialYn "Y" shows the confirm dialog that queues on confirm, while "N" shows the
	 * dialog that points to the settings tab. Off mobile data, getPopupNoQuestion "N", or "Y" with
	 * a series list, shows the confirm popup. Any other case queues at once with stored status 2
	 * and starts.
	 */
	private void startBookDownloads(final ArrayList<BookInfo> listDownEvent, boolean allDownloadBookItems) {
		if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
			if (AppSettings.getInstance().getTutorialYn().equals("Y")) {
				boolean isLTE = NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE) ? true : false;
				if (isLTE) {
					showNetworkDownloadDialog(false, listDownEvent, allDownloadBookItems);
				} else {
					if (AppPreferences.getPopupNoQuestion().equals("N")) {
						showNonFreeDownloadDialog(listDownEvent, allDownloadBookItems);
					} else if (AppPreferences.getPopupNoQuestion().equals("Y") && allDownloadBookItems) {
						showNonFreeDownloadDialog(listDownEvent, allDownloadBookItems);
					} else {
						AppLog.verbose2("MainActivity", "::: all_lte_Y_list ::: ===> " + listDownEvent.size());
						DownloadManager.getInstance().getDownloadQueue().addAll(listDownEvent);
						BookDao.getInstance().updateDownloadStatusList(DownloadManager.getInstance().getDownloadQueue(), 2, "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bookshelfMain.setBookUI();
								bookshelfMain.getBookItems();
							}
						});
						startDownload();
					}
				}
			} else { // tutorial_yn : N
				boolean is3G = NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE) ? true : false;
				if (is3G) {
					showNetworkDownloadDialog(true, listDownEvent, allDownloadBookItems);
				} else {
					if (AppPreferences.getPopupNoQuestion().equals("N")) {
						showNonFreeDownloadDialog(listDownEvent, allDownloadBookItems);
					} else if (AppPreferences.getPopupNoQuestion().equals("Y") && allDownloadBookItems) {
						showNonFreeDownloadDialog(listDownEvent, allDownloadBookItems);
					} else {
						AppLog.debug2("MainActivity", "::: all_lte_N_list ::: ===> " + listDownEvent.size());
						DownloadManager.getInstance().getDownloadQueue().addAll(listDownEvent);
						BookDao.getInstance().updateDownloadStatusList(DownloadManager.getInstance().getDownloadQueue(), 2, "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bookshelfMain.setBookUI();
								bookshelfMain.getBookItems();
							}
						});
						startDownload();
					}
				}
			}
		} else if (!NetworkUtils.isNetworkConnected() || !NetworkUtils.isNetworkAvailable()) {
			// Offline: every popup button reloads the shelf, and the second button also opens the
			// system Wi-Fi settings.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = PopupDialogs.showConfirmCancelPopup(MainActivity.this, false,
					getString(R.string.noti_str), getString(R.string.viewer_network_connection_error2),
					getString(R.string.cancel_str), getString(R.string.confirm_move_wifi),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
							bookshelfMain.getBookItems();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
							dialog.dismiss();
							dialog = null;
							bookshelfMain.getBookItems();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Login result from the login screen (8000/8002). It checks attendance, resets the shelf
	 * refresh when no user settings row exists, moves free books to the user id and reloads the
	 * shelf at page 0. It then refreshes settings and picks the tab.
	 */
	private void onLoginSuccess(Intent data) {
		AppLog.errorIfEnabled("MainActivity", "loggedIn");
		checkAttendance();
		if (bookshelfMain != null) {
			try {
				final AppSettings st = BookDao.getInstance().selectUserSetting();
				if (st == null) {
					bookshelfMain.needsRefreshReset();
				}
			} catch (Exception e) {
				AppLog.error5("getUserSetting : " + e.toString());
			}

			bookshelfMain.updateFreeBooksUserId();
			ViewBookshelfMain.modifyMyBookInfoByUserId();
			bookshelfMain.updateFreeBooksUserIdAndFlag();
			bookshelfMain.clearBookCovers();
			bookshelfMain.getBookshelfPagter().setCurrentItem(0);
			bookshelfMain.setBookUI();
			bookshelfMain.getBookItems();
			bookshelfMain.refreshBookItem(false);
		}
		if (data.hasExtra("myroomYn")) {
			String myroomYn = data.getStringExtra("myroomYn");
			if (myroomYn == null || !myroomYn.equals("Y")) {
				if (freeEventMain != null) {
					freeEventMain.pauseFragments();
				}
			}
		}

		if (settingMain != null) {
			if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
				settingMain.setDirectWakeup(fromScheme);
				settingMain.requestVersionInfo();
				if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
					loadUserSetting();
				}
			} else {
				settingMain.refreshView();
			}
		}

		// Length above 3 treats the empty strings written by selectTab and clearLoginPrefs as no
		// history. When all three history tiers are present, they are handed to the shelf and tab
		// 0 opens.
		if (AppPreferences.getHistoryFirstTier().length() > 3 &&
				AppPreferences.getHistorySecondTier().length() > 3 &&
				AppPreferences.getHistoryThirdTier().length() > 3) {
			if (bookshelfMain != null) {
				bookshelfMain.setHistoryTiers(AppPreferences.getHistorySecondTier(), AppPreferences.getHistoryThirdTier());
			}
			showTab(0); // 책장 탭
		} else {
			if (schemeType != null && schemeData != null) {
				if (schemeType.equals("download")) {
					if (bottomTabs.getCurrentTab() != 0) {
						showTab(0); // 책장 탭
					}
					// A pending "download" deep link is passed to the shelf 1000 ms after login,
					// once tab 0 is shown. This is how the scheme state kept by the mismatch
					// popup's login button gets used.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (bookshelfMain != null) {
								bookshelfMain.processWebDownload(schemeType, schemeData);
							}
						}
					}, 1000);
				}
			} else {
				// Same tab choice as activityResultListener, and it also records the chosen first
				// history tier for the next launch.
				if (data.hasExtra("myroomYn")) {
					String myroomYn = data.getStringExtra("myroomYn");
					if (myroomYn != null) {
						if (!AppPreferences.getDecryptedDieffect().equals("")
								&& myroomYn.equals("Y")) {
							showTab(0);
							AppPreferences.setHistoryFirstTier("history.first.bookshelf");
						} else {
							showTab(1);
							AppPreferences.setHistoryFirstTier("history.first.free.event");
						}
					} else {
						if (!AppPreferences.getDecryptedDieffect().equals("")) {
							showTab(0);
							AppPreferences.setHistoryFirstTier("history.first.bookshelf");
						} else {
							showTab(1);
							AppPreferences.setHistoryFirstTier("history.first.free.event");
						}
					}
				} else {
					if (!AppPreferences.getDecryptedDieffect().equals("")) {
						showTab(0);
						AppPreferences.setHistoryFirstTier("history.first.bookshelf");
					} else {
						showTab(1);
						AppPreferences.setHistoryFirstTier("history.first.free.event");
					}
				}

			}
		}
	}

	/**
	 * Skips when offline or without device identifiers. Otherwise it calls requestAttendance only
	 * when the stored day is empty or differs from today's yyyyMMdd.
	 */
	private void checkAttendance() {
		AppLog.errorIfEnabled("MainActivity", "checkAttend");
		String attendDate;
		if (!NetworkUtils.isNetworkConnected()) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			return;
		}

		if (!AppPreferences.hasDeviceIdentifiers()) {
			return;
		}

		attendDate = AppPreferences.getUserAttend();
		if (attendDate.equals("") || !attendDate.equals(TimeUtil.formatCurrentTime("yyyyMMdd"))) {// 출석한적 없을 경우
			requestAttendance();
		}
	}

	/**
	 * Logout result: cancels downloads first, then clears the attendance day so the next login
	 * calls attendance again, clears history, resets the shelf, pauses free events, refreshes
	 * settings and the menu, and shows tab 1 when getDecryptedDieffect is empty.
	 */
	private void onLogoutResult() {
		AppLog.errorIfEnabled("MainActivity", "loggedOut");
		cancelAllDownloads(false);
		AppPreferences.setUserAttend("");
		clearLoginPrefs();
		if (bookshelfMain != null) {
			bookshelfMain.resetBookshelf();
		}
		if (freeEventMain != null) {
			freeEventMain.pauseFragments();
		}
		if (settingMain != null) {
			if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
				settingMain.requestVersionInfo();
			} else {
				settingMain.refreshView();
			}
		}

		if (navMenu != null) {
			navMenu.refreshSettingInfo();
			navMenu.refreshBookshelfData();
		}

		if (AppPreferences.getDecryptedDieffect().equals("")) {
			showTab(1); // 무료 탭
		}
	}

	/**
	 * True only for a non-empty free category with isFreeBookYn "N". deleteBookByType tests this
	 * before the "mybook" check.
	 */
	private boolean isFreeBook(BookInfo bookInfo) {
		String freeCategoryCd = bookInfo.freeCategoryCd;
		return freeCategoryCd != null && !freeCategoryCd.equals("") && bookInfo.isFreeBookYn.equals("N");
	}

	private boolean isMyBook(BookInfo bookInfo) {
		return bookInfo.category.equals("mybook");
	}

	/**
	 * Like handleSchemeIntent, and used from onResumeCheck and from onNewIntent for the second
	 * download type. It also accepts that second download type, opens the store activity with
	 * baseUrl plus the link's path for "mystore", and, with storage ready, switches to tab 0 for
	 * any other type that has no scheme data.
	 */
	private void handleSchemeNavigation(){
		if (bookshelfMain != null) {
			bookshelfMain.loadWithHistoryCheck();

			AppLog.debugIfEnabled("MainActivity", "schemeType : " + schemeType + ", schemeData : " + schemeData);
			if (schemeType != null && schemeData != null) {
				if (schemeType.equals("download") ||
						schemeType.equals("download_samsung")) {
					if (AppPreferences.hasDeviceIdentifiers()) {
						if (schemeData.getUser_id() != null && schemeData.getUser_id().equals(AppPreferences.getDecryptedDieffect())) {
							if (bookshelfMain == null) {
								return;
							}
							if (bottomTabs.getCurrentTab() != 0) {
								showTab(0); // 책장 탭
							}
							bookshelfMain.processWebDownload(schemeType, schemeData);
						} else {
							if (dialog != null) {
								dialog.dismiss();
							}
							dialog = PopupDialogs.showConfirmCancelPopup(MainActivity.this, false,
									getString(R.string.noti_str), getString(R.string.alert_login_info_not_matched_msg),
									getString(R.string.cancel_str), getString(R.string.confirm_str),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											dialog = null;
											schemeType = null;
											schemeData = null;
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(MainActivity.this, LoginActivity.class);
											startActivityForResult(intent, 8000);
											dialog.dismiss();
											dialog = null;
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
						}
					} else {
						Intent i = new Intent(MainActivity.this, LoginActivity.class);
						startActivityForResult(i, 8000);
					}
				} else if(schemeType.equals("mystore")) {
					Intent EinkStore = new Intent(this, EinkStoreActivity.class);
					EinkStore.putExtra("load_url", ServerConfig.baseUrl + schemeData.getEinkUrl());
					startActivity(EinkStore);
				} else if(schemeType.equals("freeDownload")) { // 무료 다운로드
					if (bookshelfMain == null) {
						return;
					}
					if (bottomTabs.getCurrentTab() != 0) { //  책장 탭
						showTab(0);
					}
					bookshelfMain.processWebDownload(schemeType, schemeData);
				}
			} else if (schemeType != null && EBookCaseApplication.getInstance().isStorageReady()) {
				if (schemeType.equals("content") || schemeType.equals("file")) {
					if (bookshelfMain != null) {
						if (bottomTabs.getCurrentTab() != 0) {
							showTab(0); // 책장 탭
						}
						bookshelfMain.setPendingAction(schemeType);
					}
				} else if(bookshelfMain != null){
					if (bottomTabs.getCurrentTab() != 0) {
						showTab(0); // 책장 탭
					}
				}
			}
		}
	}

	/**
	 * True only when both orderNo and orderSeq are null or empty.
	 */
	private boolean hasNoOrder(BookInfo bookInfo) {
		return (bookInfo.orderNo == null || bookInfo.orderNo.equals(""))
				&& (bookInfo.orderSeq == null || bookInfo.orderSeq.equals(""));
	}

	/**
	 * Shows one of the three tab views, records the tab as the first history tier and clears the
	 * lower tiers. The shelf tab reloads its items, the free tab loads its data, and any other
	 * position opens settings. Net effect on the scroll-up button: tab 0 leaves a visible button
	 * shown, while tabs 1 and 2 hide it.
	 */
	private void selectTab(int position) {
		if (position == 0) { // 책장 탭
			EBookCaseApplication.getInstance().logFirebaseEvent("ABookshelfMovingCount");
			AppPreferences.setHistoryFirstTier("history.first.bookshelf");
			AppPreferences.setHistorySecondTier("");
			AppPreferences.setHistoryThirdTier("");
			bookshelfMain.setVisibility(View.VISIBLE);
			freeEventMain.setVisibility(View.GONE);
			settingMain.setVisibility(View.GONE);
			// Falls back to the literal default shelf name when the shelf has no current bookshelf
			// yet.
			setTitleText(bookshelfMain.getCurrentBookshelf() != null ? bookshelfMain.getCurrentBookshelf().getBookshelfName() : "기본책장");
			bookshelfMain.setBookUI();
			bookshelfMain.getBookItems();
			if (scrollUpButton.getVisibility() == View.VISIBLE || newShelfCount == 0) {
				return;
			}
		} else if (position == 1) { // 무료 탭
			EBookCaseApplication.getInstance().logFirebaseEvent("AFreeContentsViewCount");
			AppPreferences.setHistoryFirstTier("history.first.free.event");
			AppPreferences.setHistorySecondTier("");
			AppPreferences.setHistoryThirdTier("");
			bookshelfMain.setVisibility(View.GONE);
			freeEventMain.setVisibility(View.VISIBLE);
			settingMain.setVisibility(View.GONE);
			freeEventMain.loadMainData();
			setTitleText(getString(R.string.free_event_tab));
			if (scrollUpButton.getVisibility() != View.VISIBLE) {
				return;
			}
		} else { // 설정 탭
			AppPreferences.setHistoryFirstTier("history.first.setting");
			AppPreferences.setHistorySecondTier("");
			AppPreferences.setHistoryThirdTier("");
			bookshelfMain.setVisibility(View.GONE);
			freeEventMain.setVisibility(View.GONE);
			settingMain.setVisibility(View.VISIBLE);
			// Online, settings asks for sync settings and version info; offline, it only redraws.
			if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
				settingMain.requestSyncSettings();
				settingMain.requestVersionInfo();
			} else {
				settingMain.refreshView();
			}
			if (pendingSettingTab) {
				pendingSettingTab = false;
				startActivity(new Intent(MainActivity.this, HelpActivity.class));
			}
			setTitleText(getString(R.string.setting_tab));
			if (scrollUpButton.getVisibility() != View.VISIBLE) {
				return;
			}
		}
		scrollUpButton.setVisibility(View.GONE);
	}

	/**
	 * Dials at once when CALL_PHONE is granted, otherwise asks for it, and
	 * onRequestPermissionsResult dials after a grant.
	 */
	private void requestCallPermission() {
		// Request code 51 must match onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 51);
		} else {
			dialPhone();
		}
	}

	/**
	 * Works as a toggle. Status 1, 2 or 4 means the book is already in the download flow: if it is
	 * the head of the queue, the manager cancels it; if it waits further back, that entry is
	 * removed by bookID and its status reset to 0. With an empty queue, the book is added and
	 * started again. Any other status starts a new download check after a bookID duplicate test.
	 */
	private void addToDownloadQueue(BookInfo bookInfo, boolean isSeries) {
		AppLog.debug2("MainActivity", "title :: ==> " + bookInfo.title + ", fileDownStatus :: ==> " + bookInfo.fileDownStatus);
		if (bookInfo.fileDownStatus == 2
				|| bookInfo.fileDownStatus == 4
				|| bookInfo.fileDownStatus == 1) {
			if (DownloadManager.getInstance().getDownloadQueue().size() > 0) { // 현재 다운로드 상태인 경우
				if (bookInfo.barCode.equals(DownloadManager.getInstance().getDownloadQueue().get(0).barCode)
						&& bookInfo.subBarcode.equals(DownloadManager.getInstance().getDownloadQueue().get(0).subBarcode)) { // 다운로드 중인 책과 일치하는 경우
					DownloadManager.getInstance().cancelDownload(this, null, true);
				} else { // 대기 중인 책은 목록에서 제거
					// The scan starts at 1 because index 0 is the active download, handled by the
					// branch above. Only the first bookID match is removed.
					for (int i = 1; i < DownloadManager.getInstance().getDownloadQueue().size(); i++) {
						if (DownloadManager.getInstance().getDownloadQueue().get(i).bookID == bookInfo.bookID) {
							bookInfo.fileDownStatus = 0;
							bookInfo.progress = 0;
							saveDownloadStatus(bookInfo, 0);
							refreshBookView(bookInfo);
							DownloadManager.getInstance().getDownloadQueue().remove(i);
							break;
						}
					}
					downloadView.setDownloadCount(downloadProgressText());
				}
			} else {
				DownloadManager.getInstance().getDownloadQueue().add(bookInfo);
				startDownload();
			}
		} else {
			if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
				boolean isDuplicated = false;
				for (BookInfo item : DownloadManager.getInstance().getDownloadQueue()) {
					if (item.bookID == bookInfo.bookID) {
						isDuplicated = true;
						break;
					}
				}

				if (!isDuplicated) {
					startDownloadCheck(bookInfo, isSeries);
				} else {
					Toast.makeText(context, "이미 다운로드하기 위해 추가한 도서 입니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Offline, the whole queue is cancelled before the Wi-Fi popup is shown.
				cancelAllDownloads(false);
				dialog = PopupDialogs.showConfirmCancelPopup(this, false,
						getString(R.string.noti_str), getString(R.string.viewer_network_connection_error2),
						getString(R.string.cancel_str), getString(R.string.confirm_move_wifi),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = null;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
								dialog.dismiss();
								dialog = null;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		}
	}

	private void setTitleText(String title) {
		mainTitleBar.setMainTitleText(title);
	}

	/**
	 * Only stores the current FCM token in preferences. No upload happens in this method.
	 */
	private void uploadFcmToken() {
		String fcmToken = FirebaseInstanceId.getInstance().getToken();
		AppLog.errorIfEnabled("MainActivity", "get fcm token : " + fcmToken);
		AppPreferences.setRegistrationId(fcmToken);
	}

	/**
	 * Runs only when online. Non-EINK builds also refresh the FCM token and user push settings.
	 * Version info is requested unless tab 2 is current, because selecting tab 2 already requests
	 * it.
	 */
	private void onResumeSetup() {
		if (NetworkUtils.isNetworkConnected() && NetworkUtils.isNetworkAvailable()) {
			checkAttendance();
			if (!EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
				uploadFcmToken();
				loadUserSetting();
			}
			if (bottomTabs.getCurrentTab() != 2) {
				AppLog.errorIfEnabled("MainActivity", "settingMainView.requestNotice");
				settingMain.setDirectWakeup(fromScheme);
				settingMain.requestVersionInfo();
			}
		}
	}

	/**
	 * Decides whether a single book needs a mobile-data prompt before downloadOrConfirm. With
	 * getTutorialYn "Y", a prompt appears on mobile for non-series books or when not logged in.
	 * With "N", non-series books get the dialog pointing to settings, and series books get a
	 * prompt only without identifiers.
	 */
	private void startDownloadCheck(final BookInfo bookInfo, boolean isSeries) {
		if (AppSettings.getInstance().getTutorialYn().equals("Y")) {
			if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				if (!isSeries || !AppPreferences.hasDeviceIdentifiers()) {
					showMobileDownloadDialog(bookInfo);
					return;
				}
			}
		} else { // tutorial_yn : N
			if (NetworkUtils.isNetworkType(ConnectivityManager.TYPE_MOBILE)) {
				if (!isSeries) { // 전집 다운로드가 아닌 경우
					// The lte=true dialog never reads listDownEvent, so the null list is not
					// dereferenced. bypassSeriesCheck only picks the message text of the other
					// variant.
					showNetworkDownloadDialog(true, null, ViewBookshelfMain.bypassSeriesCheck);
					return;
				} else {
					if (!AppPreferences.hasDeviceIdentifiers()) {
						showMobileDownloadDialog(bookInfo);
						return;
					}
				}
			}
		}

		// 확인창 안뜨면 다운로드
		downloadOrConfirm(bookInfo, false);
	}

	// region Download queue management

	private void startDownload() {
		// Starts the head of the queue, or ends the batch when the queue is empty. The space check
		// in startFileDownload runs before the mobile-data test, so a low-space book is recorded
		// as cancelled even when mobile data would also have stopped the batch.
		AppLog.debug2("MainActivity", "===== startDownload =====");
		AppLog.debug2("MainActivity", "mDownloadList.size() :: " + DownloadManager.getInstance().getDownloadQueue().size());
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			if (downloadView.getVisibility() == View.GONE) {
				downloadView.setVisibility(View.VISIBLE);
			}
			final BookInfo bookInfo = DownloadManager.getInstance().getDownloadQueue().get(0);

			boolean isLTEDown = false;
			// On available mobile data with getTutorialYn "N", the whole queue is cancelled
			// instead of downloading.
			if(NetworkUtils.isMobileAvailable() && AppSettings.getInstance().getTutorialYn().equals("N")) {
				isLTEDown = true;
			}

			if (startFileDownload(bookInfo) || isLTEDown) { // 용량부족 or wifi only
				cancelAllDownloads(false);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						long savedDownloadSize = !bookInfo.fileDownSize.equals("") ? Long.parseLong(bookInfo.fileDownSize) : 0;
						File downloadedFile = new File(AppConfig.getDownloadBookPath() + "/" + BookInfo.getCacheFileName(bookInfo));
						if (downloadedFile.exists()) {
							try (RandomAccessFile raf = new RandomAccessFile(downloadedFile, "rwd")) {
								savedDownloadSize = raf.length();
							} catch (final Exception e) {
								AppLog.error5(e.getMessage());
							}
						}

						// Shows the head's title and a count such as "(1/3)" from
						// downloadProgressText.
						downloadView.setTitle(bookInfo.title);
						downloadView.setDownloadCount(downloadProgressText());
					}
				});

				// The save-path and mobile-data settings are locked while a download runs.
				// finishDownloadBatch and cancelAllDownloads unlock them.
				if (settingMain != null) {
					settingMain.setSavePathChange(false);
					settingMain.setLteDownChange(false);
				}
				DownloadManager.getInstance().startAll(this);

				// At most one start toast per batch. finishDownloadBatch, cancelDownload and
				// cancelAllDownloads set the flag back to true.
				if (showStartToast) {
					showStartToast = false;
					Toast.makeText(context, "다운로드가 진행됩니다.", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			finishDownloadBatch();
		}
	}

	private void downloadOrConfirm(final BookInfo bookInfo, boolean isSeries) {
		// A true isSeries shows the all-download popup and queues only on confirm. False queues
		// directly.
		EBookCaseApplication.getInstance().logFirebaseEvent("AContentsDownloadCount");

		if (isSeries) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = PopupDialogs.showAllDownloadPopup(this, getString(R.string.alert_alldownload_nonfree_noquestion_msg),
					false,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
							ToastHelper.showToastWithDuration(context, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							queueDownload(bookInfo);

							dialog.dismiss();
							dialog = null;
						}
					});
		} else {
			queueDownload(bookInfo);
		}
	}

	private void queueDownload(final BookInfo bookInfo) {
		// stp "006" books download from downloadUrl. The status is stored as 1 with progress 0
		// before the book joins the queue, then the shelf item is redrawn and startDownload runs.
		if (bookInfo.stp.equals("006")) {
			bookInfo.fileDownUrl = bookInfo.downloadUrl;
		}

		bookInfo.fileDownStatus = 1;
		bookInfo.progress = 0;
		saveDownloadStatus(bookInfo, 1);
		DownloadManager.getInstance().getDownloadQueue().add(bookInfo);
		refreshBookView(bookInfo);
		startDownload();
	}

	// endregion

	// region Download state handling

	private void completeDownload(BookInfo bookInfo) {
		// Marks the book finished in memory (progress 101, status 7, full bar), clears the
		// partial-download URL and size, and for ZIP books copies its showType to related rows. It
		// then stores status 7 and the completion, and for a free-download link marks the
		// free-book row complete.
		bookInfo.progress = 101;
		bookInfo.fileDownStatus = 7;
		downloadView.setProgress(100);

		if (bookInfo.fileChgeYn != null && bookInfo.fileChgeYn.equals("Y")) {
			bookInfo.fileChgeYn = "N";
		}

		bookInfo.fileDownUrl = "";
		bookInfo.fileDownSize = "";

		FileType.Type fileType = FileType.getFileType(bookInfo.stp, bookInfo.fileType, bookInfo.samYn, bookInfo.audioYn);
		if (fileType.equals(FileType.Type.ZIP)) {
			try {
				bookInfo.showType = ElectronicFileType.ZIP.getTypeNumber1();
				bookInfo.recentDate = TimeUtil.getCurrentTimestamp();
				String userId = AppPreferences.getDecryptedDieffect();
				// An empty isFreeBookYn updates the user's rows for the same order. "N" updates
				// the free-book rows. Rows whose showType already matches are skipped.
				if (bookInfo.isFreeBookYn.equals("")) {
					final ArrayList<BookInfo> freeBookInfoList = BookDao.getInstance().selectBooksByOrder(bookInfo.barCode,
							bookInfo.subBarcode, bookInfo.orderNo, userId);
					for (BookInfo freeBookInfo : freeBookInfoList) {
						if (freeBookInfo.showType.equals(bookInfo.showType)) {
							continue;
						}
						if (!freeBookInfo.fileType.equals(ElectronicFileType.ZIP.getTypeNumber1())) {
							freeBookInfo.progress = 0;
							freeBookInfo.fileDownStatus = 0;
						}
						freeBookInfo.showType = bookInfo.showType;
						BookDao.getInstance().updateShowType(freeBookInfo);
					}
				}

				if (bookInfo.isFreeBookYn.equals("N")) {
					final ArrayList<BookInfo> freeBookInfoList = BookDao.getInstance().selectFreeBooks(bookInfo);
					for (BookInfo freeBookInfo : freeBookInfoList) {
						if (freeBookInfo.showType.equals(bookInfo.showType)) {
							continue;
						}
						if (!bookInfo.fileType.equals(ElectronicFileType.ZIP.getTypeNumber1())) {
							freeBookInfo.progress = 101;
							freeBookInfo.fileDownStatus = 0;
						}
						freeBookInfo.showType = bookInfo.showType;
						BookDao.getInstance().updateShowType(freeBookInfo);
					}
				}
			} catch (Exception e) {
				AppLog.errorIfEnabled("MainActivity", "completeDownload_updateBookInfo ZIP : " + e);
			}
		}
		saveDownloadStatus(bookInfo, 7);
		try {
			BookDao.getInstance().updateDownloadComplete(bookInfo.rep_barcode, bookInfo.barCode, bookInfo.bookID);
		} catch (Exception e) {
			AppLog.debugIfEnabled("MainActivity", "completeDownload : " + e);
		}

		//무료도서 리스트 업데이트 (다운로드완료 상태로 업데이트)
		updateFreeDownloadState(bookInfo);
	}

	private void deleteBookFiles(BookInfo bookInfo) {
		// Removes the cover from the cover manager and deletes the content directory. For books
		// that isCategory47FileType5 accepts and that lie outside the app files dir, rootPath is
		// first replaced with the path from getBookFilePath.
		BookShelfCoverManager.getInstance().removeCover(bookInfo.rootPath + File.separator + "cover");

		if (EBookCaseApplication.getInstance().isCategory47FileType5(bookInfo) && !bookInfo.rootPath.contains(EBookCaseApplication.getInstance().getFilesDir().getAbsolutePath())) {
			bookInfo.rootPath = EBookCaseApplication.getInstance().getBookFilePath(bookInfo);
		}

		File contentDir = new File(bookInfo.rootPath);
		DirectoryRemover.deleteDirectory(contentDir);

		// When this book was the last one kept for the viewer, the stored last book goes back to 0
		// and the cache is reloaded from preferences.
		if (bookInfo.bookID == CacheHolder.lastSeq) { // 마지막 뷰어 유지 도서 해제
			AppPreferences.setLastBook(0L);
			CacheHolder.lastSeq = AppPreferences.getLastBook();
		}
		File bookFolder = new File(bookInfo.rootPath).getParentFile();
		if (bookFolder != null) { // bookId 폴더 삭제
			// The parent folder is deleted only when it exists and holds no files.
			if (bookFolder.exists() && bookFolder.listFiles().length <= 0) {
				DirectoryRemover.deleteDirectory(bookFolder);
			}
		}
	}

	private BookInfo refreshFreeBookInfo(BookInfo bookInfo) {
		// Runs only for books with a free category and isFreeBookYn "N". It updates the expiry
		// date, marks the free row downloaded, aligns showType with fileType, and returns the
		// re-read row; a failed read keeps the original book.
		if (!bookInfo.freeCategoryCd.equals("") && bookInfo.isFreeBookYn.equals("N")) {
			updateExpireDate(bookInfo);
			try {
				BookDao.getInstance().updateFreeBookDownloaded(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, "1");
				if (!bookInfo.fileType.equals(bookInfo.showType)) { // 다운로드된 파일 형식으로 showType 업데이트
					bookInfo.showType = bookInfo.fileType;
					BookDao.getInstance().updateFreeBookShowType(bookInfo);
				}
				bookInfo = BookDao.getInstance().selectBookInfo(bookInfo.barCode, bookInfo.subBarcode,
						bookInfo.fileType, AppPreferences.getDecryptedDieffect());
			} catch (Exception e) {
				AppLog.debugIfEnabled("MainActivity", "completeDownload selectBookInfoFree : " + e);
			}
			AppLog.errorIfEnabled("MainActivity", "completeDownload book info : " + bookInfo);
		}

		return bookInfo;
	}

	private void deleteBookRecord(BookInfo bookInfo) {
		// Deletes the stored book row by bookID. Failures are only logged.
		try {
			BookDao.getInstance().deleteBookInfo(bookInfo.bookID);
		} catch (Exception e) {
			AppLog.error2(null, e);
		}
	}

	private void updateFreeDownloadState(BookInfo bookInfo){
		// Writes the completion to the free-book row only while a "freeDownload" deep link is
		// pending.
		try {
			if (schemeType != null && schemeType.equals("freeDownload")) {
				BookDao.getInstance().updateFreeDownloadComplete(bookInfo.barCode,
						bookInfo.subBarcode, bookInfo.fileType, bookInfo.progress, 7, bookInfo.fileDownUrl,
						bookInfo.fileDownSize, bookInfo.crttId, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void onSeriesDownloadClick(BookInfo bookInfo) {
		// Confirm action of the 5011/5012 popup. Series books (sd "G" or "A") lose their whole
		// series record and the series list is hidden; other books lose their own row. The shelf
		// then redraws.
		if (bookInfo.sd.equals("G") || bookInfo.sd.equals("A")) {
			deleteSeriesRecord(bookInfo);
			bookshelfMain.setSeriesBookVisible(false);
		} else {
			deleteBookRecord(bookInfo);
		}

		if (bookshelfMain != null) {
			bookshelfMain.setSeriesPage(bookInfo);
			bookshelfMain.refreshBookItem(false);
		}
	}

	private void deleteDrmLicense(BookInfo bookInfo) {
		// Only drmType 2 has a stored license to delete.
		if (2L == bookInfo.drmType) { // dalrinex
			DrmUtil.deleteBookLicense(bookInfo);
		}
	}

	private void deleteSeriesRecord(BookInfo bookInfo) {
		try {
			BookDao.getInstance().deleteSeries(bookInfo.rep_barcode, bookInfo.orderNo);
		} catch (Exception e) {
			AppLog.error2(null, e);
		}
	}

	private boolean startFileDownload(BookInfo bookInfo) {
		// Returns true when the book must not download because space is short. stp "006" books
		// skip the check and return false. An empty or null fileSize is checked as 0 bytes.
		if (!bookInfo.stp.equals("006")) {
			String fileSize = bookInfo.fileSize;
			long bookSize = Long.parseLong(fileSize != null && !fileSize.equals("") ? bookInfo.fileSize : "0");
			//check disk and sdcard free space
			int checkSdCardSpace = EBookCaseApplication.getInstance().checkSdCardSpace(this, bookSize, bookInfo, true, true);
			// Code 20 also reports cancel code "I" to the server. Any positive code adds the book
			// to the cancelled list and posts a notification listing all cancelled books.
			if (checkSdCardSpace == 20) {
				// 용량부족 시 서버에 취소 코드 보냄
				sendCancelCode(bookInfo, "I");
			}

			if (checkSdCardSpace > 0) { // 용량부족
				DownloadManager.getInstance().getCancelledBooks().add(bookInfo);
				downloadNotifier = new DownloadNotifier(getApplicationContext());
				downloadNotifier.notifyDownloadError(DownloadManager.getInstance().getCancelledBooks());
			}

			return checkSdCardSpace > 0 ? true : false;
		}
		return false;
	}

	private void showMobileDownloadDialog(final BookInfo bookInfo) {
		// Mobile-data prompt for one book. Cancel drops both the static and the shelf's deep-link
		// state and the third history tier, so the link is not retried. Confirm continues to
		// downloadOrConfirm without the series popup.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = PopupDialogs.showConfirmCancelPopup(context, false,
				context.getString(R.string.noti_str), context.getString(R.string.alert_alldownload_network_nonfree_msg),
				context.getString(R.string.cancel_str), context.getString(R.string.confirm_download),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;

						Toast.makeText(context, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
						schemeType = null;
						schemeData = null;
						bookshelfMain.bookshelfAction = null;
						bookshelfMain.schemeData = null;

						AppPreferences.setHistoryThirdTier("");
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						downloadOrConfirm(bookInfo, false);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	// endregion

	// region UI helpers and lifecycle

	private void clearLoginPrefs() {
		// Clears the three history tiers and the history user id that restoreWhenLoggedOut and
		// restoreHistoryFirst read on the next launch.
		AppPreferences.setHistoryFirstTier("");
		AppPreferences.setHistorySecondTier("");
		AppPreferences.setHistoryThirdTier("");
		AppPreferences.setHistoryUserId("");
	}

	private void showTabAnimated(boolean isAnim) {
		// Slides the tab bar up from one bar height below to its place over 300 ms, with fillAfter
		// keeping the final position. The bar is made visible and clickable at once, not at the
		// end of the animation.
		if (isAnim) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			bottomTabs.startAnimation(animation);
		}
		bottomTabs.setVisibility(View.VISIBLE);
		bottomTabs.setTabClockable(true);
	}

	private void saveUserSetting(String pushYn) {
		// Stores the choice from the push consent popup with the current time as the check date,
		// copies it into the AppSettings singleton, and sends the same flag for all three push
		// types before dismissing the popup.
		final AppSettings st = new AppSettings();
		st.setUserId(AppPreferences.getDecryptedDieffect());
		st.setPushYn(pushYn);
		st.setPushCheckDate(String.valueOf(TimeUtil.now()));
		st.setSortBy(AppPreferences.getSortBy());

		try {
			BookDao.getInstance().insertUserSetting(st);
		} catch (Exception e) {
			AppLog.error5("insertUserSetting : " + e.toString());
		}
		AppSettings.getInstance().copyFrom(st);
		PushSettingsManager.getInstance().sendPushSettingsWithFlags(MainActivity.this, st.getPushYn().equals("Y"), st.getPushYn().equals("Y"), st.getPushYn().equals("Y"), "S", true, pushSettingsListener);
		settingDialog.dismiss();
	}

	private void loadUserSetting() {
		// Runs only with device identifiers. A stored settings row is copied into AppSettings, and
		// push settings are re-sent when the last check is over 24 hours old or no update date was
		// stored. With no row, the consent popup asks the user.
		try {
			if (AppPreferences.hasDeviceIdentifiers()) {
				final AppSettings st = BookDao.getInstance().selectUserSetting();

				if (st != null) {
					AppSettings.getInstance().copyFrom(st);
					boolean pushCheckExpired = isPushCheckExpired(Long.valueOf(st.getPushCheckDate()));
					if (pushCheckExpired || st.getPushUpdateDate().equals("")) { // 앱 푸시 정보 최신화
						PushSettingsManager.getInstance().sendPushSettingsWithFlags(MainActivity.this, st.getPushYn().equals("Y"), st.getPushYn().equals("Y"), st.getPushYn().equals("Y"), "S", false, pushSettingsListener);
					}
				} else { // 데이터 값이 없을 때
					settingDialog = PushPopup.showPushPopup(MainActivity.this,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									saveUserSetting("N");
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									saveUserSetting("Y");
								}
							});
				}
			}
		} catch (Exception e) {
			AppLog.error5("getUserSetting : " + e.toString());
		}
	}

	private void showNetworkDownloadDialog(final boolean lte, final ArrayList<BookInfo> listDownEvent, final boolean allDownloadBookItems) {
		// lte true shows the message that points to the settings tab; its confirm opens tab 2 and
		// queues nothing. lte false asks to download the list (series text when
		// allDownloadBookItems is true), and its confirm queues it exactly like the direct path of
		// startBookDownloads.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = lte
			? PopupDialogs.showConfirmCancelPopup(MainActivity.this, false,
						getString(R.string.noti_str), getString(R.string.alert_alldownload_network_setting_msg),
						getString(R.string.cancel_str), getString(R.string.confirm_str),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = null;

								ToastHelper.showToastWithDuration(context, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showTab(2);

								dialog.dismiss();
								dialog = null;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						})
			: PopupDialogs.showConfirmCancelPopup(MainActivity.this, false,
						getString(R.string.noti_str), getString(allDownloadBookItems? R.string.alert_alldownload_network_nonfree_series_msg: R.string.alert_alldownload_network_nonfree_msg),
						getString(R.string.cancel_str), getString(R.string.confirm_download),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog = null;

								ToastHelper.showToastWithDuration(context, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DownloadManager.getInstance().getDownloadQueue().addAll(listDownEvent);
								AppLog.verbose2("MainActivity", "::: mDownloadList ::: ===> " + DownloadManager.getInstance().getDownloadQueue().size());
								BookDao.getInstance().updateDownloadStatusList(DownloadManager.getInstance().getDownloadQueue(), 2, "");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										bookshelfMain.setBookUI();
										bookshelfMain.getBookItems();
									}
								});
								startDownload();
								dialog.dismiss();
								dialog = null;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
	}

	private void showNonFreeDownloadDialog(final ArrayList<BookInfo> listDownEvent, final boolean allDownloadBookItems) {
		// Asks before adding the whole list. Confirm adds it to the queue, stores status 2 for the
		// queue, reloads the shelf and starts the download.
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = PopupDialogs.showAllDownloadPopup(MainActivity.this,
				getString(allDownloadBookItems ? R.string.alert_alldownload_nonfree_noquestion_series_msg : R.string.alert_alldownload_nonfree_noquestion_msg),
				allDownloadBookItems,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;

						ToastHelper.showToastWithDuration(context, "다운로드가 취소되었습니다.", Toast.LENGTH_LONG);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadManager.getInstance().getDownloadQueue().addAll(listDownEvent);
						AppLog.verbose2("MainActivity", "::: mDownloadList ::: ===> " + DownloadManager.getInstance().getDownloadQueue().size());
						BookDao.getInstance().updateDownloadStatusList(DownloadManager.getInstance().getDownloadQueue(), 2, "");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bookshelfMain.setBookUI();
								bookshelfMain.getBookItems();
							}
						});
						startDownload();
						dialog.dismiss();
						dialog = null;
					}
				});
	}

	private void hideBottomTabs(boolean isAnim) {
		// Slides the tab bar down by its own height over 300 ms. Only at the animation's end is it
		// set to GONE and made unclickable, while without animation that happens at once.
		if (isAnim) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bottomTabs.clearAnimation();
					bottomTabs.setVisibility(View.GONE);

					animation.setAnimationListener(null);
					bottomTabs.animate().setListener(null);
					bottomTabs.setTabClockable(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}
			});
			bottomTabs.startAnimation(animation);
		} else {
			bottomTabs.setVisibility(View.GONE);
			bottomTabs.setTabClockable(false);
		}
	}

	private void initViews() {
		// Setup order matters: the activity instance and stored download statuses are reset before
		// the receiver is registered. Intent extras are read before the views are looked up, and
		// every listener field is attached afterward.
		OrientationHelper.lockOrientation(this);

		instance = this;

		BookDao.getInstance();

		try {
			BookDao.getInstance().updateBooksDownloadStatus();
		} catch (Exception e) {
			AppLog.error2(null, e);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_start"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_error"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_progress"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_cancel"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_all_cancel"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_retry_error"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("req_chk_down_error"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_un_zip_error"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_file_size"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("down_refresh"));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(MainActivity.myLibraryAction));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(actionLogin));
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(actionLogout));

		Intent intent = getIntent();
		handleIntentData(intent);
		// fromShortCut is read first and a fromScheme extra then overrides it.
		if (intent.hasExtra("fromShortCut")) {
			fromScheme = intent.getBooleanExtra("fromShortCut", false);
		}

		if (intent.hasExtra("fromScheme")) {
			fromScheme = intent.getBooleanExtra("fromScheme", false);
		}

		mainTitleBar = new MainTitleView(this);
		mainTitleBar.setMainTitleBtnClickListener(titleClickListener);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.addView(mainTitleBar);
		setSupportActionBar(toolbar);

		// menu fragment start.
		navMenu = new BookshelfMenuFragment();
		// The menu fragment is committed and its listeners are set on the same instance right
		// after, without waiting for the transaction to run.
		FragmentTransaction action = getSupportFragmentManager().beginTransaction();
		action.replace(R.id.nav_view, navMenu);
		action.commit();
		navMenu.setOneToOneListener(oneToOneListener);
		navMenu.setBookshelfSelectListener(bookshelfSelectListener);
		navMenu.setActivityResultListener(activityResultListener);
		navMenu.setEditModeListener(editModeListener);
		navMenu.setSyncListener(syncListener);

		// menu fragment end.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(this);

		new TtsDatabaseDownloader(this);
		bottomTabs = (BottomTabView) findViewById(R.id.tabs_layout);
		bottomTabs.setTabClickListener(new BottomTabView.OnTabClickListener() {
			@Override
			public void onTabClicked(int position) {
				selectTab(position);
			}
		});

		scrollUpButton = findViewById(R.id.scroll_up_btn);
		scrollUpButton.setOnClickListener(scrollUpListener);

		downloadView = findViewById(R.id.download_layout);
		downloadView.setDownloadCancelListener(new DownloadView.OnDownloadCancelListener() {
			@Override
			public void onCancel() {
				// With more than one queued book, a menu asks between current and all. With one or
				// none, the whole queue is cancelled as a user cancel.
				if (DownloadManager.getInstance().getDownloadQueue().size() > 1) { // 취소 메뉴 표시
					showCancelMenu();
				} else { // 현재 다운로드 취소
					cancelAllDownloads(true);
				}
			}
		});
		bookshelfMain = findViewById(R.id.bookshelf_main);
		bookshelfMain.setOnBookshelfMainScrollChangeListener(bookshelfScrollListener);
		bookshelfMain.setOnBookShelfMainEditModeChageListener(categoryVisibilityCallback);
		bookshelfMain.setOnBookShelfMainFreeBtnClickListener(dataChangeListener);
		bookshelfMain.setOnBookshelfChangedListener(bookshelfItemListener);
		bookshelfMain.setOnItemAllDownloadClickListener(bookshelfBookListener);
		bookshelfMain.setOnItemDownloadClickListener(bookOpenListener);
		bookshelfMain.setOnItemFormatChangeDownloadListener(bookListCallback);
		bookshelfMain.setOnItemShortcutAddListener(bookSelectedListener);
		bookshelfMain.setOnRefreshBookListener(refreshListener);
		bookshelfMain.setOnSyncCompleteListener(syncCompleteListener);

		freeEventMain = findViewById(R.id.free_event_main);
		freeEventMain.setOnItemDownloadClickListener(freeEventDownloadListener);
		freeEventMain.setOnScrollViewChangeListener(freeEventScrollListener);

		settingMain = findViewById(R.id.setting_main);
		settingMain.setOnScrollViewChangeListener(settingScrollListener);
		settingMain.setOnCallListener(callListener);

	}

	private void handleIntentData(Intent data) {
		// A data URI without scheme_type is treated as a shortcut only when onNewIntent marked the
		// intent. The error extra opens the error popup with its list, and the cancel and complete
		// extras need nothing here. Otherwise scheme_type with scheme_data sets the deep-link
		// state, and scheme_type alone is kept only when storage is ready.
		if (data.getData() != null && !data.hasExtra("scheme_type")) {
			if (data.hasExtra("fromOnNewIntent") && data.getBooleanExtra("fromOnNewIntent", false)) {
				// shortcut 처리
				handleShortcutIntent(data);
			}
		} else if (data.hasExtra("com.fenvovik.ebook.download.cancel")) {
		} else if (data.hasExtra("com.fenvovik.ebook.download.error")) {
			errorList = (ArrayList<BookInfo>) data.getSerializableExtra("ERROR_LIST");
			dialog = PopupDialogs.showConfirmCancelPopup(context, false, getString(R.string.noti_str),
					getString(R.string.alert_download_error_msg),
					getString(R.string.confirm_str), getString(R.string.error_str),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							dialog = null;
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, DownloadErrorActivity.class);
							intent.putExtra("ERROR_LIST", errorList);
							startActivity(intent);
							dialog.dismiss();
							dialog = null;
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		} else if (data.hasExtra("com.fenvovik.ebook.download.complete")) {
		} else { // scheme intent data
			if (data.hasExtra("scheme_type")
					&& data.hasExtra("scheme_data")) {
				AppLog.errorIfEnabled("MainActivity", "intentHandler scheme_type : " + data.getStringExtra("scheme_type"));
				schemeType = data.getStringExtra("scheme_type");    // 스키마 구분
				schemeData = (SchemeData) data.getSerializableExtra("scheme_data");  // 책 정보
				fromScheme = data.getBooleanExtra("fromScheme", false);
			} else if (data.hasExtra("scheme_type") && EBookCaseApplication.getInstance().isStorageReady()) {
				schemeType = data.getStringExtra("scheme_type");
			}
		}
	}

	/**
	 * For shortcut intents. With device identifiers it sets fromScheme and, when the first history
	 * tier is the bookshelf, restores the lower tiers and opens tab 0. Without identifiers it
	 * opens login only when all three tiers are stored.
	 */
	private void handleShortcutIntent(final Intent data) { // 다시 진입했을 때 처리
		if (data.hasExtra("fromShortCut")) {
			if (data.getBooleanExtra("fromShortCut", false)) {
				Uri uri = data.getData();
				AppLog.errorIfEnabled("MainActivity", "getData : " + uri);
				AppLog.errorIfEnabled("MainActivity", "bookId : " + uri.getQueryParameter("book_id") + ", barcode : " + uri.getQueryParameter("barcode")
						+ ", subBarcode : " + uri.getQueryParameter("subBarcode") + ", title : " + uri.getQueryParameter("title"));
				if (AppPreferences.hasDeviceIdentifiers()) {
					fromScheme = true;
					AppLog.errorIfEnabled("MainActivity", "HandlePreference.getHistoryFirst() : " + AppPreferences.getHistoryFirstTier());
					if (AppPreferences.getHistoryFirstTier().length() > 3
							&& AppPreferences.getHistoryFirstTier().equals("history.first.bookshelf")) {
						if (bookshelfMain != null) {
							bookshelfMain.setHistoryTiers(AppPreferences.getHistorySecondTier(), AppPreferences.getHistoryThirdTier());
						}
						showTab(0);
					}
				} else {
					fromScheme = false;
					if (AppPreferences.getHistoryFirstTier().length() > 3
							&& AppPreferences.getHistorySecondTier().length() > 3
							&& AppPreferences.getHistoryThirdTier().length() > 3) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivityForResult(intent, 8000);
					}
				}
			}
		}
	}

	/**
	 * Zero counts as expired. Otherwise the stored time plus 24 hours must still be in the future;
	 * for example, a check stored 23 hours ago is not expired, while one stored exactly 24 hours
	 * ago is.
	 */
	private boolean isPushCheckExpired(long lastPushCheckedDate) {
		boolean expired = true;
		long currentDate = System.currentTimeMillis();
		if (lastPushCheckedDate == 0) {
			expired = true;
		} else {
			Date targetDate = new Date(lastPushCheckedDate);
			targetDate.setHours(targetDate.getHours() + 24);
			long targetDateMillisec = targetDate.getTime();
			AppLog.errorIfEnabled("HandlePreference", "isAppPushCheck checkDate : " + new Date(lastPushCheckedDate).toString());
			AppLog.errorIfEnabled("HandlePreference", "isAppPushCheck targetDate : " + new Date(targetDateMillisec).toString());
			AppLog.errorIfEnabled("HandlePreference", "isAppPushCheck currentDate : " + new Date(currentDate).toString());
			if (targetDateMillisec > currentDate) { // 24시간이 지나지 않았으면
				expired = false;
			} else {
				expired = true;
			}
		}

		return expired;
	}

	private boolean isBottomTabVisible() {
		return bottomTabs.getVisibility() == View.VISIBLE;
	}

	/**
	 * Moves on after the head book ends: status 7 books go to the completed list, the book is
	 * removed from the queue, and after a 100 ms pause on the calling thread the next book starts,
	 * or the batch closes when retryAfterError is set. With an empty queue it asks the manager to
	 * cancel.
	 */
	private void finishCurrentDownload(BookInfo bookInfo) {
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			if (bookInfo.fileDownStatus == 7) {
				DownloadManager.getInstance().getCompletedBooks().add(bookInfo);
			}
			DownloadManager.getInstance().getDownloadQueue().remove(bookInfo);

			SystemClock.sleep(100);
			if(!retryAfterError) {
				startDownload();
			} else {
				retryAfterError = false;
				finishDownloadBatch();
			}
		} else {
			DownloadManager.getInstance().cancelDownload(this, null, true);
		}
	}

	/**
	 * Cancels the head of the queue rather than the passed book. The head gets status 8, is
	 * stopped when it is the sole queued book, has its cached file deleted, is reported with code
	 * "C", and the queue moves on. With an empty queue, only the passed book's cached file is
	 * deleted and the cancel code sent.
	 */
	private void cancelDownload(BookInfo bookInfo, boolean isUserCancel) {
		BookInfo cancelBook;
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			cancelBook = DownloadManager.getInstance().getDownloadQueue().get(0);
			cancelBook.fileDownStatus = 8;
			if (isUserCancel) {
				cancelBook.fileDownUrl = "";
				cancelBook.fileDownSize = "";
				cancelBook.progress = 0;
			}
			saveDownloadStatus(cancelBook, 8);
			if (DownloadManager.getInstance().getDownloadQueue().size() == 1) {
				DownloadManager.getInstance().cancelDownloadWhileDownloading(this, cancelBook, isUserCancel);
			}

			File contentDir = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(cancelBook));
			if (contentDir.exists()) {
				DirectoryRemover.deleteDirectory(contentDir);
			}

			sendCancelCode(cancelBook, "C");

			if(downloadView.getVisibility() == View.VISIBLE) {
				downloadView.setVisibility(View.GONE);
			}

			refreshBookView(cancelBook);
			showStartToast = true;
			schemeType = null;
			schemeData = null;
			bookshelfMain.bookshelfAction = null;
			bookshelfMain.schemeData = null;
			AppPreferences.setHistoryThirdTier("");
			// The progress bar and deep-link state are cleared before finishCurrentDownload, so
			// the next book starts with a fresh start toast.
			finishCurrentDownload(cancelBook);
		} else {
			File contentDir = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(bookInfo));
			if(contentDir.exists()) {
				DirectoryRemover.deleteDirectory(contentDir);
			}
			sendCancelCode(bookInfo, "C");
		}
		Toast.makeText(context, "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on the UI thread in a fixed order: store completion, post the manager's notice, re-read
	 * free-book data, redraw, fetch the cover, pause 500 ms, then start the next book and clear
	 * the third history tier.
	 */
	private void onDownloadComplete(final BookInfo bookInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BookInfo completedBook = bookInfo;
				if (cancelDialog != null) {
					cancelDialog.dismiss();
				}

				completeDownload(completedBook);
				DownloadManager.getInstance().notifyComplete(MainActivity.this, completedBook);
				completedBook = refreshFreeBookInfo(completedBook);

				refreshBookView(completedBook);
				ArrayList<BookInfo> listUpdateCover = new ArrayList<BookInfo>();
				listUpdateCover.add(completedBook);
				new BookCoverDownloader(context, listUpdateCover).startDownload();

				SystemClock.sleep(500);
				finishCurrentDownload(completedBook);
				AppPreferences.setHistoryThirdTier("");
			}
		});
	}

	/**
	 * Marks the head book failed in memory with the message and code. "5164" and "0001" stop there
	 * without advancing the queue. "0002" deletes the license, stored rows, files and cached file,
	 * also without advancing. Any other code stores status 6, lists the book as cancelled, and
	 * either ends the batch and cancels all ("9002") or moves to the next book.
	 */
	private void onDownloadError(BookInfo bookInfo, String errorMessage, String errorType) {
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			BookInfo item = DownloadManager.getInstance().getDownloadQueue().get(0);
			item.fileDownStatus = 6;
			item.fileDownError = errorMessage;
			item.fileDownErrorCode = errorType;
			DownloadManager.getInstance().getDownloadQueue().set(0, item);
			AppLog.verbose2("MainActivity", "********* " + errorType + " !!!!!!!!!");
			switch (errorType) {
				case "5164":
				case "0001":
					break;
				case "0002": // 도서 정보와 파일 삭제
					deleteDrmLicense(item);
					deleteBookByType(item);
					deleteBookFiles(item);
					deleteCachedFile(item);
					break;
				default:
					saveDownloadStatus(item, 6);
					if (DownloadManager.getInstance().getDownloadQueue().size() == 1) {
						DownloadManager.getInstance().cancelDownloadWhileDownloading(this, item, false);
					}
					DownloadManager.getInstance().getCancelledBooks().add(item);
					refreshBookView(DownloadManager.getInstance().getDownloadQueue().get(0));

					if (errorType.equals("9002")) {
						finishDownloadBatch();
						// The full cancel is posted to run after the current message, following
						// finishDownloadBatch's own posted report.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								cancelAllDownloads(false);
							}
						});
					} else {
						finishCurrentDownload(bookInfo);
					}
					break;
			}
		}
	}

	/**
	 * Copies the reported status and size into the head of the queue and stores both. The queue
	 * advances only when the reported status is 3.
	 */
	private void onDownloadFileSize(BookInfo bookInfo, long fileSize) {
		if( DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			BookInfo queuedBook = DownloadManager.getInstance().getDownloadQueue().get(0);
			queuedBook.fileDownStatus = bookInfo.fileDownStatus;
			queuedBook.fileDownSize = String.valueOf(fileSize);
			DownloadManager.getInstance().getDownloadQueue().set(0, queuedBook);
			saveDownloadStatus(queuedBook, queuedBook.fileDownStatus);

			if (queuedBook.fileDownStatus != 2 && queuedBook.fileDownStatus == 3) {
				finishCurrentDownload(bookInfo);
			}
		}
	}

	/**
	 * Applies the progress to the head of the queue, updates the bar on the UI thread, forwards
	 * the value to the manager and redraws that book.
	 */
	private void onDownloadProgress(int progress) {
		if( DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			final BookInfo queuedBook = DownloadManager.getInstance().getDownloadQueue().get(0);
			queuedBook.progress = progress;
			DownloadManager.getInstance().getDownloadQueue().set(0, queuedBook);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (downloadView.getVisibility() == View.GONE) {
						downloadView.setVisibility(View.VISIBLE);
					}
					downloadView.setTitle(queuedBook.title);
					downloadView.setDownloadCount(downloadProgressText());
					downloadView.setProgress(queuedBook.progress);
				}
			});

			DownloadManager.getInstance().updateProgress(this, queuedBook, queuedBook.progress);
			BookInfo bookInfo = DownloadManager.getInstance().getDownloadQueue().get(0);
			refreshBookView(bookInfo);
		}
	}

	/**
	 * Redraws only while getCurrentActivity returns this activity, which onResume sets. On a
	 * visible shelf with identifiers, just the one item is updated. On a visible shelf without
	 * identifiers, or on the free-event tab, the whole shelf reloads only when the book's status
	 * is 7.
	 */
	private void refreshBookView(final BookInfo bookInfo) {
		if (EBookCaseApplication.getInstance().getCurrentActivity().equals(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bookshelfMain.getVisibility() == View.VISIBLE) {
						if (AppPreferences.hasDeviceIdentifiers()) {
							bookshelfMain.updateBookItem(bookInfo);
							return;
						}
						if (AppPreferences.hasDeviceIdentifiers() || bookInfo.fileDownStatus != 7) {
							return;
						}
					} else {
						if (freeEventMain.getVisibility() != View.VISIBLE) {
							return;
						}
						freeEventMain.updateBookItem(bookInfo);
						if (bookshelfMain == null || bookInfo.fileDownStatus != 7) {
							return;
						}
					}
					bookshelfMain.setBookUI();
					bookshelfMain.getBookItems();
				}
			});
		}
	}
	// endregion

	// region Cancel and cleanup

	private void deleteCachedFile(BookInfo bookInfo) {
		// Renames the cached download to a "_Del" name before deleting it, so after the rename the
		// original path no longer exists even while the delete runs.
		File contentDir = new File(AppConfig.getDownloadBookPath() + File.separator + BookInfo.getCacheFileName(bookInfo));
		if(contentDir.exists()) {
			try {
				File rename = new File(contentDir.getAbsolutePath() + "_Del");
				contentDir.renameTo(rename);
				DirectoryRemover.deleteDirectory(rename);
			} catch (Exception de) {
				AppLog.debug2(null, de.toString());
			}
		}
	}

	/**
	 * Check order decides which rows go. A free book loses its free row and has its free state set
	 * to 1, even if its category is "mybook". A "mybook" book is deleted by barcode and fileType.
	 * A book without order numbers is deleted by barcode pair. Any other book is deleted by id and
	 * its download status is reset with the "del" flag.
	 */
	private void deleteBookByType(BookInfo bookInfo) {
		if(isFreeBook(bookInfo)) {
			BookDao.getInstance().deleteFreeBookInfo(bookInfo.barCode, bookInfo.subBarcode);
			BookDao.getInstance().updateFreeBookState(bookInfo, 1L);
		} else if(isMyBook(bookInfo)) {
			AppLog.debug3("mybook title : " + bookInfo.title + ", barcode : " + bookInfo.barCode + ", subBarcode : " + bookInfo.subBarcode + ", category : " + bookInfo.category);
			BookDao.getInstance().deleteMyBook(bookInfo.barCode, bookInfo.fileType);
		} else if(hasNoOrder(bookInfo)) {
			BookDao.getInstance().deleteBookInfoByBarcode(bookInfo.barCode, bookInfo.subBarcode);
		} else {
			BookDao.getInstance().deleteBookInfo(bookInfo.bookID);
			BookDao.getInstance().updateDownloadStatus(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, 0, 0, "", "", "", "del");
		}
	}

	/**
	 * Skips books with an empty crttId. Codes used here are "C" for cancels and "I" for low space.
	 * A result other than "0000" shows the server message and stores it on the book as the
	 * download error.
	 */
	private void sendCancelCode(final BookInfo bookInfo, String cancelCode) {
		if(bookInfo.crttId.equals("")) {
			return;
		}
		ApiRequest request = new ApiRequest(Endpoint.LibraryEndpoints.downloadCancel);
		request.putParam("crttId", bookInfo.crttId);
		request.putParam("cancelCode", cancelCode);
		ApiClient.request(context, request, false, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				if (response == null) {
					return;
				}
				if (response.getEndpoint() == Endpoint.LibraryEndpoints.downloadCancel) {
					try {
						JSONObject jObject = new JSONObject(response.getBody());
						String resultCode  = jObject.getString("resultCode");
						String resultMsg = jObject.getString("resultMsg");
						if(!resultCode.equals("0000")) {
							Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
							bookInfo.fileDownError = resultMsg;
							bookInfo.fileDownErrorCode = resultCode;
						}
					} catch (Exception e) {
						AppLog.error2(null, e);
					}
				}
			}
		});
	}

	/**
	 * Labels are compared by text, not position. "Current" reuses addToDownloadQueue's toggle with
	 * the head book, which then matches index 0 when its status is 1, 2 or 4, and the manager
	 * cancels it. "All" cancels the queue as a user cancel.
	 */
	private void showCancelMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		final ArrayList<String> labels = cancelMenuItems();
		ViewGroup contentView = (ViewGroup) ((PermissionActivity) context).getLayoutInflater().inflate(R.layout.layout_download_cancel_context, null);
		ListView listView = (ListView) contentView.findViewById(R.id.lv_data);
		listView.setAdapter(new DownloadCancelAdapter(context, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(labels.get(position).equals(context.getString(R.string.current_download_cancel))) {
					EBookCaseApplication.getInstance().logFirebaseEvent("ADownloadIngCancelCount");
					addToDownloadQueue(DownloadManager.getInstance().getDownloadQueue().get(0), false);
				} else if(labels.get(position).equals(context.getString(R.string.all_download_cancel))) {
					EBookCaseApplication.getInstance().logFirebaseEvent("ADownloadAllCancelCount");
					cancelAllDownloads(true);
				}

				cancelDialog.dismiss();
			}
		});
		builder.setView(contentView);

		cancelDialog = builder.create();
		cancelDialog.show();
	}

	/**
	 * Ends a batch. The manager is told about the first completed book, then on the main thread
	 * the bar is hidden, the settings unlocked, the shelf refreshed and the results reported. For
	 * example, 3 completed books give a toast with 3.
	 */
	private void finishDownloadBatch() {
		if (DownloadManager.getInstance().getCompletedBooks().size() > 0) {
			DownloadManager.getInstance().notifyBatchComplete(this, DownloadManager.getInstance().getCompletedBooks().get(0));
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(downloadView.getVisibility() == View.VISIBLE) {
					showStartToast = true;
					downloadView.setProgress(0);
					downloadView.setVisibility(View.GONE);
				}

				if(settingMain != null) {
					settingMain.setSavePathChange(true);
					settingMain.setLteDownChange(true);
				}

				bookshelfMain.refreshBookItems();

				if(DownloadManager.getInstance().getCompletedBooks().size() > 0) {
					String msgBuilder = "총 " + DownloadManager.getInstance().getCompletedBooks().size() + "권의 도서가 다운로드 완료 되었습니다.";
					Toast.makeText(context, msgBuilder, Toast.LENGTH_SHORT).show();
				}
				if(DownloadManager.getInstance().getCancelledBooks().size() > 0) {
					// The popup works on a copy of the cancelled list. Both main buttons reset
					// those books' stored status to 0 and clear the cancelled list, while the
					// third only dismisses and keeps the list.
					final ArrayList<BookInfo> errorList = (ArrayList<BookInfo>) DownloadManager.getInstance().getCancelledBooks().clone();
					if(dialog != null) {
						dialog.dismiss();
					}
					dialog = PopupDialogs.showConfirmCancelPopup(context, false, getString(R.string.noti_str),
							getString(R.string.alert_download_error_msg),
							getString(R.string.confirm_str), getString(R.string.error_str),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog = null;

									BookDao.getInstance().updateDownloadStatusList(errorList, 0, "");
									DownloadManager.getInstance().getCancelledBooks().clear();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, DownloadErrorActivity.class);
									intent.putExtra("ERROR_LIST", errorList);
									startActivity(intent);

									BookDao.getInstance().updateDownloadStatusList(errorList, 0, "");
									DownloadManager.getInstance().getCancelledBooks().clear();

									dialog.dismiss();
									dialog = null;
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
				// The completed list is cleared after the report, whether or not the popup was
				// shown.
				DownloadManager.getInstance().getCompletedBooks().clear();
			}
		});
	}

	/**
	 * The order sets the menu's display order. showCancelMenu matches by label text.
	 */
	private ArrayList<String> cancelMenuItems() {
		ArrayList<String> items = new ArrayList<>();
		items.add(context.getString(R.string.current_download_cancel));
		items.add(context.getString(R.string.all_download_cancel));
		return items;
	}

	/**
	 * Public so other classes reached through instance can stop everything. Queued books get
	 * stored status 0, with the in-memory reset only while the free-event tab is visible. For a
	 * user cancel the head is then marked 8, overriding that 0. The manager stops, all three lists
	 * are cleared, the shelf reloads, deep-link state and the third history tier are dropped, and
	 * the settings are unlocked.
	 */
	public void cancelAllDownloads(boolean isUserCancel) {
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			BookDao.getInstance().updateDownloadStatusList(DownloadManager.getInstance().getDownloadQueue(), 0, "");
			if (freeEventMain.getVisibility() == View.VISIBLE) {
				for (int i = 0; i < DownloadManager.getInstance().getDownloadQueue().size(); i++) {
					BookInfo curDownBook = DownloadManager.getInstance().getDownloadQueue().get(i);
					curDownBook.fileDownStatus = 0;
					curDownBook.progress = 0;
					saveDownloadStatus(curDownBook, 0);
				}
			}

			if (isUserCancel) {
				final BookInfo currentBook = DownloadManager.getInstance().getDownloadQueue().get(0);
				currentBook.fileDownStatus = 8;
				currentBook.fileDownUrl = "";
				currentBook.fileDownSize = "";
				currentBook.progress = 0;

				saveDownloadStatus(currentBook, 8);
			}

			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, null, isUserCancel);
			DownloadManager.getInstance().getDownloadQueue().clear();
			if(DownloadManager.getInstance().getCompletedBooks().size() > 0) {
				DownloadManager.getInstance().getCompletedBooks().clear();
			}
			if(DownloadManager.getInstance().getCancelledBooks().size() > 0) {
				DownloadManager.getInstance().getCancelledBooks().clear();
			}
		} else {
			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, null, isUserCancel);
			for (BookInfo item : DownloadManager.getInstance().getDownloadQueue()) {
				item.fileDownStatus = 0;
				item.progress = 0;
				saveDownloadStatus(item, 0);
			}
			if(DownloadManager.getInstance().getCompletedBooks().size() > 0) {
				DownloadManager.getInstance().getCompletedBooks().clear();
			}
			if(DownloadManager.getInstance().getCancelledBooks().size() > 0) {
				DownloadManager.getInstance().getCancelledBooks().clear();
			}
			DownloadManager.getInstance().getDownloadQueue().clear();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bookshelfMain.setBookUI();
				bookshelfMain.getAllDownloadBookItems();
				if(downloadView.getVisibility() == View.VISIBLE) {
					downloadView.setVisibility(View.GONE);
				}
			}
		});
		showStartToast = true;
		schemeType = null;
		schemeData = null;
		bookshelfMain.bookshelfAction = null;
		bookshelfMain.schemeData = null;
		AppPreferences.setHistoryThirdTier("");
		if (settingMain != null) {
			settingMain.setSavePathChange(true);
			settingMain.setLteDownChange(true);
		}
	}

	/**
	 * Stores the book as failed (status 6) with the result code and DrmUtil's message, stops the
	 * transfer when it is the sole queued book, lists it as cancelled and moves on.
	 */
	private void handleUnzipError(int result, BookInfo bookInfo) {
		if (cancelDialog != null) {
			cancelDialog.dismiss();
		}
		bookInfo.fileDownStatus = 6;
		bookInfo.fileDownErrorCode = String.valueOf(result);
		bookInfo.fileDownError = DrmUtil.errorMessage(result);
		saveDownloadStatus(bookInfo, 6);
		if (DownloadManager.getInstance().getDownloadQueue().size() == 1) {
			DownloadManager.getInstance().cancelDownloadWhileDownloading(this, bookInfo, true);
		}

		DownloadManager.getInstance().getCancelledBooks().add(bookInfo);
		refreshBookView(bookInfo);
		finishCurrentDownload(bookInfo);
	}

	/**
	 * A value shorter than 8 characters is a day count from today: for example "30" becomes the
	 * date 30 days ahead. Longer values are stored as is. A non-numeric short value throws and is
	 * only logged.
	 */
	private void updateExpireDate(BookInfo info) {
		try {
			String expireDate;
			if (info.expireDate.length() < 8) {
				expireDate = TimeUtil.getDateAfterDays(Integer.parseInt(info.expireDate));
			} else {
				expireDate = info.expireDate;
			}
			BookDao.getInstance().updateExpireDate(info.barCode, info.subBarcode, null, expireDate);
		} catch (Exception e) {
			AppLog.error2(null, e);
		}
	}

	/**
	 * Books with a non-empty freeCategoryCd are written to the free-book status, all others to the
	 * regular download status with the "" flag. A null freeCategoryCd throws inside the try and is
	 * only logged.
	 */
	private void saveDownloadStatus(BookInfo bookInfo, int fileDownStatus) {
		try {
			if (bookInfo.freeCategoryCd.length() > 0) {
				BookDao.getInstance().updateFreeDownloadStatus(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.progress, fileDownStatus, bookInfo.fileDownUrl,
						bookInfo.fileDownSize, bookInfo.crttId);
			} else {
				BookDao.getInstance().updateDownloadStatus(bookInfo.barCode, bookInfo.subBarcode, bookInfo.fileType, bookInfo.bookID, bookInfo.progress, fileDownStatus, bookInfo.fileDownUrl,
						bookInfo.fileDownSize, bookInfo.crttId, "");
			}
		} catch (Exception e) {
			AppLog.error2(null, e);
		}
	}

	/**
	 * Handles "down_retry_error". cancelAllDownloads clears the cancelled list before the failed
	 * head is added back, so the notification and popup list just that book. The list is copied
	 * and cleared before the UI is posted.
	 */
	private void retryFailedDownload() {
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			final BookInfo failedBook = DownloadManager.getInstance().getDownloadQueue().get(0);
			failedBook.fileDownStatus = 6;

			saveDownloadStatus(failedBook, 6);
			cancelAllDownloads(false);
			DownloadManager.getInstance().getCancelledBooks().add(failedBook);

			if(DownloadManager.getInstance().getCancelledBooks().size() > 0) {
				final ArrayList<BookInfo> errorList = (ArrayList<BookInfo>) DownloadManager.getInstance().getCancelledBooks().clone();
				DownloadManager.getInstance().getCancelledBooks().clear();
				downloadNotifier = new DownloadNotifier(getApplicationContext());
				downloadNotifier.notifyDownloadError(errorList);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(dialog != null) {
							dialog.dismiss();
						}
						dialog = PopupDialogs.showConfirmCancelPopup(context, false, getString(R.string.noti_str),
								getString(R.string.alert_download_error_msg),
								getString(R.string.confirm_str), getString(R.string.error_str),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										dialog = null;
										DownloadManager.getInstance().getCancelledBooks().clear();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, DownloadErrorActivity.class);
										intent.putExtra("ERROR_LIST", errorList);
										startActivity(intent);

										dialog.dismiss();
										dialog = null;
										DownloadManager.getInstance().getCancelledBooks().clear();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				});
			}
		}
	}

	// endregion

	// region Utility methods

	public static long throttleTime(int timeMiliSec, long diff) {
		// Returns the current time when the window has passed, when diff is 0, or when the clock
		// went backward, and returns -1 otherwise. For example, with 500 ms and diff 300 ms ago it
		// returns -1; with diff 800 ms ago it returns now.
		long currentTime  = System.currentTimeMillis();
		long timeDiff     = currentTime - diff;
		if (timeDiff < 0) {
			return currentTime;
		}
		if ((diff == 0) || (timeDiff > timeMiliSec)) {
			return currentTime;
		}
		return -1;
	}

	/**
	 * Same window test as throttleTime, but it keeps the last accepted time in the static
	 * lastBackTime and returns true only when a call is accepted.
	 */
	public static boolean throttleClick(int timeMiliSec) {
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - lastBackTime;
		if (timeDiff < 0) {
			lastBackTime = currentTime;
			return true;
		}
		if (lastBackTime == 0 || timeDiff > timeMiliSec) {
			lastBackTime = currentTime;
			return true;
		}
		return false;
	}

	/**
	 * Count is the books left plus the books done; index is the done count plus one, capped at
	 * count. For example, 2 queued and 1 done gives "(2/3)", and an empty queue with 2 done gives
	 * "(2/2)".
	 */
	private String downloadProgressText() {
		int count = DownloadManager.getInstance().getDownloadQueue().size() + DownloadManager.getInstance().getCompletedBooks().size();
		int index = DownloadManager.getInstance().getCompletedBooks().size() + 1;
		if (index >= count) index = count;

		return String.format(Locale.getDefault(), "다운로드 진행중 (%d/%d)", index, count);
	}

	// endregion

	// region Lifecycle and callbacks

	@Override
	public void onDrawerSlide(View view, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	/**
	 * Acts only while the drawer is open. It closes the drawer, opens tab 0, re-tags the user's
	 * books when identifiers exist, and reloads the shelf at page 0.
	 */
	public void onBookshelfSelected(BookshelfNewInfo bookshelf) {
		if(drawerLayout != null) {
			if(drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
				showTab(0); // 책장 탭
				if(AppPreferences.hasDeviceIdentifiers()) {
					ViewBookshelfMain.modifyMyBookInfoByUserId();
				}
				bookshelfMain.clearBookCovers();
				bookshelfMain.getBookshelfPagter().setCurrentItem(0);
				bookshelfMain.setBookUI();
				bookshelfMain.getBookItems();
			}
		}
	}

	/**
	 * Highlights the tab in the bar and then switches the views. A tab tap from the bar only calls
	 * selectTab.
	 */
	public void showTab(int position) {
		bottomTabs.setTabClicked(position);
		selectTab(position);
	}

	/**
	 * [설명 ] 액티비티가 포그라운드에 있는 상태에서 실행 요청 시
	 * */
	@Override
	protected void onNewIntent(Intent intent) {
		// Marks the intent so handleIntentData treats a bare data URI as a shortcut, except for
		// the second download scheme type. A "refresh" type only reloads the shelf on tab 0 and
		// returns. EINK builds leave an open series list first. The second download type is then
		// handled at once through handleSchemeNavigation.
		super.onNewIntent(intent);

		AppLog.errorIfEnabled("MainActivity", "onNewIntent");
		boolean isDownloadSamsung = intent.getStringExtra("scheme_type") != null
				&& intent.getStringExtra("scheme_type").equals("download_samsung");

		if (!isDownloadSamsung) {
			intent.putExtra("fromOnNewIntent", true);
		}

		boolean isRefresh = intent.getStringExtra("scheme_type") != null && intent.getStringExtra("scheme_type").equals("refresh");
		if (isRefresh) { // 전체도서 리프래시
			if(bookshelfMain != null) {
				if (bottomTabs.getCurrentTab() != 0) {
					showTab(0); // 책장 탭
				}
				bookshelfMain.loadBookshelf(true);
			}
			return;
		}

		if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
			if (bookshelfMain.getSeriesBookVisible()) {
				// 전집 책장 안에 있는 전집리스트 확인
				bookshelfMain.setSeriesBookVisible(false);
			}
		}

		handleIntentData(intent);

		if (isDownloadSamsung) {
			handleSchemeNavigation();
		}
	}

	/**
	 * Reloads the menu's data each time the drawer opens.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		navMenu.refreshOnResume();
	}

	/**
	 * Leaves the menu's edit mode. When the menu changed bookshelves, it checks whether the
	 * selected shelf's name is still in the list: if found, it only reloads the items; if not, it
	 * selects the first shelf, retitles the screen and rebuilds the pager.
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
		if(navMenu.editMode) {
			navMenu.setEditMode(false, false);
		}
		if(navMenu.bookshelfChanged) {
			navMenu.bookshelfChanged = false;
			if(bookshelfMain != null) {
				bookshelfMain.clearBookCovers();
				boolean isNonExistingBookShelf = false;
				for (int i = 0; i < bookshelfMain.getBookshelfList().size(); i++) {
					if(((BookshelfNewInfo) bookshelfMain.getBookshelfList().get(i)).getBookshelfName().equals(bookshelfMain.getSelectedBookShelfInfo().getBookshelfName())) {
						isNonExistingBookShelf = true;
					}
				}

				if(!isNonExistingBookShelf) {
					bookshelfMain.setSelectedBookshelfInfo((BookshelfNewInfo) bookshelfMain.getBookshelfList().get(0));
					mainTitleBar.setMainTitleText(((BookshelfNewInfo) bookshelfMain.getBookshelfList().get(0)).getBookshelfName());
					bookshelfMain.setCategoryLayoutVisible(true);
					bookshelfMain.initPagerAdapter();
				} else {
					bookshelfMain.getBookItems();
				}
			}
		}
	}

	/**
	 * The layout has to be set before initViews, which looks up its views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/**
	 * Records this activity as current before onResumeCheck, since refreshBookView only redraws
	 * while that holds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EBookCaseApplication.getInstance().setCurrentActivity(this);
		onResumeCheck();
	}

	/**
	 * Acts only on the first resume after an app launch, and clears the launch flag at once.
	 * History is restored by login state. A showHubActivity extra then opens a hub for result
	 * 7008, whose result runs the scheme handling and setup. Without that extra, scheme navigation
	 * and setup run here.
	 */
	private void onResumeCheck(){
		if (AppPreferences.isAppLaunch()) {
			AppPreferences.setAppLaunch(false);
			if(AppPreferences.hasDeviceIdentifiers()) {
				restoreHistoryFirst();
			} else {
				restoreWhenLoggedOut();
			}

			Intent data = getIntent();
			boolean showHubActivity = (data != null && data.getBooleanExtra("showHubActivity", false)) ? true : false;
			if (showHubActivity) {
				Intent hubActivity = null;

				// SAMSUNG project builds open HubActivity. Other builds open the other hub
				// activity only when auto-login is "Y", and with neither no hub opens.
				if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.SAMSUNG)) {
					hubActivity = new Intent(this, HubActivity.class);
					hubActivity.putExtra("hub_option", 0);
				} else if (AppSettings.getInstance().getAutoLoginYn().equals("Y")) {
					hubActivity = new Intent(this, FenvovikEbookHubActivity.class);
					hubActivity.putExtra("hub_option", 0);
				}
				if (hubActivity != null) {
					startActivityForResult(hubActivity, 7008);
				}

			} else {
				handleSchemeNavigation();
				onResumeSetup();
			}
		}
	}

	/**
	 * Reopens the tab named by the first history tier: shelf, free event, or settings for any
	 * other stored value. An empty or short value opens the shelf. Shelf restores hide an open
	 * series list, also when the activity was entered after a download, a deep link or a shortcut.
	 */
	private void restoreHistoryFirst() {
		AppLog.errorIfEnabled("MainActivity", "HandlePreference.getHistoryFirst() : " + AppPreferences.getHistoryFirstTier());
		if (AppPreferences.getHistoryFirstTier().length() > 3) {
			switch (AppPreferences.getHistoryFirstTier()) {
				case "history.first.bookshelf": // books
					if (bookshelfMain != null) {
						bookshelfMain.setHistoryTiers(AppPreferences.getHistorySecondTier(), AppPreferences.getHistoryThirdTier());
						if (bookshelfMain.getSeriesBookVisible()) {
							ViewBookshelfMain.bypassSeriesCheck = false;
							bookshelfMain.hideSeriesLayouts();
						}
					}
					if (getIntent().hasExtra("com.fenvovik.ebook.download.complete") ||
							(getIntent().hasExtra("fromScheme") && getIntent().getBooleanExtra("fromScheme", false)) ||
							(getIntent().hasExtra("fromShortCut") && getIntent().getBooleanExtra("fromShortCut", false))) {
						// 다운로드 후 진입했을때 전집 책장 안에 있는 전집리스트 확인
						if (bookshelfMain.getSeriesBookVisible()) {
							ViewBookshelfMain.bypassSeriesCheck = false;
							bookshelfMain.hideSeriesLayouts();
						}
					}
					showTab(0); // 책장 탭
					break;
				case "history.first.free.event": // free books
					if (freeEventMain != null) {
						freeEventMain.setHistoryTiers(AppPreferences.getHistorySecondTier(), AppPreferences.getHistoryThirdTier());
					}
					showTab(1);
					break;
				default: // config
					showTab(2);
					break;
			}
		} else {
			showTab(0); // 책장 탭
		}
	}

	/**
	 * Without device identifiers, full history is needed to resume. The "FreeOrMyBook" marker
	 * reopens the shelf, runs the third tier after 2000 ms and clears the history; any other
	 * marker asks for login. Without full history, the free tab opens.
	 */
	private void restoreWhenLoggedOut() {
		AppLog.errorIfEnabled("MainActivity", "NotLoggined HandlePreference.getHistoryFirst() : " + AppPreferences.getHistoryFirstTier());
		AppLog.errorIfEnabled("MainActivity", "NotLoggined HandlePreference.getHistorySecond() : " + AppPreferences.getHistorySecondTier());
		AppLog.errorIfEnabled("MainActivity", "NotLoggined HandlePreference.getHistoryThird() : " + AppPreferences.getHistoryThirdTier());

		if (AppPreferences.getHistoryFirstTier().length() > 3  &&
				AppPreferences.getHistorySecondTier().length() > 3 &&
				AppPreferences.getHistoryThirdTier().length() > 3) {
			AppLog.errorIfEnabled("MainActivity", "NotLoggined HandlePreference.getHistoryUserID() : " + AppPreferences.getHistoryUserId());
			if (AppPreferences.getHistoryUserId().equals("FreeOrMyBook")) {
				if (bookshelfMain != null) {
					bookshelfMain.setHistoryTiers(AppPreferences.getHistorySecondTier(), AppPreferences.getHistoryThirdTier());
				}
				showTab(0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (bookshelfMain != null) {
							bookshelfMain.processThirdTier();
						}
					}
				}, 2000);
				clearLoginPrefs();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 8000);
			}
		} else {
			showTab(1); // 무료 탭
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Keeps the head's bookID before cancelAllDownloads empties the queue, then hands it to
	 * resumeBook. With nothing queued it passes 0. The receiver is unregistered before
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		AppLog.info2("MainActivity", "*** onDestroy ***");
		ViewerBridge.getInstance().dismissProgress();
		AppPreferences.setServerDownError(false);
		long curDownloadBook = 0;
		if (DownloadManager.getInstance().getDownloadQueue().size() > 0) {
			curDownloadBook = DownloadManager.getInstance().getDownloadQueue().get(0).bookID;
			cancelAllDownloads(false);
		}
		try {
			DownloadManager.getInstance().resumeBook(MainActivity.this, curDownloadBook);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error4("MainActivity", "onDestroy_Exception :: " + e);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * Back is consumed in order: close the drawer, leave edit mode, leave the series list, then
	 * require a second press within 3000 ms to exit.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
				return;
			}
		}

		if (bookshelfMain != null) {
			if (bookshelfMain.getVisibility() == View.VISIBLE) {
				if (bookshelfMain.isReady()) {
					bookshelfMain.setEditMode(false);
					mainTitleBar.showSubTitle(false, "");
					return;
				}

				if(bookshelfMain.getSeriesBookVisible()){
					bookshelfMain.setSeriesBookVisible(false);
					return;
				}
			}
		}

		if (!exitPending) {
			exitPending = true;
			Toast.makeText(context, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
			if (exitTimer != null) {
				exitTimer.cancel();
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 3000);
		} else {
			// On exit with books still queued, the manager syncs the bookshelf and then the queue
			// is cancelled.
			if(DownloadManager.getInstance().getDownloadQueue().size() > 0) {
				DownloadManager.getInstance().syncBookshelf(this);
				cancelAllDownloads(false);
			}
			AppPreferences.setServerDownError(false);
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 51) {
			// grantResults may be empty when the request was interrupted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				dialPhone();
			} else {
				Toast.makeText(context, "권한이 없어 전화를 걸 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fires ACTION_CALL only when an activity resolves it. Any exception from starting it is
	 * logged.
	 */
	public void dialPhone() {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:0000-0000"));
		try {
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			AppLog.error4(null, e.getMessage());
		}
	}

	// endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK and RESULT_CANCELED are handled. Request codes come from this class and
		// the views: 7007 search, 7008 hub, 7009 hub page, 8000 login, and the others from screens
		// started outside this class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				/* 도서 정렬 리스트 선택했을 때 처리 부분*/
				case 7000:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						CategoryVO category = (CategoryVO) data.getSerializableExtra("selectedItem");
						bookshelfMain.setGenreSort(category);
					}
					break;

				/* 도서 메인 메뉴 리스트 처리  */
				case 7001:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						String selectable = data.getStringExtra("selectedItem");
						bookshelfMain.setMainMenu(selectable);
					}
					break;

				/* 삭제 or 이동  리스트 처리  */
				case 7002:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						if (data != null && data.hasExtra("btn_id")) {
							bookshelfMain.setDeleteOrMove(data.getIntExtra("btn_id", 0));
						}
					}
					break;

				/* 도서이동 리스트 처리  */
				case 7003:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						if (data != null && data.hasExtra("selected_bookshelf")
								&& data.hasExtra("selected_position")) {
							bookshelfMain.moveToBookshelf(data.getIntExtra("selected_position", -1),
									(BookshelfNewInfo) data.getSerializableExtra("selected_bookshelf"));
						}
					}

					break;

				case 7004:
				case 7005:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						bookshelfMain.refreshBookInfoItem();
					}
					break;

				case 7006:
					if (bookshelfMain != null && bookshelfMain.getVisibility() == View.VISIBLE) {
						if (data != null && data.hasExtra("selected_item")) {
							BookInfo bookInfo = (BookInfo) data.getSerializableExtra("selected_item");
							bookshelfMain.openBookAfterViewerReady(bookInfo);
						}
					}
					break;

				// A book returned from search goes through the queue toggle. Without one, the
				// shelf reloads and the progress bar is hidden.
				case 7007: // 검색창으로부터 액티비티 결과
					if (data != null && data.hasExtra("selected_book_info")) {
						BookInfo bookInfo = (BookInfo) data.getSerializableExtra("selected_book_info");
						addToDownloadQueue(bookInfo, false);
					} else {
						bookshelfMain.setBookUI();
						bookshelfMain.getBookItems();
						if (downloadView.getVisibility() == View.VISIBLE) {
							downloadView.setVisibility(View.GONE);
						}
					}
					break;

				// Result of the hub opened by onResumeCheck. Scheme handling and resume setup run
				// here instead of in onResumeCheck.
				case 7008:
					AppLog.errorIfEnabled("MainActivity", "REQUEST_CODE_HUB");
					handleSchemeIntent(data);
					onResumeSetup();
					break;

				case 7009:
					AppLog.errorIfEnabled("MainActivity", "REQUEST_CODE_BOOK_DREAM_CLICK");
					handleSchemeIntent(data);
					break;

				// Only an explicit isLoggedIn extra changes state: true runs onLoginSuccess, false
				// runs onLogoutResult, and a missing extra only refreshes a visible settings view.
				case 8000:
				case 8002: // 로그인창으로부터 액티비티 결과
					if (settingMain != null) {
						if (settingMain.getVisibility() == View.VISIBLE) {
							settingMain.refreshView();
						}
					}
					if (data != null && data.hasExtra("isLoggedIn")) {
						if (data.getBooleanExtra("isLoggedIn", false)) {
							onLoginSuccess(data);
						} else {
							onLogoutResult();
						}
					}
					break;

				case 8001:
					if (settingMain != null) {
						if (settingMain.getVisibility() == View.VISIBLE) {
							settingMain.refreshView();
						}
					}
					break;

				// Runs the logout path only when device identifiers are gone.
				case 8003:
					if (!AppPreferences.hasDeviceIdentifiers()) {
						onLogoutResult();
					}
					break;

				case 23000:
					if (freeEventMain != null) {
						freeEventMain.updateDownloadedBook((BookInfo) data.getSerializableExtra("selected_item"));
					}
					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled move (7003) clears the selected books, and a cancelled sort (7000)
			// toggles the sort icon.
			if (requestCode == 7003) {
				if (bookshelfMain != null) {
					if (bookshelfMain.getVisibility() == View.VISIBLE) {
						bookshelfMain.clearSelectedBooks();
					}
				}
			} else if (requestCode == 7000) { // 정렬 기준 변경
				if (bookshelfMain != null) {
					if (bookshelfMain.getVisibility() == View.VISIBLE) {
						bookshelfMain.toggleSortIcon();
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
