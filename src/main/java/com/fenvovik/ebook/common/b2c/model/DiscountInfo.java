package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

public class DiscountInfo {
	
	/** 표현 문자열 */
	public String text;
	
	/** 문자열이 주어지지 않으면 할인율로 표현 문자열을 만든다. */
	public DiscountInfo(long subscription, String freeRange, String otFree, double percent, double price){
		
		this.text = freeRange;
		
		// With no freeRange, text comes from percent. For example, 12.5 gives "12.5%" and 10 gives
		// "10.0%".
		if(text == null)
			text = percent+"%";
		
		Date begin = new Date(System.currentTimeMillis());
	}
}
