/*
 * Holds a URL and a request query string as a plain mutable pair; the no-argument constructor
 * leaves both null until they are set.
 */
package com.dalrinex.m.http;

public class HttpData {
	
	private String mReqQuery;
	private String mUrl;
	
	public HttpData() {}
	
	public HttpData(String url, String request) {
		mUrl = url;
		mReqQuery = request;
	}

	// getters
	public String getRequest() {
		return mReqQuery;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	// setters
	public void setRequest(String request) {
		mReqQuery = request;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}

}
