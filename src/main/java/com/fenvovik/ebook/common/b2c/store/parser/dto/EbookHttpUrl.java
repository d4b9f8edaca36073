package com.fenvovik.ebook.common.b2c.store.parser.dto;

import com.fenvovik.ebook.common.b2c.common.HandlePreference;

/**
 * EbookHttpUrl.java
 * - 전자책 URL 관리 클래스
 **/
public class EbookHttpUrl {
    /**
     * 서버 상태별 정보
     */
    // 리얼 서버 
    public static final int REAL = 0; 
    // 스테이지 서버 
    public static final int MT = 1;
    // 배포전 서버 
    public static final int STAGE = 2;
    // 회원가입 URL
    public static String MEMBER_URL_XML = "https://api.bookstore.example/mobile/member/join/url.ink";
    /**
     * URL 정보
     */
    public static String STOREMAIN_XML = ""; 						// 전자책 스토어 메인 URL
    public static String MYLIBRARY_XML = ""; 						// 전자책 내 서재 URL
    public static String FILEDOWNLOAD_XML = ""; 					// 구매도서 다운로드 URL
    public static String FILEDOWNLOAD_COMPLETE_XML = "";			// 구매도서 다운로드 성공 URL
    public static String CHECKACCOUNT_XML = ""; 					// 계정 확인 URL
    public static String STORE_DETAIL_XML = ""; 					// 전자책 상세보기 URL
    public static String STORE_SEARCH_XML = "";						// 전자책 서점 검색 URL
    // 무료 정보
    public static String FREEEVENT_BOOK_XML = "";					// 무료 이벤트 도서 얻기 URL
    public static String FREEDOWNLOAD_COMPLETED_XML = "";			// 무료 도서 이벤트 확인 URL
    public static String FREE_FILEDOWNLOAD_XML = ""; 				// 무료 도서 다운로드 URL
    public static String FREE_FILEDOWNLOAD_COMPLETE_XML = ""; 		// 무료 도서 다운로드 성공 URL
    // 푸시 정보
    public static String PUSH_ADD_USER_INFO_XML = ""; 				// Push_Add URL
    public static String PUSH_DEL_USER_INFO_XML = "";    			// Push_Del URL
    public static String PUSH_UPDATE_COUNT_XML = "";   				// Push_Count URL
    // 기타 정보
    public static String COMMENT_DOWNLOAD_XML = "";					// 코멘터리 받기 URL
    public static String COMMENT_UPLOAD_XML = "";					// 코멘터리 올리기 URL
    public static String CURRENT_PROGRESS_SEND_XML = "";			// 독서진행률 전송 URL
    public static String CURRENT_PROGRESS_RECEIVE_XML = "";			// 독서진행률 수신 URL
    public static String USER_SAVE_FLAG_SEND_XML = "";			    // 갤러리, 목차 저장여부 전송 URL
    public static String USER_SAVE_FLAG_RECEIVE_XML = "";			// 갤러리, 목차 저장여부 수신 URL
    public static String LAST_BOOK_MARK_INFO_XML = "";			    // 최신 북마크 위치 정보 수신 URL
    // 공지 정보
    public static String OPTION_NOTICE_XML = "";                    // 앱 공지 목록 URL
    /**
     * 앱버전 정보
     */
    public static String APP_VERSION_XML = "";
		
	/**
	 * URL 붙이기
	 * @see com.fenvovik.ebook.common.b2c.common.HandlePreference#getCheatServer()
	 * @see com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl#REAL
	 * @see com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl#MT
	 * @see com.fenvovik.ebook.common.b2c.store.parser.dto.EbookHttpUrl#STAGE
	 */
	public static void changeServer(){
		int state = HandlePreference.getCheatServer(); 
		
		if(state == REAL){
		    // 전자책 URL
			STOREMAIN_XML = "http://m.bookstore.example/digital/ebook/main.ink?appMode=Y";
			MYLIBRARY_XML = "https://api.bookstore.example/phoneAwu/ebook/library/list.ink";
			FILEDOWNLOAD_XML = "https://api.bookstore.example/phoneAwu/ebook/download/run.ink";
			FILEDOWNLOAD_COMPLETE_XML = "https://api.bookstore.example/phoneAwu/ebook/download/result.ink";
			CHECKACCOUNT_XML = "https://api.bookstore.example/phoneAwu/member/login/auth.ink";
			STORE_DETAIL_XML = "https://api.bookstore.example/mobileweb/ebook/ebookContents.ink"; 
			STORE_SEARCH_XML = "https://api.bookstore.example/mobileweb/ebook/searchList.ink";
			// 무료 URL
			FREEEVENT_BOOK_XML = "https://api.bookstore.example/mobile/freeEvent/list.ink";
			FREEDOWNLOAD_COMPLETED_XML = "https://api.bookstore.example/mobile/freeEvent/freeEventDownloadChk.ink";
			FREE_FILEDOWNLOAD_XML = "https://api.bookstore.example/mobile/freeEvent/download.ink";
			FREE_FILEDOWNLOAD_COMPLETE_XML = "https://api.bookstore.example/mobile/freeEvent/result.ink";
			// 푸시 URL
			PUSH_ADD_USER_INFO_XML = "https://api.bookstore.example/push/addUserInfo.ink";
			PUSH_DEL_USER_INFO_XML = "https://api.bookstore.example/push/delUserInfo.ink";
			PUSH_UPDATE_COUNT_XML = "https://api.bookstore.example/push/updateCnt.ink";
			// 코멘트 URL
			COMMENT_DOWNLOAD_XML = "http://m.bookstore.example/exclusion/comment/getCommentFile.ink";
			COMMENT_UPLOAD_XML = "http://m.bookstore.example/exclusion/comment/setCommentFile.ink";
			// 독서진행률 URL
			CURRENT_PROGRESS_SEND_XML    = "http://m.bookstore.example/exclusion/comment/setCurrentProgress.ink";
			CURRENT_PROGRESS_RECEIVE_XML = "http://m.bookstore.example/exclusion/comment/getCurrentProgress.ink";
			// 목차, 갤러리 저장여부 URL
			USER_SAVE_FLAG_SEND_XML    = "http://m.bookstore.example/exclusion/comment/setUserSaveFlag.ink";
			USER_SAVE_FLAG_RECEIVE_XML = "http://m.bookstore.example/exclusion/comment/getUserSaveFlag.ink";
			// 북마크 위치정보
			LAST_BOOK_MARK_INFO_XML = "http://m.bookstore.example/exclusion/comment/getLastBookmarkInfo.ink";
			// 앱 공지 목록 URL 
			OPTION_NOTICE_XML = "https://api.bookstore.example/mobile/popupInfo/appNoticeList.ink";
			// 앱버전 URL
			APP_VERSION_XML = "https://api.bookstore.example/phoneAwu/app/ver/verCheck.ink"; 
		}else if(state == MT){
			// 전자책 URL
			STOREMAIN_XML = "http://mt.bookstore.example/NMobileWeb/ebook/main.ink?appMode=Y";
			FILEDOWNLOAD_XML = "http://mt.bookstore.example/api/phoneAwu/ebook/download/run.ink";
			FILEDOWNLOAD_COMPLETE_XML = "http://mt.bookstore.example/api/phoneAwu/ebook/download/result.ink";
			CHECKACCOUNT_XML = "http://mt.bookstore.example/api/phoneAwu/member/login/auth.ink";
			MYLIBRARY_XML = "http://mt.bookstore.example/api/phoneAwu/ebook/library/list.ink";
			STORE_DETAIL_XML = "http://mt.bookstore.example/mobileweb/ebook/ebookContents.ink";
			STORE_SEARCH_XML = "http://mt.bookstore.example/mobileweb/ebook/searchList.ink";
			// 무료 URL
			FREEEVENT_BOOK_XML = "http://mt.bookstore.example/api/mobile/freeEvent/list.ink";
			FREEDOWNLOAD_COMPLETED_XML = "http://mt.bookstore.example/api/mobile/freeEvent/freeEventDownloadChk.ink";
			FREE_FILEDOWNLOAD_XML = "http://mt.bookstore.example/api/mobile/freeEvent/download.ink";
			FREE_FILEDOWNLOAD_COMPLETE_XML = "http://mt.bookstore.example/api/mobile/freeEvent/result.ink";
			// 푸시 URL
			PUSH_ADD_USER_INFO_XML = "http://mt.bookstore.example/api/push/addUserInfo.ink";
			PUSH_DEL_USER_INFO_XML = "http://mt.bookstore.example/api/push/delUserInfo.ink";
			PUSH_UPDATE_COUNT_XML = "http://mt.bookstore.example/api/push/updateCnt.ink";
			// 코멘트 URL
			COMMENT_DOWNLOAD_XML = "http://mt.bookstore.example/exclusion/comment/getCommentFile.ink";
			COMMENT_UPLOAD_XML = "http://mt.bookstore.example/exclusion/comment/setCommentFile.ink";
			// 독서진행률 URL
			CURRENT_PROGRESS_SEND_XML    = "http://mt.bookstore.example/exclusion/comment/setCurrentProgress.ink";
			CURRENT_PROGRESS_RECEIVE_XML = "http://mt.bookstore.example/exclusion/comment/getCurrentProgress.ink";
			// 목차, 갤러리 저장여부 URL
			USER_SAVE_FLAG_SEND_XML    = "http://mt.bookstore.example/exclusion/comment/setUserSaveFlag.ink";
			USER_SAVE_FLAG_RECEIVE_XML = "http://mt.bookstore.example/exclusion/comment/getUserSaveFlag.ink";
			// 북마크 위치정보
			LAST_BOOK_MARK_INFO_XML = "http://mt.bookstore.example/exclusion/comment/getLastBookmarkInfo.ink"; 
			// 앱 공지 목록 URL 
			OPTION_NOTICE_XML = "http://mt.bookstore.example/api/mobile/popupInfo/appNoticeList.ink";
			// 앱버전 URL
			APP_VERSION_XML = "http://mt.bookstore.example/api/phoneAwu/app/ver/verCheck.ink";
		}else{
			// 전자책 URL
			STOREMAIN_XML = "http://203.0.113.10/NMobileWeb/ebook/main.ink?appMode=Y";
			FILEDOWNLOAD_XML = "http://203.0.113.10/api/phoneAwu/ebook/download/run.ink";
			FILEDOWNLOAD_COMPLETE_XML = "http://203.0.113.10/api/mobile/ebook/download/result.ink";
			CHECKACCOUNT_XML = "http://203.0.113.10/api/phoneAwu/member/login/auth.ink";
			MYLIBRARY_XML = "http://203.0.113.10/api/phoneAwu/ebook/library/list.ink";
			STORE_DETAIL_XML = "http://203.0.113.10/mobileweb/ebook/ebookContents.ink";
			STORE_SEARCH_XML = "http://203.0.113.10/mobileweb/ebook/searchList.ink";
			// 무료 URL
			FREEEVENT_BOOK_XML = "http://203.0.113.10/api/mobile/freeEvent/list.ink";
			FREEDOWNLOAD_COMPLETED_XML = "http://203.0.113.10/api/mobile/freeEvent/freeEventDownloadChk.ink";
			FREE_FILEDOWNLOAD_XML = "http://203.0.113.10/api/mobile/freeEvent/download.ink";
			FREE_FILEDOWNLOAD_COMPLETE_XML = "http://203.0.113.10/api/mobile/freeEvent/result.ink";
			// 푸시 URL
			PUSH_ADD_USER_INFO_XML = "http://203.0.113.10/api/push/addUserInfo.ink";
			PUSH_DEL_USER_INFO_XML = "http://203.0.113.10/api/push/delUserInfo.ink";
			PUSH_UPDATE_COUNT_XML = "http://203.0.113.10/api/push/updateCnt.ink";
			// 코멘트 URL
			COMMENT_DOWNLOAD_XML = "http://203.0.113.10/exclusion/comment/getCommentFile.ink";
			COMMENT_UPLOAD_XML = "http://203.0.113.10/exclusion/comment/setCommentFile.ink";
			// 독서진행률 URL
			CURRENT_PROGRESS_SEND_XML    = "http://203.0.113.10/exclusion/comment/setCurrentProgress.ink";
			CURRENT_PROGRESS_RECEIVE_XML = "http://203.0.113.10/exclusion/comment/getCurrentProgress.ink";
			// 목차, 갤러리 저장여부 URL
			USER_SAVE_FLAG_SEND_XML    = "http://203.0.113.10/exclusion/comment/setUserSaveFlag.ink";
			USER_SAVE_FLAG_RECEIVE_XML = "http://203.0.113.10/exclusion/comment/getUserSaveFlag.ink";
			// 북마크 위치정보
			LAST_BOOK_MARK_INFO_XML = "http://203.0.113.10/exclusion/comment/getLastBookmarkInfo.ink"; 
			// 앱 공지 목록 URL 
			OPTION_NOTICE_XML = "http://203.0.113.10/api/mobile/popupInfo/appNoticeList.ink";
			// 앱버전 URL
			APP_VERSION_XML = "http://203.0.113.10/api/phoneAwu/app/ver/verCheck.ink";
		}
	}
}
