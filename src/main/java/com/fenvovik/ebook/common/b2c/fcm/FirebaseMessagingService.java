/*
 * Receives Firebase data messages and turns them into system notifications. onMessageReceived
 * checks the stored alarm setting, parses the "msg" data entry as a JSON string map, and copies
 * its fields into static fields. For view types t/T or s/S it calls showPush, which builds a VIEW
 * intent only for link types 11 to 14. It then shows a text notification directly or starts
 * ImageNotificationTask, which downloads the image off the main thread and falls back to text on
 * failure or cancellation. isLinkType and isNoticeType read the static fields rather than
 * showPush's parameters, so those fields must be set first.
 */
package com.fenvovik.ebook.common.b2c.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvovik.ebook.common.b2c.R;
import app.db.BookDao;
import com.fenvovik.ebook.common.b2c.model.AppSettings;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.module.util.AppLog;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

	FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

	/**
	 * These hold the latest message's values, and each onMessageReceived call overwrites them.
	 */
	public static String viewType = "";
	public static String msgS = "";
	public static String msgA = "";
	public static String urlType = "";
	public static String url = "";
	public static String seq = "";
	public static String imgUrl = "";

	// Keeps skipping until the requested byte count is reached or the stream ends
	private class FullSkipInputStream extends FilterInputStream
	{
		public FullSkipInputStream(InputStream in) {
			super(in);
		}

		/**
		 * When the wrapped skip returns 0, one byte is read to probe for end of stream: -1 stops
		 * the loop, otherwise that byte counts as skipped. Example: for skip(10), if in.skip
		 * returns 4, then 0 (the byte read succeeds), then 5, m goes 4, 5, 10.
		 */
		@Override
		public long skip(long n) throws IOException {
			long m = 0L;
			while (m < n) {
				long _m = in.skip(n-m);
				if (_m == 0L) {
					if (read() < 0) {
						break;
					}
					else {
						_m = 1L;
					}
				}
				m += _m;
			}
			return m;
		}
	}

	private class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {
		private final Context context;
		private final Intent intent;
		private final String title;
		private final String body;

		public ImageNotificationTask(Context context,
									 Intent intent, String title, String body,
									 int numMessages) {

			this.context = context;
			this.intent = intent;
			this.title = title;
			this.body = body;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String imgUrl = params[0];

			return downloadBitmap(imgUrl);
		}

		@Override
		protected void onPostExecute(Bitmap img) {

			// Null comes from any failed, non-200 or undecodable download. Null and recycled
			// bitmaps both fall back to the text-only notification.
			if (img != null && !img.isRecycled()) {
				showNotification(context, intent, title, body,
						img);
			} else {
				showTextNotification(context, intent, title, body);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled download still produces the notification, just without the image.
			showTextNotification(context, intent, title, body);
		}
	}

	/**
	 * Show push
	 */
	private void showPush(Context context, String title, String msg, String urlType, String seq, String url, String imgUrl) {
		AppLog.debugIfEnabled("test", "===== getType() ===== " + isLinkType());
		AppLog.debugIfEnabled("test", "===== getNotice() ===== " + isNoticeType());
		Intent intent = null;
		if (isLinkType()) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			// Type 11 opens the store page for this app's package and 14 opens the given url in a
			// new task. Types 12 and 13 pass isLinkType but set no data on the intent.
			if (urlType.equals("11")) {
				intent.setData(Uri.parse("market://details?id=" + AppPreferences.getAppPackageName()));
				intent.putExtra("pushReceive", "marketPush"); // 마켓 업데이트 이동
			}

			if (urlType.equals("14")) { // 외부 URL
				intent.setData(Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			// A null or blank image URL skips the network and notifies at once.
			if (imgUrl == null || imgUrl.trim().length() == 0) {
				showTextNotification(context, intent, title, msg);
			} else {
				// execute runs downloadBitmap on a background thread and delivers the result to
				// onPostExecute on the main thread.
				new ImageNotificationTask(context, intent, title, msg, R.mipmap.ic_launcher).execute(imgUrl);
			}
		}
	}

	private Bitmap downloadBitmap(String url) {

		if (url == null) {
			return null;
		}

		HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		InputStream is = null;
		HttpEntity entity = null;
		Bitmap bm = null;

		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null, which the task turns into a text
			// notification.
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}

			entity = response.getEntity();
			if (entity != null) {
				try {
					is = entity.getContent();
					// The wrapper makes skips over the network stream advance the full requested
					// count instead of stopping short when the stream has no data ready yet.
					bm = BitmapFactory.decodeStream(new FullSkipInputStream(is));

				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							// do nothing
						}
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			AppLog.logException(null, e);
			return null;
		} finally {
			// A new client is created per call, so its connection manager is shut down on every
			// path, including the early returns.
			client.getConnectionManager().shutdown();
		}

		return bm;
	}

	private void showTextNotification(Context context, Intent intent, String title, String msg) {

		showNotification(context, intent, title, msg, null);
	}

	private void showNotification(Context context, Intent intent, String title, String msg, Bitmap bitmap) {

		try {
			// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent gets
			// this intent's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = null;

			// 오레오 버전 대응
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channel Name
				String channelName = "일반알림";

				// Android O and later require a channel. The same string serves as id and name,
				// and repeated calls reuse the channel with that id.
				NotificationChannel notificationChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);

				mBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
			}
			else {
				mBuilder = new NotificationCompat.Builder(context);
			}

			mBuilder.setAutoCancel(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// SMALL ICON
				mBuilder.setSmallIcon(R.drawable.push_white);
			} else {
				// SMALL ICON
				mBuilder.setSmallIcon(R.drawable.push_color);
			}

			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

			// Content
			mBuilder.setLargeIcon(largeIcon);
			mBuilder.setTicker(title);
			mBuilder.setContentTitle(title);
			mBuilder.setContentText(msg);
			mBuilder.setPriority(Notification.PRIORITY_MAX);

			// With a bitmap, the expanded notification shows the image, with title and message as
			// its title and summary.
			if (bitmap != null) {

				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(title);
				bigPictureStyle.setSummaryText(msg);
				bigPictureStyle.bigPicture(bitmap);

				mBuilder.setStyle(bigPictureStyle);
			}

			mBuilder.setContentIntent(pendingIntent);

			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			// The fixed id 1234 makes each new push replace the previous one instead of stacking.
			notificationManager.notify(1234, mBuilder.build());
		} catch (Exception e) {
			AppLog.logException("PushEvent", e);
		}
	}

	// 공지사항 여부
	private boolean isNoticeType() {
		AppLog.debugIfEnabled("test", "===== url getType() ===== " + url);
		// Only a url equal to NOTICE, ignoring case and surrounding spaces, returns true. A null
		// or blank url returns false.
		if (url != null && !url.trim().equals("")) {
			if(url.trim().equalsIgnoreCase("NOTICE")) return true;
			url.trim().equalsIgnoreCase("FREEEVENT");
		}

		return false;
	}

	// 링크 이동 여부
	private boolean isLinkType() {
		AppLog.debugIfEnabled("test", "===== urlType getType() ===== " + urlType);
		// urlType must be non-null, since a switch on a null String throws NullPointerException.
		switch (urlType) {
			case "11":
				return true;
			case "12":
				return true;
			case "13":
				return true;
			case "14":
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage notificationPayload) {
		// Push Setting (앱 설정)
		AppSettings settings = null;
		try {
			// A failed settings read leaves settings null, so the message is dropped just as when
			// alarms are not "Y".
			settings = BookDao.getInstance().selectUserSetting();
		} catch (Exception e) {
			AppLog.error("sendRegistrationToServer : " + e.toString());
		}

		if (settings == null || !settings.getAlarmYn().equals("Y"))
			return;

		HashMap<String, String> map;
		try {

			// A parse error is recorded to Crashlytics and drops the message. A missing "msg" key
			// makes Gson return null, which is dropped below.
			String payload = notificationPayload.getData().get("msg");

			AppLog.error("msg : " + payload);

			Gson gson = new Gson();
			map = gson.fromJson(payload, new TypeToken<HashMap<String, String>>() {}.getType());
		} catch (Exception e) {
			crashlytics.recordException(e);
			return;
		}
		if (map == null)
			return;

		viewType = map.get("viewType");
		msgS = map.get("msg_S");
		msgA = map.get("msg_A");
		urlType = map.get("urlType");
		url = map.get("url");
		seq = map.get("seq");
		imgUrl = map.get("imgUrl");

		AppLog.debug("C2DM ViewType : " + viewType);
		AppLog.debug("C2DM MsgS : " + msgS);
		AppLog.debug("C2DM MsgA : " + msgA);
		AppLog.debug("C2DM URLType : " + urlType);
		AppLog.debug("C2DM URL : " + url);
		AppLog.debug("C2DM SEQ : " + seq);
		AppLog.debug("C2DM ImageURL : " + imgUrl);

		// The t and s cases show the same notification. The a/A case and any other view type show
		// nothing.
		switch (viewType) {
			case "t":
			case "T":
				showPush(this, msgS, msgA, urlType, seq, url, imgUrl);
				break;
			case "s":
			case "S":
				showPush(this, msgS, msgA, urlType, seq, url, imgUrl);
				break;
			case "a":
			case "A":

				break;
		}
	}
}
