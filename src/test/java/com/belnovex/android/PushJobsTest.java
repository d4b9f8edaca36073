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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * P8 push SDK: a received push (the FCM data bundle) becomes the notification FingerNotification
 * builds; the message arrives URL-encoded and is shown decoded. The device registers with the push
 * server (stand-in in stubs/, reached through the SDK's "SERVER" setting) with the keys of BelnoVex.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Test
	public void receivedPush_becomesNotificationWithDecodedText() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		Bundle data = new Bundle();
		data.putString("data.title", "새 책 알림");
		data.putString("data.message", URLEncoder.encode("구매하신 책이 도착했습니다", "UTF-8"));
		data.putString("data.img", "0");
		data.putString("data.time", "2026-12-16 10:00:00");
		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

		new FingerNotification(context).showNotification(data, pi);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("새 책 알림", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
		assertEquals("구매하신 책이 도착했습니다", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
	}

	@Test
	public void registration_sendsDeviceDataWithTheKeysOfThePropertiesFile() throws Exception {
		Context context = ApplicationProvider.getApplicationContext();
		PushServerStub push = new PushServerStub().start();
		try {
			SPUtility.getInstance(context).put("SERVER", push.url());
			// this test's Firebase, and an FCM token on the device (kept where firebase-iid keeps it; no Google services here)
			FirebaseApp.clearInstancesForTest();
			FirebaseInstanceId.clearInstancesForTest();
			FirebaseApp.initializeApp(context);
			FirebaseInstanceId.getInstance();
			context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
					.putString("|T|000000000000|*", "{\"token\":\"fcm-token-1\",\"appVersion\":\"1\",\"timestamp\":"
							+ System.currentTimeMillis() + "}").commit();
			BelnoVexManager.setAppKey("");
			BelnoVexManager manager = BelnoVexManager.getInstance(context);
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
			Map<String, String> device = push.devices().get("1");
			assertEquals("fcm-token-1", device.get("token"));
			assertEquals("YOUR_BELNOVEX_APP_KEY", device.get("appid"));
			assertEquals("YOUR_BELNOVEX_APP_SECRET", device.get("appkey"));
			assertEquals("000000000000", device.get("projectid"));
			assertEquals("1.5.1", device.get("appver"));
			assertEquals("A", device.get("device_type"));
			// the index the server gave is kept and names the device in the next calls
			assertEquals("1", GCMConstants.getDeviceIDX(context));
			assertEquals("rest/v3/device/set", push.requests().get(0).path.substring(1));
		} finally {
			SPUtility.getInstance(context).remove("SERVER");
			push.stop();
		}
	}
}
