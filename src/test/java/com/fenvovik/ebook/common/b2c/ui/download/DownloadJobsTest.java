package com.fenvovik.ebook.common.b2c.ui.download;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.manager.DownloadManager;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.model.SettingInfo;
import com.fenvovik.ebook.common.b2c.service.DownloadService;
import com.fenvovik.ebook.common.b2c.ui.main.MainActivity;
import com.fenvovik.ebook.common.b2c.ui.settings.HelpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiStubServer;
import app.db.BookDao;
import app.prefs.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the download: the main screen's download bar, its cancel, the error list's inquiry.
 * The check's answer is read under hidden (blank) key names in DownloadService.handleCheckResult, so every check the
 * stub answers ends the batch: tests that keep a download running hold the stub's answers back (its data lock).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private final Application app = ApplicationProvider.getApplicationContext();
	private ApiStubServer stub;
	private ActivityController<MainActivity> screen;
	private ServiceController<DownloadService> service;
	private final ArrayList<ActivityController<?>> others = new ArrayList<>();
	private Object broadcasts;
	private int cheatServer;
	private String customIpServer;
	private Thread.UncaughtExceptionHandler appHandler;

	@Before
	public void startStub() throws Exception {
		// Firebase's threads fail under Robolectric; the app's crash handler would end the test JVM for it
		appHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
		com.fenvovik.ebook.common.b2c.AppStart.device();
		BookDao.getInstance().delete(BookInfo.class, null);
		BookDao.getInstance().delete(SettingInfo.class, null);
		clearDownloads();
		ShadowDialog.reset();
		// main screens other tests left open hear the JVM-wide local broadcasts: this test gets its own manager
		broadcasts = swapBroadcasts(null);
		stub = new ApiStubServer(0).start();
		stub.trustThisServer();
		cheatServer = AppPreferences.Companion.getInstance().getCheatServer();
		customIpServer = AppPreferences.Companion.getInstance().getCustomIpServer();
		stub.pointAppAt(app);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	@After
	public void close() throws Exception {
		// answers still on their way reach the open screen before it closes
		idle(1000);
		if (service != null) {
			service.destroy();
		}
		if (screen != null) {
			screen.pause().stop().destroy();
		}
		for (ActivityController<?> other : others) {
			other.pause().stop().destroy();
		}
		stub.stop();
		clearDownloads();
		AppPreferences.Companion.getInstance().setCheatServer(cheatServer);
		AppPreferences.Companion.getInstance().setCustomIpServer(customIpServer);
		DevSettings.configureServerUrls();
		swapBroadcasts(broadcasts);
		Thread.setDefaultUncaughtExceptionHandler(appHandler);
	}

	// The main screen's download bar shows the book being downloaded and the progress the service reports
	// (DownloadService.broadcastProgress); the manager hands the value on to the service, whose notification shows it.
	@Test
	public void downloadBarShowsTheReportedProgress() throws Exception {
		MainActivity main = mainScreenFreeTab();
		freeBookSlots(main).get("무료 단편선").performClick();
		View bar = main.findViewById(R.id.download_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("무료 단편선", text(main, R.id.txtTitle));
		assertEquals("다운로드 진행중 (1/1)", text(main, R.id.txtStatus));
		drainStarted();

		BookInfo book = DownloadManager.getInstance().getDownloadQueue().get(0);
		reportProgress(book, 0);
		assertEquals("다운로드 진행중입니다.", text(main, R.id.txtPercent));
		drainStarted();
		reportProgress(book, 37);
		assertEquals("37%", text(main, R.id.txtPercent));
		assertEquals(37, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
		assertEquals(37, book.progress);

		Intent toService = shadowOf(app).getNextStartedService();
		assertEquals(6, toService.getIntExtra("ACTION_ID", 0));
		service = Robolectric.buildService(DownloadService.class, toService).create().startCommand(0, 1);
		android.app.Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(37, shadowOf(shown).getProgress());
		assertEquals("무료 단편선", shadowOf(shown).getContentTitle().toString());
	}

	// Cancel: with two books queued the bar's cancel offers "current" or "all"; "current" tells the running service,
	// which stops its task and reports the cancel; the book is marked cancelled (8) and the next book starts.
	@Test
	public void cancelCurrentDownloadStartsTheNext() throws Exception {
		MainActivity main = mainScreenFreeTab();
		BookInfo[] queued = queueTwo(main);
		synchronized (stub.data()) {
			runDownloadService();
			cancelMenu(main, R.string.current_download_cancel);
			Intent cancel = shadowOf(app).getNextStartedService();
			assertEquals(5, cancel.getIntExtra("ACTION_ID", 0));
			assertTrue(cancel.getBooleanExtra("USER_CANCEL", false));
			service.withIntent(cancel).startCommand(0, 2);
			idle(300);

			assertEquals(8, queued[0].fileDownStatus);
			assertEquals(1, DownloadManager.getInstance().getDownloadQueue().size());
			assertEquals(queued[1].bookID, DownloadManager.getInstance().getDownloadQueue().get(0).bookID);
			assertEquals("다운로드가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
			Intent next = shadowOf(app).getNextStartedService();
			assertEquals(1, next.getIntExtra("ACTION_ID", 0));
			assertEquals(View.VISIBLE, main.findViewById(R.id.download_layout).getVisibility());
			assertEquals("무료 PDF 안내서", text(main, R.id.txtTitle));
		}
	}

	// Cancel all: the bar's "all" empties the queue (the running book cancelled by the user: 8, the waiting one
	// back to 0), hides the bar and tells the service, which stops itself.
	@Test
	public void cancelAllEmptiesTheQueueAndStopsTheService() throws Exception {
		MainActivity main = mainScreenFreeTab();
		BookInfo[] queued = queueTwo(main);
		synchronized (stub.data()) {
			runDownloadService();
			cancelMenu(main, R.string.all_download_cancel);

			assertTrue(DownloadManager.getInstance().getDownloadQueue().isEmpty());
			assertEquals(View.GONE, main.findViewById(R.id.download_layout).getVisibility());
			assertEquals(8, queued[0].fileDownStatus);
			assertEquals(0, queued[1].fileDownStatus);
			assertEquals(0, BookDao.getInstance().selectBookInfoById(queued[1].bookID).fileDownStatus);
			Intent cancel = shadowOf(app).getNextStartedService();
			assertEquals(9, cancel.getIntExtra("ACTION_ID", 0));
			assertTrue(cancel.getBooleanExtra("USER_CANCEL", false));
			service.withIntent(cancel).startCommand(0, 2);
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
		}
	}

	// Error list: its inquiry button hands the failed books to the 1:1 inquiry, which lists them and sends each
	// title, barcode and error with the question.
	@Test
	public void errorListGoesToTheInquiry() throws Exception {
		BookInfo failed = new BookInfo();
		failed.title = "무료 단편선";
		failed.barCode = "4809990000001";
		failed.rep_barcode = "4809990000001";
		failed.subBarcode = "4809990000001";
		failed.fileDownError = "대여 기간이 만료된 도서입니다.";
		ArrayList<BookInfo> errors = new ArrayList<>();
		errors.add(failed);
		Activity list = open(Robolectric.buildActivity(DownloadErrorActivity.class,
				new Intent(app, DownloadErrorActivity.class).putExtra("ERROR_LIST", errors))).get();
		list.findViewById(R.id.btnInquiry).performClick();
		assertTrue(list.isFinishing());
		Intent inquiry = shadowOf(list).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), inquiry.getComponent().getClassName());

		HelpActivity help = open(Robolectric.buildActivity(HelpActivity.class, inquiry)).get();
		android.view.ViewGroup rows = help.findViewById(R.id.layoutErrorList);
		assertEquals(1, rows.getChildCount());
		assertEquals("무료 단편선-4809990000001-4809990000001", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
		((EditText) help.findViewById(R.id.edtTitle)).setText("다운로드 오류");
		((EditText) help.findViewById(R.id.edtContent)).setText("받아지지 않습니다");
		((TextView) help.findViewById(R.id.txtPhone1)).setText("010");
		((EditText) help.findViewById(R.id.edtPhone2)).setText("1234");
		((EditText) help.findViewById(R.id.edtPhone3)).setText("5678");
		((EditText) help.findViewById(R.id.edtEmail1)).setText("reader");
		((EditText) help.findViewById(R.id.edtEmail2)).setText("mail.example");
		help.findViewById(R.id.layoutOk).performClick();
		waitUntil(() -> !stub.requests("v1/etc/qna").isEmpty());
		String body = stub.requests("v1/etc/qna").get(0).body;
		assertTrue(body, body.contains("무료 단편선(4809990000001)") && body.contains("대여 기간이 만료된 도서입니다."));
	}

	// Rule: tapping a waiting book again takes it out of the queue (back to 0); the running one goes on.
	@Test
	public void tappingAWaitingBookAgainTakesItOut() throws Exception {
		MainActivity main = mainScreenFreeTab();
		BookInfo[] queued = queueTwo(main);
		drainStarted();
		freeBookSlots(main).get("무료 PDF 안내서").performClick();
		assertEquals(1, DownloadManager.getInstance().getDownloadQueue().size());
		assertEquals(queued[0].bookID, DownloadManager.getInstance().getDownloadQueue().get(0).bookID);
		assertEquals(0, BookDao.getInstance().selectBookInfoById(queued[1].bookID).fileDownStatus);
		assertEquals("다운로드 진행중 (1/1)", text(main, R.id.txtStatus));
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	// Rule: a download the service reports as failed (down_error, as DownloadTask.onPostExecute sends it) is marked
	// failed (6) and kept, the next book starts; when the batch ends the notice's error button lists every failed book.
	@Test
	public void failedDownloadsAreCollectedForTheErrorList() throws Exception {
		MainActivity main = mainScreenFreeTab();
		BookInfo[] queued = queueTwo(main);
		drainStarted();
		reportError(queued[0], "404");
		assertEquals(6, queued[0].fileDownStatus);
		assertEquals(6, BookDao.getInstance().selectBookInfoById(queued[0].bookID).fileDownStatus);
		assertEquals(queued[1].bookID, DownloadManager.getInstance().getDownloadQueue().get(0).bookID);
		assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("ACTION_ID", 0));

		reportError(queued[1], "0003");
		assertTrue(DownloadManager.getInstance().getDownloadQueue().isEmpty());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.alert_download_error_msg), text(notice, R.id.confirm_cancel_content));
		notice.findViewById(R.id.confirm_cancel_btn_confirm).performClick();
		Intent errors = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadErrorActivity.class.getName(), errors.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) errors.getSerializableExtra("ERROR_LIST")).size());
	}

	// Rule: without room on the storage the download does not start: the storage notice, the error notification, an
	// empty queue, no service.
	@Test
	public void noRoomStartsNoDownload() throws Exception {
		MainActivity main = mainScreenFreeTab();
		String sd = com.fenvovik.ebook.common.b2c.EBookCaseApplication.getInstance().getSdCardPath();
		org.robolectric.shadows.ShadowStatFs.registerStats(sd, 100, 1, 1);
		org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(sd), 100, 1, 1);
		freeBookSlots(main).get("무료 단편선").performClick();
		idle(200);

		assertTrue(DownloadManager.getInstance().getDownloadQueue().isEmpty());
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(View.GONE, main.findViewById(R.id.download_layout).getVisibility());
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.confirm_content).contains("저장공간이 부족합니다"));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertEquals("다운로드 중 오류가 발생하였습니다.", shadowOf(shadowOf(nm).getNotification(9000000)).getContentText().toString());
	}

	// Rule: a check that gets no answer (DownloadService.scheduleRetry) goes out again once the network is back.
	@Test
	public void unansweredCheckGoesOutAgainWhenTheNetworkIsBack() throws Exception {
		MainActivity main = mainScreenFreeTab();
		freeBookSlots(main).get("무료 단편선").performClick();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		DevSettings.apiServer = "https://127.0.0.1:1";
		runDownloadService();
		idle(1000);
		stub.pointAppAt(app);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		waitUntil(() -> !stub.requests("v1/library/download/check").isEmpty());
	}

	// Rule: a file request the server answers with 5164 (DownloadTask.onPostExecute) goes on as a finished transfer:
	// the service opens the file it holds and reports the outcome, and the main screen moves on (here the empty file
	// does not open, so the book goes to the error list). The content-change setting sends the file request without
	// the check; the file address, which the check's answer would give, points at a server that answers 5164.
	@Test
	public void fileAnsweredWith5164EndsTheDownload() throws Exception {
		com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			byte[] body = "{\"resultCode\":\"5164\",\"resultMsg\":\"\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(400, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		files.start();
		try {
			AppPreferences.Companion.getInstance().setContentsChange(true);
			MainActivity main = mainScreenFreeTab();
			freeBookSlots(main).get("무료 단편선").performClick();
			BookInfo book = DownloadManager.getInstance().getDownloadQueue().get(0);
			book.fileDownUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/book";
			runDownloadService();
			waitUntil(() -> DownloadManager.getInstance().getDownloadQueue().isEmpty());
			assertEquals(6, book.fileDownStatus);
			assertTrue(DownloadManager.getInstance().getCancelledBooks().contains(book));
			assertEquals(View.GONE, main.findViewById(R.id.download_layout).getVisibility());
		} finally {
			AppPreferences.Companion.getInstance().setContentsChange(false);
			files.stop(0);
		}
	}

	// ---- helpers

	/** The error report DownloadService.broadcastError sends. */
	private void reportError(BookInfo book, String code) throws InterruptedException {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("down_error").putExtra("book_info", book)
				.putExtra("book_error_msg", "파일을 받지 못했습니다.").putExtra("book_error_code", code));
		idle(300);
	}

	private <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
		others.add(controller);
		return controller.setup();
	}

	/** Two free books tapped on the free tab: the first runs, the second waits. */
	private BookInfo[] queueTwo(MainActivity main) {
		Map<String, View> slots = freeBookSlots(main);
		slots.get("무료 단편선").performClick();
		slots.get("무료 PDF 안내서").performClick();
		assertEquals(2, DownloadManager.getInstance().getDownloadQueue().size());
		assertEquals("다운로드 진행중 (1/2)", text(main, R.id.txtStatus));
		return DownloadManager.getInstance().getDownloadQueue().toArray(new BookInfo[0]);
	}

	/** The service as the app starts it (ACTION 1: the check of the queue's first book goes out). */
	private void runDownloadService() {
		Intent start = null;
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			start = i;
		}
		assertEquals(1, start.getIntExtra("ACTION_ID", 0));
		service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
	}

	/** Taps the download bar's cancel and picks the given row of the cancel menu. */
	private void cancelMenu(MainActivity main, int label) {
		main.findViewById(R.id.layoutAllCancel).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView rows = menu.findViewById(R.id.lv_data);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).equals(main.getString(label))) {
				shadowOf(rows).performItemClick(i);
			}
		}
	}

	/** The progress broadcast DownloadService.broadcastProgress sends. */
	private void reportProgress(BookInfo book, int progress) throws InterruptedException {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("down_progress").putExtra("book_info", book).putExtra("book_progress", progress));
		idle(200);
	}

	private MainActivity mainScreenFreeTab() throws Exception {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.tab_free_event).performClick();
		waitUntil(() -> {
			ListView list = main.findViewById(R.id.free_fragment_item_list_view);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		drainStarted();
		return main;
	}

	/** Title -> the book slot (the view a tap goes to) of every book the free list's rows show. */
	private static Map<String, View> freeBookSlots(Activity main) {
		ListView list = main.findViewById(R.id.free_fragment_item_list_view);
		Map<String, View> slots = new HashMap<>();
		int[] titles = {R.id.search_store_title_tv_1, R.id.search_store_title_tv_2, R.id.search_store_title_tv_3, R.id.search_store_title_tv_4};
		int[] books = {R.id.search_store_book_layout_1, R.id.search_store_book_layout_2, R.id.search_store_book_layout_3, R.id.search_store_book_layout_4};
		for (int row = 1; row < list.getAdapter().getCount(); row++) {
			View v = list.getAdapter().getView(row, null, list);
			for (int i = 0; i < titles.length; i++) {
				TextView title = v.findViewById(titles[i]);
				if (title != null && title.getText().length() > 0) {
					slots.put(title.getText().toString(), v.findViewById(books[i]));
				}
			}
		}
		return slots;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void drainStarted() {
		while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
			// drop
		}
	}

	private static void clearDownloads() {
		DownloadManager.getInstance().getDownloadQueue().clear();
		DownloadManager.getInstance().getCancelledBooks().clear();
		DownloadManager.getInstance().getCompletedBooks().clear();
		DownloadManager.getInstance().setEnabled(false);
	}

	/** Puts the given LocalBroadcastManager (null: a new one on next use) in place; gives the one it replaced. */
	private static Object swapBroadcasts(Object instance) throws Exception {
		Field field = LocalBroadcastManager.class.getDeclaredField("mInstance");
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, instance);
		return old;
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(100);
		}
	}
}
