/*
 * Writes log lines under a shared tag, each prefixed with "[DRALEDEX]" and the current thread's
 * name. The debug methods and debug notices do nothing unless the static DEBUG flag is set, while
 * info and error lines are always logged. DEBUG and TAG are public mutable fields that are read on
 * every call.
 */
package udk.android.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import udk.android.widget.Alerter;

public class LogUtil {
	
	public static boolean DEBUG = false;
	
	public static String  TAG  = "DRALEDEX";

	public static void d(Object message) {
		if (DEBUG) {
			Log.d(TAG, "[DRALEDEX] " + Thread.currentThread().getName() + " : " + message.toString());
		}
	}

	/**
	 * The string is formatted before d checks DEBUG, so formatting still costs time when debug
	 * logging is off.
	 */
	public static void d(String pattern, Object... args) {
		d(String.format(pattern, args));
	}

	public static void d(Object[] messages) {
		for (Object message : messages) {
			d(message);
		}
	}
	
	public static void debugWithTrace(Object message) {
		if (!DEBUG) {
			return;
		}
		StringWriter sr = new StringWriter();
		Exception ex = new Exception();
		ex.printStackTrace(new PrintWriter(sr));
		
		// Removing the exception header and trimming leaves this method's own frame first. Cutting
		// at the first newline drops that frame, so the trace starts at the caller.
		String stackTrace = sr.toString().replace("java.lang.Exception", "").trim();
		stackTrace = stackTrace.substring(stackTrace.indexOf("\n"));
		
		LogUtil.d(message + "\n" + stackTrace);
	}

	public static void e(Object message, Throwable e) {
		// A null message is logged as an empty string, which covers e(Throwable) when getMessage
		// returns null.
		Log.e(TAG, "[DRALEDEX] " + Thread.currentThread().getName() + " : " + (message == null ? "" : message.toString()), e);
	}

	public static void e(Throwable e) {
		e(e.getMessage(), e);
	}
	
	/**
	 * Trims the same way as debugWithTrace, so the returned text starts with a newline followed by
	 * the caller's frame.
	 */
	public static String getStackTraceString() {
		Exception e = new Exception();
		StringWriter sr = new StringWriter();
		e.printStackTrace(new PrintWriter(sr));
		
		String stackTrace = sr.toString().replace("java.lang.Exception", "").trim();
		stackTrace = stackTrace.substring(stackTrace.indexOf("\n"));
		
		return stackTrace;
	}

	public static void i(Object message) {
		Log.i(TAG, "[DRALEDEX] " + Thread.currentThread().getName() + " : " + message.toString());
	}

	public static void i(String pattern, Object... args) {
		i(String.format(pattern, args));
	}
	
	/**
	 * Builds one block per thread from ThreadUtil's map, in the map's key order: a header line
	 * with the thread name, then one frame per line.
	 */
	public static String reportAllRunningThreadStackTrace() {
		StringBuffer sb = new StringBuffer();
		
		Map<Thread, StackTraceElement[]> map = ThreadUtil.getAllRunningThreadStackTrace();
		
		for(Thread t : map.keySet()) {
			sb.append("\n## THREAD [" + t.getName() + "] STACK TRACE\n\n");
			
			StackTraceElement[] elements = map.get(t);
			
			if(AssignChecker.isAssigned(elements)) {
				for(StackTraceElement element : elements) {
					sb.append(element.toString() + "\n");
				}
			}
		}
		
		return sb.toString();
	}
	
	public static void shortDebugNotice(Context context, CharSequence message) {
		if (DEBUG) {
			Alerter.shortNotice(context, message);
		}
	}
	
	public static void shortDebugNotice(Context context, String pattern, Object... args) {
		shortDebugNotice(context, String.format(pattern, args));
	}
	
}
