package com.fenvovik.ebook.common.b2c.common;

public class CheckDoubleClick {
	
	public static final int ONE_CLICK = 0;           // 클릭상태
	public static final int DOUBLE_CLICK = 1;        // 더블 클릭 상태 
	public static final int CLICK_DOUBLE_CANCEL = 0; // 더블 클릭 해제

	public static int CLICK_STATUS = ONE_CLICK;
}
