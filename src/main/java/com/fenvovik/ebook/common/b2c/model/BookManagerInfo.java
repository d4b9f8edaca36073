/*
 * Plain holder for one bookshelf change request: an action type, the shelf sequence, the device
 * change time, a device shelf sequence and a representative barcode. Every field is a string with
 * plain accessors and no Gson annotations, and nothing is checked or converted.
 */
package com.fenvovik.ebook.common.b2c.model;

public class BookManagerInfo {
	private String actionType;
	private String bookshelfSeq;
	private String deviceChgeDttm;
	private String isDeviceBookshelfSeq;
	private String repBarcode;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getBookshelfSeq() {
		return bookshelfSeq;
	}

	public void setBookshelfSeq(String bookshelfSeq) {
		this.bookshelfSeq = bookshelfSeq;
	}

	public String getDeviceChgeDttm() {
		return deviceChgeDttm;
	}

	public void setDeviceChgeDttm(String deviceChgeDttm) {
		this.deviceChgeDttm = deviceChgeDttm;
	}

	public String getIsDeviceBookshelfSeq() {
		return isDeviceBookshelfSeq;
	}

	public void setIsDeviceBookshelfSeq(String isDeviceBookshelfSeq) {
		this.isDeviceBookshelfSeq = isDeviceBookshelfSeq;
	}

	public String getRepBarcode() {
		return repBarcode;
	}

	public void setRepBarcode(String repBarcode) {
		this.repBarcode = repBarcode;
	}
}
