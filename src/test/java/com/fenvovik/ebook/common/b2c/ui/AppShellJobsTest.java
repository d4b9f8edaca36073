package com.fenvovik.ebook.common.b2c.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.fcm.FirebaseMessagingService;
import com.fenvovik.ebook.common.b2c.model.AppSettings;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.receiver.SchemeReceiver;
import com.fenvovik.ebook.common.b2c.ui.intro.IntroActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.member.LoginActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.DeviceListActivity;
import com.fenvovik.ebook.common.b2c.model.SchemeData;
import com.fenvovik.ebook.common.b2c.ui.main.lock.KActivityAppLock;
import com.fenvovik.ebook.common.b2c.ui.settings.GuideActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.GuideSubActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.HelpActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.LockSettingActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.PushSettingActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.ViewSettingMain;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.CookieManager;
import android.webkit.WebView;

import apistub.ApiStubServer;

import app.prefs.AppPreferences;

import app.db.BookDao;

import static com.fenvovik.ebook.common.b2c.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the app shell: app lock, login, settings, links, push, store hub.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellJobsTest {

	@Before
	public void settingsRow() {
		com.fenvovik.ebook.common.b2c.AppStart.device();
		// Login stores the settings row; the lock screens work on it.
		BookDao.getInstance().insertUserSetting(new SettingInfo());
		// Firebase's background threads fail under Robolectric; the app's CrashHandler would hand that to Crashlytics,
		// which ends the test JVM. Such an error is printed instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
	}

	// Every screen and service a test starts is closed after it (so nothing runs on into the next test class).
	private static final java.util.List<Runnable> closers = new java.util.ArrayList<>();

	private static <T extends Activity> ActivityController<T> shown(ActivityController<T> screen) {
		closers.add(() -> screen.pause().stop().destroy());
		return screen.setup();
	}

	private static <T extends Activity> ActivityController<T> created(ActivityController<T> screen) {
		closers.add(screen::destroy);
		return screen.create();
	}

	private static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> created(
			org.robolectric.android.controller.ServiceController<T> service) {
		closers.add(service::destroy);
		return service.create();
	}

	@After
	public void closeScreens() {
		for (int i = closers.size() - 1; i >= 0; i--) {
			closers.get(i).run();
		}
		closers.clear();
	}

	private static ActivityController<KActivityAppLock> lockScreen(KActivityAppLock.Mode mode) {
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), KActivityAppLock.class);
		intent.putExtra("mode", mode);
		return shown(Robolectric.buildActivity(KActivityAppLock.class, intent));
	}

	private static void type(Activity activity, String pin) {
		EditText edit = activity.findViewById(R.id.password_input_et);
		for (char digit : pin.toCharArray()) {
			edit.getText().append(digit);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// App lock: a PIN is set twice, refused when wrong, opens the lock when right, and can be changed.
	@Test
	public void appLockPinSetUnlockAndChange() {
		KActivityAppLock lock = lockScreen(KActivityAppLock.Mode.LOCK).get();
		type(lock, "1234");
		assertFalse(lock.isFinishing());
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		Intent next = shadowOf(lock).getNextStartedActivity();
		assertEquals(LockSettingActivity.class.getName(), next.getComponent().getClassName());
		SettingInfo saved = BookDao.getInstance().getSettingInfo();
		assertEquals("1234", saved.getLock_pw());
		assertEquals("Y", saved.getLock_yn());

		KActivityAppLock unlock = lockScreen(KActivityAppLock.Mode.UNLOCK_ALL).get();
		type(unlock, "9999");
		assertFalse(unlock.isFinishing());
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.app_lock_input_password_msg_wrong).getVisibility());
		type(unlock, "1234");
		assertTrue(unlock.isFinishing());

		KActivityAppLock change = lockScreen(KActivityAppLock.Mode.CHANGE).get();
		type(change, "5678");
		type(change, "5678");
		assertTrue(change.isFinishing());
		assertEquals("5678", BookDao.getInstance().getSettingInfo().getLock_pw());
	}

	// App lock rule: a second entry that differs from the first is not saved and the entry starts over.
	@Test
	public void appLockConfirmMismatchIsNotSaved() {
		KActivityAppLock lock = lockScreen(KActivityAppLock.Mode.LOCK).get();
		type(lock, "1234");
		type(lock, "4321");
		assertFalse(lock.isFinishing());
		assertEquals("", BookDao.getInstance().getSettingInfo().getLock_pw());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.app_lock_input_password_msg_wrong).getVisibility());
		type(lock, "4321");
		type(lock, "4321");
		assertTrue(lock.isFinishing());
		assertEquals("4321", BookDao.getInstance().getSettingInfo().getLock_pw());
	}

	// The lock settings screen switches the lock; without a sensor the biometric row is hidden.
	@Test
	public void lockSettingsSwitchLockAndHideBiometricWithoutSensor() {
		ShadowBiometricManager sensor = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(BiometricManager.class));
		sensor.setCanAuthenticate(false);
		SettingInfo info = BookDao.getInstance().getSettingInfo();
		info.setLock_pw("1234");
		info.setLock_yn("Y");
		BookDao.getInstance().updateUserSetting(info);

		LockSettingActivity screen = shown(Robolectric.buildActivity(LockSettingActivity.class)).get();
		assertEquals(View.GONE, screen.findViewById(R.id.layoutBio).getVisibility());
		ImageButton lockToggle = screen.findViewById(R.id.btnLock);
		assertTrue(lockToggle.isSelected());
		lockToggle.performClick();
		assertEquals("N", BookDao.getInstance().getSettingInfo().getLock_yn());
		assertFalse(screen.findViewById(R.id.layoutChangePW).isEnabled());
		lockToggle.performClick();
		assertEquals("Y", BookDao.getInstance().getSettingInfo().getLock_yn());
		assertNotNull(screen);
	}

	// Each lock setting row carries its title; the biometric row hides with its title when there is no sensor.
	@Test
	public void lockSettingRowsShowTheirWords() {
		ShadowBiometricManager sensor = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(BiometricManager.class));
		sensor.setCanAuthenticate(false);
		LockSettingActivity screen = shown(Robolectric.buildActivity(LockSettingActivity.class)).get();
		java.util.List<String> texts = com.fenvovik.ebook.common.b2c.AppStart.visibleTexts(screen);
		assertTrue(texts.contains("앱 잠금 사용"));
		assertTrue(texts.contains("비밀번호 변경"));
		assertFalse(texts.contains("생체인증 사용"));
		assertTrue(screen.findViewById(R.id.btnLock).isShown());
	}

	// A guide topic opens its guide page, which shows the topic's pages.
	@Test
	public void guideTopicOpensGuidePage() {
		GuideActivity guide = shown(Robolectric.buildActivity(GuideActivity.class)).get();
		guide.findViewById(R.id.layoutBookshelf).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(GuideSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("TYPE"));
		GuideSubActivity page = shown(Robolectric.buildActivity(GuideSubActivity.class, next)).get();
		assertFalse(page.isFinishing());
	}

	// The 1:1 inquiry goes to the shop's QnA service; an empty title is refused before sending.
	@Test
	public void helpInquiryIsSentAndEmptyTitleRefused() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			HelpActivity help = shown(Robolectric.buildActivity(HelpActivity.class)).get();
			((EditText) help.findViewById(R.id.edtContent)).setText("책이 열리지 않습니다");
			((TextView) help.findViewById(R.id.txtPhone1)).setText("010");
			((EditText) help.findViewById(R.id.edtPhone2)).setText("1234");
			((EditText) help.findViewById(R.id.edtPhone3)).setText("5678");
			((EditText) help.findViewById(R.id.edtEmail1)).setText("reader");
			((EditText) help.findViewById(R.id.edtEmail2)).setText("mail.example");
			help.findViewById(R.id.layoutOk).performClick();
			assertEquals("제목을 입력해주세요.", ShadowToast.getTextOfLatestToast());
			assertTrue(stub.requests("v1/etc/qna").isEmpty());

			((EditText) help.findViewById(R.id.edtTitle)).setText("다운로드 문의");
			help.findViewById(R.id.layoutOk).performClick();
			for (int i = 0; i < 100 && stub.requests("v1/etc/qna").isEmpty(); i++) {
				Thread.sleep(50);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, stub.requests("v1/etc/qna").size());
			assertTrue(stub.requests("v1/etc/qna").get(0).body.contains("다운로드 문의"));
			assertTrue(stub.requests("v1/etc/qna").get(0).body.contains("01012345678"));
		} finally {
			stub.stop();
		}
	}

	// A push message becomes the notification the service builds (title msg_S, text msg_A, a link to open).
	@Test
	public void pushMessageBecomesNotification() {
		BookDao.getInstance().insertUserSetting(new AppSettings());
		FirebaseMessagingService service = created(Robolectric.buildService(FirebaseMessagingService.class)).get();
		String msg = "{\"viewType\":\"S\",\"msg_S\":\"새 책 알림\",\"msg_A\":\"오늘의 무료 도서가 열렸습니다\","
				+ "\"urlType\":\"14\",\"url\":\"https://ebook.bookstore.example/event\",\"seq\":\"1\",\"imgUrl\":\"\"}";
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
		NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(1234);
		assertNotNull(notification);
		assertEquals("새 책 알림", shadowOf(notification).getContentTitle().toString());
		assertEquals("오늘의 무료 도서가 열렸습니다", shadowOf(notification).getContentText().toString());
	}

	// Push rule: a message with a link type the app does not know (here "20") shows nothing.
	@Test
	public void pushWithUnknownLinkTypeShowsNothing() {
		BookDao.getInstance().insertUserSetting(new AppSettings());
		FirebaseMessagingService service = created(Robolectric.buildService(FirebaseMessagingService.class)).get();
		String msg = "{\"viewType\":\"S\",\"msg_S\":\"t\",\"msg_A\":\"a\",\"urlType\":\"20\",\"url\":\"\",\"seq\":\"1\",\"imgUrl\":\"\"}";
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
		NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(manager).size());
	}

	// A push switch is saved to the shop's push service and shows the saved state.
	@Test
	public void pushSwitchIsSavedToServer() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			PushSettingActivity screen = shown(Robolectric.buildActivity(PushSettingActivity.class)).get();
			ImageButton update = screen.findViewById(R.id.btnPushUpdate);
			assertFalse(update.isSelected());
			update.performClick();
			for (int i = 0; i < 100 && stub.requests("v2/memb/push/info").isEmpty(); i++) {
				Thread.sleep(50);
			}
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			String body = stub.requests("v2/memb/push/info").get(0).body;
			assertTrue(body, body.contains("\"useType\":\"P\""));
			assertTrue(body, body.contains("{\"pushType\":\"001\",\"useYn\":\"Y\"}"));
			assertTrue(update.isSelected());
		} finally {
			stub.stop();
		}
	}
	// Store hub: the settings tab's login row (nobody logged in) opens the store hub on the store's login page, an address
	// from the code's server setting (DevSettings, pointed at the API stub); a command the page sends through the JS
	// bridge (setRefreshToken) is kept and answered to the page's callback.
	@Test
	public void storeHubOpensStorePageAndAnswersBridge() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			GuideActivity host = shown(Robolectric.buildActivity(GuideActivity.class)).get();
			ViewSettingMain settings = new ViewSettingMain(host, null);
			settings.findViewById(R.id.btnSettingLogin).performClick();
			Intent open = shadowOf(host).getNextStartedActivity();
			assertEquals(KStoreHubActivity.class.getName(), open.getComponent().getClassName());

			KStoreHubActivity hub = shown(Robolectric.buildActivity(KStoreHubActivity.class, open)).get();
			shadowOf(Looper.getMainLooper()).idle();
			WebView web = hub.findViewById(R.id.view_hub);
			ShadowWebView page = shadowOf(web);
			assertEquals(DevSettings.storeLoginUrl, page.getLastLoadedUrl());

			Object bridge = page.getJavascriptInterface("Android");
			bridge.getClass().getMethod("postMessage", String.class).invoke(bridge,
					"{\"method\":\"setRefreshToken\",\"params\":{\"refreshToken\":\"rt-1\",\"Expires\":\"2027-01-01T00:00:00.000Z\"},\"callback\":\"onToken\"}");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("rt-1", AppPreferences.Companion.getInstance().getLoginRefreshToken());
			assertEquals("javascript:onToken(\"Y\")", page.getLastEvaluatedJavascript());
		} finally {
			stub.stop();
		}
	}

	// Store hub: when a store page has loaded, the hub reads the login cookie the store set (a JWT naming the member) and
	// logs that member in at the shop's API (the stub): the user and the ticket are kept, the user is told.
	@Test
	public void storeHubLogsInFromTheStoreLoginCookie() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			logInThroughStoreHub(false);
			assertEquals(1, stub.requests("v1/memb/next/login").size());
			assertEquals("reader01", AppPreferences.Companion.getInstance().getDecryptedDieffect());
			assertFalse(AppPreferences.Companion.getInstance().getUserTicket().isEmpty());
			assertTrue(ShadowToast.showedToast("로그인 되었습니다."));
		} finally {
			stub.stop();
		}
	}

	// The login cookie may also come first among the store's cookies (no space before its name).
	@Test
	public void storeHubLogsInWhenTheLoginCookieComesFirst() throws Exception {
		ApiStubServer stub = stubForApp();
		try {
			logInThroughStoreHub(true);
			assertEquals(1, stub.requests("v1/memb/next/login").size());
			assertEquals("reader01", AppPreferences.Companion.getInstance().getDecryptedDieffect());
		} finally {
			stub.stop();
		}
	}

	// The store login page as the shop sets it: the login cookie (first or after another cookie), then the page
	// finished; waits until the hub has logged the member in at the API stub.
	private static WebView logInThroughStoreHub(boolean tokenFirst) throws Exception {
		Intent open = new Intent(ApplicationProvider.getApplicationContext(), KStoreHubActivity.class);
		open.putExtra("URL", DevSettings.storeLoginUrl);
		KStoreHubActivity hub = shown(Robolectric.buildActivity(KStoreHubActivity.class, open)).get();
		String payload = java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString("{\"username\":\"reader01\",\"sub\":\"62000001\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (!tokenFirst) {
			CookieManager.getInstance().setCookie(DevSettings.storeServer, "autoLogin=Y");
		}
		CookieManager.getInstance().setCookie(DevSettings.storeServer, "accessToken=e30." + payload + ".sig");
		if (tokenFirst) {
			CookieManager.getInstance().setCookie(DevSettings.storeServer, "autoLogin=Y");
		}
		WebView web = hub.findViewById(R.id.view_hub);
		shadowOf(web).getWebViewClient().onPageFinished(web, DevSettings.storeServer + "/");
		for (int i = 0; i < 100 && AppPreferences.Companion.getInstance().getUserTicket().isEmpty(); i++) {
			idle(50);
		}
		return web;
	}

	private static ApiStubServer stubForApp() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		stub.trustThisServer();
		stub.pointAppAt(ApplicationProvider.getApplicationContext());
		return stub;
	}

	// The main screen follows a login the store hub makes (bookshelf tab) and a logout the store page
	// sends through the bridge (setRefreshToken without a token: user cleared, free tab, drawer offers login).
	@Test
	public void mainScreenFollowsStoreHubLoginAndLogout() throws Exception {
		ApiStubServer stub = stubForApp();
		try {
			MainActivity main = shown(Robolectric.buildActivity(MainActivity.class)).get();
			idle(500);
			main.showTab(2);

			WebView web = logInThroughStoreHub(false);
			idle(300);
			assertEquals(View.VISIBLE, main.findViewById(R.id.bookshelf_main).getVisibility());

			Object bridge = shadowOf(web).getJavascriptInterface("Android");
			bridge.getClass().getMethod("postMessage", String.class).invoke(bridge,
					"{\"method\":\"setRefreshToken\",\"params\":{},\"callback\":\"onToken\"}");
			idle(300);
			assertFalse(AppPreferences.Companion.getInstance().hasUserCredentials());
			assertEquals(View.VISIBLE, main.findViewById(R.id.free_event_main).getVisibility());
			assertEquals("로그인", ((TextView) main.findViewById(R.id.menu_login_btn)).getText().toString());
		} finally {
			stub.stop();
		}
	}

	// Login device limit: a user whose devices are all registered logs in from a new device: the device list opens
	// over the limit, one device is freed at the shop, and the login then goes through.
	@Test
	public void deviceLimitFreesADeviceAndLogsIn() throws Exception {
		// the device's ANDROID_ID (AppStart): the list marks this device's row by it
		ApiStubServer stub = stubForApp();
		try {
			LoginActivity login = shown(Robolectric.buildActivity(LoginActivity.class)).get();
			((EditText) login.findViewById(R.id.edtId)).setText("fulldevice");
			((EditText) login.findViewById(R.id.edtPw)).setText("book1234");
			login.findViewById(R.id.btnLogin).performClick();
			Intent next = null;
			for (int i = 0; i < 150 && next == null; i++) {
				idle(50);
				next = shadowOf(login).getNextStartedActivity();
			}
			assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.hasExtra("DEVICE_OVER"));

			DeviceListActivity devices = shown(Robolectric.buildActivity(DeviceListActivity.class, next)).get();
			ListView list = devices.findViewById(R.id.listView);
			for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
				idle(50);
			}
			assertEquals(2, list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			row.findViewById(R.id.btnRemove).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			for (int i = 0; i < 100 && !devices.isFinishing(); i++) {
				idle(50);
			}
			assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
			ApiStubServer.Received freed = stub.requests("v1/memb/device/app").get(1);
			assertEquals("DELETE", freed.method);
			assertEquals("PHONE-0001", freed.deviceId);

			shadowOf(login).receiveResult(next, Activity.RESULT_OK, null);
			for (int i = 0; i < 150 && !login.isFinishing(); i++) {
				idle(50);
			}
			assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLoggedIn", false));
			assertEquals(2, stub.requests("v1/memb/next/login").size());
			assertTrue(AppPreferences.Companion.getInstance().hasUserCredentials());
		} finally {
			stub.stop();
		}
	}

	// Logout: the login screen of a logged-in user logs out after the confirm: user cleared, app lock off,
	// "logged out" handed back to the caller.
	@Test
	public void logoutClearsUserAndLock() {
		AppPreferences.Companion.getInstance().setUserId("reader01");
		AppPreferences.Companion.getInstance().setUserTicket("T1");
		SettingInfo locked = new SettingInfo();
		locked.setLock_yn("Y");
		locked.setLock_pw("1234");
		BookDao.getInstance().insertUserSetting(locked);

		LoginActivity login = shown(Robolectric.buildActivity(LoginActivity.class)).get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_after_login).getVisibility());
		login.findViewById(R.id.btnLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();

		assertTrue(login.isFinishing());
		assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("isLoggedIn", true));
		assertFalse(AppPreferences.Companion.getInstance().hasUserCredentials());
		assertEquals("N", BookDao.getInstance().getSettingInfo().getLock_yn());
	}

	// The login screen shows login or logout as the user is out or in; an empty id shows the error, typing hides it.
	@Test
	public void loginScreenShowsLoginOrLogoutAndHidesTheError() {
		LoginActivity login = shown(Robolectric.buildActivity(LoginActivity.class)).get();
		assertTrue(login.findViewById(R.id.btnLogin).isShown());
		assertFalse(login.findViewById(R.id.btnLogout).isShown());
		assertFalse(login.findViewById(R.id.txtLoginFault).isShown());
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(com.fenvovik.ebook.common.b2c.AppStart.visibleTexts(login).contains("아이디를 입력해주세요."));
		((EditText) login.findViewById(R.id.edtId)).setText("reader01");
		assertFalse(login.findViewById(R.id.txtLoginFault).isShown());

		AppPreferences.Companion.getInstance().setUserId("reader01");
		AppPreferences.Companion.getInstance().setUserTicket("T1");
		LoginActivity loggedIn = shown(Robolectric.buildActivity(LoginActivity.class)).get();
		assertTrue(loggedIn.findViewById(R.id.btnLogout).isShown());
		assertFalse(loggedIn.findViewById(R.id.btnLogin).isShown());
	}

	// Links: a store download link opens the app's start (intro) with the link's book, when the app is not running.
	@Test
	public void downloadLinkStartsIntroWithTheBook() {
		MainActivity.instance = null;
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kyoboebook://download/barcode=4801234567890&title=Test&order_no=O1"));
		SchemeReceiver receiver = created(Robolectric.buildActivity(SchemeReceiver.class, link)).get();
		Intent next = shadowOf(receiver).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("download", next.getStringExtra("scheme_type"));
		assertEquals("4801234567890", ((SchemeData) next.getSerializableExtra("scheme_data")).getBarCode());
		assertTrue(receiver.isFinishing());
	}

	// Each link host leads where SchemeReceiver sends it (intro when the app is not up, the launcher intent when
	// it runs); an unknown host starts nothing.
	@Test
	public void linkHostsLeadWhereTheReceiverSendsThem() throws Exception {
		MainActivity.instance = null;
		Intent next = followLink("kyoboebook://mylibrary");
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("mylibrary", next.getStringExtra("scheme_type"));
		next = followLink("kyoboebook://freeDownload/barcode=4801234567891");
		assertEquals("freeDownload", next.getStringExtra("scheme_type"));
		assertEquals("4801234567891", ((SchemeData) next.getSerializableExtra("scheme_data")).getBarCode());
		next = followLink("kyoboebook://storeLink/storeUrl=event");
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("event", ((SchemeData) next.getSerializableExtra("scheme_data")).getStoreUrl());
		next = followLink("kyoboebook://shortcut/barcode=4801234567892");
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("kyobobookshortcut://shortcut/barcode=4801234567892", next.getDataString());
		next = followLink("kyoboebook://fromBelnoVex");
		assertEquals("fromBelnoVex", next.getStringExtra("scheme_type"));
		assertTrue(next.getBooleanExtra("direct_wakeup", false));
		assertEquals(null, followLink("kyoboebook://unknown"));
	}

	// A file:// book opened with the app starts the app with it (the import runs in the background).
	@Test
	public void fileLinkStartsTheAppWithTheBook() throws Exception {
		MainActivity.instance = null;
		java.io.File pdf = new java.io.File(ApplicationProvider.getApplicationContext().getCacheDir(), "mine.pdf");
		java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
		Intent next = followLink(Uri.fromFile(pdf).toString());
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.fromFile(pdf), next.getData());
		// the book is imported in the background; its end is awaited so it can't reach the next test
		for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle(20);
		}
		assertEquals("고객님의 도서가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	private Intent followLink(String link) throws Exception {
		java.lang.reflect.Field last = MainActivity.class.getDeclaredField("lastBackTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		SchemeReceiver receiver = created(Robolectric.buildActivity(SchemeReceiver.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).get();
		assertTrue(receiver.isFinishing());
		return shadowOf(receiver).getNextStartedActivity();
	}

	// Purchase: a purchase the store page asks for through the bridge finds no Play store (none under Robolectric): the
	// billing client answers "unavailable", the page is told so, and nothing is sent for verification.
	@Test
	public void purchaseWithoutStoreIsNotMade() throws Exception {
		ApiStubServer stub = stubForApp();
		try {
			Intent open = new Intent(ApplicationProvider.getApplicationContext(), KStoreHubActivity.class);
			open.putExtra("URL", DevSettings.storeServer + "/");
			KStoreHubActivity hub = shown(Robolectric.buildActivity(KStoreHubActivity.class, open)).get();
			WebView web = hub.findViewById(R.id.view_hub);
			Object bridge = shadowOf(web).getJavascriptInterface(AppConfig.bridgeName);
			bridge.getClass().getMethod("inAppBilling", String.class, String.class, String.class)
					.invoke(bridge, "E000001", "inapp", "62000001");
			String js = "";
			for (int i = 0; i < 100 && !js.startsWith("javascript:callBackIAPforAPI"); i++) {
				idle(50);
				js = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
			}
			assertTrue(js, js.startsWith("javascript:callBackIAPforAPI(\"onBillingSetupFinished\",\"3\""));
			assertTrue(WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosByTag("billing").get().isEmpty());
			assertTrue(stub.requests("inapp-charging-process").isEmpty());
		} finally {
			stub.stop();
		}
	}

	// ---- the store page's other bridge commands (window.AndroidBridge.postMessage as the page sends them) ----

	private static ActivityController<KStoreHubActivity> openHub() {
		Intent open = new Intent(ApplicationProvider.getApplicationContext(), KStoreHubActivity.class);
		open.putExtra("URL", DevSettings.storeServer + "/");
		return shown(Robolectric.buildActivity(KStoreHubActivity.class, open));
	}

	/** The page's call window.AndroidBridge.postMessage(json); returns the script the hub then ran in the page. */
	private static String send(WebView web, String json) {
		((jsbridge.AndroidBridge) shadowOf(web).getJavascriptInterface("Android")).postMessage(json);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	// Share hands title and text to the system's share sheet; an out-link opens the address in a browser.
	@Test
	public void storeHubSharesAndOpensOutLinks() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			send(web, "{\"method\":\"showAppShare\",\"params\":{\"title\":\"책 제목\",\"contents\":\"https://store.example/b/1\"}}");
			Intent chooser = shadowOf(hub).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("책 제목", share.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("https://store.example/b/1", share.getStringExtra(Intent.EXTRA_TEXT));
			assertNull(shadowOf(hub).getNextStartedActivity());

			send(web, "{\"method\":\"outLink\",\"params\":{\"url\":\"https://event.example/page\"}}");
			Intent view = shadowOf(hub).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("https://event.example/page", view.getDataString());
			assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		} finally {
			stub.stop();
		}
	}

	// Earphones unplugged (audio becoming noisy): the hub pauses the page's audio and video, it starts none.
	@Test
	public void storeHubPausesPageMediaWhenEarphonesAreUnplugged() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			WebView web = screen.get().findViewById(R.id.view_hub);
			ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("document.querySelectorAll('video,audio').forEach(function(m){m.pause()})", shadowOf(web).getLastEvaluatedJavascript());
		} finally {
			stub.stop();
		}
	}

	// Biometrics, on a device without a sensor: the page learns there is none, a sign-in by fingerprint is
	// answered "failed" without a prompt, and the security settings open.
	@Test
	public void storeHubBiometricCommandsWithoutSensor() throws Exception {
		ShadowBiometricManager sensor = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(BiometricManager.class));
		sensor.setCanAuthenticate(false);
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			assertEquals("javascript:onBio(\"N\",\"Y\")", send(web, "{\"method\":\"checkAvailableBiometrics\",\"callback\":\"onBio\"}"));
			assertEquals("javascript:onAuth(\"N\",\"\")", send(web, "{\"method\":\"authBiometrics\",\"callback\":\"onAuth\"}"));
			send(web, "{\"method\":\"showBiometricsSettings\"}");
			assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
		} finally {
			stub.stop();
		}
	}

	// Location: location switched off is reported; asked for the position then, the page gets 0.0/0.0; the
	// location settings open, and on return the page learns the new state.
	@Test
	public void storeHubLocationCommands() throws Exception {
		android.location.LocationManager locations = ApplicationProvider.getApplicationContext().getSystemService(android.location.LocationManager.class);
		shadowOf(locations).setLocationEnabled(false);
		shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			assertEquals("javascript:onLoc(\"N\")", send(web, "{\"method\":\"checkLocationEnabled\",\"callback\":\"onLoc\"}"));
			assertEquals("javascript:onPos(\"0.0\",\"0.0\")", send(web, "{\"method\":\"getLocation\",\"callback\":\"onPos\"}"));

			send(web, "{\"method\":\"showLocationSettings\",\"callback\":\"onSet\"}");
			Intent settings = shadowOf(hub).getNextStartedActivity();
			assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
			shadowOf(locations).setLocationEnabled(true);
			shadowOf(hub).receiveResult(settings, Activity.RESULT_CANCELED, null);
			idle(100);
			assertEquals("javascript:onSet(\"Y\")", shadowOf(web).getLastEvaluatedJavascript());
		} finally {
			stub.stop();
		}
	}

	// File upload: the page's file input opens the image picker (storage permission given), and the picked image
	// goes back to the page.
	@Test
	public void storeHubFileUploadHandsThePickedImageToThePage() throws Exception {
		shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			java.util.concurrent.atomic.AtomicReference<Uri[]> chosen = new java.util.concurrent.atomic.AtomicReference<>();
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::set, null);
			shadowOf(Looper.getMainLooper()).idle();
			Intent pick = shadowOf(hub).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

			Uri image = Uri.parse("content://media/external/images/media/7");
			shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
			shadowOf(Looper.getMainLooper()).idle();
			org.junit.Assert.assertArrayEquals(new Uri[] { image }, chosen.get());
		} finally {
			stub.stop();
		}
	}

	// File upload refused: without the storage permission the page's file input gets "nothing chosen" (so its next
	// file input still works) and the user is offered the app's settings.
	@Test
	public void storeHubFileUploadWithoutPermissionAnswersNothing() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			java.util.List<Uri[]> answers = new java.util.ArrayList<>();
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);
			org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
			assertEquals(android.Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
			hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[] { android.content.pm.PackageManager.PERMISSION_DENIED });
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, answers.size());
			assertEquals(null, answers.get(0));
			shadowOf(hub).clearNextStartedActivities();

			android.app.Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("앱을 사용하려면 권한을 허용해 주세요.", ((TextView) offer.findViewById(R.id.message_view)).getText().toString());
			offer.findViewById(R.id.confirm_button).performClick();
			assertFalse(offer.isShowing());
			assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
		} finally {
			stub.stop();
		}
	}

	// The store page's own app links (AppConfig.schemeName://...): urlopen goes to the browser, webview loads the
	// address in the hub, login opens the login screen and reloads the page after a login, trlibrary closes the store,
	// download hands the book to the main screen.
	@Test
	public void storeHubFollowsTheAppLinksOfThePage() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
			String app = AppConfig.schemeName + "://";
			assertTrue(client.shouldOverrideUrlLoading(web, app + "urlopen?https://event.example/page"));
			Intent browser = shadowOf(hub).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://event.example/page", browser.getDataString());
			// an out-link with no address opens nothing
			assertTrue(client.shouldOverrideUrlLoading(web, app + "urlopen"));
			assertNull(shadowOf(hub).getNextStartedActivity());

			assertTrue(client.shouldOverrideUrlLoading(web, app + "webview?" + DevSettings.storeServer + "/event"));
			assertEquals(DevSettings.storeServer + "/event", shadowOf(web).getLastLoadedUrl());

			assertTrue(client.shouldOverrideUrlLoading(web, app + "login"));
			Intent login = shadowOf(hub).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			shadowOf(hub).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("isLoggedIn", true));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, shadowOf(web).getReloadInvocations());

			assertTrue(client.shouldOverrideUrlLoading(web, app + "trlibrary"));
			assertTrue(hub.isFinishing());

			java.lang.reflect.Field last = MainActivity.class.getDeclaredField("lastBackTime");
			last.setAccessible(true);
			last.setLong(null, 0);
			assertTrue(client.shouldOverrideUrlLoading(web, app + "download/barcode=4801234567890&title=Test&order_no=O1"));
			last.setLong(null, 0);
			Intent download = shadowOf(hub).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), download.getComponent().getClassName());
			assertEquals("download_samsung", download.getStringExtra("scheme_type"));
			assertEquals("4801234567890", ((SchemeData) download.getSerializableExtra("scheme_data")).getBarCode());
		} finally {
			stub.stop();
		}
	}

	// Web viewer: showWebViewer marks the page's viewer popup (no pull-to-refresh), the viewer window the page
	// opens becomes a web view over the store, and closeWebViewer from it closes that window.
	@Test
	public void storeHubWebViewerOpensAndClosesItsWindow() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			com.fenvovik.ebook.common.b2c.ui.RefreshLayout refresh = hub.findViewById(R.id.refreshLayout);
			send(web, "{\"method\":\"showWebViewer\"}");
			assertTrue(refresh.isPopupShown());
			assertFalse(refresh.isEnabled());

			WebView.WebViewTransport transport = web.new WebViewTransport();
			android.os.Message open = android.os.Message.obtain(new android.os.Handler(Looper.getMainLooper()));
			open.obj = transport;
			shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
			shadowOf(Looper.getMainLooper()).idle();
			android.view.ViewGroup windows = hub.findViewById(R.id.sub_layout);
			assertEquals(1, windows.getChildCount());
			WebView viewer = (WebView) windows.getChildAt(0);
			assertTrue(transport.getWebView() == viewer);
			send(viewer, "{\"method\":\"showAppShare\",\"params\":{\"title\":\"책 제목\"}}");
			assertEquals(Intent.ACTION_CHOOSER, shadowOf(hub).getNextStartedActivity().getAction());
			assertNull(shadowOf(hub).getNextStartedActivity());

			assertEquals("javascript:window.close()", send(viewer, "{\"method\":\"closeWebViewer\"}"));
			assertFalse(refresh.isPopupShown());
			shadowOf(viewer).getWebChromeClient().onCloseWindow(viewer);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, windows.getChildCount());
			assertFalse(hub.isFinishing());
		} finally {
			stub.stop();
		}
	}

	// Member data and page chores: member info kept and read back, auto-login kept and put in the user agent, the
	// device info handed over, a supplement download announced, a blob download saved, the page's back button closes.
	@Test
	public void storeHubKeepsMemberInfoAndAutoLoginAndClosesOnPageBack() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			send(web, "{\"method\":\"setMemberInfo\",\"params\":{\"data\":\"grade=gold\"}}");
			assertEquals("grade=gold", AppPreferences.Companion.getInstance().getMemberInfo());
			assertEquals("javascript:onMember(\"grade=gold\")", send(web, "{\"method\":\"getMemberInfo\",\"callback\":\"onMember\"}"));

			send(web, "{\"method\":\"setAutoLogin\",\"params\":{\"autoLogin\":\"N\"}}");
			assertEquals("N", AppPreferences.Companion.getInstance().getAutoLogin());
			assertTrue(web.getSettings().getUserAgentString().endsWith("auto-login:N"));

			// the device's ANDROID_ID (AppStart); the FCM token is whatever Firebase has (none here)
			String device = send(web, "{\"method\":\"getDeviceInfo\",\"callback\":\"onDevice\"}");
			for (int i = 0; i < 100 && !String.valueOf(device).startsWith("javascript:onDevice"); i++) {
				idle(50);
				device = shadowOf(web).getLastEvaluatedJavascript();
			}
			assertTrue(device, device.startsWith("javascript:onDevice(\"{\\\"deviceId\\\":\\\"a1b2c3d4e5f60718\\\",\\\"deviceToken\\\":"));
			assertTrue(device, device.endsWith("\\\"modelName\\\":\\\"" + android.os.Build.MODEL + "\\\"}\")"));

			send(web, "{\"method\":\"appendixDownLoadActive\"}");
			assertTrue(ShadowToast.showedToast("파일 다운로드가 시작되었습니다."));

			jsbridge.AndroidBridge bridge = (jsbridge.AndroidBridge) shadowOf(web).getJavascriptInterface("Android");
			bridge.saveBlob("data:application/pdf;base64,JVBERi0xLjQ=", "appendix.pdf");
			java.io.File saved = new java.io.File(hub.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "appendix.pdf");
			assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(saved.toPath())));

			bridge.clickBackButton();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(hub.isFinishing());
		} finally {
			stub.stop();
		}
	}

	// Google sign-in: the page's googleAccess("login") opens Google's sign-in screen; a sign-in the user cancels
	// is answered "N" with no account; logout is answered by the sign-in client.
	@Test
	public void storeHubGoogleLoginCancelledIsAnsweredNo() throws Exception {
		ApiStubServer stub = stubForApp();
		ActivityController<KStoreHubActivity> screen = openHub();
		try {
			KStoreHubActivity hub = screen.get();
			WebView web = hub.findViewById(R.id.view_hub);
			send(web, "{\"method\":\"googleAccess\",\"params\":{\"accessType\":\"login\"},\"callback\":\"onGoogle\"}");
			Intent signIn = shadowOf(hub).getNextStartedActivity();
			assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
			shadowOf(hub).receiveResult(signIn, Activity.RESULT_CANCELED, null);
			idle(100);
			assertEquals("javascript:onGoogle(\"N\",\"\")", shadowOf(web).getLastEvaluatedJavascript());
			// logout goes to Play services' sign-in client, which is not there under Robolectric: answered "N"
			send(web, "{\"method\":\"googleAccess\",\"params\":{\"accessType\":\"logout\"},\"callback\":\"onOut\"}");
			idle(200);
			assertEquals("javascript:onOut(\"N\",\"\")", shadowOf(web).getLastEvaluatedJavascript());
		} finally {
			stub.stop();
		}
	}
}
