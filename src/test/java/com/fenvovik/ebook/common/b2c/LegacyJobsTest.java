package com.fenvovik.ebook.common.b2c;

import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenvovik.ebook.common.b2c.bookshelf.BookShelf;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCategoryMakeBookShelf;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfOption;
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfRegisterBook;
import com.fenvovik.ebook.common.b2c.buylist.BuyList;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.Install;
import com.fenvovik.ebook.common.b2c.common.MakeUnDrmTempFile;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.drm.DRMCommon;
import com.fenvovik.ebook.common.b2c.drm.DkyoboEpubCipher;
import com.fenvovik.ebook.common.b2c.reader.WebViewer;
import com.fenvovik.ebook.common.b2c.common.ParsingEngine;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderBridge;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderPreference;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
import com.fenvovik.ebook.common.b2c.store.BitmapManager;
import com.fenvovik.ebook.common.b2c.store.WebBrowser;
import com.fenvovik.ebook.common.b2c.store.EventPopup;
import com.fenvovik.ebook.common.b2c.store.parser.app.EbookHttpRequest;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;
import com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.store.parser.engine.XmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import apistub.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the legacy generation: StartMain through its tabs, the legacy readers, and
 * the legacy XML API answers (stub server's plain HTTP port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LegacyJobsTest.AndroidTabHost.class, LegacyJobsTest.AndroidTabSpec.class,
		LegacyJobsTest.AndroidTabActivity.class, LegacyJobsTest.NoSdkSandbox.class, LegacyJobsTest.ScaledWebView.class})
public class LegacyJobsTest {
	// TabMenu runs its tabs as Android does: Robolectric's own TabHost/TabSpec/TabActivity shadows keep
	// a list of specs and start no tab activity (getCurrentTabView() is null), so these empty shadows
	// put the framework's TabHost, TabSpec and TabActivity (LocalActivityManager) back in place.
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}

	@Implements(TabActivity.class)
	public static class AndroidTabActivity extends ShadowActivityGroup {
	}

	// A WebView on a device draws at the display's scale (Robolectric's WebView has no provider and answers 0).
	@Implements(android.webkit.WebView.class)
	public static class ScaledWebView extends org.robolectric.shadows.ShadowWebView {
		// A device's WebView loads the page (WebViewClient / WebChromeClient callbacks) and runs the page
		// scripts (assets/template/*.js), which answer through the reader's JS objects; Robolectric's runs
		// none, so a test may set the script's answers here (called after each load and javascript: call).
		static java.util.function.BiConsumer<android.webkit.WebView, String> pageScript;
		@org.robolectric.annotation.RealObject
		android.webkit.WebView real;

		// the thread that last asked the WebView its scale (a device's WebView takes calls on the main thread only)
		static volatile Thread scaleThread;

		@Implementation
		protected float getScale() {
			scaleThread = Thread.currentThread();
			return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		}

		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			java.util.function.BiConsumer<android.webkit.WebView, String> script = pageScript;
			if (script != null && url.startsWith("javascript:")) {
				new android.os.Handler(Looper.getMainLooper()).post(() -> script.accept(real, url.substring(11)));
			}
		}

		// the thread that last handed the WebView a page (a device's WebView takes calls on the main thread only)
		static volatile Thread loadThread;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			loadThread = Thread.currentThread();
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			if (pageScript != null) {
				new android.os.Handler(Looper.getMainLooper()).post(() -> {
					if (getWebViewClient() != null) {
						getWebViewClient().onPageStarted(real, baseUrl, null);
						getWebViewClient().onPageFinished(real, baseUrl);
					}
					if (getWebChromeClient() != null) {
						getWebChromeClient().onProgressChanged(real, 100);
					}
				});
			}
		}
	}

	// ActivityThread.startActivityNow (LocalActivityManager) asks the package manager about SDK sandbox
	// activities, which Robolectric's package manager does not answer: no app activity is one.
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// Android's SAXParserFactory (ExpatReader) processes namespaces unless told not to, so handlers get
	// local names; the JDK's factory does not. The legacy EPUB parser (ParsingEngine) relies on Android's.
	public static class AndroidSaxParserFactory extends javax.xml.parsers.SAXParserFactory {
		private final javax.xml.parsers.SAXParserFactory jdk = javax.xml.parsers.SAXParserFactory.newDefaultInstance();

		public AndroidSaxParserFactory() {
			jdk.setNamespaceAware(true);
		}

		@Override
		public javax.xml.parsers.SAXParser newSAXParser() throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
			return jdk.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws javax.xml.parsers.ParserConfigurationException,
				org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
			jdk.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws javax.xml.parsers.ParserConfigurationException,
				org.xml.sax.SAXNotRecognizedException, org.xml.sax.SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}

	private ApiStubServer stub;
	private Thread.UncaughtExceptionHandler appHandler;

	@Before
	public void startStub() throws Exception {
		AppStart.device();
		// Firebase Sessions sends the activities' lifecycle events to its service, which Robolectric never
		// binds (NPE on "Firebase Background Thread"); the app's crash handler would end the test VM for it
		appHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (!thread.getName().startsWith("Firebase Background Thread")) {
				appHandler.uncaughtException(thread, e);
			}
		});
		stub = new ApiStubServer(0).start();
		pointLegacyAtStub();
		// the system context ActivityThread.startActivityNow reads (Robolectric leaves it unset)
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
	}

	@After
	public void stopStub() {
		Thread.setDefaultUncaughtExceptionHandler(appHandler);
		StartMainNetrowkChk.mRcvStatus = StartMainNetrowkChk.ReceiveType.NONE;	// a link's data lives in this static
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		ScaledWebView.pageScript = null;
		TabMenu.selectedBookShelfOid = "";	// a moved book's shelf stays chosen in this static
		ReflectionHelpers.setStaticField(SQLiteBooksDatabase.class, "instance", null);	// it holds this test's database
		stub.stop();
	}

	/** EbookHttpUrl's own URL constants (as changeServer sets them) with their host swapped for the stub. */
	private void pointLegacyAtStub() throws Exception {
		EbookHttpUrl.changeServer();
		for (Field f : EbookHttpUrl.class.getFields()) {
			if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
				f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+", stub.httpUrl()));
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the activity starts another one (background tasks post their results). */
	private Intent nextStarted(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}

	// Start: StartMain checks storage, asks the stub for the free-event list, shows
	// EventPopup with it (the event's download period), and closing the popup opens TabMenu (its tabs:
	// the next test).
	@Test
	public void legacyStartShowsEventPopupThenTabMenu() throws Exception {
		// a returning user with push switched off (the first run's C2DM registration is an implicit
		// service intent, which Android 5+ refuses)
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		StartMain start = Robolectric.buildActivity(StartMain.class).setup().get();
		// no SD card under Robolectric: StartMain says so and goes on when it is confirmed
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent popup = nextStarted(start);
		assertEquals(EventPopup.class.getName(), popup.getComponent().getClassName());
		EventPopup event = Robolectric.buildActivity(EventPopup.class, popup).setup().get();
		assertTrue(AppStart.visibleTexts(event).toString(), AppStart.visibleTexts(event).contains("2026.12.01 ~ 2026.12.31"));
		event.findViewById(R.id.btnClose).performClick();
		Intent tabs = nextStarted(event);
		assertEquals(TabMenu.class.getName(), tabs.getComponent().getClassName());
		assertEquals(1, stub.requests("/mobile/freeEvent/list.ink").size());
	}

	// Event popup, Back: one Back press closes the popup into a single TabMenu.
	@Test
	public void legacyBackOnEventPopupOpensOneTabMenu() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		StartMain start = Robolectric.buildActivity(StartMain.class).setup().get();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EventPopup event = Robolectric.buildActivity(EventPopup.class, nextStarted(start)).setup().get();
		event.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		event.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(TabMenu.class.getName(), nextStarted(event).getComponent().getClassName());
		for (int i = 0; i < 40; i++) {
			idle();
			Thread.sleep(25);
		}
		assertEquals(null, shadowOf(event).getNextStartedActivity());
	}

	private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + what);
	}

	// Tabs: TabMenu opens on the legacy shelf; in the options tab the user logs in against the
	// stub (auth.ink), the buy list tab then lists the purchased books (library/list.ink), and the store
	// tab loads the store main page of EbookHttpUrl.
	@Test
	public void legacyTabsLogInListPurchasesAndOpenStore() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		TabMenu menu = Robolectric.buildActivity(TabMenu.class).setup().get();
		idle();
		assertEquals("tabLibrary", menu.tabHost.getCurrentTabTag());
		assertTrue(menu.getLocalActivityManager().getActivity("tabLibrary") instanceof BookShelf);
		logInAndOpenBuyList(menu);
		assertEquals(1, stub.requests("/member/login/auth.ink").size());
		assertEquals(1, stub.requests("/ebook/library/list.ink").size());

		menu.tabHost.setCurrentTab(menu.TAB_STORE);
		WebBrowser store = (WebBrowser) menu.getLocalActivityManager().getActivity("tabStore");
		String url = shadowOf(store.mWeb).getLastLoadedUrl();
		assertTrue(url, url.startsWith(EbookHttpUrl.STOREMAIN_XML + "&user_id="));
		// the login values (encoded) stay within the URL's line
		assertFalse(url, url.contains("\n"));
		// a store page's download link (app scheme) asks the download API for that book
		shadowOf(store.mWeb).getWebViewClient().shouldOverrideUrlLoading(store.mWeb, "kyoboebook://download/order_no=O1"
				+ "&order_seq=1&barcode=4801234567890&sub_barcode=4801234567890&title=a&author=b&publisher=c&page=10"
				+ "&cover_url=x&epubFileSize=100&class_code=01&class_name=n&cate_code=01");
		waitFor("download request", () -> stub.requests("/ebook/download/run.ink").size() == 1);
		assertTrue(stub.requests("/ebook/download/run.ink").get(0).query.contains("4801234567890"));
	}

	// Store: a page's link to an app package over plain http is neither downloaded nor handed to the installer.
	@Test
	public void legacyStoreTakesNoPackageOverHttp() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		TabMenu menu = Robolectric.buildActivity(TabMenu.class).setup().get();
		idle();
		menu.tabHost.setCurrentTab(menu.TAB_STORE);
		WebBrowser store = (WebBrowser) menu.getLocalActivityManager().getActivity("tabStore");
		shadowOf(store.mWeb).getWebViewClient().shouldOverrideUrlLoading(store.mWeb, stub.httpUrl() + "/store/app.apk");
		for (int i = 0; i < 40; i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(stub.requests("/store/app.apk").isEmpty());
		assertEquals(null, shadowOf(store).getNextStartedActivity());
	}

	/** The options tab's login as reader01 (auth.ink), then the buy list tab with the purchases (library/list.ink). */
	private ListView logInAndOpenBuyList(TabMenu menu) throws InterruptedException {
		menu.tabHost.setCurrentTab(menu.TAB_OPTION);
		BookShelfOption option = (BookShelfOption) menu.getLocalActivityManager().getActivity("tabOption");
		option.findViewById(R.id.bookshelf_option_login_layout).performClick();
		((EditText) option.findViewById(R.id.option_sub_login_id)).setText("reader01");
		((EditText) option.findViewById(R.id.option_sub_login_pw)).setText("book1234");
		option.findViewById(R.id.option_sub_login_loginout_button).performClick();
		waitFor("login", () -> TabMenu.mIsLogin);
		menu.tabHost.setCurrentTab(menu.TAB_BUYLIST);
		ListView list = ((BuyList) menu.getLocalActivityManager().getActivity("tabBuyList")).getListView();
		waitFor("buy list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	// Buy list download: a purchase's download button asks download/run.ink with the row's order
	// number, order sequence, barcode, file type and sub-barcode; the book comes with its length and
	// cover URL, is written, and reaches the DRM step, where the legacy key check refuses it (its OPF
	// holds no key): the buy list shows that step's error.
	@Test
	public void legacyBuyListDownloadReachesDrmStep() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		TabMenu menu = Robolectric.buildActivity(TabMenu.class).setup().get();
		idle();
		ListView list = logInAndOpenBuyList(menu);
		android.view.View row = null;
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			android.view.View view = list.getAdapter().getView(i, null, list);
			if ("어린 왕자".equals(((android.widget.TextView) view.findViewById(R.id.txt_mlli_book_title)).getText().toString())) {
				row = view;
			}
		}
		row.findViewById(R.id.btn_mlli_book_down).performClick();
		waitFor("DRM step", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alertText) != null);
		assertEquals("파일변환 중 오류가 발생 되었습니다.",
				((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertText)).getText().toString());
		String query = stub.requests("/ebook/download/run.ink").get(0).query;
		assertTrue(query, query.contains("&order_no=O20260301001&order_seq=1&barcode=4801234567890&file_type=epub&sub_barcode=4801234567890&"));
	}

	// Buy list download of a large book (20 MB or more): "취소" in the size dialog ends that download,
	// so the next tap on the download button asks again.
	@Test
	public void legacyBuyListLargeDownloadCancelLetsUserRetry() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		TabMenu menu = Robolectric.buildActivity(TabMenu.class).setup().get();
		idle();
		ListView list = logInAndOpenBuyList(menu);
		android.view.View row = null;
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			XmlStoreParserDataSub item = (XmlStoreParserDataSub) list.getAdapter().getItem(i);
			if ("어린 왕자".equals(item.mXi.getTitle())) {
				item.mXi.setEpubFileSize(String.valueOf(25 * 1024 * 1024));
				row = list.getAdapter().getView(i, null, list);
			}
		}
		row.findViewById(R.id.btn_mlli_book_down).performClick();
		android.app.AlertDialog[] asked = new android.app.AlertDialog[1];
		java.util.function.BooleanSupplier sizeDialog = () -> {
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			return d != asked[0] && d instanceof android.app.AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()).startsWith("다운로드 용량 : 25 MB");
		};
		waitFor("size dialog", sizeDialog);
		asked[0] = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		asked[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Thread.sleep(350);	// TabMenu.duplicateRun's pause between taps
		row.findViewById(R.id.btn_mlli_book_down).performClick();
		waitFor("size dialog again", sizeDialog);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, stub.requests("/ebook/download/run.ink").size());
	}

	// Unpacking a downloaded book (books/0000/book.dat) with the key its OPF holds: the entries land
	// in the app's own cache folder.
	@Test
	public void legacyUnDrmUnpackWritesIntoAppCache() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HandlePreference.setInternalSDPath(android.os.Environment.getExternalStorageDirectory().getPath());
		java.io.File book = new java.io.File(HandlePreference.getInternalSDPath() + "/"
				+ app.getString(R.string.download_book_directory) + "/0000/book.dat");
		book.getParentFile().mkdirs();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(book))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("OEBPS/content.opf"));
			zip.write("<package><metadata><drm>a2V5</drm></metadata></package>".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		MakeUnDrmTempFile.makeUnDrmTempFile();
		assertTrue(new java.io.File(app.getCacheDir(), "tempUnDrm/OEBPS/content.opf").isFile());
	}

	// Store covers: a cover the server does not have leaves the default cover, and its loader thread
	// ends without an uncaught error.
	@Test
	public void legacyMissingCoverEndsLoaderQuietly() throws Exception {
		java.util.List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			BitmapManager.SetBookCover(stub.httpUrl() + "/covers/none.jpg",
					new android.widget.ImageView(RuntimeEnvironment.getApplication()), BitmapManager.ImageType.REFLECTION);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith(BitmapManager.class.getName() + "$")) {
					t.join(10000);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", uncaught.toString());
	}

	// Legacy shelf: BookShelf lists the books of SQLiteBooksDatabase; a locked book asks for its
	// password (lock popup) and opens the reader only with the right one; in edit mode a book is moved
	// (BookShelfRegisterBook) to a shelf made in the category's "new shelf" page.
	@Test
	public void legacyShelfListsLocksAndMovesBooks() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		SQLiteBooksDatabase db = SQLiteBooksDatabase.getInstance();
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2("첫째 책", null, "장"), new byte[1], new byte[1], new byte[1],
				"9788900000031", "첫째 책", "저자"));
		long first = db.selectLastBookOid();
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2("둘째 책", null, "장"), new byte[1], new byte[1], new byte[1],
				"9788900000048", "둘째 책", "저자"));
		long locked = db.selectLastBookOid();
		// the second book carries a lock password in its row
		((android.database.sqlite.SQLiteDatabase) ReflectionHelpers.getField(db, "myDatabase"))
				.execSQL("UPDATE books SET lockpw = ? WHERE oid = ?", new Object[] {"1234", locked});
		org.robolectric.android.controller.ActivityController<BookShelfCategoryMakeBookShelf> makeShelf =
				Robolectric.buildActivity(BookShelfCategoryMakeBookShelf.class).setup();
		BookShelfCategoryMakeBookShelf make = makeShelf.get();
		((EditText) make.findViewById(R.id.make_shelf_text)).setText("소설");
		make.findViewById(R.id.top_btn_save).performClick();
		assertTrue(make.isFinishing());
		makeShelf.pause().stop().destroy();

		org.robolectric.android.controller.ActivityController<TabMenu> controller = Robolectric.buildActivity(TabMenu.class).setup();
		TabMenu menu = controller.get();
		idle();
		BookShelf shelf = (BookShelf) menu.getLocalActivityManager().getActivity("tabLibrary");
		ListView books = shelf.findViewById(R.id.list_listview);
		assertEquals(2, books.getAdapter().getCount());

		// the locked book's cover: the popup refuses a wrong password, the right one opens the reader
		bookRow(books, "둘째 책").findViewById(R.id.listview_bookcover).performClick();
		android.app.Dialog lock = ShadowDialog.getLatestDialog();
		((EditText) lock.findViewById(R.id.bookshelf_lockbook_password)).setText("0000");
		lock.findViewById(R.id.bookshelf_lockbook_confirm).performClick();
		assertEquals(android.view.View.VISIBLE, lock.findViewById(R.id.bookshelf_lockbook_incorrectpw).getVisibility());
		assertTrue(lock.isShowing());
		((EditText) lock.findViewById(R.id.bookshelf_lockbook_password)).setText("1234");
		lock.findViewById(R.id.bookshelf_lockbook_confirm).performClick();
		assertFalse(lock.isShowing());
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderBridge.class.getName(), reader.getComponent().getClassName());
		assertEquals(locked, reader.getLongExtra("bookID", -1));

		// edit mode: the first book is chosen and moved to the new shelf (the edit popup is anchored to the
		// focused view: on a device the list, focusable in touch mode, holds the focus; Robolectric's
		// Activity.getCurrentFocus answers only what the test sets)
		books.requestFocus();
		shadowOf(shelf).setCurrentFocus(books);
		shelf.findViewById(R.id.middle_checkbox_edit).performClick();
		bookRow(books, "첫째 책").findViewById(R.id.listview_moveordelete_layout).performClick();
		shelf.editPopupWindow.getContentView().findViewById(R.id.bookshelf_book_move).performClick();
		Intent move = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookShelfRegisterBook.class.getName(), move.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<BookShelfRegisterBook> registerBook =
				Robolectric.buildActivity(BookShelfRegisterBook.class, move).setup();
		BookShelfRegisterBook register = registerBook.get();
		ListView shelves = register.findViewById(R.id.bookshelf_list);
		for (int i = 0; i < shelves.getAdapter().getCount(); i++) {
			android.view.View row = shelves.getAdapter().getView(i, null, shelves);
			if ("소설".equals(((android.widget.TextView) row.findViewById(R.id.bookshelf_name)).getText().toString())) {
				row.performClick();
			}
		}
		assertTrue(register.isFinishing());
		long novels = db.selectBookInfoByOid(first).bookshelfOid;
		assertEquals("소설", db.selectBookShelfInfoByOid(novels).name);
		registerBook.pause().stop().destroy();
		controller.pause().stop().destroy();
	}

	/** The list row showing the book of that title (rows are laid out as on a screen). */
	private static android.view.View bookRow(ListView list, String title) {
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.TextView text = list.getChildAt(i).findViewById(R.id.listview_title);
			if (text != null && title.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	// Legacy shelf list, edit mode: with more shelves than the list shows, the user scrolls down, renames
	// the first shelf shown and ends edit mode: the rename is saved and every shelf keeps its place.
	@Test
	public void legacyShelfEditKeepsOrderOfScrolledList() throws Exception {
		SQLiteBooksDatabase db = SQLiteBooksDatabase.getInstance();
		for (int i = 1; i <= 12; i++) {
			db.insertBookShelf(new com.fenvovik.ebook.common.b2c.common.BookshelfInfo("책장" + i, i));
		}
		org.robolectric.android.controller.ActivityController<com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCategory> controller =
				Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCategory.class).setup();
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCategory category = controller.get();
		category.findViewById(R.id.btn_bookshelf).performClick();
		category.findViewById(R.id.btn_bookshelf_edit).performClick();
		ListView list = category.findViewById(R.id.bookshelf_listview);
		list.setSelection(6);
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(350, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 350);
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 1 && list.getChildCount() > 2 && list.getLastVisiblePosition() < 12);
		((EditText) list.getChildAt(0).findViewById(R.id.bookshelf_title_edit)).setText("소설");
		category.findViewById(R.id.btn_bookshelf_edit).performClick();
		ArrayList<String> names = new ArrayList<String>(), expected = new ArrayList<String>();
		db.selectBookShelfList();
		for (com.fenvovik.ebook.common.b2c.common.BookshelfInfo shelf : com.fenvovik.ebook.common.b2c.common.BookshelfInfoList.bookShelfList) {
			names.add(shelf.name);
			expected.add(expected.isEmpty() ? "기본책장" : expected.size() == first ? "소설" : "책장" + expected.size());
		}
		assertEquals(expected, names);
		controller.pause().stop().destroy();
	}

	// Legacy shelf covers: a row whose cover is still loading is reused for another book whose cover is
	// already loaded; the late cover leaves that book's cover on the row.
	@Test
	public void legacyShelfLateCoverLeavesReusedRow() throws Exception {
		java.io.File first = shelfCover("book1"), second = shelfCover("book2");
		java.util.Map<String, Boolean> loaded = ReflectionHelpers.getStaticField(
				com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.class, "resultCache");
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.SetBookCover(second,
				new android.widget.ImageView(RuntimeEnvironment.getApplication()),
				com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.ImageType.NONE_REFLECTION);
		waitFor("second cover", () -> loaded.containsKey(second.getPath()));
		android.widget.ImageView row = new android.widget.ImageView(RuntimeEnvironment.getApplication());
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.SetBookCover(first, row,
				com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.ImageType.NONE_REFLECTION);
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.SetBookCover(second, row,
				com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.ImageType.NONE_REFLECTION);
		android.graphics.Bitmap secondCover = ((android.graphics.drawable.BitmapDrawable) row.getDrawable()).getBitmap();
		waitFor("first cover", () -> loaded.containsKey(first.getPath()));
		assertTrue(secondCover == ((android.graphics.drawable.BitmapDrawable) row.getDrawable()).getBitmap());
		com.fenvovik.ebook.common.b2c.bookshelf.BookShelfCoverManager.deleteCachedBitmap();
	}

	// Store covers (the free-event list reuses its rows): a row whose cover is still loading is reused
	// for another book whose cover is already loaded; the late cover leaves that book's cover on the row.
	@Test
	public void legacyStoreLateCoverLeavesReusedRow() throws Exception {
		byte[] png = java.nio.file.Files.readAllBytes(shelfCover("store").toPath());
		com.sun.net.httpserver.HttpServer covers = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		covers.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		covers.start();
		String first = "http://127.0.0.1:" + covers.getAddress().getPort() + "/1.png", second = first.replace("/1.png", "/2.png");
		java.util.Map<String, Boolean> loaded = ReflectionHelpers.getStaticField(BitmapManager.class, "resultCache");
		BitmapManager.SetBookCover(second, new android.widget.ImageView(RuntimeEnvironment.getApplication()), BitmapManager.ImageType.NONE_REFLECTION);
		waitFor("second cover", () -> loaded.containsKey(second));
		android.widget.ImageView row = new android.widget.ImageView(RuntimeEnvironment.getApplication());
		BitmapManager.SetBookCover(first, row, BitmapManager.ImageType.NONE_REFLECTION);
		BitmapManager.SetBookCover(second, row, BitmapManager.ImageType.NONE_REFLECTION);
		android.graphics.Bitmap secondCover = ((android.graphics.drawable.BitmapDrawable) row.getDrawable()).getBitmap();
		waitFor("first cover", () -> loaded.containsKey(first));
		covers.stop(0);
		assertTrue(secondCover == ((android.graphics.drawable.BitmapDrawable) row.getDrawable()).getBitmap());
		BitmapManager.deleteCachedBitmap();
	}

	/** A book folder's cover file (a PNG) in the app's files. */
	private static java.io.File shelfCover(String book) throws java.io.IOException {
		java.io.File cover = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), book + "/cover");
		cover.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
			android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return cover;
	}

	// Options: in the options tab the sync page reads the sync flags of the account that
	// downloaded a book from the stub (getUserSaveFlag.ink) and sends the one the user ticks
	// (setUserSaveFlag.ink), the notice page lists the stub's notices (appNoticeList.ink) and the
	// version page shows the app's version.
	@Test
	public void legacyOptionsSyncFlagsNoticesAndVersion() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2("구매 도서", null, "장"), new byte[1], new byte[1], new byte[1],
				"9788900000055", "구매 도서", "저자"));
		// the buy list's download names the logged-in account in the book's comment info (BuyList.commentDataInit)
		com.fenvovik.ebook.common.b2c.common.CommentInfo account = new com.fenvovik.ebook.common.b2c.common.CommentInfo();
		account.setBarCode("9788900000055");
		account.setSubBarcode("");
		account.setUserId(com.fenvovik.ebook.common.b2c.common.Crypto.encrypt("reader01"));
		account.setFileType("epub");
		account.setCommentType("B");
		account.setDeviceType("2");
		com.fenvovik.ebook.common.b2c.common.JSONFileManager.getInstance().makeCommentInfoJSON(
				SQLiteBooksDatabase.getInstance().selectBookInfoByOid(SQLiteBooksDatabase.getInstance().selectLastBookOid()).rootPath, account);
		org.robolectric.android.controller.ActivityController<TabMenu> controller = Robolectric.buildActivity(TabMenu.class).setup();
		TabMenu menu = controller.get();
		idle();
		menu.tabHost.setCurrentTab(menu.TAB_OPTION);
		BookShelfOption option = (BookShelfOption) menu.getLocalActivityManager().getActivity("tabOption");

		TabMenu.syncReadFlag.clear();	// the flags of each account, as the server answers them
		option.findViewById(R.id.bookshelf_option_sync_layout).performClick();
		waitFor("sync flags", () -> TabMenu.syncReadFlag.size() == 1);
		android.widget.CheckBox lastPage = option.findViewById(R.id.option_lastpage_checkbox);
		assertFalse(lastPage.isChecked());
		option.findViewById(R.id.option_lastpage_checkbox_layout).performClick();
		waitFor("sync flag sent", () -> stub.requests("/exclusion/comment/setUserSaveFlag.ink").size() == 1);
		assertTrue(stub.requests("/exclusion/comment/getUserSaveFlag.ink").get(0).query.contains("user_id=reader01"));
		assertTrue(stub.requests("/exclusion/comment/setUserSaveFlag.ink").get(0).query.contains("read_flag=Y"));
		option.findViewById(R.id.option_top_button).performClick();

		option.findViewById(R.id.bookshelf_option_notice_layout).performClick();
		android.widget.ExpandableListView notices = option.findViewById(R.id.bookshelf_option_sub_notice_expandablelistview);
		waitFor("notices", () -> notices.getExpandableListAdapter() != null);
		assertTrue(notices.getExpandableListAdapter().getGroupCount() > 0);
		option.findViewById(R.id.option_top_button).performClick();

		option.findViewById(R.id.bookshelf_option_version_layout).performClick();
		assertEquals("V " + com.fenvovik.ebook.common.b2c.common.EBookOsInfo.getDeviceAppVersion(),
				((android.widget.TextView) option.findViewById(R.id.bookshelf_option_sub_version_current)).getText().toString());
		TabMenu.syncReadFlag.clear();
		TabMenu.syncBookmarkFlag.clear();
		controller.pause().stop().destroy();
	}

	// Page-curl reader: a generated EPUB installed as the legacy download does (Install: book.dat in
	// the book's folder + a row in SQLiteBooksDatabase) opens through ReaderBridge -> EpubViewHelper ->
	// EPubViewer with the 3D page effect of the reader settings. At first open the reader counts the
	// whole book's pages in its back view, then the page curl turns a page when swiped, the font size
	// changes and the reader goes to a page of the next chapter.
	@Test
	public void legacyEpubReaderTurnsPagesWithCurl() throws Exception {
		HandlePreference.setIsRun(true);
		ReaderPreference.setScrollEffect(2);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		byte[] epub = epub2("시험 도서", null, "첫째 장", "둘째 장");
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub, new byte[1], new byte[1], new byte[1],
				"9788900000017", "시험 도서", "저자"));
		long bookId = SQLiteBooksDatabase.getInstance().selectLastBookOid();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReaderBridge.class).putExtra("bookID", bookId);
		org.robolectric.android.controller.ActivityController<ReaderBridge> opening = Robolectric.buildActivity(ReaderBridge.class, open).setup();
		ReaderBridge bridge = opening.get();
		Intent viewer = nextStarted(bridge);
		assertEquals(EPubViewer.class.getName(), viewer.getComponent().getClassName());
		// the page scripts' answers: a chapter is three pages of the view
		ScaledWebView.pageScript = (view, call) -> {
			Object js = shadowOf(view).getJavascriptInterface("JSObject");
			Object back = shadowOf(view).getJavascriptInterface("BackViewObject");
			if (call.startsWith("calculatePageChapterMode(") || call.startsWith("setFontSize(")) {
				ReflectionHelpers.callInstanceMethod(js, "setHtmlPageCount", ReflectionHelpers.ClassParameter.from(int.class, 3));
			} else if (call.startsWith("calculatePageTotalMode(")) {
				ReflectionHelpers.callInstanceMethod(back, "setHtmlPageCount", ReflectionHelpers.ClassParameter.from(int.class, 3),
						ReflectionHelpers.ClassParameter.from(String.class, "본문"));
			} else if (call.startsWith("setPageIndex(")) {
				String pos = call.substring(13, call.indexOf(')'));
				ReflectionHelpers.callInstanceMethod(js, "scrollAfter", ReflectionHelpers.ClassParameter.from(String.class, "{\"pos\":" + pos + "}"));
			}
		};
		org.robolectric.android.controller.ActivityController<EPubViewer> controller = Robolectric.buildActivity(EPubViewer.class, viewer).setup();
		EPubViewer reader = controller.get();
		android.widget.TextView pageText = reader.findViewById(R.id.reader_viewer_page_txt);
		// Robolectric's WebView has no provider to take its frame; a device's first layout sizes it to the
		// window, and that size change starts the first chapter's load
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_webview);
		android.view.View window = reader.getWindow().getDecorView();
		ReflectionHelpers.setField(page, "mRight", window.getWidth());
		ReflectionHelpers.setField(page, "mBottom", window.getHeight());
		ReflectionHelpers.callInstanceMethod(page, "onSizeChanged", ReflectionHelpers.ClassParameter.from(int.class, window.getWidth()),
				ReflectionHelpers.ClassParameter.from(int.class, window.getHeight()), ReflectionHelpers.ClassParameter.from(int.class, 0),
				ReflectionHelpers.ClassParameter.from(int.class, 0));
		waitFor("page curl ready", () -> reader.pageWatcher != null && reader.pageWatcher.__ready);
		assertEquals(6, reader.pageWatcher.getPageCount());
		assertEquals("1/6", pageText.getText().toString());
		// the chapter as the reader reads it (its view helper -> ReaderBridge.decryptFile) ends where the chapter ends
		com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData book = com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData.getInstance();
		byte[] chapter = new com.fenvovik.ebook.common.b2c.reader.epub.EpubViewHelper().decryptFile(new java.io.File(book.getWorkPath(),
				book.getChapterDataList().get(0).getFileName()).getPath(), book.getDrmKey(), book.getBookBarCode());
		assertTrue(new String(chapter, StandardCharsets.UTF_8).endsWith("</html>"));

		// a swipe from right to left over the page curls it to the next page
		int y = reader.mCurlView.getHeight() / 2;
		long now = android.os.SystemClock.uptimeMillis();
		reader.mCurlView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, reader.mCurlView.getWidth() * 0.9f, y, 0));
		reader.mCurlView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, reader.mCurlView.getWidth() * 0.1f, y, 0));
		idle();
		assertEquals(1, reader.mCurlView.getCurrentIndex());
		assertEquals("2/6", pageText.getText().toString());

		reader.changeFontSize(1);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:setFontSize('"));
		idle();
		// page 5 of the book is page 2 of chapter 2
		reader.goToPage(4);
		waitFor("chapter 2", () -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("둘째 장 본문입니다."));
		assertEquals("5/6", pageText.getText().toString());
		assertFalse(reader.isFinishing());
		controller.pause().stop().destroy();
		opening.pause().stop().destroy();
	}

	// Page-curl reader: the read position it saves is rounded to seven decimals also where the
	// device's language writes a decimal comma.
	@Test
	public void legacyEpubReaderRoundsReadPositionInACommaLocale() {
		java.util.Locale before = java.util.Locale.getDefault();
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			assertEquals(0.3333333, com.fenvovik.ebook.common.b2c.reader.epub.ReaderCommon.getDoubleValue(1.0 / 3), 0);
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	// Page-curl reader, book parsing: a book whose OPF names an item's media-type before its href and
	// whose chapter title holds an entity (&amp;) opens with both chapters under their whole titles.
	@Test
	public void legacyEpubReaderReadsChaptersOfAnyAttributeOrder() throws Exception {
		HandlePreference.setIsRun(true);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		byte[] epub = edit(epub2("순서 도서", null, "첫째 &amp; 장", "둘째 장"), "OEBPS/content.opf",
				opf -> opf.replaceAll("href=\"(c\\d\\.xhtml)\" media-type=\"([^\"]+)\"", "media-type=\"$2\" href=\"$1\""));
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub, new byte[1], new byte[1], new byte[1],
				"9788900000093", "순서 도서", "저자"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReaderBridge.class)
				.putExtra("bookID", SQLiteBooksDatabase.getInstance().selectLastBookOid());
		org.robolectric.android.controller.ActivityController<ReaderBridge> opening = Robolectric.buildActivity(ReaderBridge.class, open).setup();
		assertEquals(EPubViewer.class.getName(), nextStarted(opening.get()).getComponent().getClassName());
		ArrayList<String> titles = new ArrayList<>();
		for (com.fenvovik.ebook.common.b2c.reader.epub.data.ChapterData chapter
				: com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData.getInstance().getChapterDataList()) {
			titles.add(chapter.getTitle());
		}
		assertEquals("[첫째 & 장, 둘째 장]", titles.toString());
		opening.pause().stop().destroy();
	}

	/** The book with one of its files changed. */
	private static byte[] edit(byte[] book, String name, java.util.function.UnaryOperator<String> change) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(book));
				java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				byte[] data = in.readAllBytes();
				put(zip, entry.getName(), entry.getName().equals(name)
						? change.apply(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : data);
			}
		}
		return bytes.toByteArray();
	}

	// HTML reader: a DRM book of the legacy shelf (book.dat with the content key in its OPF, the
	// toc file the download writes) opens through reader.ReaderBridge -> WebViewer; the page script
	// reports two pages, the reader turns a page, goes on to chapter 2 at the chapter's end, and a font
	// size chosen in the reader settings is applied when the reader comes back.
	@Test
	public void legacyHtmlReaderPagesAndAppliesFontSize() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000024", "<body>");
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("첫째 장 본문입니다."));
		assertEquals(2, reader.getTotalPage());
		reader.nextPage();
		assertEquals(page.getWidth(), page.getScrollX());
		// the reader takes one page turn a second
		Thread.sleep(1100);
		reader.nextPage();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("둘째 장 본문입니다."));

		HandlePreference.setReaderFontSize(3);
		controller.pause().resume();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("font-size: 18px"));
		assertFalse(reader.isFinishing());
	}

	/**
	 * Opens a DRM book of two chapters in the HTML reader (the toc and metadata files that the download's
	 * ParsingEngine writes beside it) and lays out its first chapter as two pages of the page's width.
	 */
	private org.robolectric.android.controller.ActivityController<WebViewer> openHtmlReader(String barcode, String bodyTag) throws Exception {
		HandlePreference.setIsRun(true);
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2Body("HTML 도서", "abcd0123456789012345efgh6789012345678901", bodyTag, "첫째 장", "둘째 장"),
				new byte[1], new byte[1], new byte[1], barcode, "HTML 도서", "저자"));
		long bookId = SQLiteBooksDatabase.getInstance().selectLastBookOid();
		String rootPath = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(bookId).rootPath;
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		java.io.File unpacked = new java.io.File(rootPath, "book");
		FileUtil.extractZIP(new java.io.File(rootPath, "book.dat"), unpacked);
		ParsingEngine parsing = new ParsingEngine();
		parsing.setRootPath(unpacked.getPath());
		parsing.setBookBarcode(barcode);
		parsing.setBookFileSize(String.valueOf(new java.io.File(rootPath, "book.dat").length()));
		parsing.parsingEngine();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent open = new Intent(app, com.fenvovik.ebook.common.b2c.reader.ReaderBridge.class).putExtra("bookID", bookId)
				.putExtra("epubFilePath", rootPath + "/book.dat").putExtra("rootPath", rootPath)
				.putExtra("cachePath", app.getCacheDir() + "/current/book").putExtra("bookTitle", "HTML 도서");
		android.app.Activity bridge = Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.reader.ReaderBridge.class, open).setup().get();
		Intent viewer = nextStarted(bridge);
		assertEquals(WebViewer.class.getName(), viewer.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<WebViewer> controller = Robolectric.buildActivity(WebViewer.class, viewer).setup();
		android.webkit.WebView page = controller.get().findViewById(R.id.reader_viewer_WebMain);
		waitFor("first chapter", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		layOutChapter(controller.get());
		return controller;
	}

	/** The WebView loads and draws the chapter, and the page script answers: two pages of the page's width. */
	private static void layOutChapter(WebViewer reader) throws Exception {
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl, null);
		client.onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Robolectric's WebView has no provider to take its frame (it stays 0 wide); a device's fills the window
		android.view.View window = reader.getWindow().getDecorView();
		ReflectionHelpers.setField(page, "mRight", window.getWidth());
		ReflectionHelpers.setField(page, "mBottom", window.getHeight());
		android.webkit.WebView.PictureListener picture = ReflectionHelpers.getField(reader, "listenerPicture");
		picture.onNewPicture(page, null);
		Object script = shadowOf(page).getJavascriptInterface("JSObject");
		java.lang.reflect.Method setWindowWidth = script.getClass().getMethod("setWindowWidth", int.class, float.class);
		setWindowWidth.setAccessible(true);
		setWindowWidth.invoke(script, 2 * page.getWidth(), (float) page.getWidth());
		picture.onNewPicture(page, null);
		idle();
	}

	// HTML reader: a chapter whose body tag carries attributes (<body class="...">) shows its body
	// alone: neither the chapter's head nor its body tag lands in the page's body.
	@Test
	public void legacyHtmlReaderShowsBodyOfTagWithAttributes() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000062", "<body class=\"chapter\">");
		android.webkit.WebView page = controller.get().findViewById(R.id.reader_viewer_WebMain);
		String data = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(data.contains("<h1>첫째 장</h1><p>첫째 장 본문입니다.</p>"));
		assertEquals(data, data.indexOf("<body"), data.lastIndexOf("<body"));
		assertFalse(data, data.contains("<body class"));
		controller.pause().stop().destroy();
	}

	// HTML reader settings bar: on page 2 the middle tap opens the settings bar at page 2, and
	// letting go of its seek bar leaves the reader on page 2; after the phone is turned the bar opens again.
	@Test
	public void legacyHtmlReaderSettingsBarKeepsPage() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000079", "<body>");
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		reader.nextPage();
		assertEquals(page.getWidth(), page.getScrollX());
		Intent settings = openSettingsBar(reader, page);
		org.robolectric.android.controller.ActivityController<com.fenvovik.ebook.common.b2c.reader.HtmlConfiguration> bar =
				Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.reader.HtmlConfiguration.class, settings).setup();
		android.widget.SeekBar seek = bar.get().findViewById(R.id.reader_seekbar);
		assertTrue(AppStart.visibleTexts(bar.get()).toString(), AppStart.visibleTexts(bar.get()).contains("첫째 장\n2 / 2"));
		bar.get().onStartTrackingTouch(seek);
		bar.get().onStopTrackingTouch(seek);
		assertTrue(bar.get().isFinishing());
		shadowOf(reader).receiveResult(settings, android.app.Activity.RESULT_OK, shadowOf(bar.get()).getResultIntent());
		idle();
		assertEquals(page.getWidth(), page.getScrollX());
		bar.pause().stop().destroy();

		// the phone is turned: the bar opened next shows (it closes itself only when the phone turns while it is open)
		shadowOf(((android.view.WindowManager) reader.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
		org.robolectric.android.controller.ActivityController<com.fenvovik.ebook.common.b2c.reader.HtmlConfiguration> turned =
				Robolectric.buildActivity(com.fenvovik.ebook.common.b2c.reader.HtmlConfiguration.class, openSettingsBar(reader, page)).setup();
		assertFalse(turned.get().isFinishing());
		turned.pause().stop().destroy();
		controller.pause().stop().destroy();
	}

	/** A tap in the middle third of the page opens the settings bar (HtmlConfiguration); returns its intent. */
	private static Intent openSettingsBar(WebViewer reader, android.webkit.WebView page) {
		tap(reader, page.getWidth() / 2f, page.getHeight() / 2f);
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(com.fenvovik.ebook.common.b2c.reader.HtmlConfiguration.class.getName(), next.intent.getComponent().getClassName());
		return next.intent;
	}

	/** A single tap on the reader's page at x, y (the reader's gesture listener takes it). */
	private static void tap(WebViewer reader, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent tap = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0);
		((android.view.GestureDetector.OnGestureListener) ReflectionHelpers.getField(reader, "mListener")).onSingleTapUp(tap);
	}

	// HTML reader bookmarks: a bookmark set on page 2 (the page's top right corner), chosen in the
	// bookmark list, opens its chapter again at page 2.
	@Test
	public void legacyHtmlReaderBookmarkOpensItsPage() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000086", "<body>");
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		reader.nextPage();
		tap(reader, page.getWidth() - 1, 1);	// the top right corner sets a bookmark
		ReflectionHelpers.callInstanceMethod(reader, "popBookmarkAlert");
		ListView marks = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals(1, marks.getAdapter().getCount());
		marks.performItemClick(marks.getAdapter().getView(0, null, marks), 0, 0);
		layOutChapter(reader);
		assertEquals(page.getWidth(), page.getScrollX());
		controller.pause().stop().destroy();
	}

	// HTML reader links: a link to the book's own pages opens in the reader; a link to an outside page
	// does not load in the reader's page (with its script and JS object).
	@Test
	public void legacyHtmlReaderOpensOnlyTheBooksOwnLinks() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000147", "<body>");
		android.webkit.WebView page = controller.get().findViewById(R.id.reader_viewer_WebMain);
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		String outside = "https://outside.example/page.html";
		client.shouldOverrideUrlLoading(page, outside);
		assertFalse(outside.equals(shadowOf(page).getLastLoadedUrl()));
		String own = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl + "c1.xhtml";
		client.shouldOverrideUrlLoading(page, own);
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		controller.pause().stop().destroy();
	}

	// HTML reader: the opening chapter is handed to the WebView on the main thread.
	@Test
	public void legacyHtmlReaderLoadsChapterOnMainThread() throws Exception {
		ScaledWebView.loadThread = null;
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000154", "<body>");
		assertEquals(Looper.getMainLooper().getThread(), ScaledWebView.loadThread);
		controller.pause().stop().destroy();
	}

	// HTML reader: the page script's page count, sent on the bridge's thread, is taken on the main thread.
	@Test
	public void legacyHtmlReaderTakesPageCountOnMainThread() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000185", "<body>");
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		Object script = shadowOf(page).getJavascriptInterface("JSObject");
		java.lang.reflect.Method setWindowWidth = script.getClass().getMethod("setWindowWidth", int.class, float.class);
		setWindowWidth.setAccessible(true);
		Thread bridge = new Thread(() -> {
			try {
				setWindowWidth.invoke(script, 3 * page.getWidth(), (float) page.getWidth());
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		idle();
		assertEquals(Looper.getMainLooper().getThread(), ScaledWebView.scaleThread);
		assertEquals(3, reader.getTotalPage());
		controller.pause().stop().destroy();
	}

	// HTML reader: resumed with the screen's height changed while it was paused (turned to landscape,
	// the reader itself not rebuilt), it keeps its page on screen and lays the chapter out again.
	@Test
	public void legacyHtmlReaderResumedAtAnotherHeightReloadsItsPage() throws Exception {
		org.robolectric.android.controller.ActivityController<WebViewer> controller = openHtmlReader("9788900000161", "<body>");
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		Object before = shadowOf(page).getLastLoadDataWithBaseURL();
		controller.pause();
		RuntimeEnvironment.setQualifiers("+land");
		controller.resume();
		assertTrue(page.isAttachedToWindow());
		waitFor("chapter laid out again", () -> shadowOf(page).getLastLoadDataWithBaseURL() != before);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("첫째 장 본문입니다."));
		controller.pause().stop().destroy();
	}

	// Page-curl reader bookmarks: a book whose bookmark file the reader can't read (a JSON object
	// without the bookmark part) opens with no bookmarks, and the bookmark button adds one.
	@Test
	public void legacyEpubReaderAddsBookmarkOverUnreadableBookmarkFile() throws Exception {
		HandlePreference.setIsRun(true);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		String barcode = "9788900000178";
		java.io.File marks = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "B2CPhoneUserData/" + barcode + "/bookmark.ebf");
		marks.getParentFile().mkdirs();
		java.nio.file.Files.write(marks.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2("책갈피 도서", null, "첫째 장"), new byte[1], new byte[1], new byte[1],
				barcode, "책갈피 도서", "저자"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReaderBridge.class)
				.putExtra("bookID", SQLiteBooksDatabase.getInstance().selectLastBookOid());
		org.robolectric.android.controller.ActivityController<ReaderBridge> opening = Robolectric.buildActivity(ReaderBridge.class, open).setup();
		assertEquals(EPubViewer.class.getName(), nextStarted(opening.get()).getComponent().getClassName());
		// what the reader's bookmark button does on the page shown
		assertFalse(new com.fenvovik.ebook.common.b2c.reader.epub.manager.UserDataManager()
				.manageBookmark(com.fenvovik.ebook.common.b2c.reader.epub.data.CurrentBookData.getInstance()));
		assertEquals(1, com.fenvovik.ebook.common.b2c.reader.epub.data.UserData.bookmarkList.size());
		opening.pause().stop().destroy();
	}

	// Opening a book in the reader's cache: a book.dat whose chapter data is damaged (a broken
	// download) is reported as failed, not as installed.
	@Test
	public void legacyCacheInstallReportsADamagedBook() throws Exception {
		byte[] book = epub2("손상 도서", null, "첫째 장");
		// the first entry's deflated data (after its 30-byte header and name) starts with a block of the reserved type
		book[30 + "mimetype".length()] = (byte) 0xff;
		java.io.File root = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "damaged");
		root.mkdirs();
		java.nio.file.Files.write(new java.io.File(root, "book.dat").toPath(), book);
		assertEquals(com.fenvovik.ebook.common.b2c.reader.common.CacheInstall.INSTALL_DESTINATION_ERROR,
				com.fenvovik.ebook.common.b2c.reader.common.CacheInstall.cacheInstall(root.getPath()));
	}

	// Links: a download link goes SchemeReceive -> StartMainNetrowkChk -> StartMain. The network
	// check first sets the legacy hosts from the legacy server setting (HandlePreference "cheat_server" ->
	// EbookHttpUrl.changeServer: the code's fixed REAL/MT/STAGE hosts, no custom host); on Wi-Fi or mobile
	// it would then ask that fixed host for the app version, so the test runs it without a network,
	// where it starts StartMain at once with the link's data.
	@Test
	public void legacyDownloadLinkReachesStartMain() throws Exception {
		org.robolectric.shadows.ShadowConnectivityManager networks = shadowOf((android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
			networks.setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
		}
		Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("kyoboebook://download"));
		SchemeReceive scheme = Robolectric.buildActivity(SchemeReceive.class, link).setup().get();
		Intent check = shadowOf(scheme).getNextStartedActivity();
		assertEquals(StartMainNetrowkChk.class.getName(), check.getComponent().getClassName());
		assertTrue(scheme.isFinishing());
		StartMainNetrowkChk network = Robolectric.buildActivity(StartMainNetrowkChk.class, check).setup().get();
		Intent start = shadowOf(network).getNextStartedActivity();
		assertEquals(StartMain.class.getName(), start.getComponent().getClassName());
		assertEquals(StartMainNetrowkChk.ReceiveType.GIFTICONDOWN, StartMainNetrowkChk.mRcvStatus);
		assertTrue(start.hasExtra("rcvBookData"));
		assertTrue(stub.requests().isEmpty());
	}

	// Links: a page-call link opens its page in the store tab when the page is one of the store's own
	// (the hosts the store tab opens); a link to an outside page loads nothing there.
	@Test
	public void legacyPageCallLinkOpensOnlyStorePages() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		TabMenu menu = Robolectric.buildActivity(TabMenu.class).setup().get();
		idle();
		menu.tabHost.setCurrentTab(menu.TAB_STORE);
		WebBrowser store = (WebBrowser) menu.getLocalActivityManager().getActivity("tabStore");
		String outside = "http://outside.example/page.html";
		Robolectric.buildActivity(SchemeReceive.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("kyoboebook://pagecall/<link><url>" + outside + "</url></link>"))).setup();
		assertFalse(outside.equals(shadowOf(store.mWeb).getLastLoadedUrl()));
		Robolectric.buildActivity(SchemeReceive.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("kyoboebook://pagecall/<link><url>"
				+ EbookHttpUrl.STORE_DETAIL_XML + "</url><param>barcode=4801234567890</param></link>"))).setup();
		assertEquals(EbookHttpUrl.STORE_DETAIL_XML + "?barcode=4801234567890", shadowOf(store.mWeb).getLastLoadedUrl());
	}

	// Links, gift certificate: the link's barcode, order number and order sequence reach StartMain each in
	// its own field (the buy list finds the book to download by the barcode).
	@Test
	public void legacyGiftLinkForwardsItsBarcode() throws Exception {
		org.robolectric.shadows.ShadowConnectivityManager networks = shadowOf((android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
			networks.setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, android.net.NetworkInfo.State.DISCONNECTED));
		}
		Intent gift = new Intent(RuntimeEnvironment.getApplication(), StartMainNetrowkChk.class)
				.putExtra("auth", StartMainNetrowkChk.ReceiveType.GIFTICONDOWN).putExtra("barcode", "4801234567890")
				.putExtra("orderNo", "O20260301001").putExtra("orderSeq", "1");
		StartMainNetrowkChk network = Robolectric.buildActivity(StartMainNetrowkChk.class, gift).setup().get();
		XmlStoreParserDataSub data = shadowOf(network).getNextStartedActivity().getParcelableExtra("rcvBookData");
		assertEquals("4801234567890", data.mXi.getBarCode());
		assertEquals("O20260301001", data.mXi.getOrderNo());
		assertEquals("1", data.mXi.getOrderSeq());
	}

	/**
	 * A small EPUB 2 book (container, OPF with the NCX as spine toc, one XHTML a chapter); with a DRM key
	 * the OPF holds it (Base64) and the chapters are encrypted for this device as the legacy store does.
	 */
	private static byte[] epub2(String title, String drmKey, String... chapters) throws java.io.IOException {
		return epub2Body(title, drmKey, "<body>", chapters);
	}

	/** As epub2, with the chapters' opening body tag given (a book's tag may carry attributes). */
	private static byte[] epub2Body(String title, String drmKey, String bodyTag, String... chapters) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			for (int i = 0; i < chapters.length; i++) {
				manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i).append("\"/>");
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
						.append(chapters[i]).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
				String xhtml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
						+ chapters[i] + "</title></head>" + bodyTag + "<h1>" + chapters[i] + "</h1><p>" + chapters[i] + " 본문입니다.</p></body></html>";
				put(zip, "OEBPS/c" + i + ".xhtml", drmKey == null ? xhtml.getBytes(StandardCharsets.UTF_8)
						: DkyoboEpubCipher.encryptEpub(DRMCommon.getDeviceID(), drmKey, xhtml.getBytes(StandardCharsets.UTF_8)));
			}
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>저자</dc:creator>"
					+ (drmKey == null ? "" : "<drm>" + java.util.Base64.getEncoder().encodeToString(drmKey.getBytes(StandardCharsets.UTF_8)) + "</drm>")
					+ "</metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest>"
					+ "<spine toc=\"ncx\">" + spine + "</spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
		}
		return bytes.toByteArray();
	}

	private static void put(java.util.zip.ZipOutputStream zip, String name, String text) throws java.io.IOException {
		put(zip, name, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void put(java.util.zip.ZipOutputStream zip, String name, byte[] bytes) throws java.io.IOException {
		zip.putNextEntry(new java.util.zip.ZipEntry(name));
		zip.write(bytes);
		zip.closeEntry();
	}

	// Rules: the legacy XML answers as EbookHttpRequest reads them: service code 200 keeps the HTTP
	// code, another code and its message replace it; a list answer starts with the <items> head.
	@Test
	public void legacyXmlApiAnswersParsed() {
		EbookHttpRequest ok = new EbookHttpRequest();
		ok.setCheckAccountUrl(8, "reader01", "book1234");
		ok.requestHttpDocument();
		assertEquals("00200", EbookHttpRequest.getHttpReturnCode());

		EbookHttpRequest wrong = new EbookHttpRequest();
		wrong.setCheckAccountUrl(8, "reader01", "nope");
		wrong.requestHttpDocument();
		assertEquals("400", EbookHttpRequest.getHttpReturnCode());
		assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", EbookHttpRequest.getReturnMsg());

		EbookHttpRequest library = new EbookHttpRequest();
		library.setMyLibraryUrl(1, "reader01", "book1234", "0", "1", "1", "", 3);
		library.requestHttpDocument();
		assertEquals("00200", EbookHttpRequest.getHttpReturnCode());
		ArrayList<XmlStoreParserDataSub> list = library.getXmlStoreParserList();
		int total = Integer.parseInt(list.get(0).mXis.getTotalCount());
		assertEquals("library", list.get(0).mXis.getType());
		assertEquals(total + 1, list.size());
		assertTrue(list.get(1).mXi.getBarCode().length() > 0);
	}

	// Rule: an <items> head without any <item> still gives its one head entry (the server sends one
	// element a line).
	@Test
	public void emptyItemsAnswerGivesHeadOnly() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n<code>200</code>\n<message/>\n"
				+ "<items type=\"notice\">\n<count>0</count>\n<totalCount>0</totalCount>\n</items>\n</result>";
		XmlParser parser = new XmlParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		parser.loadXml();
		assertEquals("200", parser.getXmlStoreParserData().strCode);
		assertEquals(1, parser.getXmlStoreParserList().size());
		assertEquals("notice", parser.getXmlStoreParserList().get(0).mXis.getType());
		assertEquals("0", parser.getXmlStoreParserList().get(0).mXis.getTotalCount());
	}

	// Rule: an answer without whitespace between its tags gives the same list (head, then every item),
	// and a list without a free head has no free items.
	@Test
	public void compactItemsAnswerKeepsEveryItem() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><code>200</code><message></message>"
				+ "<items type=\"new\"><count>2</count><totalCount>2</totalCount><item><barcode>B1</barcode>"
				+ "<title>T1</title></item><item><barcode>B2</barcode><title>T2</title></item></items></result>";
		XmlParser parser = new XmlParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		parser.loadXml();
		ArrayList<XmlStoreParserDataSub> list = parser.getXmlStoreParserList();
		assertEquals(3, list.size());
		assertEquals("2", list.get(0).mXis.getTotalCount());
		assertEquals("T1", list.get(1).mXi.getTitle());
		assertEquals("B2", list.get(2).mXi.getBarCode());
		assertEquals(0, parser.getXmlStoreParserSubData(2, list).size());
	}

	// Options, version: with a newer store version the version page offers the update (the
	// versions compared number by number: 1.10 is after 1.9).
	@Test
	public void legacyVersionPageOffersTheNewerVersion() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		org.robolectric.android.controller.ActivityController<TabMenu> controller = Robolectric.buildActivity(TabMenu.class).setup();
		TabMenu menu = controller.get();
		idle();
		menu.tabHost.setCurrentTab(menu.TAB_OPTION);
		BookShelfOption option = (BookShelfOption) menu.getLocalActivityManager().getActivity("tabOption");
		com.fenvovik.ebook.common.b2c.common.EBookOsInfo.setDeviceAppVersion("1.9");
		HandlePreference.setCurrentVersion("1.10");
		option.findViewById(R.id.bookshelf_option_version_layout).performClick();
		assertEquals("V 1.10", ((android.widget.TextView) option.findViewById(R.id.bookshelf_option_sub_version_latest_version)).getText().toString());
		assertEquals(android.view.View.VISIBLE, option.findViewById(R.id.bookshelf_option_sub_version_update).getVisibility());
		controller.pause().stop().destroy();
	}

	// Buy list, Back: Back on the buy list asks whether to quit and leaves the app running
	// until the user says yes.
	@Test
	public void legacyBackOnBuyListAsksBeforeQuitting() throws Exception {
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		org.robolectric.android.controller.ActivityController<TabMenu> controller = Robolectric.buildActivity(TabMenu.class).setup();
		TabMenu menu = controller.get();
		idle();
		// logged out, the buy list tab shows its login page; the user logs in there and the list comes
		TabMenu.mIsLogin = false;
		menu.tabHost.setCurrentTab(menu.TAB_BUYLIST);
		BuyList buyList = (BuyList) menu.getLocalActivityManager().getActivity("tabBuyList");
		((EditText) buyList.findViewById(R.id.option_sub_login_id)).setText("reader01");
		((EditText) buyList.findViewById(R.id.option_sub_login_pw)).setText("book1234");
		buyList.findViewById(R.id.option_sub_login_loginout_button).performClick();
		waitFor("login", () -> TabMenu.mIsLogin);
		ListView list = buyList.getListView();
		waitFor("buy list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		buyList.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		buyList.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(buyList.isFinishing());
		assertFalse(menu.isFinishing());
		controller.pause().stop().destroy();
	}
}
