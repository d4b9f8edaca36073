package com.fenvovik.ebook.common.b2c.reader.epub;

/**
 * 본문 링크 정보: type 1 외부 링크, 2 내부 링크 (url = 파일, id = 파일 안의 위치).
 */
public class LinkValue {
	private int type;
	private String url = "";
	private String id = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
