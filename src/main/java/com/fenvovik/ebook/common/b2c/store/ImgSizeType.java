package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : ImgSizeType.java
 *  설      명 : 이미지 사이즈 속성.
 *
 ******************************************************/

public class ImgSizeType
{
	public static final int LARGE = 1;
	
	public static final int EXTRA = 2;
	
	public static final int MEDIUM = 3;
	
	public static final int SMALL = 4;
}
