/*
 * Extracts a zip archive into a destination directory and records, in static fields read by
 * FileUtils, that extraction happened and where. unzipFile returns null on success or when the
 * target already exists, and an error message otherwise.
 */
package app.reader;

import com.norronex.epub.viewer.BookHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {
	
	public static boolean extracted = false;
	
	public static String extractedPath = "";
	
	public static String unzipFile(String filePath, String destDir,
			boolean createDir,UnzipCallback listener) {
		File z = new File(filePath);
		String msg = null;
		if (!z.isFile()) {
			msg = "invalid file";
			return msg;
		}
		if (createDir) {
			// The archive name is appended without a separator, so destDir needs its own trailing
			// one.
			destDir += BookHelper.getFileName(filePath);
		}
		File md = new File(destDir);
		// An existing directory counts as already extracted: nothing is unpacked, the listener is
		// not called and extracted is left as it was.
		if (md.exists() && md.isDirectory()) {
			// Already extracted.
			return msg;
		} else {
			md.mkdirs();
		}
		
		try (ZipFile zf = new ZipFile(z)) {
			BufferedInputStream is = null;
			BufferedOutputStream dest = null;

			for (Enumeration entries = zf.entries(); entries
					.hasMoreElements();) {

				ZipEntry entry = (ZipEntry) entries.nextElement();
				is = new BufferedInputStream(zf.getInputStream(entry), 8192);
				int BUFFER_SIZE = 8192;
				byte data[] = new byte[BUFFER_SIZE];

				String tmpFile = entry.getName();
				File destFile = new File(md, tmpFile);
				// Skip entries that would land outside the target directory.
				if (!destFile.getCanonicalPath().startsWith(md.getCanonicalPath() + File.separator)) {
					is.close();
					continue;
				}
				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}
				if (!entry.isDirectory()) {
					dest = new BufferedOutputStream(new FileOutputStream(
							destFile), BUFFER_SIZE);
					int currentByte;
					while ((currentByte = is.read(data, 0, BUFFER_SIZE)) != -1) {
						dest.write(data, 0, currentByte);
					}
					dest.close();
					is.close();

				} else {
					
					destFile.mkdirs();
					is.close();
				}
			}
			
			// The listener only ever hears true, after all entries are written; failures return a
			// message without calling it.
			if(listener!=null){
				listener.onUnzipComplete(true);
			}
 
			if (dest != null)
				dest.close();
			if (is != null)
				is.close();
			
			// Set only on success; FileUtils then uses extractedPath as the containment root.
			extracted = true;
			extractedPath = destDir;
		} catch (ZipException ze) {
			ze.printStackTrace();
			msg = ze.getMessage();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			msg = ioe.getMessage();
		}
		return msg;
	}
	
	public interface UnzipCallback{
		void onUnzipComplete(boolean success);
	}
	
}
