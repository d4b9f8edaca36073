/*
 * Appends timestamped lines to a log file under the working directory's logs folder and echoes
 * each line to standard output. The class initializer opens that file once and shares one
 * PrintWriter among all methods. Every write method is synchronized on the class, so lines from
 * different threads do not interleave.
 */
package com.draledex.commonlib.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleLogUtil {
	private static String currentDate = null;
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private static PrintWriter logWriter;

	static {
		// The log folder is user.dir plus logs, and String.valueOf turns a missing property into
		// the text "null" instead of failing.
		String logFilePath = new StringBuffer(String.valueOf(System.getProperty("user.dir")))
				.append(File.separator).append("logs").toString();
		FileOutputStream fos = null;
		// The date is taken once at class load, so every entry goes to that day's file however
		// long the process runs.
		currentDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date(
				System.currentTimeMillis()));
		
		File logFileDir = new File(logFilePath);
		System.out.println(new StringBuffer("## SimpleLogUtil INITED ").append(logFileDir.getAbsolutePath()));
		if (!logFileDir.exists()) {
			// createDir takes a file path and creates its parent, so passing the log file path
			// creates the logs folder.
			if (!SimpleLogUtil.createDir(new StringBuffer(logFilePath)
					.append(File.separator).append(currentDate).append(".log").toString()))
			{
				System.out.println("[Critical] Logfile Directory Creation Error");
			}
		}

		try {
			fos = new FileOutputStream(SimpleLogUtil.getFilePath(new StringBuffer(
					logFilePath).append(File.separator).append(currentDate).append(".log")
					.toString()), true);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
		// If the file could not be opened, output goes to a stream that drops every byte, so
		// logWriter is never null and console echo still works.
		OutputStream out = (fos != null) ? fos : new OutputStream() {
			public void write(int b) {
			}
		};
		// The second argument turns on autoflush for println.
		logWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)),
				true);
	}

	public synchronized static void close() {
		logWriter.close();
	}

	/**
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean createDir(String fileName) {
		// File 클래스를 사용하여 디렉토리를 생성한다.
		fileName = getFilePath(fileName);

		// This keeps everything before the last separator, so a path with no separator makes
		// lastIndexOf return -1 and substring throw.
		File directory = new File(fileName.substring(0, fileName
				.lastIndexOf(File.separator)));
		// mkdirs returns false both on failure and when the directory already exists.
		return directory.mkdirs();
	}

	/**
	 * 
	 * @param src
	 * @return
	 */
	public static String getFilePath(String src) {
		String returnPath;

		try {
			File file = new File(src);
			returnPath = file.getPath();
		} catch (NullPointerException NPE) {
			returnPath = null;
		}

		return returnPath;
	}

	/**
	 * 로그파일에 메시지를 남기고 화면에도 출력한다.
	 * 
	 * @param msg
	 */
	public synchronized static void write(String msg) {
		try{
			// timestampFormat is not thread-safe, and the synchronized methods keep it from
			// concurrent use.
			msg = new StringBuffer("[").append(
					timestampFormat.format(new Date(System.currentTimeMillis()))).append("] ").append(msg).toString();
			
			logWriter.println(msg);
			logWriter.flush();
			System.out.println(msg);
		}catch(Exception e){
		}
	}

	/**
	 * 메시지 출력 및 Throwable 스택 출력
	 * @param msg
	 * @param t
	 */
	public synchronized static void write(String msg, Throwable t) {
		write(msg);
		write(t);
	}
	
	/**
	 * Throwable 스택 출력
	 * @param t
	 */
	public synchronized static void write(Throwable t) {
		String str = new StringBuffer("[").append(
				timestampFormat.format(new Date(System.currentTimeMillis())))
				.append("] ").append("Exception thrown: ").toString();
		logWriter.println(str);
		// The trace is written to the file here and then again to standard error below.
		t.printStackTrace(logWriter);
		logWriter.flush();

		System.out.println(str);
		t.printStackTrace();
	}
}
