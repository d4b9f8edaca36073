/*
 * Appends one line per call to the given file, holding a timestamp, the JVM's current free heap in
 * bytes and the message. Each call opens the file in append mode and closes it again.
 */
package com.draledex.commonlib.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SimpleMemoryLogger.info( LOG10_DIR+"/test.log", "SIZE : "+appMemberLog.size() );
 * 
 */
public class SimpleMemoryLogger {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void info(String logFilePath, String message) {
		String now;
		// SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
		synchronized (dateFormat) {
			now = dateFormat.format(new Date(System.currentTimeMillis()));
		}
		StringBuffer sb = new StringBuffer();
		sb.append(
				new StringBuffer("[").append(
						now)
						.append("] ").toString()).append(
				new StringBuffer(String.valueOf(Runtime.getRuntime()
						.freeMemory())).append(" - ").toString())
				.append(message);

		PrintWriter bf = null;
		try {
			// The true argument appends, and if opening fails the line is silently lost.
			bf = new PrintWriter(new FileOutputStream(logFilePath, true), true);
			bf.println(sb.toString());
		} catch (Exception e) {
			// nothing;
		} finally {
			CloseUtil.close(bf);
		}
	}
}
