/*
 * Uncaught-exception handler that writes the crashing thread's full stack trace to the app log,
 * waits 200 ms, then passes the same thread and exception to the handler given at construction, so
 * the usual crash handling still runs afterwards.
 */
package com.fenvovik.ebook.common.b2c.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;

import java.io.PrintWriter;
import java.io.StringWriter;

import logging.AppLog;

public class CrashHandler implements Thread.UncaughtExceptionHandler   {

    private Context context;
    private ContentResolver mResolver;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context, ContentResolver resolver, Thread.UncaughtExceptionHandler exceptionHandler){
        this.context = context;
        this.mResolver = resolver;
        this.defaultHandler = exceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            StringWriter stackTrace = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stackTrace);
            // The trace is rendered into a string so the whole stack, including causes, goes out
            // in one log call.
            ex.printStackTrace(printWriter);
            String ex_msg = stackTrace.toString();
            printWriter.close();

            AppLog.error2(ex_msg);

            SystemClock.sleep(200);

        } catch (Exception ignore) {}

        // This sits outside the try, so delegation happens even if logging fails; defaultHandler
        // must not be null.
        defaultHandler.uncaughtException(thread, ex);
    }



}
