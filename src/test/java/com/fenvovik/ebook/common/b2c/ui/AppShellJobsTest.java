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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the app shell (issue 4): app lock, login, settings, links, push, store hub.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellJobsTest {

	@Before
	public void settingsRow() {
		// Login stores the settings row; the lock screens work on it.
		BookDao.getInstance().insertUserSetting(new SettingInfo());
		// Firebase's background threads fail under Robolectric; the app's CrashHandler would hand that to Crashlytics,
		// which ends the test JVM. Such an error is printed instead.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
	}

	private static ActivityController<KActivityAppLock> lockScreen(KActivityAppLock.Mode mode) {
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), KActivityAppLock.class);
		intent.putExtra("mode", mode);
		return Robolectric.buildActivity(KActivityAppLock.class, intent).setup();
	}

	private static void type(Activity activity, String pin) {
		EditText edit = activity.findViewById(R.id.password_input_et);
		for (char digit : pin.toCharArray()) {
			edit.getText().append(digit);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// J3: a PIN is set twice, refused when wrong, opens the lock when right, and can be changed.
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

	// J3 rule: a second entry that differs from the first is not saved and the entry starts over.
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

	// J3: the lock settings screen switches the lock; without a sensor the biometric row is hidden.
	@Test
	public void lockSettingsSwitchLockAndHideBiometricWithoutSensor() {
		ShadowBiometricManager sensor = Shadow.extract(ApplicationProvider.getApplicationContext().getSystemService(BiometricManager.class));
		sensor.setCanAuthenticate(false);
		SettingInfo info = BookDao.getInstance().getSettingInfo();
		info.setLock_pw("1234");
		info.setLock_yn("Y");
		BookDao.getInstance().updateUserSetting(info);

		LockSettingActivity screen = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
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

	// J8: a guide topic opens its guide page, which shows the topic's pages.
	@Test
	public void guideTopicOpensGuidePage() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.layoutBookshelf).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(GuideSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("TYPE"));
		GuideSubActivity page = Robolectric.buildActivity(GuideSubActivity.class, next).setup().get();
		assertFalse(page.isFinishing());
	}

	// J8: the 1:1 inquiry goes to the shop's QnA service; an empty title is refused before sending.
	@Test
	public void helpInquiryIsSentAndEmptyTitleRefused() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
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

	// J6: a push message becomes the notification the service builds (title msg_S, text msg_A, a link to open).
	@Test
	public void pushMessageBecomesNotification() {
		BookDao.getInstance().insertUserSetting(new AppSettings());
		FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		String msg = "{\"viewType\":\"S\",\"msg_S\":\"새 책 알림\",\"msg_A\":\"오늘의 무료 도서가 열렸습니다\","
				+ "\"urlType\":\"14\",\"url\":\"https://ebook.bookstore.example/event\",\"seq\":\"1\",\"imgUrl\":\"\"}";
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
		NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(1234);
		assertNotNull(notification);
		assertEquals("새 책 알림", shadowOf(notification).getContentTitle().toString());
		assertEquals("오늘의 무료 도서가 열렸습니다", shadowOf(notification).getContentText().toString());
	}

	// J6 rule: a message with a link type the app does not know (here "20") shows nothing.
	@Test
	public void pushWithUnknownLinkTypeShowsNothing() {
		BookDao.getInstance().insertUserSetting(new AppSettings());
		FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		String msg = "{\"viewType\":\"S\",\"msg_S\":\"t\",\"msg_A\":\"a\",\"urlType\":\"20\",\"url\":\"\",\"seq\":\"1\",\"imgUrl\":\"\"}";
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
		NotificationManager manager = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(manager).size());
	}

	// J6: a push switch is saved to the shop's push service and shows the saved state.
	@Test
	public void pushSwitchIsSavedToServer() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			PushSettingActivity screen = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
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
	// J4: the settings tab's login row (nobody logged in) opens the store hub on the store's login page, an address
	// from the code's server setting (DevSettings, pointed at the API stub); a command the page sends through the JS
	// bridge (setRefreshToken) is kept and answered to the page's callback.
	@Test
	public void storeHubOpensStorePageAndAnswersBridge() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			startWorkManager();
			GuideActivity host = Robolectric.buildActivity(GuideActivity.class).setup().get();
			ViewSettingMain settings = new ViewSettingMain(host, null);
			settings.findViewById(R.id.btnSettingLogin).performClick();
			Intent open = shadowOf(host).getNextStartedActivity();
			assertEquals(KStoreHubActivity.class.getName(), open.getComponent().getClassName());

			KStoreHubActivity hub = Robolectric.buildActivity(KStoreHubActivity.class, open).setup().get();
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
	// Robolectric does not start the manifest's androidx.startup provider: start WorkManager as it does.
	private static void startWorkManager() {
		try {
			WorkManager.getInstance(ApplicationProvider.getApplicationContext());
		} catch (IllegalStateException notStarted) {
			WorkManager.initialize(ApplicationProvider.getApplicationContext(), new Configuration.Builder().build());
		}
	}

	// J4: when a store page has loaded, the hub reads the login cookie the store set (a JWT naming the member) and
	// logs that member in at the shop's API (the stub): the user and the ticket are kept, the user is told.
	@Test
	public void storeHubLogsInFromTheStoreLoginCookie() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		try {
			stub.trustThisServer();
			stub.pointAppAt(ApplicationProvider.getApplicationContext());
			startWorkManager();
			logInThroughStoreHub();
			assertEquals(1, stub.requests("v1/memb/next/login").size());
			assertEquals("reader01", AppPreferences.Companion.getInstance().getDecryptedDieffect());
			assertFalse(AppPreferences.Companion.getInstance().getUserTicket().isEmpty());
			assertTrue(ShadowToast.showedToast("로그인 되었습니다."));
		} finally {
			stub.stop();
		}
	}

	// The store login page as the shop sets it: the login cookie (not the first cookie), then the page finished;
	// waits until the hub has logged the member in at the API stub.
	private static WebView logInThroughStoreHub() throws Exception {
		Intent open = new Intent(ApplicationProvider.getApplicationContext(), KStoreHubActivity.class);
		open.putExtra("URL", DevSettings.storeLoginUrl);
		KStoreHubActivity hub = Robolectric.buildActivity(KStoreHubActivity.class, open).setup().get();
		String payload = java.util.Base64.getUrlEncoder().withoutPadding()
				.encodeToString("{\"username\":\"reader01\",\"sub\":\"62000001\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		CookieManager.getInstance().setCookie(DevSettings.storeServer, "autoLogin=Y");
		CookieManager.getInstance().setCookie(DevSettings.storeServer, "accessToken=e30." + payload + ".sig");
		WebView web = hub.findViewById(R.id.view_hub);
		shadowOf(web).getWebViewClient().onPageFinished(web, DevSettings.storeServer + "/");
		for (int i = 0; i < 100 && AppPreferences.Companion.getInstance().getUserTicket().isEmpty(); i++) {
			idle(50);
		}
		return web;
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static ApiStubServer stubForApp() throws Exception {
		ApiStubServer stub = new ApiStubServer(0).start();
		stub.trustThisServer();
		stub.pointAppAt(ApplicationProvider.getApplicationContext());
		return stub;
	}

	// J2 / J4: the main screen follows a login the store hub makes (bookshelf tab) and a logout the store page
	// sends through the bridge (setRefreshToken without a token: user cleared, free tab, drawer offers login).
	@Test
	public void mainScreenFollowsStoreHubLoginAndLogout() throws Exception {
		ApiStubServer stub = stubForApp();
		try {
			startWorkManager();
			try {
				com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(ApplicationProvider.getApplicationContext()).build());
			} catch (IllegalStateException alreadySet) {
				// an earlier test set it
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle(500);
			main.showTab(2);

			WebView web = logInThroughStoreHub();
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

	// J2 device limit: a user whose devices are all registered logs in from a new device: the device list opens
	// over the limit, one device is freed at the shop, and the login then goes through.
	@Test
	public void deviceLimitFreesADeviceAndLogsIn() throws Exception {
		// a device has its ANDROID_ID (Robolectric leaves it unset): the list marks this device's row by it
		android.provider.Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ApiStubServer stub = stubForApp();
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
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

			DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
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

	// J2 logout: the login screen of a logged-in user logs out after the confirm: user cleared, app lock off,
	// "logged out" handed back to the caller.
	@Test
	public void logoutClearsUserAndLock() {
		AppPreferences.Companion.getInstance().setUserId("reader01");
		AppPreferences.Companion.getInstance().setUserTicket("T1");
		SettingInfo locked = new SettingInfo();
		locked.setLock_yn("Y");
		locked.setLock_pw("1234");
		BookDao.getInstance().insertUserSetting(locked);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_after_login).getVisibility());
		login.findViewById(R.id.btnLogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_cancel_btn_confirm).performClick();

		assertTrue(login.isFinishing());
		assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("isLoggedIn", true));
		assertFalse(AppPreferences.Companion.getInstance().hasUserCredentials());
		assertEquals("N", BookDao.getInstance().getSettingInfo().getLock_yn());
	}

	// J7: a store download link opens the app's start (intro) with the link's book, when the app is not running.
	@Test
	public void downloadLinkStartsIntroWithTheBook() {
		MainActivity.instance = null;
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kyoboebook://download/barcode=4801234567890&title=Test&order_no=O1"));
		SchemeReceiver receiver = Robolectric.buildActivity(SchemeReceiver.class, link).create().get();
		Intent next = shadowOf(receiver).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("download", next.getStringExtra("scheme_type"));
		assertEquals("4801234567890", ((SchemeData) next.getSerializableExtra("scheme_data")).getBarCode());
		assertTrue(receiver.isFinishing());
	}

	// J7: each link host leads where SchemeReceiver sends it (intro when the app is not up, the launcher intent when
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

	// J7: a file:// book opened with the app starts the app with it (the import runs in the background).
	@Test
	public void fileLinkStartsTheAppWithTheBook() throws Exception {
		MainActivity.instance = null;
		java.io.File pdf = new java.io.File(ApplicationProvider.getApplicationContext().getCacheDir(), "mine.pdf");
		java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
		Intent next = followLink(Uri.fromFile(pdf).toString());
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Uri.fromFile(pdf), next.getData());
	}

	private Intent followLink(String link) throws Exception {
		java.lang.reflect.Field last = MainActivity.class.getDeclaredField("lastBackTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		SchemeReceiver receiver = Robolectric.buildActivity(SchemeReceiver.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
		assertTrue(receiver.isFinishing());
		return shadowOf(receiver).getNextStartedActivity();
	}

	// J5: a purchase the store page asks for through the bridge finds no Play store (none under Robolectric): the
	// billing client answers "unavailable", the page is told so, and nothing is sent for verification.
	@Test
	public void purchaseWithoutStoreIsNotMade() throws Exception {
		ApiStubServer stub = stubForApp();
		try {
			startWorkManager();
			Intent open = new Intent(ApplicationProvider.getApplicationContext(), KStoreHubActivity.class);
			open.putExtra("URL", DevSettings.storeServer + "/");
			KStoreHubActivity hub = Robolectric.buildActivity(KStoreHubActivity.class, open).setup().get();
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
}
