/*
 * Static logging front end with two families of writers. logDebug, logError, logWarn and
 * logLongInfo write only while isLoggable is true. The tagged methods check AppPreferences
 * instead. With logging enabled, they send the message to the SLF4J logger named with an empty
 * string after formatMessage sets up the log file. Otherwise they write when isLoggable or the
 * report log is active. write sends each message to the Android log, and to the Crashlytics log
 * when its instance is non-null. The short names at the end forward to these methods.
 */
package logging;

import android.util.Log;

import app.prefs.AppPreferences;

import org.slf4j.LoggerFactory;

public class AppLog {
    /**
     * Chunk length used by logLongInfo; a message of exactly this length is written whole.
     */
    private static final int MAX_LOG_SIZE = 2000;
    private static final boolean SHOW_LOG = false; // ADB LOG SHOW

    public static void logDebug(String logTag, String msg) {

        if (logTag == null) {
            logTag = "";
        }
        if (msg == null) {
            msg = "";
        }

        if (isLoggable()) {
            write(Log.DEBUG, logTag, msg);
        }
    }

    public static void logError(String logTag, String msg) {

        if (logTag == null) {
            logTag = "";
        }
        if (msg == null) {
            msg = "";
        }
        if (isLoggable()) {
            write(Log.ERROR, logTag, msg);
        }
    }

    /**
     * Runs LogFileConfigurator.configure before every file-logged message; it returns early once
     * set up and its file exists. The text is returned unchanged except that null becomes empty.
     */
    private static String formatMessage(String message) {
        LogFileConfigurator.configure();

        if (message == null) {
            message = "";
        }

        return "" + message;
    }

    /**
     * Splits messages longer than MAX_LOG_SIZE into separate INFO writes. Example with 4500
     * characters: chunkCount is 2, so i runs 0 to 2. It writes [0,2000), then [2000,4000), and
     * then, since max 6000 reaches the length, the remaining 500 from 4000.
     */
    public static void logLongInfo(String tag, String message) {
        if (isLoggable() == false) {
            return;
        }

        if (tag == null) {
            tag = "";
        }
        if (message == null) {
            message = "";
        }

        if (message.length() > MAX_LOG_SIZE) {
            final int chunkCount = message.length() / MAX_LOG_SIZE;     // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = MAX_LOG_SIZE * (i + 1);
                String chunk = (max >= message.length()) ? message.substring(MAX_LOG_SIZE * i) : message.substring(MAX_LOG_SIZE * i, max);
                write(Log.INFO, tag, chunk);
            }
        } else {
            write(Log.INFO, tag, message);
        }
    }

    /**
     * 로그 사용 여부
     */
    public static boolean isLoggable() {
        // Returns the constant SHOW_LOG, so branches gated only by this method write nothing while
        // it is false.
        return SHOW_LOG;
    }

    /**
     * 디버그 메시지 출력
     */
    public static void debug(String message) {
        debugTagged("", message);
    }

    /**
     * 태그를 이용한 디버그 메시지 출력
     */
    public static void debugTagged(String tag, String message) {
        // In this branch the tag is not used; every message goes to the logger with the empty
        // name.
        if (AppPreferences.Companion.getInstance().getUseLogging()) {
            LoggerFactory.getLogger("").debug(formatMessage(message));
        } else {
            if (isLoggable() || AppPreferences.Companion.getInstance().isReportLogActive()) {
                if (tag == null) {
                    tag = "";
                }
                if (message == null) {
                    message = "";
                }
                // The tag is prepended to the message body, and write's Crashlytics line prepends
                // it once more.
                message = "" + tag + message;
                write(Log.DEBUG, tag, message);
            }
        }
    }

    /**
     * 에러 메시지 출력
     */
    public static void error(String message) {
        errorTagged("", message);
    }

    /**
     * 태그를 이용한 에러 메시지 출력
     */
    public static void errorTagged(String tag, String message) {
        if (AppPreferences.Companion.getInstance().getUseLogging()) {
            LoggerFactory.getLogger("").error(formatMessage(message));
        } else {
            if (isLoggable() || AppPreferences.Companion.getInstance().isReportLogActive()) {
                if (tag == null) {
                    tag = "";
                }
                if (message == null) {
                    message = "";
                }
                message = "" + tag + message;
                write(Log.ERROR, tag, message);
            }
        }
    }

    /**
     * 태그를 이용한 에러 메시지와 트레이스를 출력
     */
    public static void errorTaggedWithTrace(String tag, String message, Throwable e) {
        if (AppPreferences.Companion.getInstance().getUseLogging()) {
            // In both branches the stack trace from Log.getStackTraceString is appended after a
            // newline.
            String stackTrace = Log.getStackTraceString(e);
            message += "\n" + stackTrace;
            LoggerFactory.getLogger("").error(formatMessage(message));
        } else {
            if (isLoggable() || AppPreferences.Companion.getInstance().isReportLogActive()) {
                if (tag == null) {
                    tag = "";
                }
                if (message == null) {
                    message = "";
                }
                String stackTrace = Log.getStackTraceString(e);
                message = "" + tag + message + "\n" + stackTrace;
                write(Log.ERROR, tag, message);
            }
        }
    }

    /**
     * 예외 Stacktrace 출력
     */
    public static void errorWithTrace(String message, Throwable e) {
        errorTaggedWithTrace("", message, e);
    }

    /**
     * 정보 메시지 출력
     */
    public static void info(String message) {
        infoTagged("", message);
    }

    /**
     * 태그를 이용한 정보 메시지 출력
     */
    public static void infoTagged(String tag, String message) {
        if (AppPreferences.Companion.getInstance().getUseLogging()) {
            LoggerFactory.getLogger("").info(formatMessage(message));
        } else {
            if (isLoggable() || AppPreferences.Companion.getInstance().isReportLogActive()) {
                if (tag == null) {
                    tag = "";
                }
                if (message == null) {
                    message = "";
                }
                message = "" + tag + message;
                write(Log.INFO, tag, message);
            }
        }
    }

    /**
     * 태그를 이용한 경고 메시지 출력
     */
    public static void warnTagged(String tag, String message) {
        if (AppPreferences.Companion.getInstance().getUseLogging()) {
            LoggerFactory.getLogger("").warn(formatMessage(message));
        } else {
            if (isLoggable() || AppPreferences.Companion.getInstance().isReportLogActive()) {
                if (tag == null) {
                    tag = "";
                }
                if (message == null) {
                    message = "";
                }
                message = "" + tag + message;
                write(Log.WARN, tag, message);
            }
        }
    }

    public static void logWarn(String logTag, String msg) {

        if (logTag == null) {
            logTag = "";
        }
        if (msg == null) {
            msg = "";
        }

        if (isLoggable()) {
            write(Log.WARN, logTag, msg);
        }
    }

    private static void write(int level, String logTag, String msg) {
        // getInstance is called twice, once for the null check and once for the instance used
        // below.
        boolean isCrashlyticsInitialized = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance() != null;

        com.google.firebase.crashlytics.FirebaseCrashlytics firebaseCrashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

        // Only DEBUG, ERROR, WARN and INFO are handled; any other level writes nothing.
        switch (level) {
            case Log.DEBUG:
                Log.d(logTag, msg);
                if (isCrashlyticsInitialized)
                    firebaseCrashlytics.log(logTag + msg);
                break;

            case Log.ERROR:
                Log.e(logTag, msg);
                if (isCrashlyticsInitialized)
                    firebaseCrashlytics.log(logTag + msg);
                break;

            case Log.WARN:
                Log.w(logTag, msg);
                if (isCrashlyticsInitialized)
                    firebaseCrashlytics.log(logTag + msg);
                break;

            case Log.INFO:
                Log.i(logTag, msg);
                if (isCrashlyticsInitialized)
                    firebaseCrashlytics.log(logTag + msg);
                break;
        }
    }

    // Other names callers use for the methods above.
    public static void d(String logTag, String msg) {
        // d goes to logDebug, so it follows only isLoggable, not the preference checks.
        logDebug(logTag, msg);
    }

    public static void logMessage(String logTag, String msg) {
        logDebug(logTag, msg);
    }

    public static void logVerbose(String logTag, String msg) {
        // Verbose messages are written at DEBUG level.
        logDebug(logTag, msg);
    }

    public static void logError(String logTag, String msg, Throwable e) {
        // Unlike the two-argument logError, this overload goes to errorTaggedWithTrace and follows
        // the preference checks.
        errorTaggedWithTrace(logTag, msg, e);
    }

    public static void logException(String message, Throwable e) {
        errorWithTrace(message, e);
    }

    /**
     * With a tag, debug maps to debugTagged rather than logDebug.
     */
    public static void debug(String tag, String message) {
        debugTagged(tag, message);
    }

    public static void verboseTagged(String tag, String message) {
        debugTagged(tag, message);
    }

    public static void debug2(String message) {
        debug(message);
    }

    public static void debugMessage(String message) {
        debug(message);
    }

    /**
     * log and the other single-argument names forward to the untagged debug, error or info
     * methods, which pass an empty tag.
     */
    public static void log(String message) {
        debug(message);
    }

    public static void logMessage(String message) {
        debug(message);
    }

    public static void error(String tag, String message) {
        errorTagged(tag, message);
    }

    public static void error2(String message) {
        error(message);
    }

    public static void errorMessage(String message) {
        error(message);
    }

    public static void info(String tag, String message) {
        infoTagged(tag, message);
    }

    public static void infoWithTag(String tag, String message) {
        infoTagged(tag, message);
    }

    public static void info5(String message) {
        info(message);
    }
}
