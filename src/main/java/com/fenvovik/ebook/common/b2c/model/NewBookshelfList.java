package com.fenvovik.ebook.common.b2c.model;

import java.util.Vector;

/** 
 * 신규 책꽂이 정보 목록
 */
public class NewBookshelfList {
	
	/** 인덱스 기반 컨테이너 */
	public static Vector<BookshelfNewInfo> newItems = new Vector<BookshelfNewInfo>();
	
	/** 아이템 개수 반환 */
	public static int count(){
		// Reads the shared static list, so additions or removals from any caller change the count.
		return newItems.size();
	}

	
}
