package com.fenvovik.ebook.common.b2c.common;

public class ConfigurationConst {
	
	// 책장-리더 연동 여부 (기본값 : true)
	public static final boolean BOOKSHELF_READER_BRIDGE_MODE = true; 
	
	// USB 단말 UID 판단 (기본값 : true)
	public static final boolean IS_CHECK_REAL_DEVICE_MODE = true;
	
	// 구매 프로세스 분기
	public static boolean ASK_PURCHASE_PROCESS = true;	// 기본값 : true / false : 뭘 눌러도 구매
	
	//Scroll Effect
	public final int SCROLL_EFFECT_NO = 0;
	/**
	 * Instance fields, not static, so reading these values needs a ConfigurationConst object.
	 */
	public final int SCROLL_EFFECT_SLIDE = 1;
	public final int SCROLL_EFFECT_CURL = 2;

}
