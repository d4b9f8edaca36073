package com.dalrinex.m.movie;

/**
 * STAND-IN for the JNI binding of the movie/audio player SDK's CPU check (native library
 * libdalrinex_cpu), which can't be had. It replaces src/main/java/com/dalrinex/m/movie/FMPlayer.java
 * (kept out of the build; own folder so that exclude rule does not catch it). Same Java members; the
 * library is loaded when present, and without it no NEON support is reported.
 */
public class FMPlayer {
	
    private static final String DALRINEX_SDK_VER = "v1.7.9";
	private static boolean disableNeonSupported = false;
    private static boolean loaded;
    static {
        try {
            System.loadLibrary("dalrinex_cpu");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            FMLog.e("FMPlayer", "libdalrinex_cpu not loaded: " + e.getMessage());
        }
    }
    private static native boolean isNeonSupportedDevice();

    /**
     * Get the SDK version description.
     * 
     * @return returns a formatted string containing the DALRINEX_SDK_VER string.
     */
    public static String getSDKVerStringString() {
        return String.format("Acme Media Player SDK Version %s (Java Lib.)", DALRINEX_SDK_VER);
    }
    

    /**
     * Get SDK version.
     * 
     * @return returns the DALRINEX_SDK_VER string.
     */
    public static String getSDKVersion() {
        return DALRINEX_SDK_VER;
    }
    
    public static boolean isNeonSupported()
    {
    	// setDisableNeon forces false whatever the device reports. Otherwise the native check
    	// decides.
    	if(disableNeonSupported || !loaded)
    		return false;
    	else
    		return isNeonSupportedDevice();
    }
    
    public static void setDisableNeon()
    {
    	disableNeonSupported = true;
    }
    
    public static void setEnableNeon()
    {
    	disableNeonSupported = false;
    }
    
}
