/*
 * Holds six private strings that are written through setters, but only the fourth can be read
 * back, through getFourth.
 */
package com.fenvovik.ebook.common.b2c.model;

public class TextHolder {
	
	private String first;
	
	private String second;
	
	private String third;
	
	private String fourth;

	private String fifth;
	
	private String sixth;

	
	/**
	 *   getter, setter method
	 */
	
	public String getFourth() {
		// Returns null until setFourth has been called, since the field has no initial value.
		return this.fourth;
	}
	
	public void setFirst(String first) {
		this.first = first;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}
	
	public void setThird(String third) {
		this.third = third;
	}
	
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
}
