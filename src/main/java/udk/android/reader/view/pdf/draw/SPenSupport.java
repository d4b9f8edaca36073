/*
 * Decides once, at class load, whether the device is treated as an S Pen device and whether the S
 * Pen SDK class can be loaded. It then classifies touch events as pen events or not. Device
 * detection tries exact product and model names, then model prefixes on product and model, then,
 * for emulators and Samsung devices, searches the system properties. isPenEvent remembers the
 * pointer id of the first pen-flagged pointer and counts only that pointer's events until an
 * ACTION_UP. All state is static and shared by every caller.
 */
package udk.android.reader.view.pdf.draw;

import android.os.Build;
import android.view.MotionEvent;

import java.io.InputStream;

import udk.android.util.IOUtil;
import udk.android.util.LogUtil;

/**
 * 삼성 S PEN 을 위한 지원클래스
 */
public class SPenSupport {
	
	/**
	 * S PEN 모델명 접두사
	 */
	final static String[] spenModelPrefixes = new String[]{
		"SHV-E160",
		"SHV-E250",
		"SHV-E230",
		"SHW-M480",
		"SHW-M500",
		"SM-P600",
		"SM-P601",
		"SM-P605",
		"SM-P90",
		"SM-T395",
		"SM-T575",
		"SM-P200",
		"SM-T82",
		"SM-T83",
		"SM-T86",
		"SM-P61",
		"SM-T73",
		"SM-T87",
		"SM-T97",
		"SM-N900",
		"SM-N910",
		"SM-N915",
		"SM-N920",
		"SM-N925",
		"SM-N930",
		"SM-N950",
		"SM-N960",
		"SM-N971",
		"SM-N976",
		"SM-N981",
		"SM-N986"
	};
	
	/**
	 * S PEN 제품명
	 */
	final static String[] spenProductNames = new String[]{
		"GT-I9220",
		"GT-I9221",
		"SC-02E",
		"GT-N7000",
		"GT-N8000",
		"GT-N8010",
		"GT-N8013",
		"GT-N5110",
		"GT-N5100"
	};
	
	/**
	 * S PEN 을 활용중일 시에 S PEN 이벤트가 발생하는 제품인지의 여부 정보.
	 */
	private static boolean validDevice = false;
	
	/**
	 * 기기 OS 버전이 S PEN 특수조치가 필요 한 구간인지를 판정.
	 */
	private static boolean legacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	/**
	 * S PEN SDK 가 포함되어 있는지의 여부 정보.
	 */
	private static boolean includeSdk = false;
	
	static{
		// All name and prefix matching is skipped when Build.PRODUCT is null.
		if(Build.PRODUCT != null){
			for(int i = 0; i < spenProductNames.length; i++){
				if(spenProductNames[i].equals(Build.PRODUCT)){
					validDevice = true;
					break;
				}
			}
			
			// This second pass compares the same exact-name list against Build.MODEL instead of
			// Build.PRODUCT.
			for(int i = 0; i < spenProductNames.length; i++){
				if(spenProductNames[i].equals(Build.MODEL)){
					validDevice = true;
					break;
				}
			}
			
			if(!validDevice){
				for(int i = 0; i < spenModelPrefixes.length; i++){
					if(Build.PRODUCT.startsWith(spenModelPrefixes[i])){
						validDevice = true;
						break;
					}
				}
			}
			
			if(!validDevice && Build.MODEL != null){
				for(int i = 0; i < spenModelPrefixes.length; i++){
					if(Build.MODEL.startsWith(spenModelPrefixes[i])){
						validDevice = true;
						break;
					}
				}
			}
		}
		
		// Emulator or Samsung devices only become candidates here; the label lets any other device
		// leave the block without running getprop.
		if(!validDevice){
			checkfakecodes: {
				if(Build.MODEL.compareToIgnoreCase("google_sdk") == 0
				||	Build.MODEL.compareToIgnoreCase("sdk") == 0
				||  (Build.MANUFACTURER.compareToIgnoreCase("samsung") == 0)
				||  (Build.BRAND.compareToIgnoreCase("samsung") == 0)){
					validDevice = true;
				}
				
				if(!validDevice){
					break checkfakecodes;
				}
				
				// The flag is reset so that, for a candidate, only the getprop output decides the
				// result.
				validDevice = false;
				try{
					// Runs the getprop shell command and searches its output for "sec_e-pen". Any
					// failure is logged and leaves validDevice false.
					InputStream in = Runtime.getRuntime().exec("getprop").getInputStream();
					if(IOUtil.readStringFromInputStream(in, "UTF-8").indexOf("sec_e-pen") > -1){
						validDevice = true;
					}
				}catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		
		try{
			// includeSdk is true only if this class can be loaded.
			Class.forName("com.samsung.spensdk.a");
			includeSdk = true;
		}catch(Exception e){
			includeSdk = false;
		}
		
		// -1 means no pen pointer is being tracked.
		penPointerId = -1;
	}

	private static int penPointerId;
	
	/**
	 * True only when the device check passed and the SDK class is present.
	 */
	public static boolean avail(){
		return isValidDevice() && isIncludeSdk();
	}
	
	public static boolean isIncludeSdk() {
		return includeSdk;
	}
	
	public static boolean isPenEvent(MotionEvent event){
		boolean validDevice = isValidDevice();
		
		if(!validDevice){
			return false;
		}
		
		int action = event.getAction();
		// Pointer index taken from the action bits; it is 0 for plain DOWN, MOVE and UP.
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		int currentId = event.getPointerId(pointerIndex);

		if(penPointerId == -1){
			int toolType = 0;
			int metaState = 0;

			// Below ICS, the meta state is read directly. On newer systems, a stylus maps to 512
			// and an eraser to 1024. Only 512 or 2560 count as pen, so an eraser tip never starts
			// tracking. For example, a stylus tap with pointer id 0 sets penPointerId to 0.
			if(legacySdk){
				metaState = event.getMetaState();
			}else{
				//펜레벨 감지시 확인바람 : TOOL_TYPE_STYLUS
				toolType = event.getToolType(pointerIndex);
				switch(toolType){
					case MotionEvent.TOOL_TYPE_STYLUS:
						metaState = 512;
					break;
					case MotionEvent.TOOL_TYPE_ERASER:
						metaState = 1024;
						break;
				}
			}

			boolean pen = metaState == 512 || metaState == 2560;
			if(pen){
				penPointerId = currentId;
			}
		}
		// Once a pen is tracked, only events whose indexed pointer id matches it count; for other
		// pointers this returns false.
		boolean res = currentId == penPointerId;

		// The reset happens after res is computed, so the ACTION_UP itself still counts as a pen
		// event.
		if(event.getAction() == MotionEvent.ACTION_UP){
			penPointerId = -1;
		}
		
		return res;
	}
	
	public static boolean isValidDevice() {
		return validDevice;
	}
}
