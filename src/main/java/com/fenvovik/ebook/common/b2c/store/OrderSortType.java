package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : OrderSortType.java
 *  설      명 : 정렬 속성.
 *
 ******************************************************/

public class OrderSortType
{
	public static final int DESC = 0;
	
	public static final int ASC = 1;
}
