/*
 * Integer ids that name request types; an EbookHttpRequest receives one, as with
 * USER_SAVE_FLAG_SEND_XML in UserSaveFlagSend. All values are distinct but not contiguous, and
 * they do not follow declaration order, so a new id must avoid every value in use, including 3 and
 * 4, which are declared last.
 */
package com.fenvovik.ebook.common.b2c.store.parser.dto;

/****************************************
 * XmlType.java
 * - xml 형태 정의 클래스.
 **/
public class XmlType {
	//ex) 스토어 목록 다운로드 : 0
	public static final int STOREMAIN_XML                = 0; 
	public static final int MYLIBRARY_XML                = 1;
	public static final int FILEDOWNLOAD_XML             = 5;
	public static final int FILEDOWNLOAD_COMPLETE_XML    = 6;
	public static final int MEMBER_URL_XML               = 7;
	public static final int CHECKACCOUNT_XML			 = 8;
	public static final int FREEEVENT_BOOK_XML			 = 29;
	public static final int FREEDOWNLOAD_COMPLETED_XML	 = 30;
	public static final int FREE_FILEDOWNLOAD_XML		 = 31;
	public static final int FREE_FILEDOWNLOAD_COMPLETE_XML = 32;
	public static final int PUSH_ADD_USER_INFO_XML       = 36;
	public static final int PUSH_DEL_USER_INFO_XML       = 37;
	public static final int PUSH_UPDATE_COUNT_XML        = 38;
	public static final int COMMENT_DOWNLOAD_XML         = 39;
	public static final int COMMENT_UPLOAD_XML           = 40;
	public static final int CURRENT_PROGRESS_SEND_XML    = 41;
	public static final int CURRENT_PROGRESS_RECEIVE_XML = 42;
	/**
	 * UserSaveFlagSend passes this id to setUserSaveFlagSendUrl.
	 */
	public static final int USER_SAVE_FLAG_SEND_XML      = 43;
	public static final int USER_SAVE_FLAG_RECEIVE_XML   = 44;
	public static final int LAST_BOOK_MARK_INFO_XML      = 45;
	public static final int OPTIONNOTICE_XML      				 = 46;//앱 공지 목록
	/**
	 * Declared out of numeric order; the values 2, 9 through 28, and 33 through 35 are unused in
	 * this class.
	 */
	public static final int APP_VERSION_XML 			= 4;//앱버전체크
	public static final int LOGIN_XML             = 3;
}
