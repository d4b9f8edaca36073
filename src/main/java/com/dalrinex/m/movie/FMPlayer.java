package com.dalrinex.m.movie;

public class FMPlayer {
	
    private static final String DALRINEX_SDK_VER = "v1.7.9";
	private static boolean disableNeonSupported = false;
    static {
        // Loaded on first use of the class. Throws UnsatisfiedLinkError if the library is missing.
        System.loadLibrary("dalrinex_cpu");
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
    	if(disableNeonSupported)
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
