package com.fenvovik.ebook.common.b2c;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import apistub.ApiStubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric: the manifest is loaded, the Application is
 * created, the launcher activity is resolved from the manifest and started, and each activity it
 * starts in turn is followed, with the API stub (stubs/apistub) up on 127.0.0.1. Prints the route and the screen it reaches (activity and visible texts).
 * {@link #device()} does the device's part of an app start that Robolectric leaves out; every test starts from it.
 * Run: mvn -q test-compile exec:java@start  (-Dstart.staySeconds=N keeps the app running N seconds on the screen it reached)
 */
public class AppStart {

	/** Hops the start may take (intro, permission, walkthrough, lock, main). */
	static final int MAX_HOPS = 6;

	/** What a device reports: its Android id, and its WebView's user agent (the EPUB viewer reads the Chrome version). */
	static final String ANDROID_ID = "a1b2c3d4e5f60718";
	static final String WEBVIEW_USER_AGENT = "Mozilla/5.0 (Linux; Android 15; Pixel 8 Build/AP3A.240905.015; wv) AppleWebKit/537.36 "
			+ "(KHTML, like Gecko) Version/4.0 Chrome/120.0.6099.43 Mobile Safari/537.36";

	private static Application started;

	/**
	 * The device's part of an app start, which Robolectric leaves out: the content providers the manifest declares
	 * are created in its init order (highest android:initOrder first, then manifest order), the device has an
	 * ANDROID_ID, its external storage is mounted and has free space, and its WebView reports a device's user agent.
	 * Once per Application (each test gets its own); returns the Application.
	 */
	public static Application device() {
		Application app = ApplicationProvider.getApplicationContext();
		if (app == started) return app;
		started = app;
		try {
			ProviderInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
			List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(declared == null ? new ProviderInfo[0] : declared));
			providers.sort(Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
			for (ProviderInfo provider : providers) {
				Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException("could not create the manifest's content providers", e);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// the screen brightness a phone reports (0..255), which the viewers read when they follow the system
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 16 GB of 4 KB blocks, half of it free, for every path (a test may name a fuller volume under it)
		ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000);
		ShadowWebSettings.setDefaultUserAgent(WEBVIEW_USER_AGENT);
		return app;
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure f : result.getFailures()) {
			System.out.println("START FAILED: " + f.getMessage());
			Throwable t = f.getException();
			while (t.getCause() != null) t = t.getCause();
			System.out.println("  cause: " + t);
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the launcher and follows the started activities; returns the route, last activity last. */
	public static List<Activity> launch(long settleMillis) {
		Application app = device();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		if (launchers.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
		String name = launchers.get(0).activityInfo.name;
		Intent intent = new Intent(main).setClassName(app, name);
		List<Activity> route = new ArrayList<>();
		for (int hop = 0; hop < MAX_HOPS && intent != null; hop++) {
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("could not start " + intent.getComponent().getClassName() + ": class not in the build", e);
			}
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			route.add(activity);
			intent = awaitNextActivity(app, settleMillis);
		}
		return route;
	}

	/** Lets the main looper and the app's background work run until an activity is started or time is up. */
	static Intent awaitNextActivity(Application app, long settleMillis) {
		long end = System.currentTimeMillis() + settleMillis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) return next;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Runs what the main thread is given for the time a person waits on the screen. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The texts a person sees on the activity's window. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	/** Starts the API stub on 127.0.0.1 and points the app at it through its own server setting. */
	public static ApiStubServer startApiStub() throws Exception {
		ApiStubServer server = new ApiStubServer(0).start();
		server.trustThisServer();
		server.pointAppAt(ApplicationProvider.getApplicationContext());
		return server;
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void start() throws Exception {
			ApiStubServer server = startApiStub();
			List<Activity> route;
			try {
				route = launch(5000);
				// the app keeps running on the screen it reached, as long as asked
				for (long end = System.currentTimeMillis() + 1000L * Long.getLong("start.staySeconds", 0L); System.currentTimeMillis() < end; ) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
					Thread.sleep(50);
				}
			} finally {
				server.stop();
			}
			for (Activity a : route) System.out.println("started: " + a.getClass().getName());
			Activity last = route.get(route.size() - 1);
			System.out.println("screen: " + last.getClass().getName());
			for (String t : visibleTexts(last)) System.out.println("  text: " + t);
		}
	}
}
