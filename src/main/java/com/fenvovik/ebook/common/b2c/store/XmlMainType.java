package com.fenvovik.ebook.common.b2c.store;

/** 
 * 해당 클래스는 서버 데이터의 종류를 나타내는 상수만 선언되어 있음<br> 
 */ 
public class XmlMainType { 
	
	/* New */
	public final static int NEW = 0;
	/* Best */
	public final static int BEST = 1;
	/* Free */
	public final static int FREE = 2;
	/* Event */
	public final static int EVENT = 3;
	
}
