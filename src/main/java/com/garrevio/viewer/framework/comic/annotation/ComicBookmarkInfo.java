/*
 * Holds one comic bookmark record as a mutable Serializable bean. The no-argument constructor
 * leaves every String field null, color and uniqueId at 0 and percentLocation at 0.0. Each field
 * is read and written only through its own getter and setter pair. Nothing checks, derives or
 * links any value, so callers must fill in whatever fields they need before use.
 */
package com.garrevio.viewer.framework.comic.annotation;

import java.io.Serializable;

public class ComicBookmarkInfo implements Serializable{
	private String bookmarkText;
	/**
	 * Exposed as getBookmarkItemType and setBookmarkItemType rather than by its field name.
	 */
	private String bookmarkType;
	private String chapterTitle;
	/**
	 * Exposed as getBookmarkColor and setBookmarkColor rather than by its field name.
	 */
	private int color;
	/**
	 * Kept as a plain String, and nothing here ties it to the DataSyncType enum or checks its
	 * value.
	 */
	private String dataSyncType;
	private String dataSyncVersion;
	private String dateTime;
	private String deviceModel;
	private String extraField1;
	private String extraField2;
	private String extraField3;
	private String filePath;
	private String osVersion;
	/**
	 * Stored as given with no range check, so negative, above-100 or NaN values are all kept.
	 */
	private double percentLocation;
	/**
	 * Stays 0 until setUniqueId is called, so an unset record and one with id 0 look the same.
	 */
	private long uniqueId;
	/**
	 * Its accessors are spelled getXPath and setXPath, with a capital X.
	 */
	private String xPath;
	
	/**
	 * Sets nothing, so callers populate the record through the setters.
	 */
	public ComicBookmarkInfo(){}
	
	public int getBookmarkColor() {
		return color;
	}
	public String getBookmarkItemType() {
		return bookmarkType;
	}
	public String getBookmarkText() {
		return bookmarkText;
	}
	public String getChapterTitle() {
		return chapterTitle;
	}
	public String getDataSyncType() {
		return dataSyncType;
	}
	public String getDataSyncVersion() {
		return dataSyncVersion;
	}
	public String getDateTime() {
		return dateTime;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getExtraField1() {
		return extraField1;
	}
	public String getExtraField2() {
		return extraField2;
	}
	public String getExtraField3() {
		return extraField3;
	}
	public String getFilePath() {
		return filePath;
	}
	/**
	 * Note the accessor spelling OSVersion, which differs from the field name osVersion.
	 */
	public String getOSVersion() {
		return osVersion;
	}
	
	public double getPercentLocation() {
		return percentLocation;
	}
		
	public long getUniqueId() {
		return uniqueId;
	}
	public String getXPath() {
		return xPath;
	}
	public void setBookmarkColor(int bookmarkColor) {
		this.color = bookmarkColor;
	}
	
	public void setBookmarkItemType(String bookmarkItemType) {
		this.bookmarkType = bookmarkItemType;
	}
	
	public void setBookmarkText(String bookmarkText) {
		this.bookmarkText = bookmarkText;
	}
	
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}
	
	public void setDataSyncType(String dataSyncType) {
		this.dataSyncType = dataSyncType;
	}
	
	public void setDataSyncVersion(String dataSyncVersion) {
		this.dataSyncVersion = dataSyncVersion;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	public void setExtraField1(String extraField1) {
		this.extraField1 = extraField1;
	}
	
	public void setExtraField2(String extraField2) {
		this.extraField2 = extraField2;
	}
	
	public void setExtraField3(String extraField3) {
		this.extraField3 = extraField3;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setOSVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	public void setPercentLocation(double percentLocation) {
		this.percentLocation = percentLocation;
	}
		
	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}
	
	public void setXPath(String xPath) {
		this.xPath = xPath;
	}
}
