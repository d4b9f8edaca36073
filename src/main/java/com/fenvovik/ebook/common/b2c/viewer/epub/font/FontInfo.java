/*
 * Describes one selectable viewer font: its display title, face name, local file location,
 * download state and download location. The constructor derives both paths from the face name.
 * Setters let callers overwrite those paths later and record the download state and an index.
 */
package com.fenvovik.ebook.common.b2c.viewer.epub.font;

import com.fenvovik.ebook.common.b2c.viewer.common.manager.FontDownloader;

public class FontInfo
{
	private String fontTitleName;
	private String faceName;
	private String localPath; //local 경로
	private boolean fontDownYn; //다운로드 유무
	private String fontDownPath; //폰트 다운로드 url 정보
	private String fontSource;
	/**
	 * Stays -2 until a caller assigns an index through setFontIndex.
	 */
	private int fontIndex = -2;

	public FontInfo(String name, String faceName, boolean fontDownFlag, String fontSource, String customLocalPath)
	{
		this.fontTitleName = name;
		this.faceName = faceName;
		// faceName must be non-null. One bundled face resolves to the app's asset fonts folder,
		// and "UserFont" uses the caller's custom path. Any other face, such as "Foo", becomes
		// fontDirectory + "/Foo.ttf".
		if (faceName.equals("NanumGothic"))
			this.localPath = "file:///android_asset/fonts/" + faceName + ".ttf";
		else if(faceName.equals("UserFont"))
			this.localPath = customLocalPath;
		else	
			this.localPath = FontDownloader.fontDirectory + "/" + faceName + ".ttf";
		this.fontDownYn = fontDownFlag;
		
		// A user font's download path repeats its local path; other faces get a remote .ttf named
		// after the face.
		if(faceName.equals("UserFont"))
			this.fontDownPath = localPath;
		else
			this.fontDownPath = "http://image.bookstore.example/m/font/a.phone/" + faceName + ".ttf";
		
		this.fontSource = fontSource;
	}

	public String getFaceName()
	{
		return faceName;
	}

	public String getFontDownPath()
	{
		return fontDownPath;
	}

	public int getFontIndex()
	{
		return fontIndex;
	}

	public boolean isFontDownYn()
	{
		return fontDownYn;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public String getFontTitleName()
	{
		return fontTitleName;
	}

	public String getFontSource()
	{
		return fontSource;
	}

	public void setFontDownPath(String fontDownPath)
	{
		this.fontDownPath = fontDownPath;
	}

	public void setFontIndex(int fontIndex)
	{
		this.fontIndex = fontIndex;
	}

	public void setFontDownYn(boolean fontDownYn)
	{
		this.fontDownYn = fontDownYn;
	}
	
	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public void setFontSource(String fontSource)
	{
		this.fontSource = fontSource;
	}

	@Override
	public String toString()
	{
		return "m_fontTitleName = " + fontTitleName + "\tm_faceName = " + faceName + "\tm_fontLocalPath = " + localPath + "\tm_fontDownYn = " + fontDownYn
				+ "\tm_fontDownPath = " + fontDownPath ;
	}
	
}
