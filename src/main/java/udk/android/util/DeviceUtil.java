/*
 * Static helpers that report memory, storage and device facts on Android. Byte figures come from
 * the Java runtime, ActivityManager or StatFs, and each MB variant divides its byte figure by
 * 1048576 (1024 * 1024) with integer division, so 1.9 MB reads as 1. The methods suffixed SDK16
 * and SDK14 call APIs marked with SuppressLint NewApi, so callers must check the platform level
 * before calling them. The CPU and model checks compare Build strings and do not depend on each
 * other.
 */
package udk.android.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.view.ViewConfiguration;

public class DeviceUtil {

	public static long getAvailJavaHeapMemory() {
		// freeMemory is the unused part of the heap the runtime has already reserved, not the
		// amount it could still grow by.
		return Runtime.getRuntime().freeMemory();
	}
	
	public static long getAvailJavaHeapMemoryMB() {
		return getAvailJavaHeapMemory() / 1048576L;
	}
	
	/**
	 * Returns system-wide available RAM as reported by ActivityManager, not this process's heap;
	 * the value is in bytes.
	 */
	public static long getAvailMemory(Context con) {
		ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(minfo);
		return minfo.availMem;
	}
	
	public static long getAvailMemoryMB(Context con) {
		return getAvailMemory(con) / 1048576L;
	}

	@SuppressLint("NewApi")
	public static long getAvailableStorageSpace(String path) {
	    long s_avail_space = -1;
	    StatFs f_file = new StatFs(path);
	    // On API 18 and later the long-returning getters are used. Older levels use the int
	    // getters, with the block size cast to long before multiplying so the product does not
	    // overflow int: 2,000,000 blocks of 4096 bytes give 8,192,000,000, beyond int range.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    	s_avail_space = f_file.getAvailableBlocksLong()
	        * f_file.getBlockSizeLong(); // 사용 가능 공간
	    }else {
	    	s_avail_space = f_file.getAvailableBlocks()
	        * (long)f_file.getBlockSize(); // 사용 가능 공간
	    }
	    return s_avail_space; 
	}
	
	public static long getAvailableStorageSpaceMB(String path) {
		return getAvailableStorageSpace(path) / 1048576L;
	}
	
    /**
     * Per-app heap limit, already in megabytes, unlike the byte figures of the other getters.
     */
    public static int getMemoryClass(Context con) {
        return ((ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
	
	public static long getTotalJavaHeapMemory() {
		return Runtime.getRuntime().totalMemory();
	}
	
	public static long getTotalJavaHeapMemoryMB() {
		return getTotalJavaHeapMemory() / 1048576L;
	}
	
	@SuppressLint("NewApi")
	public static long getTotalMemorySDK16(Context con) {
		ActivityManager am = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(minfo);
		return minfo.totalMem;
	}
	
	@SuppressLint("NewApi")
	public static long getTotalMemoryMBSDK16(Context con) {
		return getTotalMemorySDK16(con) / 1048576L;
	}
    
    public static long getUsingJavaHeapMemory() {
    	// Heap in use is the reserved heap minus its free part.
    	return getTotalJavaHeapMemory() - getAvailJavaHeapMemory();
    }
    
    public static long getUsingJavaHeapMemoryMB() {
    	return getUsingJavaHeapMemory() / 1048576L;
    }
	
	@SuppressLint("NewApi")
	public static long getUsingMemorySDK16(Context con) {
		return getTotalMemorySDK16(con) - getAvailMemory(con);
	}
	
	@SuppressLint("NewApi")
	public static long getUsingMemoryMBSDK16(Context con) {
		return getUsingMemorySDK16(con) / 1048576L;
	}
	
	@SuppressLint("NewApi")
	public static boolean hasHardwareKeySDK14(Context con) {
		return ViewConfiguration.get(con).hasPermanentMenuKey();
	}
	
	/**
	 * Looks for the substring 64 in the os.arch property, so values such as aarch64 or x86_64
	 * count; a missing property gives false.
	 */
	public static boolean is64bit() {
		String os = System.getProperty("os.arch");
		if(os == null) return false;
		if(os.indexOf("64") > -1) return true;
		return false;
	}
	
	public static boolean isMips() {
		// Compares the primary ABI case-insensitively by prefix; a null ABI gives false.
		String cpuForm = Build.CPU_ABI;
		if(cpuForm == null) return false;
		if(cpuForm.toLowerCase().startsWith("mips")) return true;
		return false;
	}
	
	public static boolean isNookColor() {
		// True only when the device code name matches and the manufacturer is one of the two
		// listed strings.
		if("zoom2".equals(Build.DEVICE) &&
				("LogicPD".equals(Build.MANUFACTURER) ||
				"BarnesAndNoble".equals(Build.MANUFACTURER))) {
			return true;
		}else {
			return false;
		}
	}
	
	public static boolean isSamsungNote10old() {
		// Matches when either Build.PRODUCT or Build.MODEL starts with any listed prefix; each
		// field is null-checked before its test.
		final String model[] = {"SHV-E230","SHW-M480","GT-N80"};
		for(int i=0; i < model.length; i++) {
			if(Build.PRODUCT != null && Build.PRODUCT.startsWith(model[i])) {
				return true;
			}else if(Build.MODEL != null &&
					Build.MODEL.startsWith(model[i])){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isX86() {
		String cpuForm = Build.CPU_ABI;
		if(cpuForm == null) return false;
		if(cpuForm.toLowerCase().startsWith("x86")) return true;
		return false;
	}

}
