/*
 * Describes one bookshelf: id, order, name, book count, parent shelf, creation time, change and
 * delete flags, key and type. The constructors that take arguments store a null name as empty,
 * stamp importDate with the current time and use type 0 unless one is given. Only the
 * four-argument constructor sets parentOid.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

public class BookshelfInfo {
	
	public int bookshelfID;
	public int seq;
	public String name = "";
	public int bookCount;
	public int parentOid;
	public Date importDate;
	
	public boolean changeFlag;
	public boolean deleteFlag;
	public int key;
	public int type;
	
	public BookshelfInfo() {
		
	}

	public BookshelfInfo(String name, int seq) {
		this.name = name == null ? "" : name;
		this.seq = seq;
		importDate = new Date(System.currentTimeMillis());
        this.type = 0;
	}
	
	public BookshelfInfo(String name, int seq, int type) {
		this.name = name == null ? "" : name;
		this.seq = seq;
		importDate = new Date(System.currentTimeMillis());
        this.type = type;
	}
	
	public BookshelfInfo(String name, int seq, int ppOid, int type) {
		this.name = name == null ? "" : name;
		this.seq = seq;
		this.parentOid = ppOid;
		importDate = new Date(System.currentTimeMillis());
        this.type = type;
	}
}
