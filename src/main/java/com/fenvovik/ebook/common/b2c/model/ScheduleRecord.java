/*
 * Mutable record of five string slots, each null until its setter runs and never validated. The
 * generic getFirst through getFifth and the named getters read the same fields, so a named value
 * changes only through its slot's setter; for example, setThird("X") makes getActionType return
 * "X".
 */
package com.fenvovik.ebook.common.b2c.model;

public class ScheduleRecord {

	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;

	public String getThird() {
		return third;
	}

	public String getFirst() {
		return first;
	}

	public String getFourth() {
		return fourth;
	}

	public String getFifth() {
		return fifth;
	}

	public String getSecond() {
		return second;
	}


	public void setThird(String third) {
		this.third = third;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	// named getters: the slots as ViewBookshelfMain fills them
	public String getBookshelfSeq() {
		return first;
	}

	public String getRepBarcode() {
		return second;
	}

	/**
	 * Action type sits in the third slot here, but in the fourth slot of SchemeRecord.
	 */
	public String getActionType() {
		return third;
	}

	public String getDeviceChgeDttm() {
		return fourth;
	}

	public String getNewYn() {
		return fifth;
	}

}
