/*
 * Static logging facade that sends each message to one of two sinks. When
 * AppPreferences.isUseLogging() is on, messages go through an slf4j logger, and formatMessage
 * first has LogFileConfigurator set up its rolling file appender. Otherwise, if isEnabled() or
 * AppPreferences.isReportLogActive() holds, writeLog sends the text to Logcat and also, when an
 * instance is available, to the Crashlytics log. The many short public methods at the end are
 * aliases that forward to the tagged info, debug, warn and error methods, so every call ends in
 * one of those or in the IfEnabled and chunked writers.
 */
package com.fenvovik.ebook.module.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLog {
    /**
     * Hard-coded to false, so the Logcat branch of the WithTag methods opens only through
     * isReportLogActive(), and infoChunked and the IfEnabled methods write nothing as the code
     * stands.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static void info(String message) {
        infoWithTag("", message);
    }

    /**
     * Each call uses only one sink: the slf4j check runs first, so when file logging is on, the
     * Logcat and Crashlytics path is skipped even if report logging is active. The tag is ignored
     * on the slf4j path; on the Logcat path it is both the Logcat tag and a prefix of the text.
     */
    public static void infoWithTag(String tag, String message) {

        /*
         * slf4j 설정이 되어있으면 slf4j 로거로 로그를 남기고
         * 설정이 안되어 있으면 Logcat 로그를 남긴다.
         */
        if (AppPreferences.isUseLogging()) {
            Logger logger = LoggerFactory.getLogger("");
            logger.info(formatMessage(message));
        } else if (isEnabled() || AppPreferences.isReportLogActive()) {
            // Without this, Java string concatenation below would print a null tag as the word
            // null.
            if (tag == null) {
                tag = "";
            }
            // A null message becomes empty text here, so the written line is just the tag in that
            // case.
            String logMessage = "" + tag + (message != null ? message : "");
            writeLog(Log.INFO, tag, logMessage);
        }
    }

    /**
     * Same routing as infoWithTag but at error level, with the throwable's stack trace from
     * Log.getStackTraceString appended after a newline on both paths.
     */
    public static void errorStackTraceWithTag(String tag, String message, Throwable throwable) {

        /*
         * slf4j 설정이 되어있으면 slf4j 로거로 로그를 남기고
         * 설정이 안되어 있으면 Logcat 로그를 남긴다.
         */
        if (AppPreferences.isUseLogging()) {
            Logger logger = LoggerFactory.getLogger("");
            // Here the message is concatenated directly, so a null message shows as the word null
            // before the trace; the Logcat path below substitutes empty text instead.
            logger.error(formatMessage(message + "\n" + Log.getStackTraceString(throwable)));
        } else if (isEnabled() || AppPreferences.isReportLogActive()) {
            if (tag == null) {
                tag = "";
            }
            String logMessage = "" + tag + (message != null ? message : "") + "\n" + Log.getStackTraceString(throwable);
            writeLog(Log.ERROR, tag, logMessage);
        }
    }

    public static void errorStackTrace(String message, Throwable throwable) {
        errorStackTraceWithTag("", message, throwable);
    }

    public static void error(String message) {
        errorWithTag("", message);
    }

    /**
     * Error-level counterpart of infoWithTag; the tag is used only when the message goes to
     * Logcat.
     */
    public static void errorWithTag(String tag, String message) {
        /*
         * slf4j 설정이 되어있으면 slf4j 로거로 로그를 남기고
         * 설정이 안되어 있으면 Logcat 로그를 남긴다.
         */
        if (AppPreferences.isUseLogging()) {
            Logger logger = LoggerFactory.getLogger("");
            logger.error(formatMessage(message));
        } else if (isEnabled() || AppPreferences.isReportLogActive()) {
            if (tag == null) {
                tag = "";
            }
            String logMessage = "" + tag + (message != null ? message : "");
            writeLog(Log.ERROR, tag, logMessage);
        }
    }

    public static void debug(String message) {
        debugWithTag("", message);
    }

    /**
     * Debug output survives the slf4j path because LogFileConfigurator sets the root logger level
     * to DEBUG.
     */
    public static void debugWithTag(String tag, String message) {
        /*
         * slf4j 설정이 되어있으면 slf4j 로거로 로그를 남기고
         * 설정이 안되어 있으면 Logcat 로그를 남긴다.
         */
        if (AppPreferences.isUseLogging()) {
            Logger logger = LoggerFactory.getLogger("");
            logger.debug(formatMessage(message));
        } else if (isEnabled() || AppPreferences.isReportLogActive()) {
            if (tag == null) {
                tag = "";
            }
            String logMessage = "" + tag + (message != null ? message : "");
            writeLog(Log.DEBUG, tag, logMessage);
        }
    }

    /**
     * 대용량의 데이터를 로그로 출력할때, 2000자 이하로 나눈 후 로그를 출력한다.
     */
    public static void infoChunked(String tag, String message) {
        // When this does run, each chunk is a separate writeLog call, so every piece gets its own
        // Logcat line and Crashlytics entry.
        if (isEnabled() == true) {
            if (tag == null) {
                tag = "";
            }
            if (message == null) {
                message = "";
            }
            // Example: a 4500-character message gives div 2, so offsets 0, 1 and 2 write
            // characters 0 to 1999, 2000 to 3999 and 4000 to 4499; the last piece takes substring
            // to the end so the end index never passes the length.
            if (message.length() > 2000) {
                int div = message.length() / 2000;
                for (int offset = 0; offset <= div; offset++) {
                    writeLog(Log.INFO, tag, (offset + 1) * 2000 < message.length() ?
                            message.substring(offset * 2000, (offset + 1) * 2000) :
                            message.substring(offset * 2000));
                }
            } else {

                writeLog(Log.INFO, tag, message);
            }
        }
    }

    /**
     * Calling configure on every slf4j write lets LogFileConfigurator rebuild the file appender if
     * the log file has disappeared; the message itself only has null replaced by empty text.
     */
    private static String formatMessage(String message) {
        LogFileConfigurator.configure();
        String msgToLogging = "";
        msgToLogging += (message != null ? message : "");
        return msgToLogging;
    }

    /**
     * Unlike the WithTag methods, the IfEnabled variants check only isEnabled(), not the
     * preferences, and pass the message to writeLog without prefixing the tag.
     */
    public static void errorIfEnabled(String tag, String message) {
        if (tag == null) {
            tag = "";
        }
        if (message == null) {
            message = "";
        }
        if (isEnabled() == true) {
            writeLog(Log.ERROR, tag, message);
        }
    }

    public static void warnIfEnabled(String tag, String message) {
        if (tag == null) {
            tag = "";
        }
        if (message == null) {
            message = "";
        }
        if (isEnabled() == true) {
            writeLog(Log.WARN, tag, message);
        }
    }

    public static void debugIfEnabled(String tag, String message) {
        if (tag == null) {
            tag = "";
        }
        if (message == null) {
            message = "";
        }
        if (isEnabled() == true) {
            writeLog(Log.DEBUG, tag, message);
        }
    }

    public static void warn(String message) {
        warnWithTag("", message);
    }

    /**
     * Warn-level counterpart of infoWithTag, with the same slf4j-first routing.
     */
    public static void warnWithTag(String tag, String message) {
        /*
         * slf4j 설정이 되어있으면 slf4j 로거로 로그를 남기고
         * 설정이 안되어 있으면 Logcat 로그를 남긴다.
         */
        if (AppPreferences.isUseLogging()) {
            Logger logger = LoggerFactory.getLogger("");
            logger.warn(formatMessage(message));
        } else if (isEnabled() || AppPreferences.isReportLogActive()) {
            if (tag == null) {
                tag = "";
            }
            String logMessage = "" + tag + (message != null ? message : "");
            writeLog(Log.WARN, tag, logMessage);
        }
    }

    // Logcat에 기록하고, Crashlytics가 있으면 함께 기록한다.
    private static void writeLog(int priority, String tag, String message) {

        // Records whether getInstance() returned an instance; the separate call below fetches it
        // again for the write after Logcat.
        boolean usedCrashlytics = false;
        if (FirebaseCrashlytics.getInstance() != null) {
            usedCrashlytics = true;
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Only the four levels this class passes are mapped; any other priority returns here
        // before reaching Crashlytics, so it is not recorded anywhere.
        switch (priority) {
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                return;
        }
        if (usedCrashlytics) {
            // Crashlytics receives tag and message joined with no separator.
            crashlytics.log(tag + message);
        }
    }

    // Other names callers use for the methods above.
    public static void d(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void debug(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void debug2(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void debug3(String message) {
        debug(message);
    }

    public static void verbose(String message) {
        debug(message);
    }

    public static void verbose(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void verbose2(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void trace(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void log(String tag, String message) {
        debugWithTag(tag, message);
    }

    public static void print(String message) {
        debug(message);
    }

    public static void record(String message) {
        info(message);
    }

    public static void info(String tag, String message) {
        infoWithTag(tag, message);
    }

    public static void info2(String tag, String message) {
        infoWithTag(tag, message);
    }

    public static void info3(String message) {
        info(message);
    }

    public static void info3(String tag, String message) {
        infoWithTag(tag, message);
    }

    public static void notice(String tag, String message) {
        infoWithTag(tag, message);
    }

    /**
     * Behaves like the other IfEnabled methods rather than forwarding to infoWithTag.
     */
    public static void infoIfEnabled(String tag, String message) {
        if (tag == null) {
            tag = "";
        }
        if (message == null) {
            message = "";
        }
        if (isEnabled() == true) {
            writeLog(Log.INFO, tag, message);
        }
    }

    public static void warn(String tag, String message) {
        warnWithTag(tag, message);
    }

    public static void warn2(String tag, String message) {
        warnWithTag(tag, message);
    }

    public static void error(String tag, String message) {
        errorWithTag(tag, message);
    }

    public static void error4(String tag, String message) {
        errorWithTag(tag, message);
    }

    public static void error5(String message) {
        error(message);
    }

    public static void logError(String message) {
        error(message);
    }

    /**
     * error2, exception and logException all end in errorStackTraceWithTag without a caller tag.
     */
    public static void error2(String message, Throwable throwable) {
        errorStackTrace(message, throwable);
    }

    public static void exception(String message, Throwable throwable) {
        errorStackTrace(message, throwable);
    }

    public static void logException(String message, Throwable throwable) {
        errorStackTrace(message, throwable);
    }

    /**
     * The one stack-trace alias that keeps the caller's tag.
     */
    public static void error3(String tag, String message, Throwable throwable) {
        errorStackTraceWithTag(tag, message, throwable);
    }
}
