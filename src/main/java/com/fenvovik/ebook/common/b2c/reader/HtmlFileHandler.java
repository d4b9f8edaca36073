/*
 * File helpers for the extracted book folder, filesDir/1/OPS. They report a chapter file's size,
 * list its HTML chapter names and write the template file there. The class extends Activity, but
 * its onCreate only calls the superclass; the helpers that need a directory take it from the
 * Context passed in.
 */
package com.fenvovik.ebook.common.b2c.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class HtmlFileHandler extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns the length in bytes, or 0 when the file does not exist.
	 */
	public double getHtmlFileSize(Context context, String rootName,
			String _fileName) {
		File file = new File(rootName, _fileName);

		if (file.exists()) {
			return file.length();
		}
		return 0;
	}

	/**
	 * Keeps names whose text after the last dot is "xhtml" or "html" in any case, such as
	 * "Ch1.XHTML". If the folder is missing, listFiles gives null, the loop throws, and an empty
	 * list is returned.
	 */
	public ArrayList getHtmlFieList(Context context) {
		File filesDir = context.getFilesDir();
		File dir = new File(filesDir, "1");
		File folder = new File(dir, "OPS");
		File[] fileList = folder.listFiles();
		ArrayList<String> newList = new ArrayList<String>();
		try {
			int folderLen = fileList.length;
			String _ext = null;
			for (int i = 0, j = 0; i < folderLen; i++) {
				_ext = fileList[i].getName().substring(
						fileList[i].getName().lastIndexOf(".") + 1)
						.toLowerCase();
				// Pasing file extension and setting on ext(String)
				if (_ext.equals("xhtml") || _ext.equals("html")) {
					newList.add(fileList[i].getName());
					j++;
				}
				_ext = null;
			}
		} catch (Exception e) {

		}
		return newList;
	}

	/**
	 * Deletes any old feelingk_template.html before writing the new text; errors are printed, and
	 * the stream is closed in the finally block.
	 */
	public void WriteSettings(Context context, String _data) {
		FileOutputStream fOut = null;
		try {
			ReaderCommon.debug("HtmlContentCtl >> getFilesDir() : "+ context.getFilesDir());
			File filesDir = context.getFilesDir();
			File dir = new File(filesDir, "1");
			File folder = new File(dir, "OPS");
			File file = new File(folder, "feelingk_template.html");

			if (file.exists()) {
				ReaderCommon.debug("HtmlContentCtl >> none");
				ReaderCommon.debug(file.getAbsolutePath());
				ReaderCommon.debug(file.getName());
				ReaderCommon.debug(file.getPath());
				ReaderCommon.debug(file.getAbsoluteFile().toString());
				file.delete();
			}
			fOut = new FileOutputStream(file);
			fOut.write(_data.getBytes());
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				fOut = null;
			}
		}
	}
}
