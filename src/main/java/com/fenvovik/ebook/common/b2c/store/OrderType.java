package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : OrderType.java
 *  설      명 : 정렬 속성.
 *
 ******************************************************/

public class OrderType
{
	public static final int ACCURACY = 1;
	
	public static final int REGDATE = 2;
	
	public static final int WEEKLYSALES = 3;
	
	public static final int TITLE = 4;
	
	public static final int PRICE = 5;
}
