/*
 * Static helpers that copy, delete, move, rename, measure, read and write files, mostly from path
 * strings. Many methods first run paths through getFileSeparatorPath so either slash works.
 * Writers call prepareFolderFile to create missing parent folders before opening the file. The
 * list-driven deletes and writeFile check each target with isInsideFolder so names cannot reach
 * outside their base folder. Most failures are printed and reported through a false, 0, -1, null
 * or empty-string return rather than thrown. The class keeps no state apart from the sort-mode
 * constants used by sort.
 */
package com.draledex.commonlib.util;

import com.draledex.commonlib.util.collection.HashtableUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class FileUtil {
	/**
	 * Sort-mode codes 1 to 6, passed to sort as its first argument.
	 */
	public final static int FILESORT_METHOD_DATE_ASC = 3;

	public final static int FILESORT_METHOD_DATE_DESC = 4;

	public final static int FILESORT_METHOD_NAME_ASC = 1;

	public final static int FILESORT_METHOD_NAME_DESC = 2;

	public final static int FILESORT_METHOD_SIZE_ASC = 5;

	public final static int FILESORT_METHOD_SIZE_DESC = 6;

	/**
	 * Parent folders are prepared from the raw dst before normalization, since prepareFolderFile
	 * looks for either slash itself. Returns true on success, or false after printing the message
	 * of any exception.
	 */
	public static boolean copyFile(String src, String dst) {
		prepareFolderFile(dst);
		src = getFileSeparatorPath(src);
		dst = getFileSeparatorPath(dst);
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(new File(src));
			out = new FileOutputStream(new File(dst));
			// Each pass allocates a buffer the size of available(), capped at 5,000,000 bytes, and
			// stops when available() gives 0. When available() reports the remaining bytes, a
			// 12,000,000-byte file goes out as 5,000,000, 5,000,000 and 2,000,000.
			do {
				int avail = in.available();
				if (avail == 0) {
					break;
				}
				if (avail > 5000000)
					avail = 5000000;
				byte[] data = new byte[avail];
				in.read(data);

				out.write(data);
			} while (true);

			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			System.out.println("copyFile Error: " + e.getMessage());
			return false;
		} finally {
			// Runs on the exception path too, so streams opened before a failure still get closed.
			CloseUtil.close(new Object[]{in, out});
		}
	}

	/**
	 * Same copy loop as copyFile, but no folders are created, so a missing destination folder
	 * makes FileOutputStream throw and the method returns false.
	 */
	public static boolean copyFileNotPrepareFolder(String src, String dst) {
		src = getFileSeparatorPath(src);
		dst = getFileSeparatorPath(dst);
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(new File(src));
			out = new FileOutputStream(new File(dst));
			do {
				int avail = in.available();
				if (avail == 0) {
					break;
				}
				if (avail > 5000000)
					avail = 5000000;
				byte[] data = new byte[avail];
				in.read(data);

				out.write(data);
			} while (true);

			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			System.out.println("copyFile Error: " + e.getMessage());
			return false;
		} finally {
			CloseUtil.close(new Object[]{in, out});
		}
	}

	/**
	 * Creates the copy's parent folder when needed, then hands the byte transfer to
	 * IOUtil.streamBytes. The streams are closed on success and again in finally, and errors while
	 * closing are only printed.
	 */
	public static boolean copyFileSimply(File original, File copy) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File _dirToCopy = copy.getParentFile();
			if (_dirToCopy != null && _dirToCopy.exists() == false) {
				_dirToCopy.mkdirs(); // 카피하고자 하는 디렉토리가 존재 하지 않게 될 경우에 ...
			}
			in = new FileInputStream(original);
			out = new FileOutputStream(copy);
			IOUtil.streamBytes(in, out);
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} catch (Exception e) {
			System.out.println("FILE COPY FAILURE : " + e.getMessage());
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean copyFileSimply(String fromFilePathName, String toFilePathName) {
		File _original = new File(fromFilePathName);
		File _copy = new File(toFilePathName);
		return copyFileSimply(_original, _copy);
	}

	/**
	 * A null or empty path is ignored, and only a regular file is deleted; folders are left alone
	 * and the delete result is discarded.
	 */
	public static void deleteFile(final String epath) {
		if (epath == null || epath.length() < 1)
			return;
		File file = new File(epath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	public static boolean deleteFileWithSub(String folderPathName) {
		return deleteFileWithSub(new File(folderPathName));
	}

	/**
	 * Works without recursion: each round restarts at dir and takes a fresh listing, so for
	 * dir/a/b.txt the rounds delete b.txt, then a, then dir.
	 */
	public static boolean deleteFileWithSub(File dir) {
		if (dir.exists()) {
			File file;
			do {
				// descend along the first child until an empty folder or a file is reached, then delete it
				file = dir;
				while (true) {
					File[] fl = file.listFiles();
					if (fl != null && fl.length != 0) {
						file = fl[0];
					} else {
						break;
					}
				}
				// The loop ends after dir itself is deleted, or returns false when an entry cannot be
				// deleted. A missing folder returns true.
				if (!file.delete()) {
					return false;
				}
				if (file.equals(dir)) {
					break;
				}
			} while (true);
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Only the direct files of edir are deleted; subfolders are just named in a printed line. A
	 * missing path or a non-folder gives a null listing and returns at once.
	 */
	public static void deleteFiles(String edir) {
		File file_dir = new File(edir);
		File[] file_list = file_dir.listFiles();
		if (file_list == null)
			return;
		if (file_list.length != 0) {
			for (int i = 0; i < file_list.length; i++) {
				if (file_list[i].isFile()) {
					file_list[i].delete();
					System.out.println(file_list[i].getName() + " is Delete!");
				} else {
					System.out.println(file_list[i].getName() + " goodluck...");
				}
			}
		}
	}

	/**
	 * Each list entry is a Hashtable whose "fileName" value is appended straight to eDir, so eDir
	 * needs a trailing separator. Appending "." and taking the parent gives the base folder:
	 * "/up/" becomes "/up/." and then "/up". A name such as "../x.txt" resolves outside it and is
	 * skipped.
	 */
	public static void deleteFiles(String eDir, List eList) {
		File baseDir = new File(eDir + ".").getAbsoluteFile().getParentFile();
		for (int i = 0; i < eList.size(); i++) {
			Hashtable eMap = (Hashtable) eList.get(i);
			String fileName = (String) HashtableUtil.getEmptyIfNull(eMap, "fileName");
			if (!fileName.equals("")) {
				File eFile = new File(eDir + fileName);
				if (isInsideFolder(baseDir, eFile) && eFile.exists()) {
					eFile.delete();
				}
			}
		}
	}

	/**
	 * Same as the previous overload, but the file name is read under the given key instead of
	 * "fileName".
	 */
	public static void deleteFiles(String eDir, List eList, String key) {
		File baseDir = new File(eDir + ".").getAbsoluteFile().getParentFile();
		for (int i = 0; i < eList.size(); i++) {
			Hashtable eMap = (Hashtable) eList.get(i);
			String fileName = (String) HashtableUtil.getEmptyIfNull(eMap, key);
			if (!fileName.equals("")) {
				File eFile = new File(eDir + fileName);
				if (isInsideFolder(baseDir, eFile) && eFile.exists()) {
					eFile.delete();
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The trailing separator stops
	 * "/up" from matching "/upload/x". A null base allows everything, and a path that cannot be
	 * resolved is rejected.
	 */
	private static boolean isInsideFolder(File baseDir, File file) {
		if (baseDir == null) {
			return true;
		}
		try {
			String base = baseDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Recurses into every subfolder and deletes all files in the tree, but keeps every folder,
	 * including edir.
	 */
	public static void deleteOnlyFiles(String edir) {
		File file_dir = new File(edir);
		File[] file_list = file_dir.listFiles();
		if (file_list == null)
			return;
		if (file_list.length != 0) {
			for (int i = 0; i < file_list.length; i++) {
				if (file_list[i].isFile()) {
					file_list[i].delete();
					System.out.println(file_list[i].getName() + " is Delete!");
				} else {
					deleteOnlyFiles(file_list[i].getPath());
					System.out.println("Call the Recursive 'deleteFiles' Method..");
				}
			}
		}
	}

	/**
	 * True for an existing file or folder; an empty path, as judged by StringUtil.isEmpty, gives
	 * false.
	 */
	public static boolean exists(String eFile) {
		if (StringUtil.isEmpty(eFile)) {
			return false;
		}
		File file = new File(eFile);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike exists, a folder gives false here.
	 */
	public static boolean getFileExists(String eFile) {
		File file = new File(eFile);
		return (file.exists() && file.isFile()) ? true : false;
	}

	/**
	 * Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot the whole input
	 * comes back ("readme" gives "readme"). A dot in a folder part also counts: "dir.v2/file"
	 * gives "v2/file".
	 */
	public static String getFileExtension(String sFile) {
		int pos = sFile.lastIndexOf(".");
		String result = sFile;
		if (pos != -1) {
			result = sFile.substring(pos + ".".length());
		}
		return result;
	}

	public static String getFileName(final String epath) {
		return getFileName(epath, File.separator);
	}

	/**
	 * Returns the part after the last sep, or the whole string when sep is absent; an unassigned
	 * path gives "".
	 */
	public static String getFileName(final String epath, String sep) {
		if (!StringUtil.isAssigned(epath))
			return "";
		String str = epath;
		int pos = str.lastIndexOf(sep);

		if (pos != -1)
			str = str.substring(pos + sep.length());
		return str;
	}

	/**
	 * Sums file lengths recursively. A missing path is not a file and lists as null, so it counts
	 * as 0, as does any folder that cannot be listed.
	 */
	public static long getFileOrDirectorySize(File pa) {
		if (pa.isFile()) {
			return pa.length();
		} else {
			long fileSize = 0;
			File[] fl = pa.listFiles();
			if (fl != null) {
				for (int i = 0; i < fl.length; i++) {
					fileSize += getFileOrDirectorySize(fl[i]);
				}
				return fileSize;
			} else {
				return fileSize;
			}
		}
	}

	public static long getFileOrDirectorySize(String path) {
		return getFileOrDirectorySize(new File(path));
	}
	
	/**
	 * Uses integer division, so 3000 bytes in "KB" gives 2. Anything below one unit reports 1,
	 * even 0 bytes. KB uses > while MB and GB use >=, so exactly 1024 bytes also gives 1. Any
	 * other format returns the raw byte count.
	 */
	public static long getFileOrDirectorySize(String path, String format) {
		long fileSize = getFileOrDirectorySize(path);

		long chageFileSize = 0;
		if (format.equalsIgnoreCase("KB")) {
			final long KBYTE = 1024;
			if (fileSize > KBYTE)
				chageFileSize = fileSize / KBYTE;
			else
				chageFileSize = 1;
		} else if (format.equalsIgnoreCase("MB")) {
			final long MBYTE = 1024 * 1024;
			if (fileSize >= MBYTE)
				chageFileSize = fileSize / MBYTE;
			else
				chageFileSize = 1;
		} else if (format.equalsIgnoreCase("GB")) {
			final long GBYTE = 1024 * 1024 * 1024;
			if (fileSize >= GBYTE)
				chageFileSize = fileSize / GBYTE;
			else
				chageFileSize = 1;
		} else {
			chageFileSize = fileSize;
		}

		return chageFileSize;
	}

	/**
	 * Turns both backslashes and forward slashes into the platform separator; null or empty gives
	 * "".
	 */
	public static String getFileSeparatorPath(String epath) {
		if (epath == null || epath.length() < 1)
			return "";

		String result = epath.replace('\\', File.separatorChar);
		result = result.replace('/', File.separatorChar);
		return result;
	}

	/**
	 * Returns -1 when nothing exists at the path.
	 */
	public static long getFileSize(String fPath) {
		File file = new File(fPath);
		long result = -1;
		if (file.exists()) {
			result = file.length();
		}
		return result;
	}

	/**
	 * Same unit rules as getFileOrDirectorySize(path, format). A missing file gives -1, which then
	 * reports as 1 for KB, MB or GB and as -1 otherwise.
	 */
	public static long getFileSize(String path, String format) {

		long fileSize = getFileSize(path);

		long chageFileSize = 0;
		if (format.equalsIgnoreCase("KB")) {
			final long KBYTE = 1024;
			if (fileSize > KBYTE)
				chageFileSize = fileSize / KBYTE;
			else
				chageFileSize = 1;
		} else if (format.equalsIgnoreCase("MB")) {
			final long MBYTE = 1024 * 1024;
			if (fileSize >= MBYTE)
				chageFileSize = fileSize / MBYTE;
			else
				chageFileSize = 1;
		} else if (format.equalsIgnoreCase("GB")) {
			final long GBYTE = 1024 * 1024 * 1024;
			if (fileSize >= GBYTE)
				chageFileSize = fileSize / GBYTE;
			else
				chageFileSize = 1;
		} else {
			chageFileSize = fileSize;
		}

		return chageFileSize;
	}

	/**
	 * Values above 1024 and below 1,048,576 are divided by 1024 and shown with at most two
	 * decimals plus "KB", so 1536 gives "1.5KB". Exactly 1024 and anything smaller is shown as
	 * whole "Bytes". Values from 1,048,576 up are shown as "MB".
	 */
	public static String getFileSize(long sizes) {
		NumberFormat nf = new DecimalFormat(".##");
		String result = "";
		final long KBYTE = 1024;
		final long MBYTE = 1024 * 1024;
		if (sizes > KBYTE && sizes < MBYTE) {
			result = nf.format(((float) sizes / KBYTE)).toString() + "KB";
		} else if (sizes < MBYTE) {
			result = Long.toString(sizes) + "Bytes";
		} else {
			result = nf.format(((float) sizes / MBYTE)).toString() + "MB";
		}

		return result;
	}

	/**
	 * The unit of the result follows the size: 2,621,440 bytes formats as "2.5MB" and returns 2,
	 * while 2,000 bytes formats as "1.95KB" and returns 1.
	 */
	public static int getFileSizeInt(String fPath) {
		// Any fraction in the formatted size is dropped. For example, 1536 bytes formats as
		// "1.5KB", which leaves "1.5". A missing file
		// gives "-1Bytes", which becomes -1.
		String strFileSize = getFileSize(getFileSize(fPath));
		strFileSize = strFileSize.replaceAll("KB", "");
		strFileSize = strFileSize.replaceAll("MB", "");
		strFileSize = strFileSize.replaceAll("Bytes", "");
		int fileSize = (int) Double.parseDouble(strFileSize);
		return fileSize;
	}

	/**
	 * Reads only the first line. An empty file leaves result as the null from readLine. A folder
	 * passes the existence check, but FileReader fails on it, so "" is returned.
	 */
	public static String getOneLineString(String epath) {
		String result = "";

		File file = new File(epath);

		if (file.exists() || file.isFile()) {
			try {
				FileReader fin = new FileReader(file);
				BufferedReader reader = new BufferedReader(fin);
				String curLine;
				curLine = reader.readLine();
				result = curLine;

				fin.close();
				reader.close();

			} catch (Exception e) {
				return "";
			}
		}
		return result;
	}

	/**
	 * Cuts at the last dot, so "a.tar.gz" gives "a.tar"; a name with no dot is returned unchanged.
	 */
	public static String getPureFileName(String sFile) {
		int pos = sFile.lastIndexOf(".");
		String result = sFile;
		if (pos != -1) {
			result = sFile.substring(0, pos);
		}
		return result;
	}

	/**
	 * Reads in the default charset and drops empty lines. A read error is swallowed, and the lines
	 * collected up to that point are returned.
	 */
	public static List getTextLineList(final String eFile) {
		File file;
		String curLine;

		List eList = new ArrayList();
		String str = "";

		file = new File(eFile);

		if (file.exists() && file.isFile()) {
			try {
				FileReader fin = new FileReader(file);
				LineNumberReader reader = new LineNumberReader(fin);
				while ((str = reader.readLine()) != null) {
					curLine = str;

					if (!curLine.equals(""))
						eList.add(curLine);
				}
				reader.close();
			} catch (Exception e) {

			}
		}
		return eList;
	}

	/**
	 * Appends to the caller's list, or to a new one when null. With an assigned key, each
	 * non-empty line is wrapped in its own single-entry Hashtable under that key.
	 */
	public static List getTextLineList(List eList, final String epath, String key) {
		File file;
		String curLine;

		if (eList == null) {
			eList = new ArrayList();
		}

		String str = "";

		file = new File(epath);

		if (file.exists() && file.isFile()) {
			try {
				FileReader fin = new FileReader(file);
				LineNumberReader reader = new LineNumberReader(fin);
				while ((str = reader.readLine()) != null) {
					curLine = str;

					if (!curLine.equals("")) {
						if (StringUtil.isAssigned(key)) {
							Hashtable eMap = new Hashtable();
							eMap.put(key, curLine);
							eList.add(eMap);
						} else {
							eList.add(curLine);
						}
					}
				}
				reader.close();
			} catch (Exception e) {

			}
		}
		return eList;
	}

	/**
	 * Reads the whole file in the default charset in 1024-char chunks. A missing file gives "",
	 * and so does any read error.
	 */
	public static String getTextString(String epath) {
		if (epath != null && epath.length() > 0)
			epath = getFileSeparatorPath(epath);
		StringBuffer buf = new StringBuffer();
		File file = null;
		file = new File(epath);
		if (file.exists() || file.isFile()) {
			try {
				FileReader fin = new FileReader(file);
				char[] buffer = new char[1024];
				int len = -1;
				while ((len = fin.read(buffer, 0, buffer.length)) != -1) {
					buf.append(buffer, 0, len);
				}
				fin.close();
			} catch (Exception e) {
				return "";
			}
		}
		return buf.toString();
	}

	/**
	 * Reads the whole file in the given encoding, or in the default charset when encoding is null.
	 * A file that starts with a UTF-8 BOM is always read as UTF-8 and the encoding argument is
	 * ignored.
	 */
	public static String getTextString(String epath, String encoding) {
		if (epath != null && epath.length() > 0)
			epath = getFileSeparatorPath(epath);
		StringBuffer buf = new StringBuffer();
		 Reader in = null;
		File file = new File(epath);
		if (file.exists() || file.isFile()) {
			try {
				
				FileInputStream t_fin = new FileInputStream(epath);
				// The check compares the first three raw bytes against the three UTF-8 BOM byte
				// values. When it matches, the file is reopened as UTF-8,
				// and the first read() consumes the decoded BOM character.
				if(t_fin.read() == 0xEF && t_fin.read() == 0xBB && t_fin.read() == 0xBF){
					t_fin.close();
					in = new InputStreamReader(new FileInputStream(epath), "UTF-8");
					in.read(); // BOM제거
				}
				else{
					// The probe stream is closed and the file is reopened, so the chosen reader
					// starts at the first byte.
					t_fin.close();
					if (encoding == null) {
						in = new FileReader(epath);
					} else {
						in = new InputStreamReader(new FileInputStream(epath), encoding);
					}
				}
				char[] buffer = new char[1024];
				int len = -1;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					buf.append(buffer, 0, len);
				}
				in.close();
			} catch (Exception e) {
				return "";
			}
		}
		return buf.toString();
	}

	/**
	 * On both slash platforms the result uses only '/': where the separator is '\' the first
	 * replace converts it, and where it is '/' the second replace turns backslashes into '/'.
	 */
	public static String getURLSeparatorPath(final String epath) {
		if (epath == null || epath.length() < 1)
			return "";

		String result = epath.replace(File.separatorChar, '/');
		result = result.replace('\\', File.separatorChar);
		return result;
	}

	/**
	 * Lists a folder, sorts the entries by name ascending through sort, and prints each path.
	 */
	public static void main(String args[]) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		File dir = new File("d:/testdata");
		File[] fl = dir.listFiles();
		fl = FileUtil.sort(FILESORT_METHOD_NAME_ASC, fl);
		for (int i = 0; i < fl.length; i++) {
			System.out.println(fl[i]);
		}
	}

	/**
	 * dPath is split at its last separator into a folder and a file name, and 0 is returned when
	 * there is no separator. The folder is created if needed and any existing target is deleted
	 * first. Returns 1 once renameTo has been called, whatever renameTo returns.
	 */
	public static int moveFile(File sPath, String dPath) {

		String _dPath = getFileSeparatorPath(dPath);

		int idx = _dPath.lastIndexOf(File.separator);
		if (idx == -1)
			return 0;

		String _dPath_spr = _dPath.substring(0, idx);
		String fileName = _dPath.substring(idx + 1);

		File dest = null;
		File source = sPath;

		if (source == null) {
			System.out.println("옮길 파일이 없어여...");
			return 0;
		}

		if (!source.exists())
			return 0;

		dest = new File(_dPath_spr);

		if (!dest.exists()) {
			dest.mkdirs();
		}

		dest = new File(dest, fileName);

		if (dest.exists())
			dest.delete();

		source.renameTo(dest);

		return 1;
	}

	/**
	 * Same steps as the File overload, but the source path is also normalized. A missing source
	 * returns 0.
	 */
	public static int moveFile(String sPath, String dPath) {

		sPath = getFileSeparatorPath(sPath);
		dPath = getFileSeparatorPath(dPath);

		int idx = dPath.lastIndexOf(File.separator);
		if (idx == -1)
			return 0;

		String _dPath_spr = dPath.substring(0, idx);
		String fileName = dPath.substring(idx + 1);

		File dest = null;
		File source = new File(sPath);

		if (!source.exists())
			return 0;

		dest = new File(_dPath_spr);

		if (!dest.exists())
			dest.mkdirs();

		dest = new File(dest, fileName);

		if (dest.exists())
			dest.delete();

		source.renameTo(dest);

		return 1;
	}

	/**
	 * length() is 0 for a missing file, so a missing or empty dest counts as free. Otherwise a
	 * counter is put before the extension: with "report.pdf" taken, "report1.pdf" and then
	 * "report2.pdf" are tried, up to 9999.
	 */
	public static File moveFileSafely(File source, File dest) {
		if (dest.length() < 1) {
			source.renameTo(dest);
			return dest;
		}
		String _destName = dest.getName();
		String _ext = "";
		int idx = _destName.lastIndexOf(".");
		if (idx != -1) {
			_ext = _destName.substring(idx);
			_destName = _destName.substring(0, idx);
		}

		String _fnn = "";
		int i = 0;
		while (dest.length() > 0 && i < 9999) {
			i++;
			_fnn = _destName + i + _ext;
			dest = new File(dest.getParent(), _fnn);
		}
		source.renameTo(dest);
		return dest;
	}

	/**
	 * The new name is dest's base name plus "_", a counter and the source's extension. Moving
	 * "/in/a.txt" to "/out/b.pdf" gives "/out/b_0.txt", or "/out/b_1.txt" if that is taken. Throws
	 * when either path lacks a separator or the source is missing.
	 */
	public static File moveFileSafely(String source, String dest) throws Exception {

		source = getFileSeparatorPath(source);
		dest = getFileSeparatorPath(dest);

		String sub = File.separator;

		int i1 = source.lastIndexOf(sub);
		if (i1 == -1)
			throw new Exception("파일패스 구분자없는 원본경로");
		String srcFileName = source.substring(i1 + 1);

		int i2 = dest.lastIndexOf(sub);
		if (i2 == -1)
			throw new Exception("파일패스 구분자없는 대상경로");
		String destDirPath = dest.substring(0, i2);
		String destFileName = dest.substring(i2 + 1);

		// without a dot the whole source file name is used as the suffix
		String ext = srcFileName;
		String destRgnm = "";
		int idx = srcFileName.lastIndexOf(".");
		if (idx != -1) {
			ext = srcFileName.substring(idx);
			destRgnm = srcFileName.substring(0, idx);
		}

		idx = destFileName.lastIndexOf(".");
		if (idx != -1) {
			destRgnm = destFileName.substring(0, idx);
		} else {
			destRgnm = destFileName;
		}

		destRgnm += "_";

		File f1 = new File(source);
		if (f1.exists() == false) {
			throw new Exception("원본 대상 파일 없음.");
		}

		int i = 0;
		File f2 = new File(destDirPath);

		if (f2.exists() == false) {
			f2.mkdirs();
		}

		// Counters 0 through 1000 are tried, and the method throws once all 1001 names exist.
		while (true) {
			File destFile2 = new File(f2, destRgnm + i + ext);
			if (destFile2.exists() == false) {
				break;
			}
			i++;
			if (i > 1000) {
				throw new Exception("파일이름 중복 횟수 초과 오류.");
			}
		}
		destRgnm = destRgnm + i + ext;

		File destFile = new File(f2, destRgnm);
		f1.renameTo(destFile);

		return destFile;
	}

	/**
	 * Splits on the separator, so "/a/b" gives "", "a" and "b". The last segment is added only
	 * when at least one separator was seen, so "a" with no separator gives an empty vector.
	 */
	public static Vector parseFolder(String eFile) {

		String str = getFileSeparatorPath(eFile);
		Vector v1 = new Vector();
		int oldp = 0, newp = 0;

		do {
			newp = str.indexOf(File.separator, oldp);
			if (newp == -1)
				break;

			String str1 = str.substring(oldp, newp);
			v1.add(str1);
			oldp = newp + 1;
		} while (true);

		if (oldp > 0) {
			String str1 = str.substring(oldp);
			v1.add(str1);
		}
		return v1;
	}

	/**
	 * Nothing happens when the path already exists. A first segment with ':' after its first
	 * character is taken as a drive, and the method returns when that drive is missing.
	 */
	public static void prepareFolder(String eFile) {
		eFile = getFileSeparatorPath(eFile);
		File _f = new File(eFile);
		String _ns = "";
		if (_f.exists())
			return;

		Vector v1 = parseFolder(eFile);
		if (((String) v1.get(0)).indexOf(":") > 0) {
			if (!new File((String) v1.get(0)).exists()) {
				System.out.println("폴더준비중 해당드라이브 " + (String) v1.get(0) + " 없음.");
				return;
			}

		}
		_ns = (String) v1.get(v1.size() - 1);
		int i = _ns.length();
		// A last segment with a dot exactly four characters from its end is treated as a file name
		// and not created, e.g. "x.pdf". A segment with no dot, such as "abc", is always created.
		// "a.jpeg" and "a.b" are created as folders.
		if (_ns.lastIndexOf(".") == -1 || _ns.lastIndexOf(".") != i - 4) {
			File f = new File(eFile);
			f.mkdirs();
		}
	}

	/**
	 * Uses the last '/', or the last '\' only when there is no '/', so "a\b/c" splits at the '/'.
	 * A path with no slash does nothing. Exceptions from prepareFolder are caught and printed.
	 */
	public static void prepareFolderFile(String eFile) {
		if (!StringUtil.isAssigned(eFile))
			return;
		int idx = eFile.lastIndexOf("/");
		if (idx < 0) {
			idx = eFile.lastIndexOf("\\");
			if (idx < 0)
				return;
		}

		String eParent = eFile.substring(0, idx);
		try {
			prepareFolder(eParent);
		} catch (Exception e) {
			System.out.println("FileUtil.prepareFolderFile(" + eFile + "):" + e.getMessage());
		}
	}

	/**
	 * Renames within the same folder to the current millisecond count plus the old extension.
	 * "readme" has no dot, so it becomes "<millis>.readme". While a name is taken, a fresh time
	 * plus a counter is tried. Returns null for null input or when renameTo fails.
	 */
	public static File renameToUnique(File file) {
		if (file == null) {
			return null;
		}
		String name = file.getName();
		int count = 0;

		String extension = System.currentTimeMillis() + "." + FileUtil.getFileExtension(name);

		File targetFile = new File(new File(file.getParent()), extension);

		while (targetFile.exists()) {
			String extension2 = System.currentTimeMillis() + "" + count + "." + FileUtil
					.getFileExtension(extension);
			targetFile = new File(new File(file.getParent()), extension2);
			count++;
		}

		boolean success = file.renameTo(targetFile);
		if (!success) {
			return null;
		}
		return targetFile;
	}

	/**
	 * The new name is pre + "_" + the old name. Collisions try pre_0_name, pre_1_name and so on.
	 * The returned path joins parent and name with '/', whatever the platform, and the renameTo
	 * result is not checked. A missing file gives "".
	 */
	public static String renameToUnique(String orginalFilePathName, String pre) {
		if (orginalFilePathName == null) {
			return "";
		}
		File file = new File(orginalFilePathName);

		orginalFilePathName = file.getName();
		if (!file.exists())
			return "";

		int count = 0;
		String _path = file.getParent() + "/";
		orginalFilePathName = file.getName();
		
		if (StringUtil.isAssigned(pre)) {
			orginalFilePathName = pre + "_" + file.getName();
		}

		File targetFile = new File(_path + orginalFilePathName);

		while (targetFile.exists()) {
			orginalFilePathName = pre + "_" + count + "_" + file.getName();
			targetFile = new File(_path + orginalFilePathName);
			count++;
		}

		file.renameTo(targetFile);

		return _path + orginalFilePathName;
	}

	
	
	/**
	 * path is concatenated directly, so it needs a trailing separator. The naming follows the
	 * two-argument overload, but the file moves into path.
	 */
	public static String renameToUnique(String orginalFilePathName, String pre, String path) {
		if (orginalFilePathName == null) {
			return "";
		}
		File file = new File(orginalFilePathName);

		orginalFilePathName = file.getName();

		if (!file.exists())
			return "";

		int count = 0;

		orginalFilePathName = file.getName();
		
		if (StringUtil.isAssigned(pre)) {
			orginalFilePathName = pre + "_" + file.getName();
		}

		File targetFile = new File(path+ orginalFilePathName);

		while (targetFile.exists()) {
			orginalFilePathName = pre + "_" + count + "_" + file.getName();
			targetFile = new File(path + orginalFilePathName);
			count++;
		}

		file.renameTo(targetFile);

		return path + orginalFilePathName;
	}

	
	
	/**
	 * Picks one class per sort mode and builds one instance per file from its absolute path
	 * through a String constructor. The instances are collected in a TreeSet, so the order comes
	 * from those classes' ordering, and entries that compare equal are kept once.
	 */
	public static File[] sort(int m, File[] fl) throws IllegalAccessException, InstantiationException,
			NoSuchMethodException, InvocationTargetException {
		Class r;
		switch (m) {
		case FILESORT_METHOD_NAME_ASC:
			r = new FileUtil$1("").getClass();
			break;
		case FILESORT_METHOD_NAME_DESC:
			r = new FileUtil$2("").getClass();
			break;
		case FILESORT_METHOD_DATE_ASC:
			r = new FileUtil$3("").getClass();
			break;
		case FILESORT_METHOD_DATE_DESC:
			r = new FileUtil$4("").getClass();
			break;
		case FILESORT_METHOD_SIZE_ASC:
			r = new FileUtil$5("").getClass();
			break;
		case FILESORT_METHOD_SIZE_DESC:
			r = new FileUtil$6("").getClass();
			break;
		default:
			r = null;
		}

		TreeSet tr = new TreeSet();

		for (int n = 0; n < fl.length; n++) {
			Object obj = r.getDeclaredConstructor(new Class[] { String.class }).newInstance(
					new Object[] { fl[n].getAbsolutePath() });

			tr.add(obj);
		}

		return (File[]) tr.toArray(new File[0]);
	}

	/**
	 * A missing file is created empty, along with its parent folders; an existing file only gets
	 * its modification time set. For a folder, FileOutputStream throws FileNotFoundException to
	 * the caller.
	 */
	public static void touch(String fileName) throws FileNotFoundException {
		File f = new File(fileName);
		FileOutputStream fos = null;
		try {
			if (!f.exists() || f.isDirectory()) {
				if (!f.exists() || (f.exists() && f.isDirectory())) {
					File parent = f.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
				}
				fos = new FileOutputStream(f);
			}
		} finally {
			CloseUtil.close(fos);
		}
		f.setLastModified(System.currentTimeMillis());
	}

	/**
	 * Rejects a fileName that resolves outside baseDir, such as "../x", with an IOException. With
	 * a null baseDir, fileName is used as given. Copies in 8192-byte chunks and closes only the
	 * output; the caller keeps ownership of is.
	 */
	public static void writeFile(File baseDir, String fileName, InputStream is) throws IOException {
		File outFile = new File(baseDir, fileName);
		if (baseDir != null && !isInsideFolder(baseDir, outFile)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		OutputStream os = new FileOutputStream(outFile);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			os.close();
		}
	}

	/**
	 * Appends to a per-day log under /temp, named from StringUtil.getSysDate.
	 */
	public static void writeLog(String eMsg) {
		writeLog(eMsg, "/temp/" + StringUtil.getSysDate() + " SQL.log");
	}

	/**
	 * Appends one line prefixed with a "[yyyy-MM-dd HH:mm:ss] " timestamp and ended with CRLF.
	 * Parent folders are created first, and errors are only printed.
	 */
	public static void writeLog(String eMsg, String targetFileName) {
		try {
			prepareFolderFile(targetFileName);
			FileWriter fw = new FileWriter(targetFileName, true);

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String outMsg = "[" + df.format(new Date()) + "] ";
			fw.write(outMsg + eMsg);
			fw.write("\r\n");
			fw.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static void writeLogBatch(String eMsg) {
	}

	/**
	 * Same as writeLog but without the timestamp prefix.
	 */
	public static void writeLogExceptDate(String eMsg, String targetFileName) {
		try {
			prepareFolderFile(targetFileName);
			FileWriter fw = new FileWriter(targetFileName, true);
			fw.write(eMsg);
			fw.write("\r\n");
			fw.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Writes to a per-day upload log in a fixed folder, named from StringUtil.getSysDate.
	 */
	public static void writeLogUser(String eMsg) {

		String targetFileName = "D:/SavedPdf/tmpclinetupload/" + StringUtil.getSysDate() + " clientUploading.log";
		writeLogUser(eMsg, targetFileName);
	}

	public static void writeLogUser(String eMsg, String targetFileName) {
		try {
			prepareFolderFile(targetFileName);
			FileWriter fw = new FileWriter(targetFileName, true);

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String outMsg = "[" + df.format(new Date()) + "] ";
			fw.write(outMsg + eMsg);
			fw.write("\r\n");
			fw.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * params are always appended after "?", so empty params leave a trailing "?". The response is
	 * copied byte by byte through buffers, and true means the local file exists after the flush.
	 * Any exception is printed and gives false.
	 */
	public static boolean writeRemoteFile(String linkURL, String params, String localPath) {
		InputStream in = null;
		BufferedOutputStream bfout = null;
		try {
			String sURL = linkURL + "?" + params;
			URL u = new URL(sURL);
			URLConnection uc = u.openConnection();
			InputStream raw = uc.getInputStream();
			in = new BufferedInputStream(raw);
			FileOutputStream out = new FileOutputStream(localPath);
			bfout = new BufferedOutputStream(out);
			int i;
			while ((i = in.read()) != -1) {
				bfout.write(i);
			}
			bfout.flush();
			if ((new File(localPath)).exists()) {
				return true;
			} else {
				return false;
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.close(new Object[]{in, bfout});
		}
		return false;
	}

	/**
	 * Overwrites the file instead of appending and adds no line ending; parent folders are created
	 * first.
	 */
	public static void writeToFile(String eMsg, String targetFileName) {
		try {
			prepareFolderFile(targetFileName);
			FileWriter fw = new FileWriter(targetFileName, false);
			fw.write(eMsg);
			fw.close();
		} catch (Exception e) {
			System.out.println("FileWrite Error:" + e.getMessage());
		}
	}

	/**
	 * Passing dt 0 selects the 30-minute default, and types 0 skips subfolders.
	 */
	public void DeloldFile(String et) {

		DeloldFile(et, 0, 0);

	}

	/**
	 * dt is 1 ms here, so almost every file in the folder counts as old.
	 */
	public void DeloldFile(String et, int types) {

		DeloldFile(et, types, 1);

	}

	/**
	 * Age is now minus lastModified; for example, with the default 1,800,000 ms, a file changed 10
	 * minutes ago is kept. With types 1, subfolders are cleaned recursively and then deleted,
	 * which only works once they are empty. With any other nonzero types, folders go through the
	 * same age check as files.
	 */
	public void DeloldFile(String et, int types, long dt) {

		String sep = File.separator;

		// 1000 = 1초 , 60000*30 = 30분

		long lastModified = System.currentTimeMillis();

		if (dt == 0) {
			dt = 60000 * 30;
		}

		String[] fllist = new File(et).list();

		for (int i = 0; i < fllist.length; i++) {
			String esub = et + sep + fllist[i];
			File f = new File(esub);
			if (f.isDirectory() && types == 0)
				continue;
			if (f.isDirectory() && types == 1) {
				DeloldFile(esub, types, dt);
			} else {
				if (lastModified - f.lastModified() < dt)
					continue;
			}

			f.delete();
		}
	}

}
