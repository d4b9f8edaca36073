package com.fenvovik.ebook.common.b2c.store;

/*******************************************************
 *
 *  파  일  명 : PaymentMeans.java
 *  설      명 : 결제 속성.
 *
 ******************************************************/

public class PaymentMeans
{
	/** 휴대폰 */
	public static final String MOBILEPONE = "휴대폰";

	/** 마일리지 */

	public static final String MILEAGE = "마일리지";
}
