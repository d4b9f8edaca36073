package com.fenvovik.ebook.common.b2c.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvovik.ebook.common.b2c.AppStart;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.ServerConfig;
import com.fenvovik.ebook.common.b2c.eink.EinkStoreActivity;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.samsung.HubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.FenvovikEbookHubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock;
import com.fenvovik.ebook.common.b2c.ui.settings.CSActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.DeviceListActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.GuideActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.GuideSubActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.HelpActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.RefreshSettingActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.RestoreActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.SavePathActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.SyncSettingActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.TemporaryActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.ThemeSettingActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.ViewSettingMain;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;
import app.db.BookDao;
import app.prefs.AppPreferences;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

import static com.fenvovik.ebook.common.b2c.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings jobs: the screens the settings tab (ViewSettingMain) starts, and the hub pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private ApiStubServer stub;

	@Before
	public void setUp() {
		com.fenvovik.ebook.common.b2c.AppStart.device();
		BookDao.getInstance().insertUserSetting(new SettingInfo());
		// Firebase's background threads fail under Robolectric; Crashlytics would end the JVM. Printed instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// a screen that finished itself
			}
		}
		if (stub != null) {
			stub.stop();
		}
		MainActivity.instance = null;
		MainActivity.schemeType = null;
		MainActivity.schemeData = null;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The settings tab as a user reaches it: the app started from the launcher (API stub up), the main screen's settings tab tapped. */
	private ViewSettingMain settingsTab() throws Exception {
		if (stub == null) {
			startStub();
		}
		AppPreferences.Companion.getInstance().setTutorialShowYn(false);
		AppPreferences.Companion.getInstance().setPermissionShowYn(false);
		AppPreferences.Companion.getInstance().setContentMigrationYn(true);
		shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.POST_NOTIFICATIONS);
		List<Activity> route = AppStart.launch(4000);
		MainActivity main = (MainActivity) route.get(route.size() - 1);
		main.findViewById(R.id.tab_setting).performClick();
		idle(200);
		ViewSettingMain tab = main.findViewById(R.id.setting_main);
		assertEquals(View.VISIBLE, tab.getVisibility());
		return tab;
	}

	private static Intent started(ViewSettingMain tab) {
		return shadowOf((Activity) tab.getContext()).getNextStartedActivity();
	}

	private void startStub() throws Exception {
		stub = new ApiStubServer(0).start();
		stub.trustThisServer();
		stub.pointAppAt(ApplicationProvider.getApplicationContext());
	}

	/** The app's own login call: the stub knows this device as reader01; the app keeps the user. */
	private void logIn() throws Exception {
		ApiRequest login = new ApiRequest(Endpoint.MembershipEndpoints.einkLogin);
		login.addParam("userId", "reader01");
		login.addParam("password", "book1234");
		final boolean[] done = new boolean[1];
		ApiClient.request(ApplicationProvider.getApplicationContext(), login, false, new ApiCallback() {
			@Override
			public void onResponse(ApiResponse response) {
				done[0] = true;
			}
		});
		for (int i = 0; i < 100 && !done[0]; i++) {
			idle(50);
		}
		AppPreferences.Companion.getInstance().setUserId("reader01");
		AppPreferences.Companion.getInstance().setUserTicket("T1");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle(50);
		}
	}

	// Customer centre: ten taps on the advice row show the hidden support button; its screen zips a report and
	// uploads it to the shop's log service (the stub) for a logged-in user; logged out it asks for a login first.
	@Test
	public void customerCentreUploadsTheLogReport() throws Exception {
		startStub();
		ViewSettingMain tab = settingsTab();
		for (int i = 0; i < 10; i++) {
			tab.findViewById(R.id.btnCustomerAdvice).performClick();
		}
		assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutHidden).getVisibility());
		tab.findViewById(R.id.btnHidden).performClick();
		Intent next = started(tab);
		assertEquals(CSActivity.class.getName(), next.getComponent().getClassName());
		CSActivity cs = open(CSActivity.class, next);

		cs.findViewById(R.id.btnLogSend).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		idle(200);
		assertTrue(stub.requests("v1/etc/hidden/log/file").isEmpty());

		logIn();
		cs.findViewById(R.id.btnLogSend).performClick();
		await(() -> ShadowToast.showedToast("전송되었습니다."));
		assertTrue(ShadowToast.showedToast("전송되었습니다."));
		String body = stub.requests("v1/etc/hidden/log/file").get(0).body;
		assertTrue(body, body.contains("filename=\"report_"));
	}

	// Notices: the notice row opens the shop's notice page in the store hub.
	@Test
	public void noticeRowOpensTheNoticePage() throws Exception {
		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.btnSettingAlarm).performClick();
		Intent next = started(tab);
		assertEquals(KStoreHubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(DevSettings.noticeUrl, next.getStringExtra("URL"));
	}

	// Restore: a hidden purchase is listed from the shop, chosen and restored there.
	@Test
	public void restoreBringsBackAHiddenBook() throws Exception {
		startStub();
		JsonObject hidden = null;
		for (JsonElement e : stub.data().library()) {
			JsonObject book = e.getAsJsonObject();
			if (book.get("owner").getAsString().equals("reader01") && hidden == null) {
				hidden = book;
				book.addProperty("hiddenYn", "Y");
				book.addProperty("delDttm", "20261201120000");
			}
		}
		ViewSettingMain tab = settingsTab();
		logIn();
		tab.findViewById(R.id.btnRestore).performClick();
		RestoreActivity restore = open(RestoreActivity.class, started(tab));
		ListView list = restore.findViewById(R.id.restore_list);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.restore_item_root).performClick();
		restore.findViewById(R.id.restore_request).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
		final JsonObject book = hidden;
		await(() -> "N".equals(book.get("hiddenYn").getAsString()));
		assertEquals("N", book.get("hiddenYn").getAsString());
		assertEquals(1, stub.requests("v1/library/myroom/restore").stream().filter(r -> r.method.equals("PUT")).count());
	}

	private static final String BOOK_FILE = "content/4801234567890_4801234567890/5/book.epub";

	/** Books stored on the memory card; the internal root has the given free blocks (4 KB). Returns the card's book file. */
	private static File booksOnTheCard(int freeBlocks) throws Exception {
		AppPreferences prefs = AppPreferences.Companion.getInstance();
		String internal = ApplicationProvider.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator;
		String external = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "card").getAbsolutePath() + File.separator;
		prefs.setInternalSd(internal);
		prefs.setExternalSd(external);
		prefs.setStorageInternal(false);
		File book = new File(external + AppConfig.downloadBookDirectory + File.separator + BOOK_FILE);
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), new byte[5000]);
		ShadowStatFs.registerStats(new File(internal), 100000, freeBlocks, freeBlocks);
		return book;
	}

	/** The save path screen from the settings tab; internal storage chosen and confirmed. */
	private SavePathActivity chooseInternalStorage() throws Exception {
		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.btnSavePath).performClick();
		Intent next = started(tab);
		assertEquals(SavePathActivity.class.getName(), next.getComponent().getClassName());
		SavePathActivity screen = open(SavePathActivity.class, next);
		screen.findViewById(R.id.btnIn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
		return screen;
	}

	// Save path: moving from the memory card back to internal storage moves the book folder and the book paths.
	@Test
	public void savePathMovesTheBooksToInternalStorage() throws Exception {
		File book = booksOnTheCard(50000);
		List<Thread> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			tasks.add(thread);
			thread.start();
		});
		SavePathActivity screen = chooseInternalStorage();
		android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		tasks.get(tasks.size() - 1).join();
		// the move's thread leaves the progress dialog alone; its phase messages show when the main thread runs them
		assertEquals(screen.getString(R.string.option_storage_move_state_check), message.getText().toString());
		await(() -> ShadowToast.showedToast("파일 이동이 완료되었습니다."));
		assertTrue(ShadowToast.showedToast("파일 이동이 완료되었습니다."));
		assertEquals(screen.getString(R.string.option_storage_move_state_update), message.getText().toString());
		String internal = AppPreferences.Companion.getInstance().getInternalSd();
		assertTrue(new File(internal + AppConfig.downloadBookDirectory + File.separator + BOOK_FILE).exists());
		assertFalse(book.exists());
		assertTrue(AppPreferences.Companion.getInstance().isStorageInternal());
	}

	// Save path rule: when the books do not fit into the chosen storage, nothing moves, the user is told, and the
	// old storage stays chosen.
	@Test
	public void savePathRefusesAMoveThatDoesNotFit() throws Exception {
		File book = booksOnTheCard(1);
		chooseInternalStorage();
		String over = ApplicationProvider.getApplicationContext().getString(R.string.option_storage_move_memory_over, "4.0 KB", "4.9 KB");
		await(() -> over.equals(dialogText()));
		assertEquals(over, dialogText());
		assertTrue(book.exists());
		assertFalse(AppPreferences.Companion.getInstance().isStorageInternal());
		assertFalse(new File(AppPreferences.Companion.getInstance().getInternalSd() + AppConfig.downloadBookDirectory).exists());
	}

	private static String dialogText() {
		android.widget.TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_content);
		return content == null ? null : content.getText().toString();
	}

	// Sync option: the switch is saved at the shop (the stub) and kept; mobile data only is refused.
	@Test
	public void syncOptionIsSavedAtTheShop() throws Exception {
		startStub();
		ViewSettingMain tab = settingsTab();
		logIn();
		tab.findViewById(R.id.btnSync).performClick();
		Intent next = started(tab);
		assertEquals(SyncSettingActivity.class.getName(), next.getComponent().getClassName());
		SyncSettingActivity screen = open(SyncSettingActivity.class, next);
		ConnectivityManager cm = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		String before = com.fenvovik.ebook.common.b2c.util.AppPreferences.getSyncYn();
		screen.findViewById(R.id.btnSync).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		idle(200);
		assertTrue(stub.requests("v1/memb/setting/info").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		screen.findViewById(R.id.btnSync).performClick();
		await(() -> !stub.requests("v1/memb/setting/info").isEmpty());
		idle(300);
		String now = com.fenvovik.ebook.common.b2c.util.AppPreferences.getSyncYn();
		assertFalse(before.equals(now));
		assertTrue(stub.requests("v1/memb/setting/info").get(0).body.contains("\"antnSyncYn\":\"" + now + "\""));
		assertTrue(ShadowToast.showedToast("동기화 설정이 저장되었습니다."));
	}

	// Purge: temporary data removes book folders that have no book row, then the book rows.
	@Test
	public void temporaryDataPurgeRemovesFoldersWithoutABook() throws Exception {
		File kept = folderOfAShelvedBook();
		File orphan = new File(kept.getParentFile().getParentFile(), "4801234567899_4801234567899/5");
		orphan.mkdirs();

		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.layoutTemp).performClick();
		Intent next = started(tab);
		assertEquals(TemporaryActivity.class.getName(), next.getComponent().getClassName());
		TemporaryActivity screen = open(TemporaryActivity.class, next);
		screen.findViewById(R.id.btnTemporaryDelete).performClick();
		await(() -> ShadowToast.showedToast("삭제가 완료되었습니다."));
		assertTrue(kept.exists());
		assertFalse(orphan.getParentFile().exists());
		assertTrue(BookDao.getInstance().selectBookInfoList().isEmpty());
	}

	// Purge tapped twice before its run ends: the second tap starts no run, so the kept book's folder stays.
	@Test
	public void temporaryDataPurgeRunsOnceForADoubleTap() throws Exception {
		File kept = folderOfAShelvedBook();
		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.layoutTemp).performClick();
		TemporaryActivity screen = open(TemporaryActivity.class, started(tab));
		List<Runnable> runs = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(runs::add);
		View delete = screen.findViewById(R.id.btnTemporaryDelete);
		tap(delete);
		tap(delete);
		for (int i = 0; i < runs.size(); i++) {
			runs.get(i).run();
			idle(100);
		}
		assertTrue(ShadowToast.showedToast("삭제가 완료되었습니다."));
		assertTrue(kept.exists());
	}

	/** A book row of the user with its folder in the download content folder; returns the folder. */
	private static File folderOfAShelvedBook() {
		String content = EBookCaseApplication.getInstance().getSdCardPath() + AppConfig.downloadRoot + AppConfig.downloadBookDirectory + File.separator + "content";
		File kept = new File(content, "4801234567890_4801234567890/5");
		kept.mkdirs();
		BookInfo info = new BookInfo();
		info.barCode = "4801234567890";
		info.subBarcode = "4801234567890";
		info.fileType = "5";
		info.userId = AppPreferences.Companion.getInstance().getDecryptedDieffect();
		BookDao.getInstance().insertBookInfo(info);
		return kept;
	}

	/** A finger's tap (down, up): a disabled view takes no click. */
	private static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Theme: the theme row opens the theme screen; a new theme is kept, marked changed and handed back.
	@Test
	public void themeChoiceIsKept() throws Exception {
		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.btnTheme).performClick();
		Intent next = started(tab);
		assertEquals(ThemeSettingActivity.class.getName(), next.getComponent().getClassName());
		ThemeSettingActivity screen = open(ThemeSettingActivity.class, next);
		screen.findViewById(R.id.layoutThemeNight).performClick();
		assertEquals(1, AppPreferences.Companion.getInstance().getTheme());
		assertTrue(AppPreferences.Companion.getInstance().isThemeChangeCheck());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	// App lock from the settings tab: a PIN set through the lock row stays set when a settings switch is saved after it.
	@Test
	public void lockSetFromTheSettingsTabOutlastsASwitch() throws Exception {
		ViewSettingMain tab = settingsTab();
		logIn();
		tab.refreshView();
		tab.findViewById(R.id.layoutLock).performClick();
		KActivityAppLock lock = open(KActivityAppLock.class, started(tab));
		android.widget.EditText pin = lock.findViewById(R.id.password_input_et);
		for (char digit : "12341234".toCharArray()) {
			pin.getText().append(digit);
		}
		assertTrue(lock.isFinishing());
		tab.findViewById(R.id.layoutPopupBanner).performClick();
		assertEquals("1234", BookDao.getInstance().getSettingInfo().getLock_pw());
		assertEquals("Y", BookDao.getInstance().getSettingInfo().getLock_yn());
	}

	// E-ink refresh: the refresh row opens its screen; the chosen interval is kept for the touch counter.
	@Test
	public void refreshIntervalIsKept() throws Exception {
		int before = RefreshSettingActivity.refreshInterval;
		try {
			ViewSettingMain tab = settingsTab();
			tab.findViewById(R.id.btnRefresh).performClick();
			Intent next = started(tab);
			assertEquals(RefreshSettingActivity.class.getName(), next.getComponent().getClassName());
			RefreshSettingActivity screen = open(RefreshSettingActivity.class, next);
			screen.findViewById(R.id.layoutRefresh5).performClick();
			assertEquals(5, AppPreferences.Companion.getInstance().getEinkAppRefreshCount());
			assertEquals(5, RefreshSettingActivity.refreshInterval);
		} finally {
			RefreshSettingActivity.refreshInterval = before;
		}
	}

	// Hub page (started at the app's start with hub_option 0): the store's hub page opens in the page's own web view,
	// "don't show again" is kept, and a link to any other store page goes to the store hub.
	@Test
	public void hubPageHandsStorePagesToTheStoreHub() {
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FenvovikEbookHubActivity.class);
		intent.putExtra("hub_option", 0);
		FenvovikEbookHubActivity hub = open(FenvovikEbookHubActivity.class, intent);
		WebView page = (WebView) ((ViewGroup) hub.findViewById(R.id.layout_hub)).getChildAt(0);
		assertEquals(DevSettings.storeServer + "/dig/etc/bookSsAppHub", shadowOf(page).getLastLoadedUrl());
		hub.findViewById(R.id.layout_hub_open).performClick();
		assertTrue(AppPreferences.Companion.getInstance().getHubpageUserCheck() > 0);

		String event = DevSettings.storeServer + "/dig/event";
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, event));
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(KStoreHubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(event, next.getStringExtra("URL"));
		assertTrue(hub.isFinishing());
	}

	private MainActivity mainScreen(Intent intent) throws Exception {
		startStub();
		// the intro marks the launch; the main screen then runs its start work once
		AppPreferences.Companion.getInstance().setAppLaunch(true);
		intent.setClass(ApplicationProvider.getApplicationContext(), MainActivity.class);
		MainActivity main = open(MainActivity.class, intent);
		idle(300);
		return main;
	}

	// Samsung hub page: the Samsung build's main screen opens it at the start when the intro asks for the hub; it
	// shows the book club page and hands a store login link back to the main screen.
	@Test
	public void samsungBuildOpensItsHubPageAtStart() throws Exception {
		java.lang.reflect.Field type = EBookCaseApplication.class.getDeclaredField("projectType");
		type.setAccessible(true);
		Object before = type.get(EBookCaseApplication.getInstance());
		type.set(EBookCaseApplication.getInstance(), EBookCaseApplication.ProjectType.SAMSUNG);
		try {
			MainActivity main = mainScreen(new Intent().putExtra("showHubActivity", true));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(HubActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(0, next.getIntExtra("hub_option", 1));

			HubActivity hub = open(HubActivity.class, next);
			WebView page = hub.findViewById(R.id.view_hub);
			assertEquals(ServerConfig.sBookClubUrl + "?app=new&sAppYn=N&sPreloadYn=Y", shadowOf(page).getLastLoadedUrl());
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "kyoboebooksam://login"));
			assertTrue(hub.isFinishing());
			assertEquals("login", shadowOf(hub).getResultIntent().getStringExtra("scheme_type"));
		} finally {
			type.set(EBookCaseApplication.getInstance(), before);
		}
	}

	// E-ink store: a store link (scheme "mystore") that reaches the main screen opens the e-ink store page.
	@Test
	public void storeLinkOpensTheEinkStore() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("scheme_type", "mystore");
		intent.putExtra("scheme_data", new SchemeData().setEinkUrl("/dig/event"));
		MainActivity main = mainScreen(intent);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EinkStoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ServerConfig.baseUrl + "/dig/event", next.getStringExtra("load_url"));
		assertFalse(open(EinkStoreActivity.class, next).isFinishing());
	}

	// Guide: the guide row opens the guide; it shows its topics, and a topic opens its page with the page's texts.
	@Test
	public void guideShowsItsTopicsAndOpensTheirPages() throws Exception {
		ViewSettingMain tab = settingsTab();
		tab.findViewById(R.id.btnGuide).performClick();
		GuideActivity guide = open(GuideActivity.class, started(tab));
		List<String> topics = AppStart.visibleTexts(guide);
		assertTrue(topics.toString(), topics.containsAll(java.util.Arrays.asList("기본책장", "책장", "다운로드", "뷰어", "동기화 설정")));
		assertFalse(topics.contains("삼성 북드림"));
		guide.findViewById(R.id.layoutSync).performClick();
		GuideSubActivity page = open(GuideSubActivity.class, shadowOf(guide).getNextStartedActivity());
		String texts = AppStart.visibleTexts(page).toString();
		assertTrue(texts, texts.contains("같은 계정에서 사용하는 다양한 기기에서 최종 읽은 페이지"));
		// the restore topic shows its two chapters, each once
		guide.findViewById(R.id.layoutRestore).performClick();
		List<String> restore = AppStart.visibleTexts(open(GuideSubActivity.class, shadowOf(guide).getNextStartedActivity()));
		assertEquals(restore.toString(), 1, restore.stream().filter(t -> t.contains("숨긴 도서는 설정의 도서 복원에서")).count());
		assertTrue(restore.toString(), restore.stream().anyMatch(t -> t.contains("복원 버튼을 누르면 선택한 도서가 내 서재에 다시 나타납니다")));
	}

	/** The settings tab's login row (nobody logged in) opens the store hub; the store's login cookie logs reader01 in there. */
	private void logInThroughTheStoreHub(ViewSettingMain tab) throws Exception {
		tab.findViewById(R.id.btnSettingLogin).performClick();
		KStoreHubActivity hub = open(KStoreHubActivity.class, started(tab));
		String payload = java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString("{\"username\":\"reader01\",\"sub\":\"62000001\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		android.webkit.CookieManager.getInstance().setCookie(DevSettings.storeServer, "autoLogin=Y");
		android.webkit.CookieManager.getInstance().setCookie(DevSettings.storeServer, "accessToken=e30." + payload + ".sig");
		WebView web = hub.findViewById(R.id.view_hub);
		shadowOf(web).getWebViewClient().onPageFinished(web, DevSettings.storeServer + "/");
		await(() -> !AppPreferences.Companion.getInstance().getUserTicket().isEmpty());
		idle(300);
	}

	// 1:1 inquiry after a store hub login: the form shows the user as the login keeps it; a filled inquiry is sent.
	@Test
	public void helpShowsTheLoggedInUserAndSendsTheInquiry() throws Exception {
		ViewSettingMain tab = settingsTab();
		logInThroughTheStoreHub(tab);
		tab.findViewById(R.id.btnHelf).performClick();
		HelpActivity help = open(HelpActivity.class, started(tab));
		assertEquals("reader01", ((android.widget.TextView) help.findViewById(R.id.edtName)).getText().toString());
		assertEquals("reader01", ((android.widget.TextView) help.findViewById(R.id.edtId)).getText().toString());
		((android.widget.EditText) help.findViewById(R.id.edtTitle)).setText("다운로드 문의");
		((android.widget.EditText) help.findViewById(R.id.edtContent)).setText("책이 열리지 않습니다");
		((android.widget.EditText) help.findViewById(R.id.edtPhone2)).setText("1234");
		((android.widget.EditText) help.findViewById(R.id.edtPhone3)).setText("5678");
		((android.widget.EditText) help.findViewById(R.id.edtEmail1)).setText("reader");
		((android.widget.EditText) help.findViewById(R.id.edtEmail2)).setText("mail.example");
		help.findViewById(R.id.layoutOk).performClick();
		await(help::isFinishing);
		assertTrue(ShadowToast.showedToast("1:1 문의가 등록되었습니다."));
		assertTrue(stub.requests("v1/etc/qna").get(0).body.contains("다운로드 문의"));
	}

	// Devices: the device row lists the user's devices with the day each was registered.
	@Test
	public void deviceListShowsTheRegistrationDays() throws Exception {
		startStub();
		ViewSettingMain tab = settingsTab();
		logIn();
		tab.findViewById(R.id.btnSettingDevice).performClick();
		Activity devices = open(DeviceListActivity.class, started(tab));
		ListView list = devices.findViewById(R.id.listView);
		await(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		List<String> texts = new ArrayList<>();
		for (int id : new int[] {R.id.txtDeviceName, R.id.txtDeviceDate}) {
			texts.add(((android.widget.TextView) row.findViewById(id)).getText().toString());
		}
		assertEquals(java.util.Arrays.asList("안드로이드 태블릿(SM-T500)", "2026.03.01 등록"), texts);
	}
}
