package com.fenvovik.ebook.common.b2c.manager;

public class CoverCacheUtil {

	public static void clear(){
		c.a.a.b_2.a();
	}
}
