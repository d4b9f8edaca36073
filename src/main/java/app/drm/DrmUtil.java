/*
 * Wraps a DRM library to log a user in, set up device certificates, get book licenses and decrypt
 * protected book files. Each library failure becomes an integer status code, and errorMessage
 * turns that code into text for the user. prepareDrm does the shared setup (properties, device,
 * token, certificate bootstrap, license retries) and hands back a DrmResult. unDrmOfFile and
 * unDrmDownload then decrypt into the staging file drmbook.dat, unzip it into the book's root
 * directory and copy the header to book.hdr. These steps must run in that order because each one
 * reads what the previous one wrote. openDecryptedStream instead returns a live decrypting stream,
 * and main-thread network failures reach callers as NetworkOnMainThreadException.
 */
package app.drm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;

import app.prefs.AppPreferences;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.authenticate.AuthenticatedTokenManager;
import com.dalrinex.m.authenticate.PasswordEncryptFailException;
import com.dalrinex.m.bootstrap.BootstrapManager;
import com.dalrinex.m.crypto.certificate.CertificateDecodeException;
import com.dalrinex.m.crypto.certificate.CertificateNotYetValidException;
import com.dalrinex.m.crypto.certificate.CertificateSignatureException;
import com.dalrinex.m.dcf.FileInitializeException;
import com.dalrinex.m.dcf.FileNotExistsException;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.device.DeviceIdNullException;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.drm.DRMFileInitializeException;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.drm.DRMManager;
import com.dalrinex.m.drm.RevokedDRMFileException;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.io.DCFFileInitializeException;
import com.dalrinex.m.io.DCFInputStream;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.license.ExpiredLicenseException;
import com.dalrinex.m.license.InvalidLicenseException;
import com.dalrinex.m.license.LicenseManager;
import com.dalrinex.m.license.LicenseXmlException;
import com.dalrinex.m.properties.NoDomainMapException;
import com.dalrinex.m.properties.NotSupportArtModeException;
import com.dalrinex.m.properties.PropertyManager;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.drm.dalrinex.DRMException;
import com.fenvovik.ebook.common.b2c.model.BookInfo;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.fenvovik.ebook.common.b2c.util.DirectoryRemover;
import com.fenvovik.ebook.common.b2c.util.FileUtil2;
import com.fenvovik.ebook.common.b2c.util.LineBuffer;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;
import logging.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class DrmUtil {
	/**
	 * Output of prepareDrm. A statusCode of 0 means the token, device, extension data and property
	 * manager are filled in and can be passed to DRMManager. Any other value means setup stopped
	 * early, and fields it never reached stay null.
	 */
	static class DrmResult {
		int statusCode;
		PropertyManager propertyManager;
		AuthenticatedToken token;
		Device device;
		String extData;
	}

	/**
	 * Logs the exception with its stack trace under the "DRM" tag and returns the given code, so a
	 * catch block can map and return in one statement.
	 */
	private static int logError(Exception e, int code) {
		AppLog.errorWithTrace("DRM", e);
		return code;
	}

	/**
	 * stepNumber receives prepareDrm's pathType. Steps 1 and 2 log in online through
	 * AuthenticatedTokenManager, passing decryptUserId as both id and password. Step 3 fills the
	 * shared AuthenticatedToken instance locally with no network call. If online login fails, the
	 * status code is written into result.statusCode and null is returned. Any other step number
	 * returns null and leaves the status untouched.
	 */
	private static AuthenticatedToken authenticate(DrmResult result, PropertyManager propertyManager,
			String decryptUserId, int stepNumber, int flag) {

		AuthenticatedToken token = null;
		AuthenticatedTokenManager authenticationTokenManager;
		// Fallback code kept for password-encryption and IO failures, and for server reasons that
		// match neither known prefix.
		int errorCode = 8198;
		switch (stepNumber) {
		case 1:
		case 2:
			authenticationTokenManager = new AuthenticatedTokenManager(propertyManager);
			authenticationTokenManager.setAppVer("2.0.0");
			try {
				token = authenticationTokenManager.doProcess(decryptUserId, decryptUserId, flag);
				// The id is stored as the offline password as well, so the same token also carries
				// offline credentials.
				token.setOfflinePassword(decryptUserId);
				return token;
			} catch (ConnectException e2) {
				AppLog.errorWithTrace("DRM", e2);
				errorCode = 16386;
			} catch (MalformedURLException e2) {
				AppLog.errorWithTrace("DRM", e2);
				errorCode = 8193;
			} catch (HttpRequestFailException e2) {
				AppLog.errorWithTrace("DRM", e2);
				errorCode = 8194;
			} catch (HttpResponseFailException e2) {
				AppLog.errorWithTrace("DRM", e2);
				String reason = e2.getErrorReason();
				// A non-200 response, a missing reason or the literal text "null" gives 8195 and
				// returns at once, skipping the shared assignment after the catch blocks.
				if (e2.getResponseCode() != 200 || reason == null || reason.equals("null")) {
					result.statusCode = 8195;
					return token;
				}
				// Matching is by prefix: a reason such as "INVALID_PASSWORD:x" yields 8197, while
				// an unrecognised reason such as "LOCKED" keeps 8198.
				if (reason.startsWith("NOT_FOUND_USER")) {
					errorCode = 8196;
				} else if (reason.startsWith("INVALID_PASSWORD")) {
					errorCode = 8197;
				}
			} catch (PasswordEncryptFailException e2) {
				AppLog.errorWithTrace("DRM", e2);
			} catch (IOException e2) {
				AppLog.errorWithTrace("DRM", e2);
			} catch (NullQueryValueException e2) {
				AppLog.errorWithTrace("DRM", e2);
				errorCode = 8199;
			}

			result.statusCode = errorCode;
			break;
		case 3:
			// Offline step: user id, auth token and offline password all take the same value.
			token = AuthenticatedToken.getInstance();
			token.setUserId(decryptUserId);
			token.setAuthToken(decryptUserId);
			token.setOfflinePassword(decryptUserId);
			break;
		}
		return token;
	}

	/**
	 * Picks the file whose header identifies the license. File types "5", "9" and "8" use the
	 * book.hdr copy written after unzipping; every other type uses book.dat. Returns false without
	 * touching the library when that file is absent. Otherwise it returns whatever deleteLicense2
	 * reports.
	 */
	public static boolean deleteBookLicense(BookInfo bookInfo) {
		AppLog.info5("DRM Delete License");
		String filePath;
		if ("5".equals(bookInfo.fileType) || "9".equals(bookInfo.fileType) || "8".equals(bookInfo.fileType)) {
			filePath = bookInfo.rootPath + File.separator + "book.hdr";
		} else {
			filePath = bookInfo.rootPath + File.separator + "book.dat";
		}
		if (new File(filePath).exists()) {
			return deleteLicense2(EBookCaseApplication.getInstance().getApplicationContext(),
					(int) bookInfo.service_type, bookInfo.fileType, filePath, bookInfo.userId, bookInfo.barCode,
					bookInfo.subBarcode, bookInfo.orderNo, DeviceUtil.Companion.getDeviceId());
		}
		return false;
	}

	/**
	 * Copies the first headerLength * 2 bytes of the encrypted input into rootDirectory/book.hdr.
	 * For example, a header length of 512 copies 1024 bytes. deleteBookLicense later reads this
	 * copy. Every failure is logged and swallowed, so callers cannot tell whether the copy was
	 * written. A NotDRMFileException also deletes the book's cached download.
	 */
	private static void restoreBookHeader(DRMFile drmFile, File rootDirectory, File inputFile, BookInfo bookInfo) {

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {

			DRMHeader drmHeader = drmFile.getDRMHeader();
			if (drmHeader == null) {
				throw new IOException("Invalid file path");
			}
			int headerLength = drmHeader.getHeaderLength();
			AppLog.logDebug("DRM", "Header Length : " + headerLength);
			File bookHeaderFile = new File(rootDirectory, "book.hdr");

			bis = new BufferedInputStream(new FileInputStream(inputFile));

			// Creates the book directory in case unzipping produced nothing, so the header file
			// can still be opened.
			if (!rootDirectory.exists()) {
				rootDirectory.mkdir();
			}
			if (!bookHeaderFile.exists()) {
				bookHeaderFile.createNewFile();
			}

			bos = new BufferedOutputStream(new FileOutputStream(bookHeaderFile));
			byte[] bytes = new byte[headerLength * 2];
			bis.read(bytes);
			bos.write(bytes, 0, headerLength * 2);
		} catch (DRMFileInitializeException e) {
			AppLog.errorWithTrace("DRM", e);
		} catch (NotDRMFileException e) {
			FileUtil2.deleteFile(BookInfo.getCacheFileName(bookInfo));
			AppLog.errorWithTrace("DRM", e);
		} catch (RevokedDRMFileException e) {
			AppLog.errorWithTrace("DRM", e);
		} catch (IOException e) {
			AppLog.errorWithTrace("DRM", e);
		} finally {
			// Either stream may still be null if a failure happened before it was opened. The
			// resulting exception on close is ignored, like any other close failure.
			try {
				bis.close();
			} catch (Exception e) {
			}
			try {
				bos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Extracts the staging zip drmbook.dat, written just before by decryptEpub, into
	 * rootDirectory. Returns -999 on success, the same "continue" value decryptEpub uses. Returns
	 * 28673 for a zip format error, 28674 for other IO errors and 2 for anything else. It waits
	 * half a second before opening the staging file.
	 */
	private static int unzipDrmBook(File rootDirectory) {
		SystemClock.sleep(500);
		File drmbookFile = new File(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat");
		final int BUFFER = 8192;
		BufferedOutputStream dest = null;
		try {
			ZipFile zipFile = new ZipFile(drmbookFile);
			Enumeration<?> entries = zipFile.entries();
			BufferedInputStream is = null;
			while (entries.hasMoreElements()) {
				try {
					ZipEntry entry = (ZipEntry) entries.nextElement();

					is = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER);
					int currentByte;
					byte buffer[] = new byte[BUFFER];

					// Backslashes become forward slashes, so an entry stored as "OEBPS\\a.html" is
					// extracted into an OEBPS subdirectory.
					String entryName = entry.getName().replace("\\", "/");

					File destFile = new File(rootDirectory, entryName);
					// skip entries whose path leads outside the book directory
					if (!destFile.getCanonicalPath().startsWith(rootDirectory.getCanonicalPath() + File.separator)) {
						continue;
					}
					// Parent directories are created for file entries whose directory entries come
					// later in the archive or are missing.
					if (!destFile.getParentFile().exists()) {
						destFile.getParentFile().mkdirs();
					}

					if (!entry.isDirectory()) {
						dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER);
						while ((currentByte = is.read(buffer, 0, BUFFER)) != -1) {
							dest.write(buffer, 0, currentByte);
						}
					} else {
						destFile.mkdirs();
					}
				} finally {
					// Streams are closed after every entry, including skipped ones, so one archive
					// with many entries does not hold many open files.
					if (dest != null) {
						try {
							dest.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}

		} catch (ZipException e) {
			AppLog.errorWithTrace("DRM", e);
			return 28673;
		} catch (IOException e) {
			AppLog.errorWithTrace("DRM", e);
			return 28674;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			return 2;
		}

		return -999;
	}

	/**
	 * Maps a DCFFileInitializeException code to a download status. Code 1 first tries
	 * reissueCertificate, but only when the network is available and NetworkUtils.checkLock
	 * succeeds. It then returns 24586 if reissue succeeded and 24585 otherwise. Codes below 1 give
	 * 24584, and code 310 also deletes the cached download before returning 24583. For example,
	 * 201 and 202 give 24577, 305 gives 24582, and any unlisted code such as 999 gives 24584.
	 */
	private static int mapDownloadError(DCFFileInitializeException e, BookInfo bookInfo) {
		int errorCode = e.getErrorCode();

		AppLog.errorWithTrace("DRM", e);

		boolean isRecertOK = false;
		if (errorCode == 1 && NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
			isRecertOK = reissueCertificate();
		}

		if (errorCode < 1) {
			return 24584;
		}

		AppLog.errorTagged("TAG", "DRMUtil.unDRMOfDownload errorCode=" + errorCode + "," + e);
		e.printStackTrace();
		if (errorCode == 1) {
			if (isRecertOK) {
				return 24586;
			} else {
				return 24585;
			}
		} else if (errorCode == 310) {
			FileUtil2.deleteFile(BookInfo.getCacheFileName(bookInfo));
			return 24583;
		} else if ((errorCode == 201) || (errorCode == 202)) {
			return 24577;
		} else if (errorCode == 301) {
			return 24578;
		} else if (errorCode == 302) {
			return 24579;
		} else if (errorCode == 304) {
			return 24580;
		} else if (errorCode == 305) {
			return 24582;
		} else if (errorCode == 306) {
			return 24581;
		}
		return 24584;
	}

	/**
	 * A 200 response that still carries a real reason gives 20496. A non-200 response, or a
	 * missing or "null" reason, gives 20483.
	 */
	private static int mapHttpResponseError(HttpResponseFailException e) {
		AppLog.errorWithTrace("DRM", e);
		if (e.getResponseCode() != 200) {
			return 20483;
		}
		if (e.getErrorReason() == null || e.getErrorReason().equals("null")) {
			return 20483;
		}
		return 20496;
	}

	/**
	 * Matches the license server's reason by prefix. "RIGHTS_NONE" and "ACLSERVER_NORIGHTS" give
	 * 20488, "RIGHTS_EXCEED_USERCOUNT" gives 20490 and "ACLSERVER_PCCOUNT" gives 20489. A null
	 * reason, the text "null" or any other reason gives 20495.
	 */
	private static int mapLicenseError(InvalidLicenseException e) {

		AppLog.logDebug("DRMUtil", "e.getErrorReason() : " + e.getErrorReason());
		AppLog.errorWithTrace("DRM", e);
		String errorReason = e.getErrorReason();
		if ((errorReason == null) || errorReason.equals("null")) {
			return 20495;
		} else if (errorReason.startsWith("RIGHTS_NONE") || errorReason.startsWith("ACLSERVER_NORIGHTS")) {
			return 20488;
		} else if (errorReason.startsWith("RIGHTS_EXCEED_USERCOUNT")) {
			return 20490;
		} else if (errorReason.startsWith("ACLSERVER_PCCOUNT")) {
			return 20489;
		}
		return 20495;
	}

	/**
	 * Resets the DRM properties through DrmResetHelper and ignores any failure of the reset
	 * itself. Returns 20485, which errorMessage shows as "5005", the code named in the log line.
	 */
	private static int resetPropertyOnError(NullQueryValueException e) {
		AppLog.errorWithTrace("DRM", e);
		try {
			DrmResetHelper.reset();
		} catch (Exception e1) {
		}
		AppLog.error2("DRM 5005 Error. DRM Property Reset!!");
		return 20485;
	}

	/**
	 * Streams the whole decrypted book through a DRMManager built from prepareDrm's results into
	 * the staging file drmbook.dat under the download path. Returns -999 when the copy finishes,
	 * so unDrmOfFile can go on to unzipDrmBook. On failure it returns a status code. A
	 * file-initialise failure or a non-DRM file also deletes the book's cached download.
	 */
	private static int decryptEpub(DRMFile drmFile, PropertyManager propertyManager, AuthenticatedToken token,
			Device device, String extData, BookInfo bookInfo) {
		DCFInputStream dcfInputstream = null;
		FileOutputStream fileOutputStream = null;
		try {
			File outputDirectory = new File(AppConfig.getDownloadBookPath());
			if (!outputDirectory.exists()) {
				outputDirectory.mkdir();
			}

			File outFile = new File(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat");
			// Pre-creating the file is harmless: the FileOutputStream opened below truncates it,
			// so no bytes from an earlier book remain.
			if (!outFile.exists()) {
				outFile.createNewFile();
			}

			DRMManager drmManager = new DRMManager(propertyManager, token, device, extData);
			byte[] buff = new byte[8192];
			dcfInputstream = drmManager.getDCFInputStream(drmFile, true);

			int len = -1;
			fileOutputStream = new FileOutputStream(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat");

			while ((len = dcfInputstream.read(buff)) != -1) {
				fileOutputStream.write(buff, 0, len);
			}
			AppLog.logDebug("DRMUtil", "EPUB DRM OK.");
		} catch (NoSuchAlgorithmException e) {
			return logError(e, 20491);
		} catch (FileInitializeException e) {
			FileUtil2.deleteFile(BookInfo.getCacheFileName(bookInfo));
			return logError(e, 20492);
		} catch (FileNotExistsException e) {
			return logError(e, 20493);
		} catch (NotDRMFileException e) {
			FileUtil2.deleteFile(BookInfo.getCacheFileName(bookInfo));
			return logError(e, 20494);
		} catch (LicenseXmlException e) {
			return logError(e, 20487);
		} catch (DCFFileInitializeException e) {
			return mapDownloadError(e, bookInfo);
		} catch (IOException e) {
			return logError(e, 20497);
		} catch (InvalidLicenseException e) {
			return mapLicenseError(e);
		} catch (ExpiredLicenseException e) {
			return logError(e, 24582);
		} catch (HttpRequestFailException e) {
			return logError(e, 20482);
		} catch (HttpResponseFailException e) {
			return mapHttpResponseError(e);
		} catch (NullQueryValueException e) {
			return resetPropertyOnError(e);
		} catch (Exception e) {
			return logError(e, 20498);
		} finally {
			try {
				dcfInputstream.close();
			} catch (Exception e) {
			}
			try {
				fileOutputStream.close();
			} catch (Exception e) {
			}
		}
		return -999;
	}

	/**
	 * Most codes are shown as their four hex digits inside the generic DRM alert template. For
	 * example, 20490 is 0x500A and becomes "500A", and 8198 becomes "2006". Some codes use their
	 * own string resources, a few of them with the hex code inserted. Both 24584 and 24585 display
	 * "6008". Codes with no case, such as 0, 2, 28673, 36864 or 16402, fall to the fixed default
	 * text.
	 */
	public static String errorMessage(int errorCode) {
		String drmErrorMessage;
		switch (errorCode) {
		case 1:
			drmErrorMessage = "0001";
			break;
		case 32772:
			// 32772 is the status unDrmDownload returns when the device has no space left, and it
			// gets its own resource without a code.
			return EBookCaseApplication.getInstance().getString(R.string.c0003);
		case 4096:
			drmErrorMessage = "1000";
			break;
		case 4097:
			drmErrorMessage = "1001";
			break;
		case 4098:
			drmErrorMessage = "1002";
			break;
		case 4099:
			drmErrorMessage = "1003";
			break;
		case 4100:
			drmErrorMessage = "1004";
			break;
		case 8192:
			drmErrorMessage = "2000";
			break;
		case 8193:
			drmErrorMessage = "2001";
			break;
		case 8194:
			return EBookCaseApplication.getInstance().getString(R.string.drm_2002);
		case 8195:
			drmErrorMessage = "2003";
			break;
		case 8196:
			drmErrorMessage = "2004";
			break;
		case 8197:
			drmErrorMessage = "2005";
			break;
		case 8198:
			drmErrorMessage = "2006";
			break;
		case 8199:
			drmErrorMessage = "2007";
			break;
		case 16384:
			drmErrorMessage = "4000";
			break;
		case 16385:
			drmErrorMessage = "4001";
			break;
		case 16386:
			return EBookCaseApplication.getInstance().getString(R.string.drm_4002);
		case 16387:
			drmErrorMessage = "4003";
			break;
		case 16390:
			drmErrorMessage = "4006";
			break;
		case 16391:
			drmErrorMessage = "4007";
			break;
		case 16392:
			drmErrorMessage = "4008";
			break;
		case 16393:
			// This resource takes a code argument, and 24581 reuses it with "6005".
			return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_4009), "4009");
		case 20480:
			drmErrorMessage = "5000";
			break;
		case 20481:
			drmErrorMessage = "5001";
			break;
		case 20482:
			return EBookCaseApplication.getInstance().getString(R.string.drm_5002);
		case 20483:
			return EBookCaseApplication.getInstance().getString(R.string.drm_5003);
		case 20484:
			drmErrorMessage = "5004";
			break;
		case 20485:
			drmErrorMessage = "5005";
			break;
		case 20486:
			drmErrorMessage = "5006";
			break;
		case 20487:
			return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_5007), "5007");
		case 20488:
			return EBookCaseApplication.getInstance().getString(R.string.drm_5008);
		case 20489:
			drmErrorMessage = "5009";
			break;
		case 20490:
			drmErrorMessage = "500A";
			break;
		case 24576:
			drmErrorMessage = "6000";
			break;
		case 24577:
			drmErrorMessage = "6001";
			break;
		case 24578:
			// Reuses the drm_5007 resource but inserts "6002".
			return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_5007), "6002");
		case 24579:
			drmErrorMessage = "6003";
			break;
		case 24580:
			drmErrorMessage = "6004";
			break;
		case 24581:
			return String.format(EBookCaseApplication.getInstance().getString(R.string.drm_4009), "6005");
		case 24582:
			drmErrorMessage = "6006";
			break;
		case 24583:
			return EBookCaseApplication.getInstance().getString(R.string.drm_6007);
		case 24584:
		case 24585:
			drmErrorMessage = "6008";
			break;
		case 24586:
			drmErrorMessage = "600A";
			break;
		default:
			// The default text is returned directly, without the alert template.
			drmErrorMessage = "\uc54c\uc218\uc5c6\ub294 DRM \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc99d\uc0c1\uc774 \uacc4\uc18d\ub418\uba74 \uace0\uac1d\uc13c\ud130(0000-0000)\ub85c \ubb38\uc758\ud574 \uc8fc\uc138\uc694.";
			return drmErrorMessage;
		}
		return formatErrorMessage(drmErrorMessage);
	}

	/**
	 * Inserts the given code text into the alert_msg_drm_error_new template with String.format.
	 */
	public static String formatErrorMessage(String code) {
		Application app = EBookCaseApplication.getInstance();
		return String.format(app.getString(R.string.alert_msg_drm_error_new), code);
	}

	/**
	 * Synchronized so that concurrent setups do not interleave the preference write with
	 * PropertyManager creation. It clears "isDomainMap" in the library's private preference file,
	 * using commit so the write completes before the short sleep and getInstance.
	 * NotSupportArtModeException is rethrown so callers can map it to 36864 or false. Any other
	 * failure is logged and gives null, which callers pass straight to the library.
	 */
	private static synchronized PropertyManager getPropertyManager(Context context)
			throws NotSupportArtModeException {
		try {
			SharedPreferences prefs = context.getSharedPreferences("dalrinexMobileDRMPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("isDomainMap", false);
			edit.commit();

			SystemClock.sleep(100);
			return PropertyManager.getInstance(context);
		} catch (NotSupportArtModeException e) {
			throw e;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			return null;
		}
	}

	/**
	 * Returns {Integer type, String sub}: type is -1 on success, otherwise a status code. sub
	 * holds a short tag or the server's reason text. Any existing license is deleted before
	 * doProcess, so a fresh one is requested on every attempt. The LicenseManager instances before
	 * and after doProcess are used only for logging. type starts at 20484 and stays there when no
	 * catch changes it. For example, a 500 HTTP response gives 20484 with sub "500", and an
	 * invalid license with a null reason gives 20484 with sub "".
	 */
	private static Object[] processLicense(DRMFile inputFile, PropertyManager propertyManager,
			AuthenticatedToken token, Device device, String ext, BookInfo book) {
		int type = 20484;
		String sub = "";
		try {
			final LicenseManager licenseFile = new LicenseManager(inputFile, propertyManager, token, device, ext);

			AppLog.debug2("DRM Lisence Before - hasLicense : " + licenseFile.hasLicense());
			if (licenseFile.hasLicense()) {
				AppLog.debug2("DRM Lisence Before - checkLicense: " + licenseFile.checkLicense());
			}
			if (licenseFile.hasLicense()) {
				AppLog.debug2("DRM Lisence Before - LicenseStartDate: " + licenseFile.getLicenseStartDate());
			}
			if (licenseFile.hasLicense()) {
				AppLog.debug2("DRM Lisence Before - LicenseExpireDate: " + licenseFile.getLicenseExpireDate());
			}
			if (licenseFile.hasLicense()) {
				AppLog.debug2("DRM Lisence Before - ExtensionDataField: " + licenseFile.getExtensionDataField());
			}
			if (!licenseFile.hasLicense()) {
				AppLog.debug2("DRM Lisence Before - hasLicense : license is not found");
			}
			if (licenseFile.hasLicense())
				licenseFile.deleteLicense();

			licenseFile.doProcess();

			// A second instance is created to read the license state as it stands after doProcess,
			// for the "After" log lines.
			final LicenseManager licenseFile3 = new LicenseManager(inputFile, propertyManager, token, device, ext);
			if (licenseFile3.hasLicense()) {
				AppLog.debug2("DRM Lisence After - checkLicense : " + licenseFile3.checkLicense());
			}
			if (licenseFile3.hasLicense()) {
				AppLog.debug2("DRM Lisence After - LicenseStartDate : " + licenseFile3.getLicenseStartDate());
			}
			if (licenseFile3.hasLicense()) {
				AppLog.debug2("DRM Lisence After - LicenseExpireDate : " + licenseFile3.getLicenseExpireDate());
			}
			if (licenseFile3.hasLicense()) {
				AppLog.debug2("DRM Lisence After - ExtensionDataField: " + licenseFile3.getExtensionDataField());
			}
			if (!licenseFile3.hasLicense()) {
				AppLog.debug2("DRM Lisence After - hasLicense3 : license is not found");
			}
			// Reached only when doProcess and the logging calls throw nothing.
			type = -1;

		} catch (MalformedURLException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 16385;
		} catch (NoSuchAlgorithmException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20491;
			sub = "ALGO";
		} catch (NotDRMFileException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20494;
			FileUtil2.deleteFile(BookInfo.getCacheFileName(book));
			sub = "NO_DRM";
		} catch (LicenseXmlException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20487;
			sub = "XML";
		} catch (IOException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20497;
			sub = "IO";
		} catch (InvalidLicenseException e) {
			AppLog.logDebug("DRMUtil", "e.getErrorReason() : " + e.getErrorReason());
			AppLog.error2("DRM : " + e.getErrorReason());
			AppLog.errorWithTrace("DRM", e);
			String errorReason = e.getErrorReason();
			// Same prefix rules as mapLicenseError, except that an unmatched reason is also
			// appended to sub, and a null reason leaves type at 20484.
			if ((errorReason != null) && !errorReason.equals("null")) {
				if (errorReason.startsWith("RIGHTS_NONE") || errorReason.startsWith("ACLSERVER_NORIGHTS")) {
					type = 20488;
				} else if (errorReason.startsWith("RIGHTS_EXCEED_USERCOUNT")) {
					type = 20490;
				} else if (errorReason.startsWith("ACLSERVER_PCCOUNT")) {
					type = 20489;
				} else {
					type = 20495;
					sub += errorReason;
				}
			}
		} catch (HttpRequestFailException e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20482;
		} catch (HttpResponseFailException e) {
			AppLog.error2("DRM : " + e.getErrorReason());
			AppLog.errorWithTrace("DRM", e);
			String errorReason = e.getErrorReason();
			if (e.getResponseCode() != 200) {
				sub += e.getResponseCode();
			} else if (e.getErrorReason() == null || e.getErrorReason().equals("null")) {
				type = 20483;
			} else {
				type = 20496;
				sub += errorReason;
			}
		} catch (NullQueryValueException e) {
			AppLog.errorWithTrace("DRM", e);
			try {
				DrmResetHelper.reset();
			} catch (Exception e1) {}

			AppLog.error2("DRM 5005 Error. DRM Property Reset!!");

			type = 20485;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			type = 20498;
		}

		return new Object[] { type, sub };
	}

	/**
	 * Shared setup for every decrypt path. pathType 1 comes from the file and download paths, 3
	 * from the viewer path. It initialises DrmResetHelper, obtains the PropertyManager, builds the
	 * Device and builds the extension string. It then authenticates and bootstraps certificates,
	 * and for types 1 and 2 it also processes the license with up to three attempts. Each failing
	 * stage sets statusCode and returns at once. Only a full pass sets statusCode 0 and fills the
	 * other fields.
	 */
	private static DrmResult prepareDrm(final int pathType, File inputFile, BookInfo book) {

		Context context = EBookCaseApplication.getInstance().getApplicationContext();

		final String deviceId = DeviceUtil.Companion.getDeviceId();
		String decryptUserId = AppPreferences.Companion.getInstance().getDecryptedDieffect();
		String salesOrderNo = book.orderNo;
		// A book with no order number uses the fixed user id from the code instead of the stored
		// one.
		if (salesOrderNo == null || salesOrderNo.equals("")) {
			decryptUserId = "NzdEM0Y2MUVGQUI4QzA5MjFG";
		}
		final String barCode2 = book.barCode;
		final String subBarCode = book.subBarcode;
		final String orderNo2 = book.orderNo;
		final String fileType = book.fileType;
		final int serviceType = (int) book.service_type;
		String prodStp = book.stp;
		DrmResult result = new DrmResult();
		DRMFile drmFile = null;

		drmFile = new DRMFile(inputFile);
		AppLog.info5("DRM Property Making");
		try {
			// The reset helper is initialised once. A failure here stops setup with 4097.
			if (!DrmResetHelper.isReady()) {
				DrmResetHelper.initialize(context);
			}
		} catch (Exception e1) {
			AppLog.errorWithTrace("DRM", e1);
			result.statusCode = 4097;
			return result;
		}
		AppLog.info5("DRM Args Set (Property,Device,UserId,ExtData) ");
		PropertyManager propertyManager;
		try {
			propertyManager = getPropertyManager(context);
		} catch (NotSupportArtModeException e1) {
			AppLog.errorWithTrace("NotSupportArtModeException", e1);
			result.statusCode = 36864;
			return result;
		}

		Device deviceInfo = null;
		try {
			deviceInfo = new Device(deviceId, false);
			// When the device reports a change, all key-store certificates, bootstrap certificates
			// and licenses are deleted before any new bootstrap runs.
			if (deviceInfo.getChagneDevice()) {
				KeyStoreManager KeyStoreManager = new KeyStoreManager(propertyManager);
				KeyStoreManager.removeAllCertificates();

				BootstrapManager.deleteAllCertificates(propertyManager);
				LicenseManager.deleteAllLicense(propertyManager);
			}

		} catch (DeviceIdNullException d) {
			// When the device id is null, deviceInfo stays null and setup continues with it.
			AppLog.logError("DRMUtil", "Error : dalrinex.m.device.Device Null");
		}

		AppLog.logDebug("DRMUtil", "*decryptUserId : " + decryptUserId);
		AppLog.logDebug("DRMUtil", "*********************************************");
		if (propertyManager != null) {
			AppLog.logDebug("DRMUtil", "getBootstrapUrl(rootDomain) : "
					+ propertyManager.getBootstrapUrl(propertyManager.getRootDomain()));
			AppLog.logDebug("DRMUtil",
					"getLicenseUrl(rootDomain) : " + propertyManager.getLicenseUrl(propertyManager.getRootDomain()));
			AppLog.logDebug("DRMUtil",
					"getPolicyUrl(rootDomain) : " + propertyManager.getPolicyUrl(propertyManager.getRootDomain()));
			AppLog.logDebug("DRMUtil", "getRootDomain : " + propertyManager.getRootDomain());
			AppLog.logDebug("DRMUtil",
					"getRootDomain(rootDomain) : " + propertyManager.getRootDomain(propertyManager.getRootDomain()));
			AppLog.logDebug("DRMUtil",
					"getRootUrl(rootDomain) : " + propertyManager.getRootUrl(propertyManager.getRootDomain()));
			AppLog.logDebug("DRMUtil", "getStorage : "
					+ propertyManager.getStorage());
			AppLog.logDebug("DRMUtil", "getChecktime" + propertyManager.getChecktime());
		}
		AppLog.logDebug("DRMUtil", "inputFile path : " + inputFile.getPath());

		try {
			AppLog.logDebug("DRMUtil", "drmFile isDrm : " + drmFile.isDRMFormat());
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
		}

		// A blank or missing id becomes "user" before it is used in the extension string and for
		// authentication.
		if (decryptUserId == null || decryptUserId.trim().length() == 0) {
			decryptUserId = "user";
		}

		// create barcode
		String barcode = barCode2;
		// A non-blank sub barcode replaces the barcode in the third field. The plain barcode is
		// still placed in the second field.
		if (subBarCode == null || subBarCode.trim().length() == 0) {
			barcode = barCode2;
		} else {
			barcode = subBarCode;
		}

		String orderNo = orderNo2;
		if (orderNo2 == null || orderNo2.trim().length() == 0) {
			orderNo = " ";
		}

		// fileType must be numeric. A NumberFormatException is not caught in this method and
		// propagates to the caller.
		int ft = Integer.parseInt(fileType);

		// Worked example: user "u1", barcode "B1", blank sub barcode and order number, file type
		// "5", service type 9 and stp "001" give "u1&B1&B1& &5&100&A".
		String extension = decryptUserId + "&" + barCode2 + "&" + barcode + "&" + orderNo + "&" + ft + "&";

		switch (serviceType) {

		case 0:
			extension += "200";
			break;
		case 9:
			extension += "100";
			break;
		default:
			extension += "200";
			break;
		}

		// Attempt budget used by the license retry loop below.
		int executeCount = 3;

		// Only the listed codes are rewritten, and "008" maps to itself. Any other stp passes
		// through unchanged. A null stp makes the String switch throw a NullPointerException.
		switch (prodStp) {

		case "006":
			prodStp = "C";
			break;
		case "001":
			prodStp = "A";
			break;
		case "008":
			prodStp = "008";
			break;
		case "010":
			prodStp = "B";
			break;
		}

		extension += "&" + prodStp;
		AppLog.logDebug("DRMUtil", "*extData : " + extension);

		AppLog.info5("DRM Authentication");
		AuthenticatedToken token;
		try {
			// pathType is passed as the step number, so the viewer path (3) gets an offline token
			// and paths 1 and 2 log in online.
			token = authenticate(result, propertyManager, decryptUserId, pathType, 1);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error2("DRM Authentication Exception :: " + e);
			return result;
		}

		AppLog.info5("DRM Certification");
		if (pathType == 1 || pathType == 2 || pathType == 3) {
			try {
				BootstrapManager bootManager = new BootstrapManager(propertyManager, token, deviceInfo);
				boolean hasKeyStore = bootManager.hasKeyStore();

				AppLog.debug2("DRM Lisence Before hasKeyStore : " + hasKeyStore);

				boolean isBootStrapSynced = true;

				// checkKeyStore runs only when a key store exists. Without one, isBootStrapSynced
				// stays true.
				if (hasKeyStore) {
					isBootStrapSynced = bootManager.checkKeyStore();
					AppLog.debug2("DRM BootstrapManager update 1: " + isBootStrapSynced);
				}

				// The viewer path with an out-of-sync key store runs doProcess on a new thread and
				// waits on join, so this method still blocks. Exceptions inside that thread are
				// only printed, not mapped to a status code. Every other case calls doProcess
				// directly on the calling thread.
				if (pathType == 3 && !isBootStrapSynced) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								bootManager.doProcess();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					t.start();
					try {
						t.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					bootManager.doProcess();
				}
				AppLog.debug2("DRM Lisence After hasKeyStore : " + bootManager.hasKeyStore());
			} catch (ConnectException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16386;
				return result;
			} catch (MalformedURLException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16385;
				return result;
			} catch (NoSuchAlgorithmException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16394;
				return result;
			} catch (HttpRequestFailException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16386;
				return result;
			} catch (HttpResponseFailException e) {
				AppLog.errorWithTrace("DRM", e);
				if (e.getResponseCode() != 200) {
					result.statusCode = 16387;
					return result;
				}
				if (e.getErrorReason() == null || e.getErrorReason().equals("null")) {
					result.statusCode = 16387;
					return result;
				}
				e.getErrorReason();
				result.statusCode = 16395;
				return result;
			} catch (PasswordEncryptFailException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16396;
				return result;
			} catch (NullQueryValueException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16391;
				return result;
			} catch (CertificateNotYetValidException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16393;
				return result;
			} catch (CertificateDecodeException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16397;
				return result;
			} catch (CertificateSignatureException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16392;
				return result;
			} catch (IOException e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16398;
				return result;
			} catch (ExceptionInInitializerError e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16399;
				return result;
			} catch (NoClassDefFoundError e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16400;
				return result;
			} catch (NetworkOnMainThreadException networkOnMainThreadException) {
				final Device threadDevice = deviceInfo;

				// retry the bootstrap off the main thread
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BootstrapManager bootManager = new BootstrapManager(propertyManager, token, threadDevice);
							boolean hasKeyStore = bootManager.hasKeyStore();
							AppLog.logDebug("DRMUtil", "*hasKeyStore before : " + hasKeyStore);

							if (hasKeyStore) {
								boolean isBootStrapSynced = bootManager.checkKeyStore();
								AppLog.debug2("DRM BootstrapManager update 2: " + isBootStrapSynced);
							}

							bootManager.doProcess();
							AppLog.logDebug("DRMUtil",
									"*hasKeyStore after: " + bootManager.hasKeyStore());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The retry thread is started without being joined. 16402 is returned straight
				// away, and openDecryptedStream turns it back into NetworkOnMainThreadException.
				t.start();
				result.statusCode = 16402;
				return result;
			} catch (Exception e) {
				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 16401;
				return result;
			}
		}

		AppLog.info5("DRM License");

		// The viewer path (3) skips license processing and relies on the license already stored.
		if (pathType == 1 || pathType == 2) {
			boolean shouldRetry = true;
			Object[] obj = null;
			int type = -1;

			try {
				// process license, up to three attempts
				do {
					AuthenticatedToken licenseToken = token;
					Device licenseDevice = deviceInfo;
					obj = processLicense(drmFile, propertyManager, licenseToken, licenseDevice, extension, book);
					type = (Integer) obj[0];
					String sub = (String) obj[1];

					AppLog.logDebug("DRMUtil", "* lisence process count : " + executeCount);
					// The counter is decremented before the test. Starting from 3, a failed first
					// attempt leaves 2 and retries, a failed second leaves 1 and retries, and a
					// failed third leaves 0 and stops. A result of -1 stops immediately.
					// processLicense is therefore called at most three times.
					shouldRetry = (--executeCount > 0) && (type != -1);
				} while (shouldRetry);

				// determine result type
				if (type != -1) {
					result.statusCode = type;
					return result;
				}
			} catch (Exception e) {

				AppLog.errorWithTrace("DRM", e);
				result.statusCode = 20484;
				return result;
			}
		}

		result.token = token;
		result.device = deviceInfo;
		result.extData = extension;
		result.propertyManager = propertyManager;
		result.statusCode = 0;

		return result;
	}

	/**
	 * Reads the whole stream from openDecryptedStream into memory. The bytes are decoded as UTF-8
	 * and then re-encoded with the platform default charset. DRMException and
	 * NetworkOnMainThreadException reach the caller, and any other failure is logged and gives
	 * null. Being static synchronized, it shares the class lock with unDrmOfFile and
	 * readDecryptedText.
	 */
	public static synchronized byte[] decryptToBytes(File inputFile, BookInfo book) throws DRMException {
		DCFInputStream dcfInputStream = null;
		try {
			dcfInputStream = (DCFInputStream) openDecryptedStream(inputFile, book);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			int length;
			while ((length = dcfInputStream.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			byte[] bytes = os.toString("UTF-8").getBytes();
			os.close();
			return bytes;
		} catch (DRMException e) {
			throw e;
		} catch (NetworkOnMainThreadException e) {
			throw e;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			return null;
		} finally {
			try {
				dcfInputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs prepareDrm with path 1, so the license is refreshed and certificates are bootstrapped.
	 * File types "5" and "8" then go through decryptEpub, unzipDrmBook and restoreBookHeader in
	 * that order. Each -999 from the first two means continue, and any other value is returned as
	 * the status. Other file types only get the license work and return 0. The staging drmbook.dat
	 * is left in place, whereas unDrmDownload deletes it after copying the header.
	 */
	public static synchronized int unDrmOfFile(File inputFile, BookInfo book, boolean isUpdatable) {
		AppLog.info5("DRM unDRMOfFile");
		DrmResult result = prepareDrm(1, inputFile, book);
		if (result == null) {
			return 1;
		}
		if (result.statusCode != 0) {
			return result.statusCode;
		}

		final String fileType = book.fileType;
		final File rootDirectory = new File(book.rootPath);
		DRMFile drmFile = new DRMFile(inputFile);
		PropertyManager propertyManager = result.propertyManager;
		AuthenticatedToken token = result.token;
		Device deviceInfo = result.device;
		String extData = result.extData;

		AppLog.info5("DRM Dispositions");

		if (fileType.equals("5") || fileType.equals("8")) {
			int errCode = DrmUtil.decryptEpub(drmFile, propertyManager, token, deviceInfo, extData, book);
			if (errCode != -999) {
				return errCode;
			}
		}

		// Runs only after decryptEpub has written a complete staging file, because unzipDrmBook
		// reads that same path.
		if (fileType.equals("5") || fileType.equals("8")) {

			int errCode = DrmUtil.unzipDrmBook(rootDirectory);
			if (errCode != -999) {
				return errCode;
			}
		}

		if (fileType.equals("5") || fileType.equals("8")) {
			DrmUtil.restoreBookHeader(drmFile, rootDirectory, inputFile, book);
		}
		return 0;
	}

	/**
	 * Performs the same license, decrypt, unzip and header steps as unDrmOfFile, written out
	 * inline, and it also handles file type "9". It differs in three ways. Running out of space
	 * during decryption or unzipping returns 32772. On the e-ink build, font entries are renamed.
	 * The staging drmbook.dat is deleted once the header copy succeeds. Unlike unDrmOfFile, this
	 * method is not synchronized.
	 */
	public static int unDrmDownload(File inputFile, BookInfo book) {
		AppLog.info5("DRM unDRMDownload");
		DrmResult result = prepareDrm(1, inputFile, book);
		if (result == null) {
			return 1;
		}

		if (result.statusCode != 0) {
			return result.statusCode;
		}
		final String fileType = book.fileType;
		final File rootDirectory = new File(book.rootPath);
		DRMFile drmFile = new DRMFile(inputFile);

		PropertyManager propertyManager = result.propertyManager;
		AuthenticatedToken token = result.token;
		Device deviceInfo = result.device;
		String extData = result.extData;
		AppLog.info5("DRM Dispositions");
		BufferedInputStream bis = null;

		if (fileType.equals("5") || fileType.equals("9") || fileType.equals("8")) {

			FileOutputStream fileOutputStream = null;
			DCFInputStream dcfInputstream = null;
			try {
				DRMManager drmManager = new DRMManager(propertyManager, token, deviceInfo, extData);
				byte[] buff = new byte[8192];
				int len = -1;
				dcfInputstream = drmManager.getDCFInputStream(drmFile, true);
				fileOutputStream = new FileOutputStream(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat");
				while ((len = dcfInputstream.read(buff)) != -1) {
					fileOutputStream.write(buff, 0, len);
				}
				AppLog.logDebug("DRMUtil", "EPUB DRM OK.");
			} catch (NoSuchAlgorithmException e) {
				return DrmUtil.logError(e, 20491);
			} catch (FileInitializeException e) {
				AppLog.errorWithTrace("DRM", e);
				FileUtil2.deleteFile(BookInfo.getCacheFileName(book));
				return 20492;
			} catch (FileNotExistsException e) {
				return DrmUtil.logError(e, 20493);
			} catch (NotDRMFileException e) {
				AppLog.errorWithTrace("DRM", e);
				FileUtil2.deleteFile(BookInfo.getCacheFileName(book));
				return 20494;
			} catch (LicenseXmlException e) {
				return DrmUtil.logError(e, 20487);
			} catch (DCFFileInitializeException e) {
				return mapDownloadError(e, book);
			} catch (IOException e) {
				AppLog.errorWithTrace("DRM", e);
				// Running out of space is detected by "ENOSPC" appearing in the exception message.
				// Any other IO failure gives 20497.
				if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
					return 32772;
				}
				return 20497;
			} catch (InvalidLicenseException e) {
				return mapLicenseError(e);
			} catch (ExpiredLicenseException e) {
				AppLog.errorWithTrace("DRM", e);
				return 24582;
			} catch (HttpRequestFailException e) {
				AppLog.errorWithTrace("DRM", e);
				return 20482;
			} catch (HttpResponseFailException e) {
				return mapHttpResponseError(e);
			} catch (NullQueryValueException e) {
				AppLog.errorWithTrace("DRM", e);
				try {
					DrmResetHelper.reset();
				} catch (Exception e1) {}
				AppLog.error2("DRM 5005 Error. DRM Property Reset!!");

				return 20485;
			} catch (Exception e) {
				AppLog.errorWithTrace("DRM", e);
				return 20498;
			} finally {
				try {
					dcfInputstream.close();
				} catch (Exception e) {
				}
				try {
					fileOutputStream.close();
				} catch (Exception e) {
				}
			}
		}

		if (fileType.equals("5") || fileType.equals("9") || fileType.equals("8")) {
			SystemClock.sleep(500);
			File drmbookFile = new File(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat");
			final int BUFFER = 8192;
			BufferedOutputStream dest = null;
			try {
				ZipFile zipFile = new ZipFile(drmbookFile);
				Enumeration<?> entries = zipFile.entries();
				BufferedInputStream is = null;
				while (entries.hasMoreElements()) {
					try {
						ZipEntry entry = (ZipEntry) entries.nextElement();

						is = new BufferedInputStream(zipFile.getInputStream(entry), BUFFER);
						int currentByte;
						byte buffer[] = new byte[BUFFER];

						String entryName = entry.getName().replace("\\", "/");
						// on e-ink builds font entries are stored under a different file suffix
						if (EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)
								&& (entry.getName().toLowerCase().contains(".ttf")
										|| entry.getName().toLowerCase().contains(".otf")
										|| entry.getName().toLowerCase().contains(".wtf"))) {
							// Everything from the last dot is cut and the fixed suffix is appended
							// with no dot. Because the match uses contains, "fonts/a.ttf" becomes
							// "fonts/a" plus the suffix, and "x.ttf.bak" becomes "x.ttf" plus the
							// suffix.
							entryName = entryName.substring(0, entryName.lastIndexOf(".")) + "fenvovik";
						}

						File destFile = new File(rootDirectory, entryName);
						// skip entries whose path leads outside the book directory
						if (!destFile.getCanonicalPath().startsWith(rootDirectory.getCanonicalPath() + File.separator)) {
							continue;
						}
						if (!destFile.getParentFile().exists()) {
							destFile.getParentFile().mkdirs();
						}

						if (!entry.isDirectory()) {
							dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER);
							while ((currentByte = is.read(buffer, 0, BUFFER)) != -1) {
								dest.write(buffer, 0, currentByte);
							}
						} else {
							destFile.mkdirs();
						}
					} finally {
						if (dest != null) {
							try {
								dest.close();
							} catch (IOException e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
			} catch (ZipException e) {
				AppLog.errorWithTrace("DRM", e);
				return 28673;
			} catch (IOException e) {
				AppLog.errorWithTrace("DRM", e);
				if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
					return 32772;
				}
				return 28674;
			} catch (Exception e) {
				AppLog.errorWithTrace("DRM", e);
				return 2;
			}
		}

		// Failures while copying the header are logged and swallowed, so this method still returns
		// 0 after the book has been extracted.
		if (fileType.equals("5") || fileType.equals("9") || fileType.equals("8")) {

			BufferedOutputStream fos = null;
			try {
				DRMHeader drmHeader = drmFile.getDRMHeader();
				if (drmHeader == null) {
					throw new IOException("Invalid file path");
				}
				int headerLength = drmHeader.getHeaderLength();
				AppLog.logDebug("DRM", "Header Length : " + headerLength);
				File bookHeaderFile = new File(rootDirectory, "book.hdr");

				bis = new BufferedInputStream(new FileInputStream(inputFile));

				if (!rootDirectory.exists()) {
					rootDirectory.mkdir();
				}
				if (!bookHeaderFile.exists()) {
					bookHeaderFile.createNewFile();
				}

				fos = new BufferedOutputStream(new FileOutputStream(bookHeaderFile));
				byte[] bytes = new byte[headerLength * 2];
				bis.read(bytes);
				fos.write(bytes, 0, headerLength * 2);
				// Runs only when the header was copied without an exception, so a failed copy
				// leaves the staging file behind.
				new File(AppConfig.getDownloadBookPath() + File.separator + "drmbook.dat").delete();
			} catch (DRMFileInitializeException e) {
				AppLog.errorWithTrace("DRM", e);
			} catch (NotDRMFileException e) {
				FileUtil2.deleteFile(BookInfo.getCacheFileName(book));
				AppLog.errorWithTrace("DRM", e);
			} catch (RevokedDRMFileException e) {
				AppLog.errorWithTrace("DRM", e);
			} catch (IOException e) {
				AppLog.errorWithTrace("DRM", e);
			} finally {
				try {
					bis.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

	/**
	 * Returns an open stream that the caller must close. A file that is not in DRM format is
	 * returned as a plain FileInputStream. An IOException during the format check becomes
	 * DRMException 32770, and any other exception becomes 32771. DRM files go through prepareDrm
	 * with path 3, which uses an offline token and does no license processing. DRMManager errors
	 * are mapped into DRMException codes.
	 */
	public static InputStream openDecryptedStream(File inputFile, BookInfo book) throws DRMException {
		AppLog.info5("DRM UnDRM Of Viewer");
		try {
			try {
				if (!new DRMFile(inputFile).isDRMFormat()) {
					return new FileInputStream(inputFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new DRMException(32770);
			} catch (Exception e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(32771);
			}

			DrmResult result = prepareDrm(3, inputFile, book);
			if (result == null) {
				throw new DRMException();
			}
			if (result.statusCode != 0) {
				// 16402 means setup hit a main-thread network call and started a background
				// bootstrap. It is reported to the caller as NetworkOnMainThreadException rather
				// than as a DRM error.
				if (result.statusCode == 16402) {
					throw new NetworkOnMainThreadException();
				}
				// Every other non-zero status is carried as its decimal text in the DRMException
				// message.
				throw new DRMException("" + result.statusCode);
			}
			final DRMFile drmFile = new DRMFile(inputFile);
			final PropertyManager propertyManager = result.propertyManager;
			final AuthenticatedToken token = result.token;
			final Device deviceInfo = result.device;
			final String extData = result.extData;
			boolean isRecertOK = false;

			try {
				return new DRMManager(propertyManager, token, deviceInfo, extData).getDCFInputStream(drmFile, false);
			} catch (NoSuchAlgorithmException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20491);
			} catch (FileInitializeException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20492);
			} catch (FileNotExistsException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20493);
			} catch (NotDRMFileException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20494);
			} catch (LicenseXmlException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20487);
			} catch (DCFFileInitializeException e) {
				AppLog.errorWithTrace("DRM", e);
				int errorCode = e.getErrorCode();
				// Follows the same code mapping as mapDownloadError, but throws instead of
				// returning, and code 310 does not delete the cached download here.
				if (errorCode == 1 && NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()) {
					isRecertOK = reissueCertificate();
				}
				if (errorCode < 1) {
					throw new DRMException(24584);
				}
				AppLog.errorTagged("TAG", "DRMUtil.unDRMOfViewer errorCode=" + errorCode + "," + e);
				e.printStackTrace();
				if (errorCode != 1) {
					if (errorCode == 310) {
						throw new DRMException(24583);
					}
					if (errorCode == 201 || errorCode == 202) {
						throw new DRMException(24577);
					}
					if (errorCode == 301) {
						throw new DRMException(24578);
					}
					if (errorCode == 302) {
						throw new DRMException(24579);
					}
					switch (errorCode) {
					case 304:
						throw new DRMException(24580);
					case 305:
						throw new DRMException(24582);
					case 306:
						throw new DRMException(24581);
					default:
						throw new DRMException(24584);
					}
				}
				if (isRecertOK) {
					throw new DRMException(24586);
				}
				throw new DRMException(24585);
			} catch (IOException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20497);
			} catch (InvalidLicenseException e) {
				AppLog.logDebug("DRMUtil", "e.getErrorReason() : " + e.getErrorReason());
				AppLog.errorWithTrace("DRM", e);
				String errorReason = e.getErrorReason();
				// A missing reason gives 20484 on this path, while mapLicenseError gives 20495 for
				// the same case.
				if (errorReason == null || errorReason.equals("null")) {
					throw new DRMException(20484);
				}
				if (errorReason.startsWith("RIGHTS_NONE") || errorReason.startsWith("ACLSERVER_NORIGHTS")) {
					throw new DRMException(20488);
				}
				if (errorReason.startsWith("RIGHTS_EXCEED_USERCOUNT")) {
					throw new DRMException(20490);
				}
				if (errorReason.startsWith("ACLSERVER_PCCOUNT")) {
					throw new DRMException(20489);
				}
				throw new DRMException(20495);
			} catch (ExpiredLicenseException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(24582);
			} catch (HttpRequestFailException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20482);
			} catch (HttpResponseFailException e) {
				AppLog.errorWithTrace("DRM", e);
				if (e.getResponseCode() != 200) {
					throw new DRMException(20483);
				}
				if (e.getErrorReason() != null && !e.getErrorReason().equals("null")) {
					throw new DRMException(20496);
				}
				throw new DRMException(20483);
			} catch (NullQueryValueException e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20485);
			} catch (NetworkOnMainThreadException e) {
				// open the stream once off the main thread, then report the main-thread failure
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							new DRMManager(propertyManager, token, deviceInfo, extData).getDCFInputStream(drmFile, true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}).start();
				// The caller gets the exception while the thread runs. The stream opened in that
				// thread is not returned to anyone.
				throw new NetworkOnMainThreadException();
			} catch (Exception e) {
				AppLog.errorWithTrace("DRM", e);
				throw new DRMException(20498);
			}
		} catch (DRMException | NetworkOnMainThreadException e) {
			throw e;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			throw new DRMException();
		}
	}

	/**
	 * Reads the decrypted stream line by line with the platform default charset. readLine strips
	 * each line terminator before the line is appended to the LineBuffer. DRMException and
	 * NetworkOnMainThreadException propagate, and any other failure is logged and gives null. The
	 * stream is closed in every case where it was opened.
	 */
	public static synchronized String readDecryptedText(File inputFile, BookInfo book) throws DRMException {
		InputStream inputStream = null;
		try {
			inputStream = openDecryptedStream(inputFile, book);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			LineBuffer buffer = new LineBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			String value = buffer.toString();
			return value;
		} catch (DRMException e) {
			throw e;
		} catch (NetworkOnMainThreadException e) {
			throw e;
		} catch (Exception e) {
			AppLog.errorWithTrace("DRM", e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Deletes the certificate directory, then logs in online and runs a fresh certificate
	 * bootstrap. Returns true when the bootstrap completes. Most failures give false, but an
	 * HttpResponseFailException during bootstrap is only logged and still ends in true. It is
	 * called when the library reports DCF error code 1 and the network is available.
	 */
	public static boolean reissueCertificate() {
		AppLog.info5("DRM Certification Reissue");
		Context context = EBookCaseApplication.getInstance().getApplicationContext();

		// delete the certificate directory
		DirectoryRemover.deleteDirectory(new File(EBookCaseApplication.getInstance().getCertPath()));

		// Set DRM Argument
		String deviceId = DeviceUtil.Companion.getDeviceId();
		String decryptUserId = AppPreferences.Companion.getInstance().getDecryptedDieffect();

		PropertyManager propertyManager = null;
		AppLog.info5("DRM Property Making");
		try {
			if (!DrmResetHelper.isReady()) {
				DrmResetHelper.initialize(context);
			}
		} catch (Exception e1) {
			AppLog.errorWithTrace("DRM", e1);
			return false;
		}

		AppLog.info5("DRM Args Set (Property,Device,UserId,ExtData) ");
		try {
			propertyManager = getPropertyManager(context);
		} catch (NotSupportArtModeException e) {
			AppLog.errorWithTrace("NotSupportArtModeException", e);
			return false;
		}
		Device deviceInfo = null;

		try {
			deviceInfo = new Device(deviceId, false);
		} catch (DeviceIdNullException d) {
			AppLog.logError("DRMUtil", "Error : dalrinex.m.device.Device Null");
		}

		AppLog.logVerbose("DRMUtil", "*decryptUserId : " + decryptUserId);

		// A blank id becomes "user", as in prepareDrm. There is no fixed-id fallback for books
		// without an order number here.
		String userId = decryptUserId;
		if (userId == null || userId.trim().length() == 0) {
			userId = "user";
		}

		// authentication
		AppLog.info5("DRM Authentication");
		AuthenticatedToken token = null;
		AuthenticatedTokenManager authenticationTokenManager = new AuthenticatedTokenManager(propertyManager);

		try {
			token = authenticationTokenManager.doProcess(userId, userId, 1);
			token.setOfflinePassword(userId);
		} catch (ConnectException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (MalformedURLException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (HttpRequestFailException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (HttpResponseFailException e2) {
			AppLog.error2("DRM : " + e2.getErrorReason());
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (PasswordEncryptFailException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (IOException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (NullQueryValueException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		}

		AppLog.info5("DRM Certification");
		try {
			BootstrapManager bootManager = new BootstrapManager(propertyManager, token, deviceInfo);

			boolean hasKeyStore = bootManager.hasKeyStore();
			AppLog.logDebug("DRMUtil", "*hasKeyStore before : " + hasKeyStore);
			if (hasKeyStore) {
				boolean isBootStrapSynced = bootManager.checkKeyStore();
				AppLog.debug2("DRM BootstrapManager update 3: " + isBootStrapSynced);
			}

			bootManager.doProcess();

			// The key store is checked again after doProcess, only so the result can be logged.
			boolean isBootStrapSynced = bootManager.checkKeyStore();
			AppLog.debug2("DRM BootstrapManager update 3: " + isBootStrapSynced);
			AppLog.logDebug("DRMUtil", "*hasKeyStore after: " + bootManager.hasKeyStore());
		} catch (ConnectException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (MalformedURLException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (NoSuchAlgorithmException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;

		} catch (HttpRequestFailException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (HttpResponseFailException e2) {
			AppLog.errorWithTrace("DRM", e2);
		} catch (PasswordEncryptFailException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (NullQueryValueException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (CertificateNotYetValidException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (CertificateDecodeException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (CertificateSignatureException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;

		} catch (IOException e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (ExceptionInInitializerError e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (NoClassDefFoundError e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		} catch (Exception e2) {
			AppLog.errorWithTrace("DRM", e2);
			return false;
		}
		return true;
	}

	/**
	 * Deletes the stored license of a DRM book file.
	 */
	public static boolean deleteLicense2(Context context, int serviceType, String fileType, String filePath,
			String userId, String barCode, String subBarcode, String orderNo, String deviceId) {
		// The shared AuthenticatedToken instance is filled with the raw userId before the blank
		// check below, so a blank id reaches the token unchanged and only the extension gets " ".
		String userId2 = userId;
		final AuthenticatedToken token = AuthenticatedToken.getInstance();
		token.setUserId(userId2);
		token.setAuthToken(userId2);
		token.setOfflinePassword(userId2);

		PropertyManager propertyManager = null;
		try {
			propertyManager = getPropertyManager(context);
		} catch (NotSupportArtModeException e) {
			AppLog.errorWithTrace("NotSupportArtModeException", e);
			return false;
		}
		Device deviceInfo = null;

		try {
			deviceInfo = new Device(deviceId, false);
		} catch (DeviceIdNullException d) {
			AppLog.logError("DRMUtil", "Error : dalrinex.m.device.Device Null");
		}

		if (userId == null || userId.trim().length() == 0) {
			userId2 = " ";
		}

		String barcode;
		if (subBarcode == null || subBarcode.trim().length() == 0) {
			barcode = barCode;
		} else {
			barcode = subBarcode;
		}

		String orderNo3 = orderNo;
		if (orderNo == null || orderNo.trim().length() == 0) {
			orderNo3 = " ";
		}

		String extension = null;
		// fileType must be numeric. A NumberFormatException here is not caught, and it is thrown
		// before the file check below.
		final int ft = Integer.parseInt(fileType);
		File inputFile = new File(filePath);
		if (!inputFile.exists()) {
			return false;
		}
		// This format has no service suffix except "&100" for service type 9, and no stp field,
		// unlike prepareDrm's extension string. Example: user "u1", barcode "B1", blank sub
		// barcode and order number, type "5", service 0 give "u1&B1&B1& &5".
		extension = userId2 + "&" + barCode + "&" + barcode + "&" + orderNo3 + "&" + ft;
		switch (serviceType) {
		case 0:
			break;
		case 9:
			extension += "&100";
			break;
		default:
			break;
		}

		final DRMFile drmFile = new DRMFile(inputFile);

		try {
			// Deletes the license stored for this book file and returns true. The listed library
			// exceptions are logged and give false.
			LicenseManager l = new LicenseManager(drmFile, propertyManager, token, deviceInfo, extension);
			l.deleteLicense();

			return true;
		} catch (MalformedURLException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		} catch (NoDomainMapException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		} catch (DRMFileInitializeException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		} catch (NotDRMFileException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		} catch (IOException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		} catch (RevokedDRMFileException e) {
			AppLog.errorWithTrace("DRM", e);
			return false;
		}
	}
}
