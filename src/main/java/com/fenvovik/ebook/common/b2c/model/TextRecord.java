/*
 * Mutable bean of five private strings, each with its own getter and setter and no checks, so each
 * field is null until its setter runs.
 */
package com.fenvovik.ebook.common.b2c.model;

public class TextRecord {
	
	private String first;
	
	private String second;
	
	private String third;
	
	private String fourth;
	
	private String fifth;
	
	
	
	//getter and setter methods
	
	public String getFirst() {
		
		return first;
	}
	
	public void setFirst(String first) {
		
		// Stores the reference as it is given, and null or empty strings are accepted.
		this.first = first;
	}
	
	public String getSecond() {
		
		return second;
	}
	
	public void setSecond(String second) {
		
		this.second = second;
	}
	
	public String getThird() {
		
		return third;
	}
	
	public void setThird(String third) {
		
		this.third = third;
	}
	
	public String getFourth() {
		
		return fourth;
	}
	
	public void setFourth(String fourth) {
		
		this.fourth = fourth;
	}
	
	public String getFifth() {
		
		return fifth;
	}
	
	public void setFifth(String fifth) {
		
		this.fifth = fifth;
	}
	
	

}
