/*
 * Static logging helpers that reject a null message by printing a stack trace and otherwise pass
 * the tag and message to a private method for that level. Banner messages reach android.util.Log
 * at debug level, and only while enabled is true.
 */
package app.reader;

import android.util.Log;

public class DebugLog {
	/**
	 * Global switch checked by printDebug, so clearing it silences banner output for every caller.
	 */
	public static boolean enabled = true;
	
	public static void logVerbose(String tag, String msg){
		
	try{
		
		if(msg==null)
			throw new Exception();
		
		dispatchVerbose(tag, msg);
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	
	public static void logWarning(String tag, String msg){
		try{
			
			if(msg==null)
				throw new Exception();
			
			dispatchWarning(tag, msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void logBanner(String tag, String msg){
		
		try{
			
			if(msg==null)
				throw new Exception();
			
			// The message is prefixed with a row of asterisks and a space so it stands out in the
			// debug log.
			printDebug(tag, String.format("************************ %s", msg));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void logError(String tag, String msg){
		try{
			if(msg==null)
				throw new Exception();
			
			dispatchError(tag,msg);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void printDebug(String tag, String message){
		if(enabled)
			Log.d(tag, message);
	}
	
	public static void dump(String msg){
	}
	
	private static void dispatchWarning(String msgTag, String msg){
	}
	
	private static void dispatchVerbose(String msgTag, String msg){
	}
	
	private static void dispatchError(String tag, String msg){
	}
}
