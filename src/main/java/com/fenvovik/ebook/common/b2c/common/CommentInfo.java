/*
 * Holds one memo record as ten string fields with plain getters and setters. It is built either
 * empty and filled through setters, or all at once through the full constructor.
 */
package com.fenvovik.ebook.common.b2c.common;

public class CommentInfo {
	private String barCode;			// 단행본 단위( 콜렉션의 경우 단행본 정보가 없음. )
	private String subBarcode;		// 콜렉션 단행본 정보.
	private String fileType;			// 파일 포맷
	private String userId;			// 사용자 아이디
	private String saveFileType;		// 저장한 파일 타입
	private String saveFileSize;		// 저장된 파일 크기
	private String commentType;	// 메모타입
	private String deviceType;		// 디바이스 타입
	private String currentProgress;// 메모 당시 진행률
	private String date;				// 메모 등록 날짜
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public CommentInfo() {
		
	}
	
	/**
	 * All ten parameters are Strings, so swapping two arguments still compiles; the order must
	 * follow the field order, with s_barcode stored as subBarcode.
	 */
	public CommentInfo(
			String barCode, String s_barcode, String fileType, String userId, String saveFileType, 
			String saveFileSize, String commentType, String deviceType,	String currentProgress, String date
			) {
		this.barCode = barCode;
		this.subBarcode = s_barcode;
		this.fileType = fileType;
		this.userId = userId;
		this.saveFileType = saveFileType;
		this.saveFileSize = saveFileSize;
		this.commentType = commentType;
		this.deviceType = deviceType;
		this.currentProgress = currentProgress;
		this.date = date;
		// Logs every field under one tag between divider lines after assigning them; null values
		// print as the text null.
		DebugSet.Debug("KYB_EB_READER", "----------------------------------------");
		DebugSet.Debug("KYB_EB_READER", "barCode : "+barCode);
		DebugSet.Debug("KYB_EB_READER", "subBarcode : "+subBarcode);
		DebugSet.Debug("KYB_EB_READER", "fileType"+fileType);
		DebugSet.Debug("KYB_EB_READER", "userId : "+userId);
		DebugSet.Debug("KYB_EB_READER", "saveFileType : "+saveFileType);
		DebugSet.Debug("KYB_EB_READER", "saveFileSize : "+saveFileSize);
		DebugSet.Debug("KYB_EB_READER", "commentType : "+commentType);
		DebugSet.Debug("KYB_EB_READER", "deviceType : "+deviceType);
		DebugSet.Debug("KYB_EB_READER", "currentProgress : "+currentProgress);
		DebugSet.Debug("KYB_EB_READER", "date : "+date);
		DebugSet.Debug("KYB_EB_READER", "----------------------------------------");
	}
	
	/**
	 * Getters return the stored reference, so a field never assigned reads as null.
	 */
	public String getBarCode() {
		return barCode;
	}
	/**
	 * Setters store the value as given, with no checks, trimming or null handling.
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}


    public String getSubBarcode() {
        return subBarcode;
    }

    public void setSubBarcode(String subbarcode) {
        subBarcode = subbarcode;
    }

    public String getFileType() {
		return fileType;
	}


	public void setFileType(String fileType) {
		this.fileType = fileType;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getSaveFileType() {
		return saveFileType;
	}


	public void setSaveFileType(String saveFileType) {
		this.saveFileType = saveFileType;
	}


	public String getSaveFileSize() {
		return saveFileSize;
	}


	public void setSaveFileSize(String saveFileSize) {
		this.saveFileSize = saveFileSize;
	}


	public String getCommentType() {
		return commentType;
	}


	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}


	public String getDeviceType() {
		return deviceType;
	}


	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}


	/**
	 * Progress is kept as text, so its number format is up to the caller and nothing here parses
	 * it.
	 */
	public String getCurrentProgress() {
		return currentProgress;
	}


	public void setCurrentProgress(String currentProgress) {
		this.currentProgress = currentProgress;
	}


	/**
	 * The date stays an unparsed string in whatever format the caller supplies.
	 */
	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}

}
