package udk.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IOUtil for Android
 */
public class AndroidFileUtil
{
	static public Map<String, String> MIMETYPE_MAP;

	static
	{
		MIMETYPE_MAP = new HashMap<String, String>();

		MIMETYPE_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // Excel Open XML
		MIMETYPE_MAP.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template"); // Excel Open XML Template

		MIMETYPE_MAP.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template"); // PowerPoint OpenXML Temp
		MIMETYPE_MAP.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow"); // PowerPoint OpenXML Show
		MIMETYPE_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"); // PowerPoint Open XML
		MIMETYPE_MAP.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide"); // PowerPoint OpenXML Slide

		MIMETYPE_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"); // Word Open XML
		MIMETYPE_MAP.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"); // Word Open XML Template

		MIMETYPE_MAP.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12"); // Excel AddIn
		MIMETYPE_MAP.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12"); // Excel Binary

		MIMETYPE_MAP.put("jpg", "image/*");
		MIMETYPE_MAP.put("gif", "image/*");
		MIMETYPE_MAP.put("png", "image/*");

		MIMETYPE_MAP.put("pdf", "application/pdf");
	}

	/**
	 * Get External SD Card(s) Root for Android SDK19+(4.4+)
	 *
	 * @param context
	 * 		Context
	 *
	 * @return External SD Card Roots. Otherwise return null.
	 */
	@SuppressLint("NewApi")
	static public String[] getExternalSDCardRootsForSDK19(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			return null;
		}

		File[] dirs = context.getExternalFilesDirs(null);

		if (dirs == null || dirs.length < 2)
		{
			return null;
		}

		List<String> sdrootlist = new ArrayList<String>();

		for (int i = 1; i < dirs.length; i++)
		{
			File dir = dirs[i];
			if (dir == null) continue;

			String dirPath = dir.getAbsolutePath();
			// Try parse path until Android folder. E.g. "/storage/extSdCard/Android/data/<package>/files" -> "/storage/extSdCard"
			int lastIdx = dirPath.indexOf(File.separator + "Android");

			if (lastIdx > 0)
			{
				sdrootlist.add(dirPath.substring(0, lastIdx));
			}
		}

		return AssignChecker.isAssigned(sdrootlist) ? sdrootlist.toArray(new String[0]) : null;
	}

	/**
	 * Guess Accessible File Path from URI.
	 *
	 * @param context
	 * 		Context
	 * @param uri
	 * 		URI for guessing file path
	 * @param checkExternalSDCard
	 * 		Whether check external SD card for URI.
	 *
	 * @return Guessed file path, Otherwise return null.
	 */
	static public String guessAccessFilePath(Context context, Uri uri, boolean checkExternalSDCard)
	{
		String filePath = null;

		String scheme = uri.getScheme();
		String uripath = uri.getPath();

		if ("file".equals(scheme))
		{
			// handle file:///
			filePath = uri.getPath();
		}
		else if ("content".equals(scheme))
		{
			// handle content://
			if (uripath != null && uripath.startsWith("/document/primary:"))
			{
				String relativePath = uripath.replace("/document/primary:", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
				filePath = relativePath;
			}
			else if (checkExternalSDCard && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "com.android.externalstorage.documents".equals(uri.getAuthority()))
			{
				String[] sdroots = AndroidFileUtil.getExternalSDCardRootsForSDK19(context);

				if (AssignChecker.isAssigned(sdroots))
				{
					String relativePath = uripath.replaceAll("^\\/document\\/[^:]+?\\:", "");

					for (String sdroot : sdroots)
					{
						File f = new File(sdroot + File.separator + relativePath);

						if (f.exists())
						{
							filePath = f.getAbsolutePath();
							break;
						}
					}
				}
			}
		}

		return filePath;
	}

	/**
	 * Guess mime type from an extension
	 *
	 * @param file
	 *        File to guess
	 *
	 * @return Mimetype, Otherwise default "application/octet-stream"
	 */
	static public String guessMimeType(File file)
	{
		String fileName = file.getName();

		if (fileName.indexOf(".") > -1)
		{
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

			String type = MIMETYPE_MAP.get(ext);

			if (AssignChecker.isAssigned(type))
			{
				return type;
			}

			// Try Lookup system
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

			if (AssignChecker.isAssigned(type))
			{
				return type;
			}
		}

		return "application/octet-stream";
	}

	/**
	 * Detemine if the file type is EPUB or Not
	 *
	 * @param file
	 * 		File to check
	 *
	 * @return Boolean result
	 */
	static public boolean isEPUB(File file)
	{
		return isEPUB(file, true);
	}

	/**
	 * Detemine if the file type is EPUB or Not
	 *
	 * @param file
	 * 		File to check
	 * @param excludeDirectory
	 *        If Directory, return false.
	 *
	 * @return Boolean result
	 */
	static public boolean isEPUB(File file, boolean excludeDirectory)
	{
		return (!excludeDirectory || !file.isDirectory()) && (file.getAbsolutePath().toLowerCase().endsWith(".epub"));
	}

	/**
	 * Detemine if the file type is Image or Not
	 *
	 * @param file
	 * 		File to check
	 *
	 * @return Boolean result
	 */
	static public boolean isImage(File file)
	{
		return isImage(file, true);
	}

	/**
	 * Detemine if the file type is Image or Not
	 *
	 * @param file
	 * 		File to check
	 * @param excludeDirectory
	 *        If Directory, return false.
	 *
	 * @return Boolean result
	 */
	static public boolean isImage(File file, boolean excludeDirectory)
	{
		return (!excludeDirectory || !file.isDirectory()) && (guessMimeType(file).indexOf("image") > -1);
	}

	/**
	 * Detemine if the file type is PDF or Not
	 *
	 * @param file
	 * 		File to check
	 *
	 * @return Boolean result
	 */
	static public boolean isPDF(File file)
	{
		return isPDF(file, true);
	}

	/**
	 * Detemine if the file type is PDF or Not
	 *
	 * @param file
	 * 		File to check
	 * @param excludeDirectory
	 *        If Directory, return false.
	 *
	 * @return Boolean result
	 */
	static public boolean isPDF(File file, boolean excludeDirectory)
	{
		return (!excludeDirectory || !file.isDirectory()) && (file.getAbsolutePath().toLowerCase().endsWith(".pdf"));
	}

	/**
	 * Check provided path is on read-only external SD card for SDK19+(4.4+). In Android >= 4.4, Secondary device not allow full access any more.
	 *
	 * @param context
	 *        Context
	 * @param path
	 *        Path for test
	 *
	 * @return true - Read only Path for 4.4+, false - Else
	 */
	static public boolean isReadOnlyBecauseExistsInExternalSDForSDK19(final Context context, String path)
	{
		String[] sdroots = AndroidFileUtil.getExternalSDCardRootsForSDK19(context);

		if (AssignChecker.isAssigned(sdroots))
		{
			for (int i = 0; i < sdroots.length; i++)
			{
				if (path.startsWith(/* Read-Only Path */sdroots[i]))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Detemine if the file type is Text or Not
	 *
	 * @param file
	 * 		File to check
	 *
	 * @return Boolean result
	 */
	static public boolean isText(File file)
	{
		return isText(file, true);
	}

	/**
	 * Detemine if the file type is Text or Not
	 *
	 * @param file
	 * 		File to check
	 * @param excludeDirectory
	 *        If Directory, return false.
	 *
	 * @return Boolean result
	 */
	static public boolean isText(File file, boolean excludeDirectory)
	{
		return (!excludeDirectory || !file.isDirectory()) && AssignChecker.inSilently(FileUtil.getExtension(file.getName()), new String[]{"txt", "htm", "html", "xml"}, false);
	}

	/**
	 * Detemine if the file type is ZIP or Not
	 *
	 * @param file
	 * 		File to check
	 *
	 * @return Boolean result
	 */
	static public boolean isZip(File file)
	{
		return isZip(file, true);
	}

	/**
	 * Detemine if the file type is ZIP or Not
	 *
	 * @param file
	 * 		File to check
	 * @param excludeDirectory
	 *        If Directory, return false.
	 *
	 * @return Boolean result
	 */
	static public boolean isZip(File file, boolean excludeDirectory)
	{
		return (!excludeDirectory || !file.isDirectory()) && (file.getAbsolutePath().toLowerCase().endsWith(".zip"));
	}

	/**
	 * Sync a file
	 *
	 * @param file
	 * 		File to sync
	 */
	static public void sync(String file)
	{
		try (RandomAccessFile raf = new RandomAccessFile(file, "rws"))
		{
			raf.getFD().sync();
		}
		catch (Exception e)
		{
			LogUtil.e(e);
		}
	}
}
