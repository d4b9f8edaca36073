/*
 * Reports storage state and sizes: whether external storage is mounted, and free and total bytes
 * of the external card, the data partition or any path. Each size comes from StatFs as block count
 * times block size. It also sums a folder's bytes recursively and finds mounted volumes by parsing
 * the output of the mount command. formatSize turns byte counts into text. The external methods
 * return -1 when storage is not mounted or the application reports the path "nosdcard".
 */
package com.fenvovik.ebook.common.b2c.util;

import android.os.Environment;
import android.os.StatFs;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import logging.AppLog;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;

public class StorageUtils {
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static long getFolderSize(File path) {
		long folderSize = 0;
		// listFiles returns null when path is not a readable directory, so callers must pass one.
		// Subdirectories are summed recursively and each level logs its own total.
		for (File f : path.listFiles()) {
			folderSize += f.isFile() ? f.length() : getFolderSize(f);
		}
		AppLog.logDebug("MemoryStatus", "folderSize length = " + folderSize);
		return folderSize;
	}

	public static String formatSize(double size) {
		String sizeString = "";
		String[] units = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
		if (size < 1024)
		{
			// Below 1024 the double is printed as-is, so 500 gives "500.0 B".
			sizeString = size + " " + units[0];
		} else {
			// The base-1024 logarithm picks the unit. 1536 gives 1.06, truncated to 1, so the
			// letter is 'K', and 1536/1024 prints "1.5 KB"; the decimal separator follows the
			// default locale.
			int digitGroups = (int) (Math.log(size) / Math.log(1024));
			sizeString = sizeString
					+ ("KMGTPE").charAt(digitGroups - 1);
			sizeString = String.format("%.1f %sB", size
					/ Math.pow(1024, digitGroups), sizeString);
		}
		return sizeString;
	}

	public static long getExternalAvailableSize() {
		if (isSdCardMounted()) {
			String sdPath = EBookCaseApplication.getInstance().getSdCardPath();
			if(sdPath.equals("nosdcard")){
				return -1;
			}
			StatFs statFs = new StatFs(sdPath);
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			return availableBlocks * blockSize;
		}
		return -1;
	}

	public static long getInternalAvailableSize() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static long getAvailableSize(String path) {
		File targetPath = new File(path);
		StatFs statFs = new StatFs(targetPath.getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static HashSet<String> getMountedVolumes() {
		HashSet<String> mountedVolumes = new HashSet<String>();

		String chunk = "";
		String mounts = "";

		try {
			Process p = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			InputStream in = p.getInputStream();
			byte[] buffer = new byte[1024];
			int read;

			// Output is accumulated in full; if reading fails part-way, whatever was read is still
			// parsed below.
			while ((read = in.read(buffer)) != -1) {
				chunk = new String(buffer, 0, read);
				mounts += chunk;
			}
			in.close();
			p.waitFor();

		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] records = mounts.split("\n");
		for (String record : records) {
			// Keeps writable vold lines of the listed file systems and skips asec entries. From a
			// line like "/dev/block/vold/179:1 /storage/sdcard1 vfat rw" only "/storage/sdcard1"
			// is added, since the device field contains vold.
			if (!record.toLowerCase(Locale.US).contains("asec") && record.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
				String[] fields = record.split(" ");
				for (String field : fields) {
					if (field.startsWith("/") && !field.toLowerCase(Locale.US).contains("vold")) {
						mountedVolumes.add(field);
					}
				}
			}
		}

		return mountedVolumes;
	}

	public static long getExternalTotalSize() {
		if (isSdCardMounted()) {
			String sdPath = EBookCaseApplication.getInstance().getSdCardPath();
			if(sdPath.equals("nosdcard")){
				return -1;
			}
			StatFs statFs = new StatFs(sdPath);
			long blockSize = statFs.getBlockSize();
			long blockCount = statFs.getBlockCount();
			return blockCount * blockSize;
		}
		return -1;
	}

	public static long getInternalTotalSize() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		return blockCount * blockSize;
	}

	public static String getTotalSizeText(String path) {
		File targetPath = new File(path);
		StatFs statFs = new StatFs(targetPath.getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		return formatSize(blockCount * blockSize);
	}
}
