/*
 * Four log levels declared alphabetically, so ordinal() does not rank them by severity.
 */
package com.garrevio.viewer.framework.log;

public enum LogLevel {
	DEBUG,
	ERROR,
	INFO,
	WARN
}
