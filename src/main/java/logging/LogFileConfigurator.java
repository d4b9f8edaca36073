/*
 * Sets up Logback so the root logger writes DEBUG and above to a rolling file under the
 * application's log path, keeping up to three zipped archives. configure is synchronized and
 * returns early while configured and the current log file exists. AppLog.formatMessage calls it
 * before each file-logged message. Any exception is printed and leaves configured false, so the
 * next call tries again.
 */
package logging;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.io.File;

import org.slf4j.LoggerFactory;

public class LogFileConfigurator {
    private static String logFileBase;
    /**
     * Set only after a full setup; an exception resets it to false so the next call retries.
     */
    private static boolean configured;

    static synchronized void configure() {
        try {
            if(logFileBase == null) {
                logFileBase = "";
            }

            String logFullPath = EBookCaseApplication.getInstance().getLogPath() + File.separator + logFileBase + ".log";
            String logFilePattern = EBookCaseApplication.getInstance().getLogPath() + File.separator + logFileBase + ".%i.log.zip";

            // A missing file, for example after the log was deleted, forces a rebuild even once
            // configured.
            if (configured && new File(logFullPath).exists()) {
                return;
            }

            final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            // Resetting the context removes earlier appenders, so a rebuild does not add a second
            // appender to the root logger.
            context.reset();

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(context);
            encoder.setPattern("%d{yyyyMMdd' 'HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
            encoder.start();

            RollingFileAppender rollingFileAppender = new RollingFileAppender();

            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(context);
            rollingPolicy.setFileNamePattern(logFilePattern);
            // Indexes 1 to 3 give at most three archives, numbered through %i in logFilePattern.
            rollingPolicy.setMinIndex(1);
            rollingPolicy.setMaxIndex(3);
            // The policy is linked to the appender so it can roll the appender's active file.
            rollingPolicy.setParent(rollingFileAppender);

            SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
            triggeringPolicy.setContext(context);

            triggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf(""));

            rollingFileAppender.setContext(context);
            rollingFileAppender.setFile(logFullPath);
            rollingFileAppender.setEncoder(encoder);
            rollingFileAppender.setRollingPolicy(rollingPolicy);
            rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
            rollingFileAppender.start();

            rollingPolicy.start();
            triggeringPolicy.start();

            Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
            rootLogger.addAppender(rollingFileAppender);
            rootLogger.setLevel(ch.qos.logback.classic.Level.DEBUG);

            configured = true;
        } catch (Exception e) {
            e.printStackTrace();
            configured = false;
        }
    }
}
