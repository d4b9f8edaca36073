/*
 * Robolectric tests that drive the push code from input to output. Bundles go straight to the
 * notification builder. Device registration runs against a local push server stub, with the
 * Firebase token planted in shared preferences. The app's messaging service turns a JSON "msg"
 * into a notification after a scripted login and consent. Tests that wait on network callbacks
 * sleep and idle the main looper in turn, so callbacks posted there can run. Shared singletons
 * (Firebase instances, the SERVER setting, the static consent dialog, MainActivity.instance) are
 * reset inside the tests that touch them.
 */
package com.belnovex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import pushstub.PushServerStub;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fenvovik.ebook.common.b2c.AppStart;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.common.PushPopup;
import com.fenvovik.ebook.common.b2c.fcm.FirebaseMessagingService;
import com.fenvovik.ebook.common.b2c.ui.main.KStoreHubActivity;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;

import apistub.ApiStubServer;
import app.db.BookDao;
import app.prefs.AppPreferences;

import static com.fenvovik.ebook.common.b2c.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push SDK: a received push (the FCM data bundle) becomes the notification FingerNotification
 * builds; the message arrives URL-encoded and is shown decoded. The device registers with the push
 * server (stand-in in stubs/, reached through the SDK's "SERVER" setting) with the keys of BelnoVex.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * The message goes in URL-encoded, so matching the plain text in EXTRA_TEXT proves the builder
	 * decodes it before showing it.
	 */
	@Test
	public void receivedPush_becomesNotificationWithDecodedText() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		Bundle data = new Bundle();
		data.putString("data.title", "새 책 알림");
		data.putString("data.message", URLEncoder.encode("구매하신 책이 도착했습니다", "UTF-8"));
		data.putString("data.img", "0");
		data.putString("data.time", "2026-12-16 10:00:00");
		// The platform requires an explicit mutability flag on recent API levels. The intent is
		// empty because only the notification's content is checked.
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

		new FingerNotification(context).showNotification(data, pi);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected; a second one would mean a single bundle was posted
		// twice.
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("새 책 알림", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
		assertEquals("구매하신 책이 도착했습니다", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
	}

	/**
	 * This is the same bundle without data.img: the builder must still post when the image key is
	 * absent.
	 */
	@Test
	public void receivedPushWithoutImageKey_stillBecomesNotification() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		Bundle data = new Bundle();
		data.putString("data.title", "새 책 알림");
		data.putString("data.message", URLEncoder.encode("구매하신 책이 도착했습니다", "UTF-8"));
		data.putString("data.time", "2026-12-16 10:00:00");
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

		new FingerNotification(context).showNotification(data, pi);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void registrationWithoutAToken_reportsTheFailure() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		// Clearing both Firebase singletons drops any token an earlier test planted, so this
		// registration has no token and must end in onError.
		FirebaseApp.clearInstancesForTest();
		FirebaseInstanceId.clearInstancesForTest();
		FirebaseApp.initializeApp(context);
		BelnoVexManager manager = BelnoVexManager.getInstance(context);
		final String[] error = new String[1];
		manager.requestDeviceRegistration(new NetworkUtility.ObjectListener() {
			@Override
			public void onComplete(String code, String message, JSONObject data) {
			}

			@Override
			public void onError(String code, String message) {
				error[0] = message;
			}
		});
		// Polls up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so a
		// callback posted there can run; a set error ends the loop early.
		for (int i = 0; i < 250 && error[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(error[0]);
	}

	@Test
	public void registration_sendsDeviceDataWithTheKeysOfThePropertiesFile() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		PushServerStub push = new PushServerStub().start();
		try {
			// Points the push SDK's SERVER setting at the local stub; the finally block removes it
			// so later tests do not reach this stub.
			SPUtility.getInstance(context).put("SERVER", push.url());
			// this test's Firebase, and an FCM token on the device (kept where firebase-iid keeps it; no Google services here)
			FirebaseApp.clearInstancesForTest();
			FirebaseInstanceId.clearInstancesForTest();
			FirebaseApp.initializeApp(context);
			// getInstance runs before the token is written so the instance-id store belongs to
			// this test's app. The sender part of the preference key matches the projectid
			// asserted later.
			FirebaseInstanceId.getInstance();
			context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
					.putString("|T|000000000000|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":"
							+ System.currentTimeMillis() + "}").commit();
			// Clears any app key set in code; the appid and appkey asserted below then come from
			// the properties file.
			BelnoVexManager.setAppKey("");
			BelnoVexManager manager = BelnoVexManager.getInstance(context);
			// Slot 0 gets the success code and slot 1 the error code and message; either one ends
			// the wait.
			final String[] result = new String[2];
			NetworkUtility.ObjectListener listener = new NetworkUtility.ObjectListener() {
				@Override
				public void onComplete(String code, String message, JSONObject data) {
					result[0] = code;
				}

				@Override
				public void onError(String code, String message) {
					result[1] = code + " " + message;
				}
			};

			// setDevice's steps once Play services answer: the keys are read from the properties file, then the token is registered
			assertFalse(manager.validateParams(listener));
			manager.requestDeviceRegistration(listener);
			for (int i = 0; i < 250 && result[0] == null && result[1] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals("200", result[0]);
			// The stub keeps devices under the index it assigned. "1" is the first one, and the
			// same value is expected back from getDeviceIDX.
			Map<String, String> device = push.devices().get("1");
			assertEquals("fcm-token-1", device.get("token"));
			assertEquals("YOUR_BELNOVEX_APP_KEY", device.get("appid"));
			assertEquals("YOUR_BELNOVEX_APP_SECRET", device.get("appkey"));
			assertEquals("000000000000", device.get("projectid"));
			assertEquals("1.5.1", device.get("appver"));
			assertEquals("A", device.get("device_type"));
			// the index the server gave is kept and names the device in the next calls
			assertEquals("1", GCMConstants.getDeviceIDX(context));
			// substring(1) drops the leading slash of the request path.
			assertEquals("rest/v3/device/set", push.requests().get(0).path.substring(1));
		} finally {
			SPUtility.getInstance(context).remove("SERVER");
			push.stop();
		}
	}

	/**
	 * Runs one message through a newly created messaging service and returns the notification
	 * posted under id 1234, or null when none was posted.
	 */
	private static Notification pushed(String msg) {
		FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("msg", msg).build());
		Context context = ApplicationProvider.getApplicationContext();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
	}

	// Push after login: a returning user starts the app from the launcher and logs in through the store hub from the
	// settings tab; the main screen asks for push consent and keeps the answer, so a push then becomes its
	// notification and opens its link; a malformed message shows nothing.
	@Test
	public void pushAfterStoreHubLoginBecomesNotification() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		// Clears the static dialog so the wait below sees only the popup shown in this run.
		PushPopup.pushPopupDialog = null;
		// Deleting every AppSettings row ensures no stored push answer exists before consent is
		// asked.
		BookDao.getInstance().delete(com.fenvovik.ebook.common.b2c.model.AppSettings.class, null);
		// Prints uncaught exceptions from other threads to stdout so a failure off the test thread
		// shows up in the output.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
		// These flags skip the tutorial and permission screens and mark content migration as done,
		// so the launch route ends on MainActivity.
		AppPreferences.Companion.getInstance().setTutorialShowYn(false);
		AppPreferences.Companion.getInstance().setPermissionShowYn(false);
		AppPreferences.Companion.getInstance().setContentMigrationYn(true);
		shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
		ApiStubServer stub = AppStart.startApiStub();
		try {
			// launch returns the started activities in order; the cast fails if the last one is
			// not MainActivity.
			List<Activity> route = AppStart.launch(4000);
			MainActivity main = (MainActivity) route.get(route.size() - 1);
			main.findViewById(R.id.tab_setting).performClick();
			main.findViewById(R.id.btnSettingLogin).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(KStoreHubActivity.class.getName(), open.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<KStoreHubActivity> hubScreen = Robolectric.buildActivity(KStoreHubActivity.class, open).setup();
			KStoreHubActivity hub = hubScreen.get();
			// Builds the middle part of a three-part token as unpadded base64url JSON carrying
			// username and sub, the shape of a JWT payload, which the hub reads from the
			// accessToken cookie.
			String payload = java.util.Base64.getUrlEncoder().withoutPadding()
					.encodeToString("{\"username\":\"reader01\",\"sub\":\"62000001\"}".getBytes("UTF-8"));
			CookieManager.getInstance().setCookie(DevSettings.storeServer, "autoLogin=Y");
			CookieManager.getInstance().setCookie(DevSettings.storeServer, "accessToken=e30." + payload + ".sig");
			WebView web = hub.findViewById(R.id.view_hub);
			// Robolectric's WebView loads no page, so the client's onPageFinished is called
			// directly to make the hub read the cookies.
			shadowOf(web).getWebViewClient().onPageFinished(web, DevSettings.storeServer + "/");
			// The consent popup appears only after asynchronous work, so this waits up to 100
			// idles of 50 ms for it to show.
			for (int i = 0; i < 100 && (PushPopup.pushPopupDialog == null || !PushPopup.pushPopupDialog.isShowing()); i++) {
				idle(50);
			}
			Dialog consent = PushPopup.pushPopupDialog;
			assertTrue(consent != null && consent.isShowing());
			consent.findViewById(R.id.push_popup_btn_confirm).performClick();
			// Confirming must store "Y" as the push answer in the user settings.
			assertEquals("Y", BookDao.getInstance().selectUserSetting().getPushYn());

			// The JSON is cut off after msg_S and cannot be parsed, so the service must post
			// nothing and must not crash.
			assertNull(pushed("{\"viewType\":\"S\",\"msg_S\":"));
			// A complete message with a url: its notification must carry the title and open that
			// url with ACTION_VIEW.
			Notification n = pushed("{\"viewType\":\"S\",\"msg_S\":\"새 책 알림\",\"msg_A\":\"오늘의 무료 도서가 열렸습니다\","
					+ "\"urlType\":\"14\",\"url\":\"https://ebook.bookstore.example/event\",\"seq\":\"1\",\"imgUrl\":\"\"}");
			assertNotNull(n);
			assertEquals("새 책 알림", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, opens.getAction());
			assertEquals(Uri.parse("https://ebook.bookstore.example/event"), opens.getData());
			// Takes the hub through pause, stop and destroy so it does not outlive the test.
			hubScreen.pause().stop().destroy();
		} finally {
			stub.stop();
			// MainActivity keeps itself in a static field; nulling it keeps later tests from
			// seeing this run's screen.
			MainActivity.instance = null;
		}
	}

	// A push whose data carries no message is dropped: no crash and no notification.
	@Test
	public void pushWithoutMessageShowsNothing() {
		// Inserts a default settings row first, so the only thing missing from this push is its
		// msg field.
		BookDao.getInstance().insertUserSetting(new com.fenvovik.ebook.common.b2c.model.AppSettings());
		FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		// The data carries only seq and no msg.
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("seq", "1").build());
		Context context = ApplicationProvider.getApplicationContext();
		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// The service was created by hand, so it is destroyed by hand as well.
		service.onDestroy();
	}
}
