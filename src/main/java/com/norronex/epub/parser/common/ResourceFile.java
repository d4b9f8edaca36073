/*
 * Pairs a resource's content string with its size as public fields.
 */
package com.norronex.epub.parser.common;

public class ResourceFile {
	public String content;
	public long size;
	
	public ResourceFile(String content, long size) {
		this.content = content;
		this.size = size;
	}
}
