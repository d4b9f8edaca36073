/*
 * Gates android.util.Log calls by a single static level: 0 logs nothing, 1 logs only e, and 2 also
 * logs d, i, v and w. The level starts at 0, so nothing is logged until setLog is called. setLog
 * clamps the level, passes it to Native.setLogEnable and logs the SDK version.
 */
package com.dalrinex.m.movie;

import android.util.Log;

public class FMLog {
    
    public static int LOG_LEVEL_NONE = 0;
    
    public static int LOG_LEVEL_ERROR = 1;
    public static int LOG_LEVEL_ALL = 2;
    private static int mLevel;
    
    public static void d( String tag, String log ) {
        if( mLevel > LOG_LEVEL_ERROR )
            Log.d( tag, log );
    }

    public static void e( String tag, String log ) {
        if( mLevel > LOG_LEVEL_NONE )
            Log.e( tag, log );
    }

    public static void i( String tag, String log ) {
        if( mLevel > LOG_LEVEL_ERROR )
            Log.i( tag, log );
    }
    
    public static void setLog( int level ) {
        
        // Out-of-range values are clamped, so setLog(5) acts as 2 and setLog(-1) as 0.
        if ( level < 0 )
            level = 0;
        
        if ( level > 2 )
            level = 2;
        
        mLevel = level;
        
        Native.setLogEnable( mLevel );
        
        // The version line goes through i(), so it appears only at level 2, not at level 1.
        if ( mLevel > 0 )
            i("FMPSDK::", "Acme Media Player Version: " + FMPlayer.getSDKVersion() );
    }
    
    public static void v( String tag, String log ) {
        if( mLevel > LOG_LEVEL_ERROR )
            Log.v( tag, log );
    }
    
    public static void w(String tag, String log) {
        if (mLevel > LOG_LEVEL_ERROR)
            Log.w(tag, log);
    }
}
