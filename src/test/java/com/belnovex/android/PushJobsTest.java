package com.belnovex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * P8 push SDK: a received push (the FCM data bundle) becomes the notification FingerNotification
 * builds; the message arrives URL-encoded and is shown decoded.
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
}
