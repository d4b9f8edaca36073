/*
 * Process-wide static state: an untyped entry Vector and a sequence starting at -1.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

public class CacheHolder {
	
	/** 캐시 엔트리 */
	public static Vector entries = new Vector();
	
	public static long lastSeq = -1;

}
