/*
 * Five-slot mutable string record like ScheduleRecord, but with a different slot order. Nothing is
 * validated, so each getter, generic or named, returns whatever its slot's setter last stored, or
 * null if that setter was never called.
 */
package com.fenvovik.ebook.common.b2c.model;

public class SchemeRecord {
	private String fourth;
	private String third;
	private String second;
	private String first;
	private String fifth;

	public String getFourth() {
		return fourth;
	}

	public String getThird() {
		return third;
	}

	public String getSecond() {
		return second;
	}

	public String getFirst() {
		return first;
	}

	public String getFifth() {
		return fifth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	// named getters: the slots as ViewBookshelfMain fills them
	public String getBookshelfSeq() {
		return first;
	}

	public String getBookshelfName() {
		return second;
	}

	public String getArngNo() {
		return third;
	}

	/**
	 * Action type reads the fourth slot here, so setFourth, not setThird as in ScheduleRecord,
	 * feeds it.
	 */
	public String getActionType() {
		return fourth;
	}

	public String getDeviceChgeDttm() {
		return fifth;
	}

}
