/*
 * Holds one shelf's name, order and parent, timestamped with its creation time. The two-argument
 * constructor leaves parentOid at 0, and the flags and bookCount start as false and 0.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.Date;

public class BookshelfInfo {
	public int bookshelfID;
	public String name;

	public Date importDate;
	public boolean deleteFlag;
	public boolean changeFlag;
	public int bookCount;
	
	public int parentOid;
	public int seq;

	public BookshelfInfo(String name, int seq) {
		this.name = name;
		this.seq = seq;
		this.importDate = new Date(System.currentTimeMillis());
	}
	public BookshelfInfo(String name, int seq, int p_oid) {
		this.name = name;
		this.seq = seq;
		this.parentOid = p_oid;
		this.importDate = new Date(System.currentTimeMillis());
	}

}
