/*
 * Writes a string to the file at the given path in one call, replacing any earlier contents, and
 * closes the stream even when the write throws.
 */
package com.fenvovik.ebook.common.b2c.common.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportFileWriter {
	
	public static void writeStringToFile( String filePath, String data) throws IOException{
		File file = new File(filePath);
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(data.getBytes());
		} finally {
			outputStream.close();
		}
		
	}

}
