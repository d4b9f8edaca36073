/*
 * Reads the first line of the cache's current/metadata file, expected as a barcode and a file size
 * separated by '?'. Reports whether both match the values given through the two setters.
 */
package com.fenvovik.ebook.common.b2c.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

// 현재 캐싱하고 있는 epub 파일이 동일한지 확인한다.
public class CheckCacheCurrent {
	private String bookBarcode = "";
	private long epubFileSize = 0;

	public CheckCacheCurrent() { }

	public void setBookBarcode(String bookBarcode) {
		this.bookBarcode = bookBarcode;
	}

	public void setEpubFileSize(long epubFileSize) {
		this.epubFileSize = epubFileSize;
	}

	/**
	 * Any failure gives false, including a missing directory or file, an empty file, or a line
	 * with no '?'. For example, the line "B1?4096" matches only barcode B1 with size 4096.
	 */
	public boolean checkCacheCurrent() {
		boolean isCurrent = false;

		try {
			File currentDir = new File(EBookCaseApplication.Instance().getCacheDir(), "/current");
			if (!currentDir.exists()) {
				return isCurrent;
			}

			File metadataFile = new File(EBookCaseApplication.Instance().getCacheDir(), "/current/metadata");
			if (!metadataFile.exists()) {
				return isCurrent;
			}

			BufferedReader bufReader = new BufferedReader(new FileReader(metadataFile));
			String strMetadata = bufReader.readLine();

			if (strMetadata != null) {
				strMetadata = strMetadata.trim();
			}
			bufReader.close();

			if (strMetadata == null) {
				return isCurrent;
			}

			String[] strTemp = strMetadata.split("[?]");
			if (
					(strTemp[0] == null || strTemp[0].equals(this.bookBarcode)) &&
					(strTemp[1] == null || strTemp[1].equals(String.valueOf(this.epubFileSize)))
			) {
				isCurrent = true;
			}
		} catch (Exception e) {
		}

		return isCurrent;
	}
}
