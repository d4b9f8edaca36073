/*
 * Describes one viewer font to be fetched. The constructor derives a local file path and a
 * download URL from the face name, reading FontDownloader.fontDirectory at that moment, so the
 * directory must be set before construction. Setters let callers replace the paths, download flag,
 * alias and status afterward.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.model;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.FontDownloader;

/**
 * 뷰어 - 다운받아야 할 폰트 정보 객체용 클래스
 */
public class FontInfo {
	/** 폰트명 */
	private String fontTitleName;
	/** 폰트 face 이름(파일명으로도 사용) */
	private String faceName;
	/* 폰트파일이 있는 로컬위치 */
	private String fontLocalPath;
	/** 폰트 다운로드 여부 */
	private boolean fontDownYn;
	/** 폰트파일 다운위치 */
	private String fontDownPath;
	/** 폰트 Alias */
	private String fontAlias;
	/** 폰트 다운로드 상태 */
	private int downloadStatus = -2;
	
	/**
	 * faceName must be non-null because equals is called on it. Only "UserFont" uses localPath, as
	 * both the local and the download path; other faces ignore it. Example: face "Foo" gives
	 * fontDirectory + "/Foo.ttf" locally.
	 */
	public FontInfo(String fontTitleName, String faceName, boolean fontDownYn, String fontAlias, String localPath){
		this.fontTitleName = fontTitleName;
		this.faceName = faceName;
		
		// NanumGothic is read from the app assets. The one .otf face and all other faces are
		// expected under FontDownloader.fontDirectory.
		if(faceName.equals("NanumGothic")) fontLocalPath = "file:///android_asset/fonts/"+faceName+".ttf";
		else if(faceName.equals("SamsungOneKoreanOTF_400")) fontLocalPath = FontDownloader.fontDirectory+"/"+faceName+".otf";
		else if(faceName.equals("UserFont")) fontLocalPath = localPath;
		else fontLocalPath = FontDownloader.fontDirectory+"/"+faceName+".ttf";
		
		this.fontDownYn = fontDownYn;

		// The URL ends in .otf only for the face that is stored locally as .otf. NanumGothic still
		// gets a .ttf URL even though its local path points into the assets.
		if (faceName.equals("SamsungOneKoreanOTF_400"))   
			fontDownPath = "http://image.ebookstore.example/m/font/a.phone/"+faceName+".otf"; 
		else if(faceName.equals("UserFont")) fontDownPath = localPath;
		else fontDownPath = "http://image.ebookstore.example/m/font/a.phone/"+faceName+".ttf";
		
		this.fontAlias = fontAlias;
	}
	
	public String getFontTitleName() {
		return fontTitleName;
	}
	
	/**
	 * The status starts at -2 until a caller sets it.
	 */
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setFontDownPath(String fontDownPath) {
		this.fontDownPath = fontDownPath;
	}
	
	public void setFontDown(boolean fontDown) {
		this.fontDownYn = fontDown;
	}
	
	public String getFaceName() {
		return faceName;
	}

	public void setFontLocalPath(String fontLocalPath) {
		this.fontLocalPath = fontLocalPath;
	}

	public String getFontLocalPath() {
		return fontLocalPath;
	}

	public void setFontAlias(String fontAlias) {
		this.fontAlias = fontAlias;
	}
	
	public boolean isFontDown() {
		return fontDownYn;
	}
	
	public String getFontDownPath() {
		return fontDownPath;
	}
	
	public String getFontAlias() {
		return fontAlias;
	}
	
	public int getDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Omits fontAlias and downloadStatus; the m_ prefixes are only labels in the text.
	 */
	@Override
	public String toString(){
		return "m_fontTitleName = "+fontTitleName
				+"\tm_faceName = "+faceName
				+"\tm_fontLocalPath = "+fontLocalPath
				+"\tm_fontDownYn = "+fontDownYn
				+"\tm_fontDownPath = "+fontDownPath;
	}
}
