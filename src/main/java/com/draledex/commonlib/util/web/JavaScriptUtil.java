/*
 * Minifies JavaScript read from a stream in the given charset with the YUI Compressor and returns
 * the result as a String, handing reader and writer to CloseUtil.close afterwards.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.CloseUtil;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class JavaScriptUtil {

    public static String loadCompressedJs( InputStream input, String charset ) {
    	InputStreamReader reader = null;
    	StringWriter      writer = null;
    	try {
    		reader = new InputStreamReader( input, charset );
    		writer = new StringWriter();
    		JavaScriptCompressor js_compressor = new JavaScriptCompressor( reader, new ScriptErrorReporter() );
    		// Arguments: no forced line breaks (-1), local names not munged, not verbose, all
    		// semicolons kept, optimizations left on.
    		js_compressor.compress( writer, -1, false, false, true, false );
    		writer.flush();
    		return writer.toString();
    	} catch ( IOException e ) {
    		// The IOException escapes unwrapped even though the method declares no checked
    		// exceptions.
    		throw sneakyThrow( e );
    	} finally {
    		CloseUtil.close( new Object[]{ reader, writer } );
    	}
    }

    // 선언하지 않은 검사 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
    	throw (T) thrown;
    }
    
}
