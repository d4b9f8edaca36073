package app.drm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dalrinex.m.capture.CaptureObserver;
import com.dalrinex.m.capture.SecureCapture;
import com.dalrinex.m.dcf.DCFFile;
import com.dalrinex.m.dcf.DCFHeader;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.license.ExpiredLicenseException;
import com.dalrinex.m.license.InvalidLicenseException;
import com.dalrinex.m.license.LicenseStore;
import com.dalrinex.m.license.NotStartedLicenseException;
import com.dalrinex.m.properties.PropertyManager;
import com.fenvovik.ebook.common.b2c.codec.ByteCipher;
import com.fenvovik.ebook.common.b2c.drm.DkyoboEpubCipher;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import com.fenvovik.ebook.common.b2c.model.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalrinex.m.io.DCFInputStream;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import download.BookFileProcessor;
import drm.crypto.DrmCipher;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import drmstub.DrmLicenseServerStub;
import apistub.ApiStubServer;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.viewer.common.manager.ViewerBridge;
import com.fenvovik.ebook.common.b2c.viewer.pdf.ViewerPdfMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * DRM content (a DRM book opened from the shelf: the licence-server stand-in refuses, the
 * open-error dialog shows the code's message, the DRM error goes to the API stub on Wi-Fi only, the book
 * stays shut; a book without DRM opens without the licence step), the download's DRM step, and the rules
 * the DRM layer rests on: licence error mapping, licence expiry, DCF/FED header parsing and the
 * content ciphers of the older formats.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private DrmLicenseServerStub server;

	@Before
	public void setUp() throws Exception {
		// the device's start: among others its Android id, which the DRM device id is made from
		context = com.fenvovik.ebook.common.b2c.AppStart.device();
		server = new DrmLicenseServerStub().start();
		// the DRM SDK's own setting: the domain URL of the root domain points at the stand-in
		DrmResetHelper.initialize(context);
		context.getSharedPreferences("dalrinexMobileDRMPref", Context.MODE_PRIVATE).edit()
				.putString("domain.0000000000010461.url", server.url()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A protected (FED) book file as the download stores it. */
	private File fedFile(String name) throws Exception {
		String fields = "Type=2\nContentId=CID-0001\nDomainCode=0000000000010461\nContentName=book.epub\nETC1=B001\n";
		byte[] text = fields.getBytes("UTF-8");
		byte[] header = new byte[8 + text.length];
		System.arraycopy("FED5".getBytes("US-ASCII"), 0, header, 0, 4);
		int len = header.length;
		header[4] = (byte) (len >>> 24);
		header[5] = (byte) (len >>> 16);
		header[6] = (byte) (len >>> 8);
		header[7] = (byte) len;
		System.arraycopy(text, 0, header, 8, text.length);
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(header);
		out.write(new byte[2048]);
		out.close();
		return file;
	}

	private BookInfo book(File root) {
		BookInfo book = new BookInfo();
		book.barCode = "B001";
		book.orderNo = "O1";
		book.fileType = "5";
		book.service_type = 9;
		book.stp = "001";
		book.rootPath = root.getAbsolutePath();
		return book;
	}

	// The download's DRM step as it runs: DownloadService hands the stored file to
	// BookFileProcessor.prepareBook, which (drmType 2) runs DrmUtil.unDrmDownload.
	@Test
	public void downloadDrmStep_licenceServerRefuses_bookNotDecrypted() throws Exception {
		BookInfo book = book(tmp.newFolder("book"));
		book.drmType = 2;
		File stored = new File(AppConfig.getDownloadBookPath(), BookInfo.getCacheFileName(book));
		stored.getParentFile().mkdirs();
		assertTrue(fedFile("book.dat").renameTo(stored));

		int status = new BookFileProcessor().prepareBook(book);

		assertTrue("refused status, got " + status, status != 0 && status != 1);
		String message = DrmUtil.errorMessage(status);
		assertNotNull(message);
		assertFalse(message.isEmpty());
		// the stand-in was asked and refused; nothing was decrypted into the book folder
		assertFalse(server.requests().isEmpty());
		assertTrue(server.requests().get(0).path.endsWith("auth.do"));
		assertFalse(new File(book.rootPath, "book.hdr").exists());
		String[] written = new File(book.rootPath).list();
		assertTrue(written == null || written.length == 0);
	}

	// a book without DRM opens without the licence step
	@Test
	public void plainBook_opensWithoutLicenceStep() throws Exception {
		File root = tmp.newFolder("book");
		File plain = tmp.newFile("plain.xhtml");
		FileOutputStream out = new FileOutputStream(plain);
		out.write("<html/>".getBytes("UTF-8"));
		out.close();
		InputStream in = DrmUtil.openDecryptedStream(plain, book(root));
		byte[] buf = new byte[7];
		assertEquals(7, in.read(buf));
		in.close();
		assertEquals("<html/>", new String(buf, "UTF-8"));
		assertTrue("no licence step for a plain book", server.requests().isEmpty());
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	// DRM content from the shelf: ViewerBridge.openBook starts the PDF viewer; the viewer's open runs the DRM steps, the
	// stand-in refuses, the bridge shows the open-error dialog, reports the DRM code (on Wi-Fi) and the book stays shut.
	@Test
	public void drmBookOpenedFromShelf_refusedShowsErrorReportsAndStaysShut() throws Exception {
		ApiStubServer api = new ApiStubServer(0).start();
		try {
			api.trustThisServer();
			api.pointAppAt(context);
			network(ConnectivityManager.TYPE_WIFI);
			File root = tmp.newFolder("pdfbook");
			assertTrue(fedFile("stored.dat").renameTo(new File(root, "book.dat")));
			BookInfo book = book(root);
			book.rootPath = root.getAbsolutePath() + "/";
			book.fileType = "7";
			book.drmType = 2;
			book.service_type = 3;
			book.subBarcode = "";

			Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
			ViewerBridge.getInstance().openBook(shelf, book);
			Intent started = shadowOf(shelf).getNextStartedActivity();
			assertEquals(ViewerPdfMainActivity.class.getName(), started.getComponent().getClassName());
			ViewerPdfMainActivity viewer = Robolectric.buildActivity(ViewerPdfMainActivity.class, started).setup().get();
			for (int i = 0; i < 100 && api.requests("v1/etc/hidden/drm").isEmpty(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertFalse("the licence stand-in was asked", server.requests().isEmpty());
			assertFalse(viewer.getPdfView().isOpened());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(((TextView) dialog.findViewById(R.id.confirm_cancel_content)).getText().toString()
					.contains(context.getString(R.string.alert_viewer_open_error_msg)));
			ApiStubServer.Received report = api.requests("v1/etc/hidden/drm").get(0);
			assertTrue(report.toString(), report.body.contains("16395"));
			// "오류보기" opens the error screen with the code's DRM message
			dialog.findViewById(R.id.confirm_cancel_btn_confirm).performClick();
			BookInfo shown = (BookInfo) shadowOf(shelf).getNextStartedActivity().getExtras().get("ERROR_INFO");
			assertEquals(DrmUtil.errorMessage(16395), shown.fileDownError);
		} finally {
			ViewerBridge.getInstance().initialize();
			api.stop();
		}
	}

	// the DRM error report goes out on Wi-Fi only; on mobile data the message is still set for the dialog
	@Test
	public void drmErrorReport_notSentOnMobileData() throws Exception {
		ApiStubServer api = new ApiStubServer(0).start();
		try {
			api.trustThisServer();
			api.pointAppAt(context);
			network(ConnectivityManager.TYPE_MOBILE);
			BookInfo book = book(tmp.newFolder("book"));
			ViewerBridge.getInstance().handleViewerError(new DRMException("20488"), book);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();

			assertTrue(api.requests("v1/etc/hidden/drm").isEmpty());
			assertEquals(DrmUtil.errorMessage(20488), book.fileDownError);
		} finally {
			api.stop();
		}
	}

	@Test
	public void mapLicenseError_reasonsByPrefix() throws Exception {
		Method m = DrmUtil.class.getDeclaredMethod("mapLicenseError", InvalidLicenseException.class);
		m.setAccessible(true);
		assertEquals(20488, m.invoke(null, new InvalidLicenseException("x", "RIGHTS_NONE: no rights")));
		assertEquals(20488, m.invoke(null, new InvalidLicenseException("x", "ACLSERVER_NORIGHTS")));
		assertEquals(20490, m.invoke(null, new InvalidLicenseException("x", "RIGHTS_EXCEED_USERCOUNT")));
		assertEquals(20489, m.invoke(null, new InvalidLicenseException("x", "ACLSERVER_PCCOUNT")));
		assertEquals(20495, m.invoke(null, new InvalidLicenseException("x", "null")));
		assertEquals(20495, m.invoke(null, new InvalidLicenseException("x")));
		assertEquals(20495, m.invoke(null, new InvalidLicenseException("x", "SOMETHING_ELSE")));
	}

	private static String utc(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	private static byte[] licence(Date from, Date until) {
		return ("<LICENSE type=\"off-line\"><CONTENTS><ID>CID-0001</ID></CONTENTS>"
				+ "<VIEW><TIME><FROM>" + utc(from) + "</FROM><UNTIL>" + utc(until) + "</UNTIL></TIME></VIEW>"
				+ "<SIGNATURE><ID>c2lk</ID></SIGNATURE></LICENSE>").getBytes();
	}

	@Test
	public void storedLicence_expiredAndNotStartedStayRefused() throws Exception {
		LicenseStore store = new LicenseStore(PropertyManager.getInstance(context));
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();

		store.setLicense(licence(new Date(now - 10 * day), new Date(now - day)), "CID-0001", null, "u1");
		try {
			store.checkLicense("CID-0001", null, "u1");
			fail("expired licence must be refused");
		} catch (ExpiredLicenseException expected) {
		}

		store.setLicense(licence(new Date(now + day), new Date(now + 10 * day)), "CID-0002", null, "u1");
		try {
			store.checkLicense("CID-0002", null, "u1");
			fail("licence before its start must be refused");
		} catch (NotStartedLicenseException expected) {
		}

		store.setLicense(licence(new Date(now - day), new Date(now + day)), "CID-0003", null, "u1");
		assertTrue(store.checkLicense("CID-0003", null, "u1"));
	}

	@Test
	public void dcfContent_headerParsedAndContentDecryptedWithLicensedKey() throws Exception {
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair device = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.ONE);
		gen.setIssuerDN(new X500Principal("CN=device"));
		gen.setSubjectDN(new X500Principal("CN=device"));
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
		gen.setPublicKey(device.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		X509Certificate cert = gen.generate(device.getPrivate(), "BC");

		byte[] plain = "<html><body>DCF content</body></html>".getBytes("UTF-8");
		DCFHeader header = new DCFHeader();
		assertTrue(header.create("book.epub", plain.length, "0000000000010461".getBytes(), null,
				"http://licence.example/", 1, cert));
		byte[] content = header.getCipher(Cipher.ENCRYPT_MODE).doFinal(plain);
		File file = tmp.newFile("book.dcf");
		FileOutputStream out = new FileOutputStream(file);
		out.write(header.encode());
		out.write(content);
		out.close();

		DCFHeader parsed = new DCFFile(file).getDCFHeader();
		assertEquals("book.epub", parsed.getContentName());
		assertEquals("0000000000010461", new String(parsed.getDomainCode()));
		assertArrayEquals(header.getContentId(), parsed.getContentId());
		assertEquals(file.length() - content.length, parsed.getHeaderLength());

		DCFInputStream in = new DCFInputStream(parsed, new FileInputStream(file), parsed.getEncryptedKey(), null,
				device.getPrivate().getEncoded(), cert.getEncoded(), "u1", "secret".getBytes(), null);
		byte[] read = new byte[plain.length];
		int off = 0;
		int n;
		while (off < read.length && (n = in.read(read, off, read.length - off)) > 0) off += n;
		in.close();
		assertArrayEquals(plain, read);

		try {
			DCFFile.getDCFHeader(new ByteArrayInputStream("PK\u0003\u0004 not a dcf".getBytes()));
			fail("a zip is no DCF file");
		} catch (NotDRMFileException expected) {
		}

		DRMFile fed = new DRMFile(fedFile("fed.dat"));
		assertTrue(fed.isDRMFormat());
		DRMHeader drmHeader = fed.getDRMHeader();
		assertTrue(drmHeader.isFED5());
		assertEquals(2, drmHeader.getType());
		assertEquals("CID-0001", new String(drmHeader.getContentId()));
		assertEquals("B001", drmHeader.getETC1());
	}

	@Test
	public void epubContentCipher_roundTrips() throws Exception {
		StringBuilder device = new StringBuilder();
		while (device.length() < 120) device.append("device-serial-");
		String deviceKey = device.substring(0, 120);
		String bookKey = "ABCDEFGHIJKLMNOPQRSTUVWXYZ012345";
		byte[] plain = "<package>내용 content of a book page</package>".getBytes("UTF-8");

		byte[] encrypted = DkyoboEpubCipher.encryptEpub(deviceKey, bookKey, plain);
		assertFalse(java.util.Arrays.equals(plain, encrypted));
		assertArrayEquals(plain, DkyoboEpubCipher.decryptEpub(deviceKey, bookKey, encrypted));
		assertArrayEquals(plain, ByteCipher.decrypt(deviceKey, bookKey, encrypted));
		assertArrayEquals(plain, DrmCipher.decrypt(deviceKey, bookKey, encrypted));
	}

	// a screenshot written straight into the Pictures folder: the capture observer deletes that file and reports its path
	@Test
	public void screenshotInPictures_deletedAndReported() throws Exception {
		File pictures = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures");
		assertTrue(pictures.mkdirs());
		File shot = new File(pictures, "shot.png");
		assertTrue(shot.createNewFile());
		final String[] reported = new String[1];
		SecureCapture capture = new SecureCapture(context);
		capture.setListener(new SecureCapture.SecureCaptureListener() {
			public void onCaptureEvent() {}
			public void onUSBConnection() {}
			public void onCaptureFileDeleted(String path) { reported[0] = path; }
		});
		capture.startObserveCaptureFiles();
		try {
			java.lang.reflect.Field list = SecureCapture.class.getDeclaredField("fileObserverList");
			list.setAccessible(true);
			// the system's close-after-write event for the new file (Robolectric's observer reports no such event)
			for (Object observer : (java.util.List<?>) list.get(capture)) {
				((CaptureObserver) observer).onEvent(FileObserver.CLOSE_WRITE, shot.getName());
			}
		} finally {
			capture.stopObserveCaptureFiles();
		}
		assertFalse("the screenshot is deleted", shot.exists());
		assertEquals(shot.getAbsolutePath(), new File(reported[0]).getAbsolutePath());
	}

	@Test
	public void epubContentCipher_shortBookKeyGivesNoContent() throws Exception {
		StringBuilder device = new StringBuilder();
		while (device.length() < 120) device.append("device-serial-");
		String deviceKey = device.substring(0, 120);
		byte[] page = "<package>content of a book page</package>".getBytes("UTF-8");

		assertNull(DkyoboEpubCipher.decryptEpub(deviceKey, "ABCD1234", page));
		assertNotNull(DkyoboEpubCipher.getErrorMsg());
	}

	/** A movie subtitle (SAMI) file with a Korean and an English track; sync is the first SYNC line's start. */
	private com.dalrinex.m.movie.FMSubtitleManager subtitle(String sync) throws Exception {
		File smi = tmp.newFile();
		String text = "<SAMI>\n<HEAD>\n<STYLE TYPE=\"text/css\">\n<!--\n"
				+ ".KRCC { Name:Korean; lang:ko-KR; SAMIType:CC; }\n"
				+ ".ENCC { Name:English; lang:en-US; SAMIType:CC; }\n-->\n</STYLE>\n</HEAD>\n<BODY>\n"
				+ "<SYNC Start=" + sync + "><P Class=KRCC>안녕하세요\n"
				+ "<SYNC Start=3000><P Class=KRCC>&nbsp;\n</BODY>\n</SAMI>\n";
		FileOutputStream out = new FileOutputStream(smi);
		out.write(text.getBytes("UTF-8"));
		out.close();
		com.dalrinex.m.movie.FMSubtitleManager subtitles = new com.dalrinex.m.movie.FMSubtitleManager();
		subtitles.setEncoding(com.dalrinex.m.movie.FMSubtitleManager.FMSubtitleEncoding.UTF8);
		assertEquals(sync.equals("1000"), subtitles.parseSmi(smi.getAbsolutePath()));
		return subtitles;
	}

	@Test
	public void subtitleWithAQuotedSyncTime_isRefusedLikeOtherBadFiles() throws Exception {
		subtitle("\"1000\"");
	}

	@Test
	public void subtitleTrackWithoutLines_showsNothingInsteadOfFailing() throws Exception {
		com.dalrinex.m.movie.FMSubtitleManager subtitles = subtitle("1000");
		assertEquals("안녕하세요", subtitles.getSyncIndex(1500).getText());
		assertTrue(subtitles.changeSub("ENCC"));
		assertEquals("", subtitles.getSyncIndex(1500).getText());
	}
}
