/*
 * Holds a discount's code, rate, amount and label, and the constructor stamps the time the object
 * was created.
 */
package com.fenvovik.ebook.common.b2c.model;

import java.util.Date;

public class Discount {
	public long limit;
	public long baseTime;
	public String label;
	public String code;
	public double rate;
	public double amount;
	public Date createdAt;

	public Discount(long baseTime, String label, String code, double rate, double amount) {
		this.baseTime = baseTime;
		this.label = label;
		// A null label falls back to the rate followed by a percent sign, so a rate of 10.0 gives
		// "10.0%".
		if (this.label == null)
			this.label = rate + "%";
		this.code = code;
		this.rate = rate;
		this.amount = amount;
		// limit is not set here, so it stays 0 until some caller assigns it.
		createdAt = new Date(System.currentTimeMillis());
	}
}
