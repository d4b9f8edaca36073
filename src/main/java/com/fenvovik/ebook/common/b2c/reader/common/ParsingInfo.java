package com.fenvovik.ebook.common.b2c.reader.common;

/**
 * One spine entry: its manifest href and, after the NCX stage, its chapter title.
 */
public class ParsingInfo {
	private String dataType = "";
	private String fileName = "";
	/**
	 * "no" marks an entry without a section fragment, the same marker the NCX parsing uses.
	 */
	private String sectionId = "no";
	private String chapTitle = "";
	
	/**
	 * data type 반환
	 */
	public String getDataType() {
		return dataType;
	}
	
	/**
	 * data type 설정
	 * @param dataType data type
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * link명 반환
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * link명 설정
	 * @param link link명
	 */
	public void setFileName(String link) {
		this.fileName = link;
	}
	
	/**
	 * chapter text 반환
	 */
	public String getChapTitle() {
		return chapTitle;
	}
	
	/**
	 * chapter text 설정
	 * @param chapTitle chapter text
	 */
	public void setChapTitle(String chapTitle) {
		this.chapTitle = chapTitle;
	}
	
	public String getSectionId(){
		return sectionId;
	}
	
	public void setSectionId(String sectionId){
		this.sectionId = sectionId;
	}
}
