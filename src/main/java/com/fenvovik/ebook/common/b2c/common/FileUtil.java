/*
 * Static file helpers for the e-book app. They unpack book archives into a directory, decrypt DRM
 * content either for a whole file or for single archive entries, read a DRM key from an XML
 * stream, copy files into cache and SD storage, and create, clear, size and list directories. When
 * old book data is migrated, oldBbookDataMigration reads the key stored in the book data file and
 * picks unZipDRMOfDownload if that key is non-blank, or extractZIP if it is not. Both extraction
 * paths send every entry name through resolveEntryFile before writing. In unZipDRM one DRM manager
 * gets its key from the archive before any entry is decrypted.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.webkit.MimeTypeMap;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import drm.crypto.Base64Util2;
import com.fenvovik.ebook.common.b2c.drm.FLKDRMManager;
import com.fenvovik.ebook.common.b2c.drm.IFLKDRMManager;
import com.fenvovik.ebook.common.b2c.reader.common.TocFileData;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import udk.android.util.CloseUtil;

public class FileUtil {

	/**
	 * Returns 0 when every entry was written and -1 when anything inside the loop throws,
	 * including an entry rejected by resolveEntryFile. The ZipFile is opened before the try, so an
	 * unreadable archive throws instead of returning -1. Files written before the failure stay on
	 * disk.
	 */
	public static int extractZIP(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {
		DebugSet.Debug("",  "***********************************");
		DebugSet.Debug("", "FileUtil.extractZIP(File inputFile, File outputDirectory) 시작");
		DebugSet.Debug("",  "***********************************");
		
		BufferedOutputStream dest = null;
		BufferedInputStream is = null;
		ZipFile zipfile = new ZipFile(inputFile);

		Enumeration enumeration = zipfile.entries();

		try {
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();

				is = new BufferedInputStream(zipfile.getInputStream(entry), 8192);
				byte data[] = new byte[8192];
				String fileName = entry.getName();
				// Entries arrive in central-directory order, and a file entry can come before its
				// directory entry, so the parent is created here for every entry.
				File outFile = resolveEntryFile(outputDirectory, fileName);
				if (false == outFile.getParentFile().exists()) {	// 경로가 없으면
					outFile.getParentFile().mkdirs();
				}
				
				if (!entry.isDirectory()) { // If it is a file it will write the stream. In the case of directory it will create directory
					FileOutputStream fos = new FileOutputStream(outFile);
					dest = new BufferedOutputStream(fos, 8192);
				} else {
					outFile.mkdirs();
					is.close();
					is = null;
					continue;
				}
				int count;

				while ((count = is.read(data, 0, 8192)) != -1) { // Data is written from the stream to the file    
					dest.write(data, 0, count);
				}

				dest.flush();
				dest.close();
				// Each stream is set to null after it is closed so the finally block only closes
				// what the loop left open.
				dest = null;
				is.close();
				is = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally { // close the file streams
			if (dest != null) {
				dest.close();
			}

			if (is != null) {
				is.close();
			}
			zipfile.close();
		}
		return 0;
	}

	/**
	 * Canonicalizing resolves "..", "." and symlinks before the prefix test. Example: output
	 * /data/book and entry "../x" give /data/x, which does not start with "/data/book/", so this
	 * throws. The entry "a/b.html" gives /data/book/a/b.html, which passes.
	 */
	private static File resolveEntryFile(File outputDirectory, String entryName) throws IOException {
		File outFile = new File(outputDirectory, entryName);
		String basePath = outputDirectory.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/bookX from passing a startsWith
		// test against /data/book.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String outPath = outFile.getCanonicalPath();
		// The second test lets an entry that resolves to the output directory itself, such as ".",
		// through.
		if (!outPath.startsWith(basePath) && !(outPath + File.separator).equals(basePath)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return outFile;
	}

	/**
	 * DRM 암호화 된 파일을 읽어 복호화해서 byte[] 형태로 반환한다.
	 * 
	 * @param encryptFilePath
	 * @param drmKey
	 * @return 에러가 발생할 경우 null 을 리턴한다.
	 */
	public static byte[] extractContents(String encryptFilePath, String drmKey, String bookKey) {
		byte[] decBytes = null;
		IFLKDRMManager drmMgr = new FLKDRMManager();

		File drmFile = new File(encryptFilePath);
		boolean isDrm = true;
		BufferedInputStream bis = null;

		try {
			// A null, empty or whitespace-only key means the file is plain and is returned as
			// read, without decryption.
			if (null == drmKey || 0 == drmKey.trim().length()) {
				isDrm = false;
			} else {
				// The stored key is Base64 text, and the manager is given the decoded bytes as a
				// String.
				drmMgr.setDrmKey(new String(Base64Util2.decode(drmKey)));
			}

			FileInputStream fis = new FileInputStream(drmFile);
			bis = new BufferedInputStream(fis);
			
			// The buffer is twice the file size; only the bytes read (up to position()) are
			// passed on. A file over about 1 GB overflows the int cast.
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) (drmFile.length() * 2));
			
			byte[] buf = new byte[8192];
			int readLen= 0;

			while (-1 != (readLen = bis.read(buf))) {
				byteBuffer.put(buf, 0, readLen);
			}			
			// The stream is closed here and again by CloseUtil in finally, which also covers the
			// path where reading throws.
			bis.close();
			
			if(isDrm) {
				// Only the bytes actually read, up to position(), are passed on, not the whole
				// twice-size backing array.
				decBytes = drmMgr.decryptData(Arrays.copyOf(byteBuffer.array(), byteBuffer.position()));
			}else{
				decBytes =Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
			}
		} catch (Exception e) {
			// Any failure, including key decoding, a missing file or decryption, is reported only
			// as a null result.
			decBytes = null;
			e.printStackTrace();
		} finally {
			CloseUtil.close(bis);
		}
		return decBytes;
	}

	
	/**
	 * zip 파일안의 파일수를 리턴한다.
	 * @param zipFilePath
	 */
	public static int getCountOfZipFile(String zipFilePath) throws FileNotFoundException, IOException, Exception {
		int fileCount = 0;
		// Counts local entry headers in stream order, so directory entries are counted as well as
		// files.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
		while (in.getNextEntry() != null) {
			++fileCount;
		}
		in.close();
		DebugSet.Debug("",  "****************************************");
		DebugSet.Debug("", "압축되어 있는 파일안의 갯수 : " + fileCount);
		DebugSet.Debug("",  "****************************************");
		return fileCount;
	}

	/**
	 * complete download after drm unzip.
	 * 
	 * @param inputFile
	 * @param outputDirectory
	 */
	public static int unZipDRMOfDownload(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {
		return unZipDRM(inputFile, outputDirectory,"DOWN");
	}

	/**
	 * tocFileData() runs before unZipDRM, whose NONE mode asks TocFileData.isValueAndKeyParse
	 * about each output path.
	 */
	public static int unZipDRMOfNone(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {
		TocFileData tocMap = new TocFileData();
		tocMap.tocFileData();
		return unZipDRM(inputFile, outputDirectory,"NONE");
	}

	/**
	 * 
	 * @param inputFile
	 * @param outputDirectory
	 * @param cmd
	 *            : DOWN -> .ncx 파일만 복호화, NONE -> TocFileData 로 판단한 파일 복호화
	 * @return 0 성공, -1 DRM 키 설정 실패
	 */
	private static int unZipDRM(File inputFile, File outputDirectory, String cmd) throws FileNotFoundException, IOException, Exception {
		byte[] decBytes = null;
		BufferedOutputStream dest = null;
		BufferedInputStream is = null;
		IFLKDRMManager drmMgr = new FLKDRMManager();
		ZipFile zipfile = null;
		Enumeration enumeration = null;

		// The key is read from the archive file itself. A result of -1 returns before the archive
		// is opened, so nothing is extracted.
		if (-1 != drmMgr.setDrmKey(inputFile)) {
			zipfile = new ZipFile(inputFile);
			// Unlike extractZIP, this has no catch, so I/O errors, rejected entry names and
			// decryption errors reach the caller instead of turning into -1.
			try {
			enumeration = zipfile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				is = new BufferedInputStream(zipfile.getInputStream(entry), 8192);
				byte data[] = new byte[8192];
				String fileName = entry.getName();
				File outFile = resolveEntryFile(outputDirectory, fileName);
				if (false == outFile.getParentFile().exists()) {	// 경로가 없으면
					outFile.getParentFile().mkdirs();
				}
				// If it is a file it will write the stream. In the case of directory it will create directory
				if (entry.isDirectory()) {
					outFile.mkdirs();
					is.close();
					continue;
				}
				
				boolean needDecrypt = false;
				String orgFilePath = outFile.getPath();
				// DOWN decrypts only paths ending in ".ncx" and writes every other entry exactly
				// as stored.
				if(cmd.equals("DOWN")){
					if(orgFilePath.endsWith(".ncx")){
						needDecrypt = true;
					}
				}else if(cmd.equals("NONE")){
					if(TocFileData.isValueAndKeyParse(orgFilePath))
						needDecrypt = true;
				}
				
				if (false == needDecrypt) {
					dest = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
					int count;
					while ((count = is.read(data, 0, 8192)) != -1) // Data is written from the stream to the file    
						dest.write(data, 0, count);
					dest.close();
				} else {
					// decryptData takes a whole byte array, so each entry to decrypt is buffered
					// fully in memory before it is decrypted.
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(byteOut, 8192);
					// streamCopy closes both is and out when it returns.
					streamCopy(is, out);
					out.close();

					final byte[] bsrc = byteOut.toByteArray();
					byteOut.close();

					decBytes = drmMgr.decryptData(bsrc);

					// orgFilePath is outFile's path, so the decrypted bytes go to the same checked
					// location that a plain entry would use.
					dest = new BufferedOutputStream(new FileOutputStream(orgFilePath), 8192);
					BufferedInputStream dis = new BufferedInputStream(new ByteArrayInputStream(decBytes), 8192);
					streamCopy(dis, dest);
					dest.close();
					dis.close();
				}
				is.close();
			}
			} finally {
				if (dest != null) {
					dest.close();
				}
				if (is != null) {
					is.close();
				}
				zipfile.close();
			}
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * Returns the text of the first element whose name is "drm", or an empty string if the
	 * document has none. It returns null when the stream is null or parsing fails, and it does not
	 * close the stream.
	 */
	public static String getDrmKeyFromStream(InputStream is) {
		String drm = null;

		if (is == null)
			return null;

		try {
			drm = "";
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName() gives the local name, so a prefixed element such as
			// x:drm also matches.
			parserFactory.setNamespaceAware(true);

			XmlPullParser parser = null;
			parser = parserFactory.newPullParser();

			parser.setInput(is, null);

			// Parsing start
			int parserEvent = parser.getEventType();

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Hold tag name
					String tag = parser.getName();

					if (tag.equals("drm")) {
						// nextText() reads the element's text content and moves to its end tag.
						// Returning here stops parsing at the first match.
						drm = parser.nextText();
						return drm;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;

				default:
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			DebugSet.Error("" , e.getMessage());
			drm = null;
		}
		return drm;
	}

	/**
	 * zip 파일안에서 해당 파일명으로 끝나는 항목의 스트림을 리턴한다.
	 * @param zipFile
	 * @param searchName
	 */
	public static InputStream getSearchFile4ZipFile(File zipFile, String searchName) {
		// Returns a stream for the first entry whose name ends with searchName, or null. Example:
		// "toc.ncx" matches "OEBPS/toc.ncx", and it also matches "mytoc.ncx".
		InputStream is = null;
		ZipFile zipfile = null;
		ZipInputStream in = null;

		try {
			zipfile = new ZipFile(zipFile);
			Enumeration entries = zipfile.entries();

			in = new ZipInputStream(new FileInputStream(zipFile));
			// The ZipInputStream only decides how many times to loop. Names come from
			// zipfile.entries(), which is advanced once per local header.
			while (in.getNextEntry() != null) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String fileName = entry.getName();
				if (fileName.endsWith(searchName)) {
					is = zipfile.getInputStream(entry);
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(in);
			// When a stream is returned, the ZipFile stays open because that stream reads from it.
			// The ZipFile is closed only when nothing matched or an error occurred.
			if (is == null) {
				CloseUtil.close(zipfile);
			}
		}
		return is;
	}

	/**
	 * 캐쉬 디렉토리에 파일 복사
	 * 
	 * @param sourceUrl
	 * @param sourceName
	 * @param targetUrl
	 * @param targetName
	 * @throws InstallException
	 */
	public static void copyFileToCache(final String sourceUrl, final String sourceName, final String targetUrl, final String targetName)
			throws InstallException {

		try {

			final File src = new File(sourceUrl, sourceName);
			// The target is cacheDir/targetUrl/targetName. Its parent directories are not created
			// here, and any failure is rethrown with the destination error code.
			final File dest = new File(EBookCaseApplication.Instance().getCacheDir(), targetUrl + "/" + targetName);

			fileCopy(src, dest);
		} catch (Exception e) {
			throw new InstallException(
			    "CacheInstall copyFile Exception "
			        + e.getMessage(), e,
			    Install.INSTALL_DESTINATION_ERROR);
		}
	}

	/**
	 * SDCard에 파일 다운로드
	 * 
	 * @param data
	 * @param path
	 * @param outputFileName
	 * @throws InstallException
	 */
	public static void downloadInstallSDCard(final byte[] data,
			final String path, final String outputFileName)
			throws InstallException {

		FileOutputStream fos = null;
		try {

			// The target directory under the SD path is created if needed. The whole array is then
			// written, replacing any existing file of that name.
			final String sdcard = HandlePreference.getInternalSDPath();

			final File tempFile = new File(sdcard, path);
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}

			final File outFile = new File(sdcard, path + "/" + outputFileName);
			fos = new FileOutputStream(outFile);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new InstallException("Install assetCopy Exception "
			    + e.getMessage(), e, Install.INSTALL_DESTINATION_ERROR);
		} finally {
			CloseUtil.close(fos);
		}
	}

	/**
	 * SDCard에 폴더 생성
	 */
	public static void makeSDCardBookDataDirctory() {
		makeSDCardBookDataDirctory(true);
	}
	
	/**
	 * With childDelete true, an existing directory is removed with all its contents and recreated
	 * empty. With false, it is left as it is. Failures are only logged.
	 */
	public static void makeSDCardBookDataDirctory(boolean childDelete) {
		try {
			final String sdcard = HandlePreference.getInternalSDPath();
			final File tempFile = new File(sdcard
			    + "/"
			    + EBookCaseApplication.Instance().getResources()
			        .getString(R.string.download_book_directory));

			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}else{
				if(childDelete) {
					FileUtil.deleteDir(tempFile);
					tempFile.mkdirs();
				}
			}
		} catch (Exception e) {
			DebugSet.Debug("KYB_EB_COMMON",
			    "BundleInstall makeSDCardDirctory Exception "
			        + e.getMessage());
		}
	}
	
	
	/**
	 * making directory
	 */
	public static void makeSDCardUserDataDirectory() {
		try {
			final String sdcard = HandlePreference.getInternalSDPath();
			final File tempFile = new File(sdcard + "/" + "B2CPhoneUserData");
			// Runs on every call, so any user data already in this directory is removed before the
			// empty directory is recreated.
			FileUtil.deleteDir(tempFile);
			tempFile.mkdirs();
		} catch (Exception e) {
			DebugSet.Debug("KYB_EB_COMMON", "BundleInstall makeSDCardDirctory Exception " + e.getMessage());
		}
	}

	/**
	 * making directory
	 * 
	 * @param name
	 */
	public static void makeFilesDirectory(final String name) {
		File tempFile = new File(EBookCaseApplication.Instance().getFilesDir(), name);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
			DebugSet.Debug("#### makeFilesDirectory(String name) ### ", "success make dir");
		}
	}

	/**
	 * making directory
	 * 
	 * @param name
	 */
	public static void makeCacheDirectory(final String name) {
		File tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), name);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
	}

	/**
	 * remove directory
	 * 
	 * @param name
	 */
	public static void removeCacheDirectory(final String name) {
		File tempFile = new File(EBookCaseApplication.Instance().getCacheDir(), name);
		deleteDir(tempFile);

	}

	/**
	 * delete directory
	 * 
	 * @param file
	 */
	public static void deleteDir(File file) {
		// Children are removed depth first so that each directory is empty when its own delete
		// runs. listFiles gives null for a plain file, so a plain file is simply deleted. Delete
		// results are not checked.
		if (file.exists()) {
			File[] fileList = file.listFiles();

			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {

					if (fileList[i].isDirectory()) {
						deleteDir(fileList[i]);

					} else {

						fileList[i].delete();
					}
				}
			}
			file.delete();
		}
	}

	/**
	 * checking directory len
	 * 
	 * @param file
	 */
	public static int dirLength(File file) {
		// Adds file lengths recursively. The += on the int result narrows each long length that is
		// added.
		int result = 0;

		if (file.exists()) {
			File fileList[] = file.listFiles();

			for (int index = 0; index < fileList.length; index++) {
				if (fileList[index].isDirectory()) {
					result += dirLength(fileList[index]);
				} else {
					result += fileList[index].length();
				}
			}
			return result;
		} else {
			return 0;
		}
	}

	/**
	 * read stream fully
	 * 
	 * @param istream
	 * @throws InstallException
	 */
	public static byte[] readFully(InputStream istream) throws InstallException {
		// Reads in 1 KB chunks until end of stream and does not close istream. Failures are
		// rethrown with the source error code.
		ByteArrayOutputStream bout = null;
		byte[] ret = null;
		try {
			bout = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int num;
			while ((num = istream.read(buf)) != -1) {
				bout.write(buf, 0, num);
			}
			ret = bout.toByteArray();
			bout.close();
			DebugSet.Debug("KYB_EB_COMMON", "readFully() " + ret.length);
		} catch (Exception e) {
			throw new InstallException("Install readFully Exception " + e.getMessage(), e, Install.INSTALL_SOURCE_ERROR);
		}
		return ret;
	}

	public static void copyFileToSdCard(File fromDirPath, File toDirPath, String fileName) {
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			String sdcard = HandlePreference.getInternalSDPath();
			String currentDownloadDir = EBookCaseApplication.Instance().getResources().getString(R.string.current_download_book_directory);
			// The source is always cacheDir/<current download directory>/fileName.
			input = new FileInputStream(new File(EBookCaseApplication.Instance().getCacheDir(), "/" + currentDownloadDir + "/" + fileName));
			final File tempFile = new File(sdcard + "/" + toDirPath.getPath());

			// mkdir creates only the last path level, so the parent of toDirPath under the SD path
			// must already exist.
			if (!tempFile.exists())
				tempFile.mkdir();

			final File outFile = new File(sdcard, "/" + toDirPath.getPath() + "/" + fileName);
			if (!outFile.exists())
				outFile.createNewFile();

			fos = new FileOutputStream(outFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			input.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(input, fos);
		}
	}

	
	/**
	 * Both streams are closed in finally, on success and on failure alike, so callers must not use
	 * either stream after this returns.
	 */
	public static void streamCopy(BufferedInputStream in, BufferedOutputStream out) throws IOException, Exception {
		int amountRead;
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		try {
			while (true) {
				synchronized (buffer) {
					amountRead = in.read(buffer);

					if (amountRead == -1) {
						break;
					}
					out.write(buffer, 0, amountRead);
				}
			}
		} catch (Exception e) {
			DebugSet.Debug("KYB_EB", "copy Exception " + e.getMessage());
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}
	/**
	 * Both streams are opened before the try, so a failure to open either one throws before any
	 * copying starts. Closing the channels also closes their streams.
	 */
	public static void fileCopy(File in, File out) throws IOException {
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = new FileOutputStream(out);

		FileChannel fcin = fis.getChannel();
		FileChannel fcout = fos.getChannel();

		try {
			long size = fcin.size();

			// 8,388,608 − 32,768 = 8,355,840 bytes per call. For example, a 20,000,000-byte file
			// needs three full transfers if each call moves the most it may.
			int maxCount = (8 * 1024 * 1024) - (32 * 1024);

			long position = 0;

			while (position < size) {
				// transferTo may move fewer bytes than requested, so position advances by the
				// count it actually returns until it reaches the size.
				position += fcin.transferTo(position, maxCount, fcout);
			}
		} catch (IOException e) {
			DebugSet.Debug("KYB_EB", "copy Exception " + e.getMessage());
			throw e;
		} finally {
			if (fcin != null) {
				fcin.close();
			}

			if (fcout != null) {
				fcout.close();
			}			
		}
	}
	
	/**
	 * Counts names, ignoring case, that end in ".dat", "cover", "toc" or "metadata", and is true
	 * only when the total is exactly 4. Example: book.dat, cover, toc and metadata give 4. Two
	 * .dat files with cover and toc also give 4.
	 */
	public static boolean chkEpubFile4SdCard(File file) {
		String[] fileList = file.list();
		int chkCount = 0;
		if(fileList != null) {

			String fileName = "";
			for (String file_name : fileList) {	
					fileName = file_name;
					fileName = fileName.toLowerCase();
					
					if (fileName.endsWith(".dat")) {
						++chkCount;
					}
					
					if (fileName.endsWith("cover")) {
						++chkCount;
					}
					
					if (fileName.endsWith("toc")) {
						++chkCount;
					}
					
					if (fileName.endsWith("metadata")) {
						++chkCount;
					}					
			}
			
			if(chkCount == 4) {
				return true;
			}
			
		}		
		
		return false;
	} 
	
	public static boolean oldBbookDataMigration(String rootPath) {
		boolean result = false;

		try {
			File bookDat = new File(rootPath + StoreFileDownloadMgr.BOOK_DATAFILE);
			if (bookDat.exists()) {
				// The old metadata and toc files are deleted before the archive is extracted into
				// the same root.
				File metadata = new File(rootPath + StoreFileDownloadMgr.METADATA_FILE);
				if (metadata.exists()) {
					metadata.delete();
				}
				File toc = new File(rootPath + StoreFileDownloadMgr.TOC_FILE);
				if (toc.exists()) {
					toc.delete();
				}
				int unzipResult = -1;

				// A non-blank key stored in the book data file sends extraction through the DRM
				// path. Otherwise the archive is unzipped as plain data.
				String drmkey = FLKDRMManager.getDrmKey(bookDat);

				if (null != drmkey && 0 != drmkey.trim().length()) {
					unzipResult = FileUtil.unZipDRMOfDownload(bookDat, new File(rootPath));
				} else {
					unzipResult = FileUtil.extractZIP(bookDat, new File(rootPath));
				}

				// The book data file is deleted only when extraction succeeded. Only result
				// reports the outcome.
				if (0 == unzipResult) {
					bookDat.delete();
					result = true;
				}
			}
		} catch (FileNotFoundException e) {
			// Every exception is only printed and leaves result false. By then the metadata and
			// toc may already have been deleted.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	
	public static void makeSDCardImportDirctory() {
		try {
			final File importPath = new File(HandlePreference.getInternalSDPath()
					+ File.separator
					+ EBookCaseApplication.Instance().getResources().getString(R.string.mybook_import_directory));
			// Failures from the SD path or the resource lookup are only printed.
			if (!importPath.exists()) {
				importPath.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 해당 경로에 .nomedia 파일 생성
	 */
	public static void makeNoMediaFile(final String filePath) {
		// The constant is appended directly to filePath with no separator added. An existing file
		// is left untouched.
		final File nomedia = new File(filePath + StoreFileDownloadMgr.NOMEDIA);
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 폴더에 포함된 파일 리스트
	 * @param file
	 * @param exts	파일 필터
	 */
	public static List<File> listFiles(File file, String[] exts)
			throws IOException, Exception {
		// Returns null when the root does not exist. Otherwise it returns every file in the
		// subtree, recursing into each directory, filtered by MIME type when exts is non-empty.
		List<File> filelist = new ArrayList<File>();

		if(!file.exists()) {
			filelist = null;
		} else {
			File[] files = file.listFiles();

			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					List<File> xfiles = listFiles(files[i], exts);
					if(xfiles != null && xfiles.size() > 0) {
						filelist.addAll(xfiles);
					}
				} else {
					if(exts == null || exts.length == 0) {
						filelist.add(files[i]);
					} else {
						MimeTypeMap mtm = MimeTypeMap.getSingleton();
						// The text after the last dot is the extension. A name with no dot uses
						// the whole name, because lastIndexOf gives -1 and substring(0) follows.
						String fileMimeType = mtm.getMimeTypeFromExtension(files[i].getName()
								.substring(files[i].getName().lastIndexOf(".")+1).toLowerCase());
						// When a filter is given, files whose extension has no known MIME type are
						// left out.
						if(fileMimeType != null && !"".equals(fileMimeType)){
							for(int j=0; j<exts.length; j++) {
								// Matching is by MIME type, so "a.JPG" matches both "jpg" and
								// "jpeg". It is added once for each matching entry in exts, so
								// twice for {"jpg","jpeg"}.
								if(fileMimeType.equals(mtm.getMimeTypeFromExtension(exts[j].toLowerCase()))) {
									filelist.add(files[i]);
								}
							}
						}
					}

				}
			}
		}

		return filelist;
	}
}
