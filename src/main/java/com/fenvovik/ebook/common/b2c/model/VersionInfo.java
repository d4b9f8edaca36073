/*
 * Gson-mapped record of three strings, content, requiredVersion and appVersion, with plain
 * accessors. The versions stay as text, so comparing them needs parsing; compared as strings,
 * "10.0" sorts before "9.0".
 */
package com.fenvovik.ebook.common.b2c.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfo {
	@SerializedName("content")
	@Expose
	private String content;

	@SerializedName("requiredVersion")
	@Expose
	private String requiredVersion;
	
	@SerializedName("appVersion")
	@Expose
	private String appVersion;

	public String getAppVersion() {
		return appVersion;
	}
	
	public String getContent() {
		return content;
	}

	public String getRequiredVersion() {
		return requiredVersion;
	}

	public void setAppVersion(String version) {
		appVersion = version;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public void setRequiredVersion(String version) {
		this.requiredVersion = version;
	}
}
