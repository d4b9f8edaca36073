/*
 * Same shape as TextRecord: five private strings with plain getters and setters, each field null
 * until set.
 */
package com.fenvovik.ebook.common.b2c.model;

public class TextRecordAlt {
	
	private String first;
	
	private String second;
	
	private String third;
	
	private String fourth;
	
	private String fifth;
	
	
	
	//getter and setter methods
	
	public String getFirst() {
		
		return this.first;
	}
	
	public void setFirst(String first) {
		
		// Writing through this has the same effect as the bare field name, because the parameter
		// shadows the field.
		this.first = first;
	}
	
	public String getSecond() {
		
		return this.second;
	}
	
	public void setSecond(String second) {
		
		this.second = second;
	}
	
	public String getThird() {
		
		return this.third;
	}
	
	public void setThird(String third) {
		
		this.third = third;
	}
	
	public String getFourth() {
		
		return this.fourth;
	}
	
	public void setFourth(String fourth) {
		
		this.fourth = fourth;
	}
	
	public String getFifth() {
		
		return this.fifth;
	}
	
	public void setFifth(String fifth) {
		
		this.fifth = fifth;
	}
	
	

}
