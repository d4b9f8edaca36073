package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : MonthType.java
 *  설      명 : 월 속성.
 *
 ******************************************************/

public class MonthType
{
	public static final String MONTH3 = "-3";
	
	public static final String MONTH6 = "-6";
	
	public static final String MONTH12 = "-12";
}
