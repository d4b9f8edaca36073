/*
 * Configures logback behind slf4j so that AppLog's slf4j calls are written to a size-rolled file
 * in the application's log directory. configure() is called from AppLog before each slf4j write.
 * The static configured flag, together with a check that the current log file still exists, makes
 * repeat calls return early. A failure clears the flag, so the next call tries the whole setup
 * again.
 */
package com.fenvovik.ebook.module.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;

import java.io.File;

import org.slf4j.LoggerFactory;

/**
 * 개발용 로그를 기록하기 위한 Log Writer 설정 담당
 */
public class LogFileConfigurator {
	/**
	 * Shared base of the live file name and the archive pattern; a null value is replaced before
	 * either path is built.
	 */
	private static String fileBaseName;
	/**
	 * Set only after a complete setup succeeds; configure is synchronized, so reads and writes of
	 * it never overlap.
	 */
	private static boolean configured;

	// 로그 파일의 크기가 특정 값을 초과 할 때 이전로그 압축저장한다.
	static synchronized void configure() {
		try {
			if (fileBaseName == null) {
				fileBaseName = "";
			}
			String filePath = EBookCaseApplication.getInstance().getLogPath() + File.separator
					+ fileBaseName + ".log";
			String filePattern = EBookCaseApplication.getInstance().getLogPath() + File.separator
					+ fileBaseName + ".%i.log.zip";

			// Both conditions are required: after a successful setup, a deleted log file still
			// causes a full rebuild, so logging resumes into a new file.
			if (configured && new File(filePath).exists()) {
				return;
			}
			LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
			// reset clears appenders and levels left from an earlier setup or the default
			// configuration, so a rebuild does not attach a second file appender to the root
			// logger.
			loggerContext.reset();

			PatternLayoutEncoder encoder = new PatternLayoutEncoder();
			encoder.setContext(loggerContext);
			encoder.setPattern("%d{yyyyMMdd' 'HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
			encoder.start();

			RollingFileAppender rollingFileAppender = new RollingFileAppender();
			FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
			rollingPolicy.setContext(loggerContext);

			rollingPolicy.setFileNamePattern(filePattern);

			// Indexes 1 to 3 keep at most three rolled archives, and the .zip ending in the
			// pattern makes logback compress each one.
			rollingPolicy.setMinIndex(1);
			rollingPolicy.setMaxIndex(3);
			rollingPolicy.setParent(rollingFileAppender);
			SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
			triggeringPolicy.setContext(loggerContext);
			triggeringPolicy.setMaxFileSize(ch.qos.logback.core.util.FileSize.valueOf(""));

			rollingFileAppender.setContext(loggerContext);
			rollingFileAppender.setFile(filePath);
			rollingFileAppender.setEncoder(encoder);
			rollingFileAppender.setRollingPolicy(rollingPolicy);
			rollingFileAppender.setTriggeringPolicy(triggeringPolicy);

			rollingFileAppender.start();
			rollingPolicy.start();
			triggeringPolicy.start();

			Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
			rootLogger.addAppender(rollingFileAppender);
			// DEBUG on the root logger lets AppLog's debug calls through as well as info, warn and
			// error.
			rootLogger.setLevel(Level.DEBUG);

			configured = true;
		} catch (Exception e) {
			e.printStackTrace();
			configured = false;
		}
	}
}
