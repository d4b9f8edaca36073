/*
 * Gson target holding the JSON "content" value, readable only through its getter.
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentItem {
	
	@SerializedName("content")
	@Expose
	private String 	content;

	public String getContent() {
		return content;
	}
	

}
