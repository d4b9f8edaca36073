/*
 * A Rhino ErrorReporter that silently drops warnings and errors. For a runtime error it builds an
 * EvaluatorException from the reported message, source name, line and offset, and returns it to
 * the caller.
 */
package com.draledex.commonlib.util.web;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

final class ScriptErrorReporter implements ErrorReporter {
	
	public void warning( String message, String sourceName, int line, String lineSource, int lineOffset ) {
	}

	public void error( String message, String sourceName, int line, String lineSource, int lineOffset ) {
	}

	public EvaluatorException runtimeError( String message, String sourceName, int line, String lineSource, int lineOffset ) {
		return new EvaluatorException( message, sourceName, line, lineSource, lineOffset );
	}
}
