package com.fenvovik.ebook.common.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.model.VersionInfo;
import com.fenvovik.ebook.common.b2c.ui.intro.PermissionActivity;
import com.fenvovik.ebook.common.b2c.ui.intro.WorkThroughActivity;
import com.fenvovik.ebook.common.b2c.util.StringUtil2;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apistub.ApiStubServer;
import app.db.BookDao;
import app.prefs.AppPreferences;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;

/**
 * The start path: the Application, the API the intro asks (against the API stub server),
 * and the rules the start rests on. The IntroActivity tests run once the intro screen is in the
 * build (it waits on MainActivity and ViewerBridge); until then they are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	private static final String INTRO = "com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity";
	private static final String MAIN = "com.fenvovik.ebook.common.b2c.ui.main.MainActivity";
	private static final String LOGIN = "com.fenvovik.ebook.common.b2c.ui.member.LoginActivity";

	private EBookCaseApplication app;
	private ApiStubServer stub;

	@Before
	public void setUp() throws Exception {
		app = (EBookCaseApplication) AppStart.device();
		// the database outlives one test (BookDao is a singleton): no app lock from an earlier test
		BookDao.getInstance().delete(SettingInfo.class, null);
		stub = new ApiStubServer(0).start();
		stub.trustThisServer();
		// the app's own server setting: custom server (3) at the stub
		AppPreferences.Companion.getInstance().setCheatServer(3);
		AppPreferences.Companion.getInstance().setCustomIpServer(stub.hostAndPort());
		DevSettings.configureServerUrls();
	}

	@After
	public void tearDown() {
		try {
			stub.stop();
		} catch (IllegalStateException alreadyStopped) {
			// unreachableServerGivesNetworkErrorCode stops it itself
		}
	}

	/** The Application has initialised and the server URLs follow the app's server setting. */
	@Test
	public void applicationStartsAndUsesItsServerSetting() {
		assertTrue(app.isProjectType(EBookCaseApplication.ProjectType.B2C));
		assertEquals("https://" + stub.hostAndPort(), DevSettings.apiServer);
		assertNotNull(AppPreferences.Companion.getInstance().getInternalSd());
	}

	/** The version check the intro makes, answered by the stub: a required version above ours forces the update. */
	@Test
	public void requiredVersionAboveCurrentForcesUpdate() throws Exception {
		stub.data().app().getAsJsonObject("version").addProperty("requiredVersion", "9.0.0");
		ApiResponse response = call(new ApiRequest(Endpoint.EtcEndpoints.versionApp));

		assertEquals(Endpoint.EtcEndpoints.versionApp, response.getEndpoint());
		JSONObject body = new JSONObject(response.getBody());
		assertEquals("0000", body.getString("resultCode"));
		VersionInfo version = new Gson().fromJson(body.optString("resultData"), VersionInfo.class);
		String current = AppPreferences.Companion.getInstance().getCurrentVersion();
		assertTrue(StringUtil2.isVersionNewer(version.getRequiredVersion(), current));
		assertEquals(1, stub.requests("v1/etc/version/app").size());
	}

	/** No answer from the server: the callback still comes, with the app's network error code. */
	@Test
	public void unreachableServerGivesNetworkErrorCode() throws Exception {
		stub.stop();
		ApiResponse response = call(new ApiRequest(Endpoint.EtcEndpoints.noticeApp));

		assertNull(response.getBody());
		assertEquals(ApiClient.ERROR_NETWORK, response.getErrorCode());
	}

	/** Start end to end: the intro asks for version, notice and banner and goes on towards the main screen. */
	@Test
	public void introAsksTheApiAndGoesOn() throws Exception {
		Class<? extends Activity> intro = introOrSkip();
		skipFirstRunScreens();

		Activity activity = Robolectric.buildActivity(intro, launcher()).setup().get();
		Intent next = awaitNextActivity(15000);

		assertTrue(stub.requests("v1/etc/version/app").size() > 0);
		assertNotNull(next);
		assertEquals(MAIN, next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// the main screen the intro opens: title bar, bottom tabs with one tab's content shown, and the drawer
		Activity main = Robolectric.buildActivity(Class.forName(MAIN).asSubclass(Activity.class), next).setup().get();
		idle(2000);
		assertTrue(((ViewGroup) main.findViewById(R.id.toolbar)).getChildCount() > 0);
		assertNotNull(main.findViewById(R.id.tabs_layout));
		int shown = 0;
		for (int id : new int[] {R.id.bookshelf_main, R.id.free_event_main, R.id.setting_main}) {
			shown += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertTrue(((ViewGroup) main.findViewById(R.id.nav_view)).getChildCount() > 0);
	}

	/** Bookshelf from the start: books stored in the database are listed on the main screen's bookshelf (thumbnail view: covers, the item views hold the books). */
	@Test
	public void mainScreenShelfListsStoredBooks() throws Exception {
		BookDao.getInstance().delete(BookInfo.class, null);
		for (int i = 1; i <= 2; i++) {
			BookInfo b = new BookInfo();
			b.barCode = "97900000" + i;
			b.subBarcode = b.barCode;
			b.title = "서가의 책 " + i;
			b.bookshelfOid = 1;
			b.fileDownStatus = 7;
			b.progress = 100;
			b.importDate = new java.util.Date(1000L * i);
			b.accessDate = b.importDate;
			BookDao.getInstance().insertBookInfo(b);
		}
		skipFirstRunScreens();

		List<Activity> route = AppStart.launch(3000);
		Activity main = route.get(route.size() - 1);
		assertEquals(MAIN, main.getClass().getName());
		main.findViewById(R.id.tab_bookshelf).performClick();
		idle(1000);

		ViewGroup grid = main.findViewById(R.id.bookshelf_main_grid_view);
		List<String> titles = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((com.fenvovik.ebook.common.b2c.ui.bookshelf.BookshelfGridItem) grid.getChildAt(i)).getBookInfo().title);
		}
		main.finish();
		// beside the free event's books the main screen's start work puts there from the stub
		assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList("서가의 책 2", "서가의 책 1")));
	}

	/**
	 * A run lasts as long as a user uses the app: minutes on the main screen end nothing. No thread of the app or of
	 * its libraries (Firebase included) dies of an uncaught error, which the app's CrashHandler hands to Crashlytics,
	 * which ends the process.
	 */
	@Test
	public void startRunsOnForMinutes() throws Exception {
		List<Throwable> uncaught = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
		Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			skipFirstRunScreens();
			List<Activity> route = AppStart.launch(3000);
			Activity main = route.get(route.size() - 1);
			for (int minute = 0; minute < 5; minute++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
				Thread.sleep(1000);
			}
			assertEquals(MAIN, main.getClass().getName());
			assertTrue(!main.isFinishing() && !main.isDestroyed());
			assertEquals(java.util.Collections.emptyList(), new java.util.ArrayList<>(uncaught));
			main.finish();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(appHandler);
		}
	}

	/** Login: the stub's user logs in: the token and user are kept and the login screen answers "logged in". */
	@Test
	public void loginWithStubUser() throws Exception {
		Class<? extends Activity> login = classOrSkip(LOGIN);
		Activity activity = Robolectric.buildActivity(login).setup().get();
		((EditText) activity.findViewById(R.id.edtId)).setText("reader01");
		((EditText) activity.findViewById(R.id.edtPw)).setText("book1234");
		activity.findViewById(R.id.btnLogin).performClick();
		long end = System.currentTimeMillis() + 15000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			idle(200);
		}

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLoggedIn", false));
		assertTrue(AppPreferences.Companion.getInstance().hasUserCredentials());
		assertEquals(1, stub.requests("v1/memb/next/login").size());
	}

	/** First run: the walkthrough shows 시작하기 on its last page only; it goes on to the permission notice, which shows its picture. */
	@Test
	public void firstRunWalkthroughThenPermissionNotice() throws Exception {
		Class<? extends Activity> intro = introOrSkip();
		skipFirstRunScreens();
		AppPreferences.Companion.getInstance().setTutorialShowYn(true);
		AppPreferences.Companion.getInstance().setPermissionShowYn(true);

		Activity introActivity = Robolectric.buildActivity(intro, launcher()).setup().get();
		Intent walk = awaitNextActivity(8000);
		assertEquals(WorkThroughActivity.class.getName(), walk.getComponent().getClassName());
		Activity walkthrough = Robolectric.buildActivity(WorkThroughActivity.class, walk).setup().get();
		View start = walkthrough.findViewById(R.id.btnStart);
		assertTrue(start.getVisibility() != View.VISIBLE);
		((androidx.viewpager.widget.ViewPager) walkthrough.findViewById(R.id.viewPager)).setCurrentItem(4);
		idle(300);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(walkthrough.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(walkthrough).getResultCode());

		shadowOf(introActivity).receiveResult(walk, Activity.RESULT_OK, null);
		Intent notice = awaitNextActivity(8000);
		assertEquals(PermissionActivity.class.getName(), notice.getComponent().getClassName());
		Activity permission = Robolectric.buildActivity(PermissionActivity.class, notice).setup().get();
		assertNotNull(((android.widget.ImageView) permission.findViewById(R.id.permission_image)).getDrawable());
	}

	/**
	 * First start after an update: the old per-user book folders move into the shared content folder, and two users
	 * holding one book each keep their own licence file there.
	 */
	@Test
	public void introMovesOldBookFoldersKeepingEachUsersLicence() throws Exception {
		Class<? extends Activity> intro = introOrSkip();
		skipFirstRunScreens();
		AppPreferences.Companion.getInstance().setContentMigrationYn(false);
		String sd = app.getSdCardPath();
		String book = "9791100000001_9791100000001";
		for (String user : new String[] {"u1", "u2"}) {
			java.io.File epub = new java.io.File(sd + "/" + AppConfig.downloadBookDirectory + "/user/" + user + "/1/" + book + "/epub");
			epub.mkdirs();
			java.nio.file.Files.write(new java.io.File(epub, "book.dat").toPath(), new byte[] {1});
			java.nio.file.Files.write(new java.io.File(epub, user + ".flk").toPath(), new byte[] {2});
		}

		Robolectric.buildActivity(intro, launcher()).setup();
		assertNotNull(awaitNextActivity(15000));

		java.io.File target = new java.io.File(sd + AppConfig.downloadRoot + AppConfig.downloadBookDirectory + "/content/" + book + "/5");
		assertTrue(new java.io.File(target, "book.dat").exists());
		assertTrue(new java.io.File(target, "u1/u1.flk").exists());
		assertTrue(new java.io.File(target, "u2/u2.flk").exists());
	}

	/** A required version above ours: the intro shows the update notice and does not go on. */
	@Test
	public void introShowsForcedUpdate() throws Exception {
		Class<? extends Activity> intro = introOrSkip();
		skipFirstRunScreens();
		stub.data().app().getAsJsonObject("version").addProperty("requiredVersion", "9.0.0");

		Robolectric.buildActivity(intro, launcher()).setup();
		Intent next = awaitNextActivity(8000);

		assertNull(next);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}

	/** An app lock PIN is set: the lock screen comes before anything is asked of the server. */
	@Test
	public void appLockComesFirst() throws Exception {
		Class<? extends Activity> intro = introOrSkip();
		skipFirstRunScreens();
		SettingInfo setting = new SettingInfo();
		setting.setLock_yn("Y");
		setting.setLock_pw("1234");
		BookDao.getInstance().insertUserSetting(setting);

		Robolectric.buildActivity(intro, launcher()).setup();
		Intent next = awaitNextActivity(8000);

		assertNotNull(next);
		assertEquals("com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock", next.getComponent().getClassName());
		assertEquals(0, stub.requests("v1/etc/version/app").size());
	}

	private static Class<? extends Activity> introOrSkip() {
		return classOrSkip(INTRO);
	}

	/** The screen's class; the test is skipped while it is not in the build yet. */
	private static Class<? extends Activity> classOrSkip(String name) {
		try {
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			assumeTrue(name + " is not in the build yet", false);
			return null;
		}
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private void skipFirstRunScreens() {
		AppPreferences.Companion.getInstance().setTutorialShowYn(false);
		AppPreferences.Companion.getInstance().setPermissionShowYn(false);
		AppPreferences.Companion.getInstance().setContentMigrationYn(true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
	}

	private Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, INTRO);
	}

	private Intent awaitNextActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private ApiResponse call(ApiRequest request) throws InterruptedException {
		AtomicReference<ApiResponse> result = new AtomicReference<>();
		ApiClient.request(app, request, false, result::set);
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("no answer", result.get());
		return result.get();
	}
}
