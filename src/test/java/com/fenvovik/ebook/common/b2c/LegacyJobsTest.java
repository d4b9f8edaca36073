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
import com.fenvovik.ebook.common.b2c.bookshelf.BookShelfOption;
import com.fenvovik.ebook.common.b2c.buylist.BuyList;
import com.fenvovik.ebook.common.b2c.common.FileUtil;
import com.fenvovik.ebook.common.b2c.common.HandlePreference;
import com.fenvovik.ebook.common.b2c.common.Install;
import com.fenvovik.ebook.common.b2c.common.SQLiteBooksDatabase;
import com.fenvovik.ebook.common.b2c.drm.DRMCommon;
import com.fenvovik.ebook.common.b2c.drm.DkyoboEpubCipher;
import com.fenvovik.ebook.common.b2c.reader.WebViewer;
import com.fenvovik.ebook.common.b2c.common.ParsingEngine;
import com.fenvovik.ebook.common.b2c.reader.common.ReaderBridge;
import com.fenvovik.ebook.common.b2c.reader.epub.EPubViewer;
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
 * Jobs of the legacy generation (issue 11): StartMain through its tabs, the legacy readers, and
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
		@Implementation
		protected float getScale() {
			return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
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

	// J22 (start part): StartMain checks storage, asks the stub for the free-event list, shows
	// EventPopup with it, and closing the popup opens TabMenu (its tabs: the next test).
	@Test
	public void legacyStartShowsEventPopupThenTabMenu() throws Exception {
		// a returning user with push switched off (the first run's C2DM registration is an implicit
		// service intent, which Android 5+ refuses: see notes/P3.md)
		HandlePreference.setIsRun(true);
		HandlePreference.setPushOption(false);
		StartMain start = Robolectric.buildActivity(StartMain.class).setup().get();
		// no SD card under Robolectric: StartMain says so and goes on when it is confirmed
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent popup = nextStarted(start);
		assertEquals(EventPopup.class.getName(), popup.getComponent().getClassName());
		EventPopup event = Robolectric.buildActivity(EventPopup.class, popup).setup().get();
		event.findViewById(R.id.btnClose).performClick();
		Intent tabs = nextStarted(event);
		assertEquals(TabMenu.class.getName(), tabs.getComponent().getClassName());
		assertEquals(1, stub.requests("/mobile/freeEvent/list.ink").size());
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

	// J22 (tabs): TabMenu opens on the legacy shelf; in the options tab the user logs in against the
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

		menu.tabHost.setCurrentTab(menu.TAB_OPTION);
		BookShelfOption option = (BookShelfOption) menu.getLocalActivityManager().getActivity("tabOption");
		option.findViewById(R.id.bookshelf_option_login_layout).performClick();
		((EditText) option.findViewById(R.id.option_sub_login_id)).setText("reader01");
		((EditText) option.findViewById(R.id.option_sub_login_pw)).setText("book1234");
		option.findViewById(R.id.option_sub_login_loginout_button).performClick();
		waitFor("login", () -> TabMenu.mIsLogin);
		assertEquals(1, stub.requests("/member/login/auth.ink").size());

		menu.tabHost.setCurrentTab(menu.TAB_BUYLIST);
		BuyList buyList = (BuyList) menu.getLocalActivityManager().getActivity("tabBuyList");
		ListView list = buyList.getListView();
		waitFor("buy list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, stub.requests("/ebook/library/list.ink").size());

		menu.tabHost.setCurrentTab(menu.TAB_STORE);
		WebBrowser store = (WebBrowser) menu.getLocalActivityManager().getActivity("tabStore");
		String url = shadowOf(store.mWeb).getLastLoadedUrl();
		assertTrue(url, url.startsWith(EbookHttpUrl.STOREMAIN_XML + "&user_id="));
		// a store page's download link (app scheme) asks the download API for that book
		shadowOf(store.mWeb).getWebViewClient().shouldOverrideUrlLoading(store.mWeb, "kyoboebook://download/order_no=O1"
				+ "&order_seq=1&barcode=4801234567890&sub_barcode=4801234567890&title=a&author=b&publisher=c&page=10"
				+ "&cover_url=x&epubFileSize=100&class_code=01&class_name=n&cate_code=01");
		waitFor("download request", () -> stub.requests("/ebook/download/run.ink").size() == 1);
		assertTrue(stub.requests("/ebook/download/run.ink").get(0).query.contains("4801234567890"));
	}

	// J22 (reader): a generated EPUB installed as the legacy download does (Install: book.dat in the
	// book's folder + a row in SQLiteBooksDatabase) opens through ReaderBridge -> EpubViewHelper ->
	// EPubViewer, which turns a page, changes the font size and goes to a page.
	@Test
	public void legacyEpubReaderOpensInstalledBook() throws Exception {
		HandlePreference.setIsRun(true);
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		byte[] epub = epub2("시험 도서", null, "첫째 장", "둘째 장");
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub, new byte[1], new byte[1], new byte[1],
				"9788900000017", "시험 도서", "저자"));
		long bookId = SQLiteBooksDatabase.getInstance().selectLastBookOid();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReaderBridge.class).putExtra("bookID", bookId);
		ReaderBridge bridge = Robolectric.buildActivity(ReaderBridge.class, open).setup().get();
		Intent viewer = nextStarted(bridge);
		assertEquals(EPubViewer.class.getName(), viewer.getComponent().getClassName());
		EPubViewer reader = Robolectric.buildActivity(EPubViewer.class, viewer).setup().get();
		idle();
		assertFalse(reader.isFinishing());
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_webview);
		reader.onNextPageTurn();
		idle();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("둘째 장 본문입니다."));
		reader.changeFontSize(1);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:setFontSize('"));
		reader.goToPage(0);
		idle();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.startsWith("file:"));
		assertFalse(reader.isFinishing());
	}

	// J22 (HTML reader): a DRM book of the legacy shelf (book.dat with the content key in its OPF, the
	// toc file the download writes) opens through reader.ReaderBridge -> WebViewer; the page script
	// reports two pages, the reader turns a page, goes on to chapter 2 at the chapter's end, and a font
	// size chosen in the reader settings is applied when the reader comes back.
	@Test
	public void legacyHtmlReaderPagesAndAppliesFontSize() throws Exception {
		HandlePreference.setIsRun(true);
		assertEquals(Install.INSTALL_OK, Install.downloadInstall(epub2("HTML 도서", "abcd0123456789012345efgh6789012345678901", "첫째 장", "둘째 장"),
				new byte[1], new byte[1], new byte[1], "9788900000024", "HTML 도서", "저자"));
		long bookId = SQLiteBooksDatabase.getInstance().selectLastBookOid();
		String rootPath = SQLiteBooksDatabase.getInstance().selectBookInfoByOid(bookId).rootPath;
		// the download unpacks the book and its ParsingEngine writes the toc and metadata files beside it
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		java.io.File unpacked = new java.io.File(rootPath, "book");
		FileUtil.extractZIP(new java.io.File(rootPath, "book.dat"), unpacked);
		ParsingEngine parsing = new ParsingEngine();
		parsing.setRootPath(unpacked.getPath());
		parsing.setBookBarcode("9788900000024");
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
		WebViewer reader = controller.get();
		android.webkit.WebView page = reader.findViewById(R.id.reader_viewer_WebMain);
		waitFor("first chapter", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("첫째 장 본문입니다."));

		// the WebView loads and draws the page; the reader asks the page script for its layout, and the
		// script answers: the chapter is two pages of the page's width
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl, null);
		client.onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Robolectric's WebView has no provider to take its frame (it stays 0 wide); a device's fills the window
		android.view.View window = reader.getWindow().getDecorView();
		ReflectionHelpers.setField(page, "mRight", window.getWidth());
		ReflectionHelpers.setField(page, "mBottom", window.getHeight());
		((android.webkit.WebView.PictureListener) ReflectionHelpers.getField(reader, "listenerPicture")).onNewPicture(page, null);
		Object script = shadowOf(page).getJavascriptInterface("JSObject");
		java.lang.reflect.Method setWindowWidth = script.getClass().getMethod("setWindowWidth", int.class, float.class);
		setWindowWidth.setAccessible(true);
		setWindowWidth.invoke(script, 2 * page.getWidth(), (float) page.getWidth());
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

	// J22 (links): a download link goes SchemeReceive -> StartMainNetrowkChk -> StartMain. The network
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

	/**
	 * A small EPUB 2 book (container, OPF with the NCX as spine toc, one XHTML a chapter); with a DRM key
	 * the OPF holds it (Base64) and the chapters are encrypted for this device as the legacy store does.
	 */
	private static byte[] epub2(String title, String drmKey, String... chapters) throws java.io.IOException {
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
						+ chapters[i] + "</title></head><body><h1>" + chapters[i] + "</h1><p>" + chapters[i] + " 본문입니다.</p></body></html>";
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
}
